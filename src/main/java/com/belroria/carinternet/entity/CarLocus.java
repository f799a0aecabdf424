/*
 * Models one driving trip: its timing, start and end address and GPS, distance, speed, fuel use
 * and cost, harsh-driving counts and images. fromJSON fills the stored columns from an entry in a
 * trip list. fromDetailJSON fills a detail object with fuel averages and with the route, held as
 * parallel lists of points and timestamps. Times are kept in seconds and multiplied by 1000 before
 * each DateUtil call. The fuel getters turn values into litres by dividing by 1000, and fields
 * without @Column live only in memory.
 */
package com.belroria.carinternet.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.bean.LocusCoordinate;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table("t_locus")
public class CarLocus extends BaseEntity {

    /**
     * JSON keys read by the two factories. COONDINATE names the array of route points.
     */
    public static final String TYPE = "type";
    public static final String L_ID = "l_id";
    public static final String L_START_TIME = "l_start_time";
    public static final String L_START_ADDR = "l_start_addr";
    public static final String L_START_GPS = "l_start_gps";
    public static final String L_END_TIME = "l_end_time";
    public static final String L_END_ADDR = "l_end_addr";
    public static final String L_END_GPS = "l_end_gps";
    public static final String L_MILEAGE = "l_mileage";
    public static final String L_USE_TIME = "l_use_time";
    public static final String L_KMPHOUR = "l_kmphour";
    public static final String L_USE_OIL = "l_use_oil";
    public static final String L_USE_OIL_MONEY = "l_use_oil_money";
    public static final String L_ACUTE_BRAKE = "l_acute_brake";
    public static final String L_ACUTE_QUICKEN = "l_acute_quicken";
    public static final String L_ACUTE_TURN = "l_acute_turn";
    public static final String L_ADD_OIL_EVENT = "l_add_oil_event";
    public static final String L_IMG = "l_img";
    public static final String L_IMG_NUM = "l_img_num";
    public static final String L_USERID = "l_userid";
    public static final String HIGH_AVG_OIL = "high_avg_oil";
    public static final String LOW_AVG_OIL = "low_avg_oil";
    public static final String THIS_TIME_AVG_OIL = "this_time_avg_oil";
    public static final String TOTAL_AVG_OIL = "total_avg_oil";
    public static final String L_STOP_IMG = "l_stop_img";
    public static final String COONDINATE = "coordinate";

    @Column
    public String l_id;
    @Column
    public long l_start_time;
    @Column
    public String l_start_addr;
    @Column
    public String l_start_gps;
    @Column
    public long l_end_time;
    @Column
    public String l_end_addr;
    @Column
    public String l_end_gps;
    @Column
    public String l_mileage;
    @Column
    public String l_use_time;
    @Column
    public String l_kmphour;
    @Column
    public String l_use_oil;
    @Column
    public String l_use_oil_money;
    @Column
    public String l_acute_brake;
    @Column
    public String l_acute_quicken;
    @Column
    public String l_acute_turn;
    @Column
    public String l_add_oil_event;
    @Column
    public String l_img;
    @Column
    public String type;
    @Column
    public String l_userid;
    @Column
    public String l_carnumber;
    @Column
    public String l_img_num;
    public String low_avg_oil;
    public String high_avg_oil;
    public String this_time_avg_oil;
    public String total_avg_oil;
    public int inum;
    public int vnum;
    public int cdDoneNum;
    public int cdnum;
    public int totalNum;
    public String iImage;
    public String l_stop_img;
    /**
     * Entry i of this list and entry i of datetimeList belong to the same route point. Both start
     * as empty lists.
     */
    public List<LatLng> locusCoordinateList = new ArrayList<>();
    public List<String> datetimeList = new ArrayList<>();
    @Column
    public String day;

