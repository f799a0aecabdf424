/*
 * Holds one day's report from the server and turns its packed fields into objects. Fields are
 * filled either by Gson through the @SerializedName keys or by fromJson, which reads the same keys
 * by hand. The track stays raw text until getRunTrack parses it into a new time-sorted list of
 * RunTrackBean on each call. Events are parsed at once into RunEventBean, which can also give a
 * LatLng and write itself back out with toJson.
 */
package com.belroria.insurance.entity;

import com.amap.api.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日报查询结果
 */
public class DayStateEntity {
    private static final String TAG = "DayStateEntity";
    // 当天状态
    /** 已在线 */
    public static final int STATE_ON_LINE = 0;
    /** 已停驶 */
    public static final int STATE_STOP_CAR = 1;
    /** 已断线 */
    public static final int STATE_OFF_LINE = 2;
    /** 视为在线 */
    public static final int STATE_REGARD_ONLINE = 3;

    // 设备拆装事件
    /** 点火 */
    public static final int EVENT_STATE_FIRE      = 1;
    /** 熄火 */
    public static final int EVENT_STATE_SHUT_DOWN = 2;
    /** 插入设备 */
    public static final int EVENT_STATE_INSERT    = 3;
    /** 拔出设备 */
    public static final int EVENT_STATE_EXTRACT   = 4;

    /**
     * Packed 'time,latitude,longitude' records joined by ';'. It is read only through getRunTrack,
     * as there is no raw getter.
     */
    private String runTrack;
    private int result;
    /**
     * Gson and fromJson both read the key inc, so renaming it on one side breaks one of the two
     * parse paths.
     */
    @SerializedName("inc")
    private int income;// 收益
    private String lastStop;
    private int stat;
    private String msg;
    private String loc;
    private String gps;
    /**
     * fromJson never leaves this null, since getListFromJson returns an empty list, but a
     * Gson-built or default instance may hold null.
     */
    private List<RunEventBean> runEvent;


    /**
     * 解析轨迹字符串（"时间,纬度,经度;..."），跳过坐标无效的点，按时间排序
     */
    public List<RunTrackBean> getRunTrack() {
        List<RunTrackBean> list = new ArrayList<>();
        try {
            // Example: "100,30.5,120.2;50,31.0,121.0" gives two points, and the one with time 50
            // comes first after sorting. An empty runTrack, which fromJson stores for a missing
            // key, splits into one empty segment whose metas[1] throws, so the result is an empty
            // list.
            String[] strs = runTrack.split(";");
            for (String str : strs) {
                String[] metas = str.split(",");
                double lat = NumberUtil.parseDouble(metas[1], 0.0);
                double lng = NumberUtil.parseDouble(metas[2], 0.0);
                // A point whose latitude or longitude is zero or below is dropped, but the loop
                // goes on to the later records.
                if (lat <= 0 || lng <= 0)
                    continue;
                LatLng latLng = new LatLng(lat, lng);
                RunTrackBean trackBean = new RunTrackBean();
                trackBean.setTime(NumberUtil.parseLong(metas[0], 0L));
                trackBean.setLatLng(latLng);
                list.add(trackBean);
            }
        } catch (Exception e) {
            // Any exception ends the loop, such as a segment with fewer than three fields or a
            // null runTrack. Points added before it are kept and still sorted.
            e.printStackTrace();
        }
        Collections.sort(list);

        return list;
    }

