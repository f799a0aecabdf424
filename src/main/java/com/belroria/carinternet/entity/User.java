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
     * New users start with true; neither parser changes it.
     */
    @Column public boolean hasShareSuffix = true;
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
    public static final String USERINFO = "userinfo";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String MOBILE = "mobile";
    /**
     * The JSON keys differ from the field names: obd_id fills obdid, plate_no fills carnumber, and
     * buytime fills buy_time.
     */
    public static final String OBDID = "obd_id";
    public static final String CARNUMBER = "plate_no";
    public static final String ENGINE_NO = "engine_no";
    public static final String VIN_NO = "vin_no" ;
    public static final String BUY_TIME = "buytime" ;

    /**
     * 解析登录返回的用户信息，车辆信息取自 "userinfo" 数组的第一项
     */
    public static User fromLoginJson(JSONObject json) {
        User user = null;
        // Only null returns null. An empty object prints as "{}", never "", so it still yields a
        // User with userid 0 and empty strings.
        if (json == null || "".equals(json.toString())) {
            return user;
        }
        user = new User();
        user.userid = json.optInt(USERID);
        user.username = json.optString(USERNAME);
        user.mobile = json.optString(MOBILE);
        JSONArray jsonArray = json.optJSONArray(USERINFO);
        // Only the first userinfo entry is used, and it must be a JSON object, because
        // optJSONObject returns null otherwise. The userinfo field itself is never filled here.
        if(jsonArray != null && jsonArray.length() > 0 && StringUtils.isValid(jsonArray.toString())){
            JSONObject userInfoJson = jsonArray.optJSONObject(0);
            user.carnumber = userInfoJson.optString(CARNUMBER);
            user.obdid = userInfoJson.optString(OBDID);
            user.engine_no = userInfoJson.optString(ENGINE_NO);
            user.vin_no = userInfoJson.optString(VIN_NO);
            user.buy_time = userInfoJson.optString(BUY_TIME);
        }

        return user;
    }

    /**
     * Reads only userid, username and mobile. The car fields stay null, so use fromLoginJson when
     * they are needed.
     */
    public static User fromJson(JSONObject json) {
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