    public static CarLocus fromJSON(JSONObject jsonObject) {
        CarLocus carLocus = new CarLocus();
        // Both timestamps get the same value, taken when the object is built.
        carLocus.createDate = DateUtil.getTimeMillis();
        carLocus.updateDate = carLocus.createDate;
        carLocus.l_id = jsonObject.optString(L_ID);
        carLocus.l_start_time = jsonObject.optLong(L_START_TIME);
        carLocus.l_start_gps = jsonObject.optString(L_START_GPS);
        carLocus.l_start_addr = jsonObject.optString(L_START_ADDR);

        carLocus.l_end_time = jsonObject.optLong(L_END_TIME);
        carLocus.l_end_gps = jsonObject.optString(L_END_GPS);
        carLocus.l_end_addr = jsonObject.optString(L_END_ADDR);

        carLocus.l_use_time = jsonObject.optString(L_USE_TIME);
        carLocus.l_mileage = jsonObject.optString(L_MILEAGE);
        carLocus.l_kmphour = jsonObject.optString(L_KMPHOUR);
        carLocus.l_use_oil = jsonObject.optString(L_USE_OIL);
        carLocus.l_use_oil_money = jsonObject.optString(L_USE_OIL_MONEY);
        carLocus.l_acute_brake = jsonObject.optString(L_ACUTE_BRAKE);
        carLocus.l_acute_quicken = jsonObject.optString(L_ACUTE_QUICKEN);
        carLocus.l_acute_turn = jsonObject.optString(L_ACUTE_TURN);
        carLocus.l_add_oil_event = jsonObject.optString(L_ADD_OIL_EVENT);
        carLocus.l_img = jsonObject.optString(L_IMG);
        carLocus.l_img_num = jsonObject.optString(L_IMG_NUM);
        carLocus.type = jsonObject.optString(TYPE);
        // User id and car number come from UserDao.getUser(), not from the JSON. The id is turned
        // into a string.
        carLocus.l_userid = UserDao.getUser().userid + "";
        carLocus.l_carnumber = UserDao.getUser().carnumber;
        // day part after the month character, without the trailing character
        String date = DateUtil.getMonthSingleDate(carLocus.l_start_time * 1000);
        // If the month character is missing, indexOf gives -1 and the substring starts at index 0.
        carLocus.day = date.substring(date.indexOf("月") + 1, date.length() - 1);
        return carLocus;
    }

    /**
     * Reads only the detail fields, so l_id, the GPS strings and the user fields stay unset. The
     * route is parsed only when the coordinate array holds more than two points.
     */
    public static CarLocus fromDetailJSON(JSONObject jsonObject) {
        CarLocus carLocus = new CarLocus();

        carLocus.l_start_time = jsonObject.optLong(L_START_TIME);
        carLocus.l_start_addr = jsonObject.optString(L_START_ADDR);
        carLocus.l_end_time = jsonObject.optLong(L_END_TIME);
        carLocus.l_end_addr = jsonObject.optString(L_END_ADDR);
        carLocus.l_mileage = jsonObject.optString(L_MILEAGE);
        carLocus.l_kmphour = jsonObject.optString(L_KMPHOUR);
        carLocus.l_use_oil = jsonObject.optString(L_USE_OIL);
        carLocus.l_use_oil_money = jsonObject.optString(L_USE_OIL_MONEY);
        carLocus.l_stop_img = jsonObject.optString(L_STOP_IMG);
        carLocus.low_avg_oil = jsonObject.optString(LOW_AVG_OIL);
        carLocus.high_avg_oil = jsonObject.optString(HIGH_AVG_OIL);
        carLocus.this_time_avg_oil = jsonObject.optString(THIS_TIME_AVG_OIL);
        carLocus.total_avg_oil = jsonObject.optString(TOTAL_AVG_OIL);

        JSONArray jsonArray = jsonObject.optJSONArray(COONDINATE);
        // With two points or fewer, both route lists stay empty and the l_start_time and
        // l_end_time read above are kept.
        if ((jsonArray != null) && (jsonArray.length() > 2)) {
            try {
                for (int m = 0; m < jsonArray.length(); m++) {
                    JSONObject object = jsonArray.getJSONObject(m);

                    String time = object.optString("datetime");
                    LatLng latLng = LocusCoordinate.fromJsonToAMap(object);

                    // A point for which LocusCoordinate.fromJsonToAMap returns null is skipped in
                    // both lists, which keeps them aligned. Example: five points with the second
                    // one unreadable give four entries in each list.
                    if (latLng != null) {
                        carLocus.datetimeList.add(time);
                        carLocus.locusCoordinateList.add(latLng);
                    }
                }
                // The trip bounds are then replaced by the datetime of the first and last array
                // entries, even if those points were skipped above. A JSONException is logged and
                // keeps whatever was added so far.
                carLocus.l_start_time = Long.parseLong(jsonArray.getJSONObject(0).getString("datetime"));
                carLocus.l_end_time = Long.parseLong(jsonArray.getJSONObject(jsonArray.length() - 1).getString("datetime"));

            } catch (JSONException e) {
                MyLog.printStackTrace(e);
            }
        }
        return carLocus;
    }