    public void setRunTrack(String runTrack) {
        this.runTrack = runTrack;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getLastStop() {
        return lastStop;
    }

    public void setLastStop(String lastStop) {
        this.lastStop = lastStop;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public List<RunEventBean> getRunEvent() {
        return runEvent;
    }

    public void setRunEvent(List<RunEventBean> runEvent) {
        this.runEvent = runEvent;
    }


    /**
     * Reads the short keys t, c and l that toJson writes, so a written list can be read back here.
     * A null or empty array yields an empty list, not null.
     */
    public static List<RunEventBean> getListFromJson(JSONArray array) {
        List<RunEventBean> list = new ArrayList<>();
        if (array == null || array.length() == 0)
            return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            RunEventBean bean = new RunEventBean();
            // A missing t or l becomes an empty string, and a missing c becomes 0, for which
            // getEvent returns an empty name.
            bean.setTime(obj.optString("t"));
            bean.setEventType(obj.optInt("c"));
            bean.setLocation(obj.optString("l"));
            list.add(bean);
        }
        return list;
    }

    public void fromJson(JSONObject obj){
        this.runTrack = obj.optString("runTrack");
        this.result = obj.optInt("result");
        this.lastStop = obj.optString("lastStop");
        this.msg = obj.optString("msg");
        this.stat = obj.optInt("stat");
        this.income = obj.optInt("inc");
        this.loc = obj.optString("loc");
        this.gps = obj.optString("gps");
        this.runEvent = getListFromJson(obj.optJSONArray("runEvent"));
    }

    @Override
    public String toString() {
        return "DayStateEntity{" +
                "runTrack='" + runTrack + '\'' +
                ", result=" + result +
                ", lastStop='" + lastStop + '\'' +
                ", msg='" + msg + '\'' +
                ", stat=" + stat +
                ", income=" + income +
                ", loc='" + loc + '\'' +
                ", gps='" + gps + '\'' +
                ", runEvent=" + runEvent +
                '}';
    }

    /**
     * Built only by getRunTrack. Raw Comparable lets Collections.sort order the points by time.
     */
    public static class RunTrackBean implements Comparable {
        private LatLng latLng;
        private long time;


        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public int compareTo(Object another) {
            // Orders by ascending time: 1 when this point is later, -1 when earlier and 0 when
            // equal. The argument is cast to RunTrackBean.
            return time > ((RunTrackBean) another).time ? 1 : (time < ((RunTrackBean) another).time) ? -1 : 0;
        }
    }

    public static class RunEventBean {
        @SerializedName("t")
        private String time;
        @SerializedName("c")
        private int eventType;
        @SerializedName("l")
        private String location;

        private String address;//地址

        @Override
        public String toString() {
            return "RunEventBean{" +
                    "time='" + time + '\'' +
                    ", eventType=" + eventType +
                    ", location='" + location + '\'' +
                    '}';
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getEventType() {
            return eventType;
        }

        /**
         *
         * @return 事件名称
         */
        public String getEvent(){
            // Codes 1 to 4 map to the names of the EVENT_STATE_ constants, and any other code
            // returns an empty string.
            String event = "";
            switch (eventType){
                case EVENT_STATE_FIRE:
                    event = "点火";
                    break;
                case EVENT_STATE_SHUT_DOWN:
                    event = "熄火";
                    break;
                case EVENT_STATE_INSERT:
                    event = "插入设备";
                    break;
                case EVENT_STATE_EXTRACT:
                    event = "拔出设备";
                    break;
            }
            return event;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public String getLocation() {
            return location;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LatLng getLatLng(){
            LatLng latLng = null;
            try {
                // The location is read as 'latitude,longitude'. A null location or one without a
                // comma is caught, and the method then returns null.
                String[] metas = location.split(",");
                latLng = new LatLng(NumberUtil.parseDouble(metas[0],0.0),NumberUtil.parseDouble(metas[1],0.0));

            }catch (Exception e){
                e.printStackTrace();
            }
            return latLng;
        }
        public void setLocation(String location) {
            this.location = location;
        }



        public JSONObject toJson(){
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                // Only t, c and l are written, not address. Because put with a null value removes
                // the key, a null time or location is left out.
                obj.put("t",time);
                obj.put("c",eventType);
                obj.put("l",location);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns null rather than a partly filled object on failure, so callers need a
                // null check.
                obj = null;
            }
            return obj;
        }
    }


}
