/*
 * Holds the logged-in user's account, vehicle and permission data for the t_user table and builds
 * it from server JSON. fromLoginJson reads id, name and phone, then the vehicle fields from the
 * first userinfo item, then calls readAccountJson for password, avatar, feature flags and the
 * alias plate. fromJson reads only id, name and phone. The is… helpers turn the int flags into
 * booleans, treating only 1 as on.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户实体类表
 */
@Table("t_user")
public class User extends BaseEntity {

    public static final String TAG = "User";

    /**
     * Starts true for each new object; neither parser sets it.
     */
    @Column public boolean hasShareSuffix = true;
    /**
     * An int here, while the other entities keep userid as a String.
     */
    @Column public int userid;
    @Column public String username;
    @Column public String mobile;
    @Column public String obdid;
    @Column public String carnumber;
    @Column public String userinfo;
    @Column public boolean has_voice;
    @Column public int capture_time;
    @Column public String engine_no;// : "",//发动机号
    @Column public String vin_no;// : "",//车架号
    @Column public String buy_time;// : "",//购买车辆时间
    @Column public String pwd;// 登录返回的密码
    @Column public String head_image;// 头像地址
    @Column public int reality;// 绿色出行实名状态，0 未认证
    @Column public int gpsPrivate;// GPS服务(to_share_gps)：1 开启，0 关闭
    @Column public int multlogin_flag;// 多终端登录：1 开启
    @Column public int notice_start;// 车辆防盗通知：1 开启，0 关闭
    @Column public String alias_plate;// 未上牌新车的别名车牌
    @Column public int channel_user;// 渠道用户：1 是
    @Column public int monitor_user;// 监控版用户：1 是
    @Column public int bluetooth_check;// 支持蓝牙按键：1 是
    @Column public int net_car_user;// 网联车用户：1 是
    @Column public int visual_road;// 可视路用户：1 是
    @Column public int no_protocol;// 车辆无OBD协议：1 是
    @Column public int driving_live;// 开通行车直播：1 是
    @Column public int obd_status_check;// 设备支持状态监测：1 是
    /**
     * Holds the array as JSON text, or an empty string when the reply has none.
     */
    @Column public String home_items;// 保险首页两组功能，JSON：[{"name":"…","items":[0,1…]},…]
    /**
     * JSON keys; several differ from the field names, e.g. obdid comes from obd_id, carnumber from
     * plate_no and channel_user from isChannel, so the constants, not the field names, must match
     * the server reply.
     */
    public static final String USERINFO = "userinfo";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String MOBILE = "mobile";
    public static final String OBDID = "obd_id";
    public static final String CARNUMBER = "plate_no";
    public static final String ENGINE_NO = "engine_no";
    public static final String VIN_NO = "vin_no" ;
    public static final String BUY_TIME = "buytime" ;
    public static final String ALIAS_PLATE = "aliasPlate";
    public static final String PWD = "pwd";
    public static final String HEAD_IMAGE = "head";
    public static final String REALITY = "reality";
    public static final String GPS_PRIVATE = "to_share_gps";
    public static final String MULTLOGIN_FLAG = "multlogin_flag";
    public static final String NOTICE_START = "notice_start";
    public static final String CHANNEL_USER = "isChannel";
    public static final String MONITOR_USER = "monitor_user";
    public static final String BLUETOOTH_CHECK = "bluetooth_check";
    public static final String NET_CAR_USER = "net_car_user";
    public static final String VISUAL_ROAD = "visual_road";
    public static final String NO_PROTOCOL = "no_protocol";
    public static final String DRIVING_LIVE = "driving_live";
    public static final String OBD_STATUS_CHECK = "obd_status_check";
    public static final String HOME_ITEMS = "home_items";

    /**
     * 解析登录返回的用户信息，车辆信息取自 "userinfo" 数组的第一项
     */
    public static User fromLoginJson(JSONObject json) {
        User user = null;
        // An org.json object prints as {} even when empty, so only a null json returns null here.
        if (json == null || "".equals(json.toString())) {
            return user;
        }
        user = new User();
        // optInt gives 0 for a missing or non-numeric userid; optString gives an empty string for
        // a missing name or phone.
        user.userid = json.optInt(USERID);
        user.username = json.optString(USERNAME);
        user.mobile = json.optString(MOBILE);
        JSONArray jsonArray = json.optJSONArray(USERINFO);
        // The array must exist, be non-empty and pass StringUtils.isValid on its text; otherwise
        // the vehicle fields stay null.
        if(jsonArray != null && jsonArray.length() > 0 && StringUtils.isValid(jsonArray.toString())){
            JSONObject userInfoJson = jsonArray.optJSONObject(0);
            user.carnumber = userInfoJson.optString(CARNUMBER);
            user.obdid = userInfoJson.optString(OBDID);
            user.engine_no = userInfoJson.optString(ENGINE_NO);
            user.vin_no = userInfoJson.optString(VIN_NO);
            user.buy_time = userInfoJson.optString(BUY_TIME);
        }
        // Runs after the vehicle fields and fills the same object; it reads userinfo again by
        // itself to get the alias plate.
        user.readAccountJson(json);

        return user;
    }