    public String getStartContent() {
        return DateUtil.getHourMinute(l_start_time * 1000) + " 开始 " + l_start_addr;
    }

    public String getEndContent() {
        return DateUtil.getHourMinute(l_end_time * 1000) + " 结束 " + l_end_addr;
    }

    public String getTripDate() {
        return DateUtil.getYmDSplitByPoint(l_start_time * 1000);
    }

    public String getSpeedInfo() {
        return String.valueOf(NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(l_kmphour, 0f), 1));
    }

    public String getMileageInfo() {
        return String.valueOf(NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(l_mileage, 0f), 1));
    }

    public String getOilInfo() {
        // Example: "12345" parses to 12345 and is divided by 1000 to get 12.345. It then goes to
        // the rounding call with 1, and "L" is appended.
        float f = NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(l_use_oil, 0f) / 1000, 1);
        return String.valueOf(f + "L");
    }

    public String getTimeInfo() {
        // l_use_time holds seconds. An unparseable value falls back to the 0 passed as the
        // default, before the conversion to milliseconds.
        long t = NumberUtil.parseLong(l_use_time, 0);
        return DateUtil.getHmFromMilliSeconds(t * 1000);
    }

    public String getThisTimeAvgOil() {
        // The four average getters use the same steps as getOilInfo: parse with a default of 0,
        // divide by 1000, round with 1, then append "L".
        float f = NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(this_time_avg_oil, 0f) / 1000, 1);
        return f + "L";
    }

    public String getLowAvgOil() {
        float f = NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(low_avg_oil, 0f) / 1000, 1);
        return f + "L";
    }

    public String getHighAvgOil() {
        float f = NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(high_avg_oil, 0f) / 1000, 1);
        return f + "L";
    }

    public String getTotalAveOil() {
        float f = NumberUtil.getFloatFromFloatRoundHalfUp(NumberUtil.parseFloat(total_avg_oil, 0f) / 1000, 1);
        return f + "L";
    }

    /**
     * 行驶时长(s)，l_use_time 无法解析时为0
     */
    public int getUserTime() {
        return NumberUtil.parseInt(l_use_time, 0);
    }

    /**
     * 行程结束时未记录位置（位置隐私开启时服务器不下发GPS），"-1@-1" 为未定位，不算在内
     */
    public boolean isGpsPrivateClose() {
        // A value made only of whitespace also counts as no position, because the string is
        // trimmed first.
        return l_end_gps == null || l_end_gps.trim().length() == 0;
    }

    public String getLocusStartTime() {
        return DateUtil.getSimpleString(new Date(l_start_time * 1000));
    }

    public String getLocusEndTime() {
        return DateUtil.getSimpleString(new Date(l_end_time * 1000));
    }

    /**
     * Not persisted. Each list stays null until its setter runs.
     */
    private List<CaptureVideo> captureVideoList;
    private List<CuttingVideo> cuttingVideoList;
    private List<SynchronPic> synchronPics;

    public List<SynchronPic> getSynchronPics() {
        return synchronPics;
    }

    public void setSynchronPics(List<SynchronPic> synchronPics) {
        this.synchronPics = synchronPics;
    }

    public List<CaptureVideo> getCaptureVideoList() {
        return captureVideoList;
    }

    public void setCaptureVideoList(List<CaptureVideo> captureVideoList) {
        this.captureVideoList = captureVideoList;
    }

    public List<CuttingVideo> getCuttingVideoList() {
        return cuttingVideoList;
    }

    public void setCuttingVideoList(List<CuttingVideo> cuttingVideoList) {
        this.cuttingVideoList = cuttingVideoList;
    }

    @Override
    public String toString() {
        // Only l_id appears, and the text starts with ", " right after the brace.
        return "CarLocus{" +
                ", l_id='" + l_id + '\'' +
                '}';
    }
}
