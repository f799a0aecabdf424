/*
 * Parking-monitor status parsed from a server reply, with checks on the state code and the last
 * stop reason. fromJson uses -1 for missing result, state and reason codes, so a reply without
 * "state" counts as neither monitoring nor offline.
 */
package com.belroria.monitor.bean;

import org.json.JSONObject;

// 停车状态
public class MonitorState {
    public static final int STATE_MONITOR_START = 0;
    public static final int STATE_MONITOR_STOP = 1;
    public static final int STATE_MONITOR_OFFLINE = 2; // 离线状态

    public static final int LAST_STOP_REASON_LOW_VOLTAGE  = 204; //上次停用原因：低电压
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ILLEGAL = 1;

    public int result; // 0 成功 1 非法请求
    public int warningHeigh; // 报警灵敏度（高）
    public int warningLow; // 报警灵敏度（低）
    public int state; //停车监控状态 0 开始 1停用 2 离线
    public int startReason; //启动原因
    public int lastStopReason ; // 上次停用原因
    public String startTime; // 开启时间
    public int remainingChargingTime; // 剩余充电时间
    public String startGPS; // 开启时的经纬度
    public String stopTime; // 监控结束时间

    public static MonitorState fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        MonitorState monitorState = new MonitorState();
        // -1 matches neither RESULT_SUCCESS nor RESULT_ILLEGAL, marking a reply with no result
        // code.
        monitorState.result = jsonObject.optInt("result",-1);
        monitorState.state = jsonObject.optInt("state",-1);
        // optString returns "" for a missing key, so fromJson never leaves these strings null.
        monitorState.startTime = jsonObject.optString("start_time");
        monitorState.stopTime = jsonObject.optString("stop_time");
        monitorState.startGPS = jsonObject.optString("start_gps");
        monitorState.startReason = jsonObject.optInt("start_reason",-1);
        monitorState.lastStopReason = jsonObject.optInt("last_stop_reason", -1);
        // A missing, zero or negative value becomes 100: -5 gives 100, 85 stays 85.
        monitorState.warningHeigh = jsonObject.optInt("warningheigh", 100) > 0 ? jsonObject.optInt("warningheigh", 100) : 100;
        // Same rule with a floor default of 70 for the low threshold.
        monitorState.warningLow = jsonObject.optInt("warninglow", 70) > 0 ? jsonObject.optInt("warninglow", 70) : 70;
        // Reads the key defined in MonitorConfig and defaults to 0.
        monitorState.remainingChargingTime = jsonObject.optInt(MonitorConfig.KEY_REMAINING_CHARGING_TIME, 0);
        return monitorState;
    }

    public boolean isMonitoring() {
        return state == STATE_MONITOR_START;
    }

    /**
     * Null only on an instance not built by fromJson; spaces become underscores, so "day time"
     * returns "day_time".
     */
    public String getStartTime() {
        if(startTime == null) return null;
        return startTime.replace(" ", "_");
    }

    /**
     * True only when the last stop reason code is exactly 204.
     */
    public boolean isLowVoltageStop() {
        return LAST_STOP_REASON_LOW_VOLTAGE == this.lastStopReason;
    }

    public boolean isOfflineStatus(){
        return state==STATE_MONITOR_OFFLINE;
    }
}