    /**
     * 读取登录返回的账号信息：密码、头像、各项设置和权限；别名车牌取自 "userinfo" 数组的第一项
     */
    private void readAccountJson(JSONObject json) {
        pwd = json.optString(PWD);
        head_image = json.optString(HEAD_IMAGE);
        reality = json.optInt(REALITY);
        gpsPrivate = json.optInt(GPS_PRIVATE);
        multlogin_flag = json.optInt(MULTLOGIN_FLAG);
        notice_start = json.optInt(NOTICE_START);
        channel_user = json.optInt(CHANNEL_USER);
        monitor_user = json.optInt(MONITOR_USER);
        bluetooth_check = json.optInt(BLUETOOTH_CHECK);
        net_car_user = json.optInt(NET_CAR_USER);
        visual_road = json.optInt(VISUAL_ROAD);
        no_protocol = json.optInt(NO_PROTOCOL);
        driving_live = json.optInt(DRIVING_LIVE);
        obd_status_check = json.optInt(OBD_STATUS_CHECK);
        JSONArray homeItems = json.optJSONArray(HOME_ITEMS);
        // A missing value, or one that is not an array, becomes an empty string rather than null.
        home_items = homeItems == null ? "" : homeItems.toString();
        JSONArray jsonArray = json.optJSONArray(USERINFO);
        // A missing array, or a first item that is not an object, gives an empty alias plate.
        JSONObject userInfoJson = jsonArray == null ? null : jsonArray.optJSONObject(0);
        alias_plate = userInfoJson == null ? "" : userInfoJson.optString(ALIAS_PLATE);
    }

    public boolean isGpsPrivateOpen() {
        // 1 means on; 0 or any other value reads as off.
        return gpsPrivate == 1;
    }

    public boolean isChannelUser() {
        return channel_user == 1;
    }

    public boolean isMonitorUser() {
        return monitor_user == 1;
    }

    public boolean isBluetoothCheck() {
        return bluetooth_check == 1;
    }

    public boolean isNetCarUser() {
        return net_car_user == 1;
    }

    public boolean isVisualRoad() {
        return visual_road == 1;
    }

    public boolean isNoProtocol() {
        return no_protocol == 1;
    }

    public boolean isSupportDrivingLive() {
        return driving_live == 1;
    }

    public boolean isSupportOBDStatusCheck() {
        return obd_status_check == 1;
    }

    /**
     * 显示用车牌：有别名车牌时用别名，否则用车牌号
     */
    public String getAlias_plate() {
        // Falls back to carnumber when alias_plate fails StringUtils.isValid, e.g. alias "" with
        // plate ABC123 returns ABC123.
        return StringUtils.isValid(alias_plate) ? alias_plate : carnumber;
    }

    public static User fromJson(JSONObject json) {
        // Reads only the basic fields; vehicle, account and permission fields keep their defaults,
        // and hasShareSuffix stays true.
        User user = null;
        if (json == null || "".equals(json.toString())) {
            return user;
        }
        user = new User();
        user.userid = json.optInt(USERID);
        user.username = json.optString(USERNAME);
        user.mobile = json.optString(MOBILE);

        return user;
    }

    @Override
    public String toString() {
        // Lists only the first eleven columns; the password, avatar, permission flags and alias
        // plate are left out.
        return "User{" +
                "userid=" + userid +
                ", username='" + username + '\'' +
                ", mobile='" + mobile + '\'' +
                ", obdid='" + obdid + '\'' +
                ", carnumber='" + carnumber + '\'' +
                ", userinfo='" + userinfo + '\'' +
                ", has_voice=" + has_voice +
                ", capture_time=" + capture_time +
                ", engine_no='" + engine_no + '\'' +
                ", vin_no='" + vin_no + '\'' +
                ", buy_time='" + buy_time + '\'' +
                '}';
    }
}
