/*
 * Represents one monitoring session, stored in t_monitor_period and parsed from server JSON.
 * fromJson fills the columns and tags the row with the current user's id. The getters then derive
 * day, month, clock and duration text from the startTime and endTime strings through DateUtil, and
 * translate the stop-reason code into a Chinese label.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.RandomUtils;

import org.json.JSONObject;

/**
 * 监控周期
 */
@Table("t_monitor_period")
public class MonitorPeriod extends BaseEntity {
    @Column
    public String monId;
    @Column
    public String startTime;
    @Column
    public String endTime;
    @Column
    public int lastStopReason;
    @Column
    public int useFlow;
    @Column
    public int len;
    @Column
    public String gps;

    @Column
    public String userId;

    public int eventCount;

    //101:正常打开,102:不是监控状态,103:远程开启监控
    public final static int REASON_NORMAL_OPEN = 101;
    public final static int REASON_NOT_MONITOR = 102;
    public final static int REASON_REMOTE_OPEN = 103;

    //201:车辆打火，正常停止,202:远程关闭,203:定时监控时间到
    public final static int REASON_CAR_START = 201;
    public final static int REASON_REMOTE_CLOSE = 202;
    public final static int REASON_MONITOR_TIMEOUT = 203;
    //车辆电瓶保护
    public final static int REASON_BATTERY_UNDERVOLTAGE = 204;
    //定时关闭
    public final static int REASON_TIMER_POWEROFF = 205;
    //智能电量统计关闭
    public final static int REASON_INTELLIGENT_STATISTICS = 206;
    //监控过程中拔插设备
    public final static int REASON_POWER_OFF = 207;
    //未知错误
    public final static int REASON_UNKNOWN = 0;


    /*
    {
        "monid": "监控ID",
        "start_time": "2015-03-17 16:26:27",
        "end_time": "2015-03-17 16:26:33",
        "last_stop_reason": 201,
        "use_flow": 1024,
        "len": 100,
        "gps": "12.21|23.32"
    }
    * */
    public static MonitorPeriod fromJson(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        // With null as the default, a missing monid makes fromJson return null instead of an
        // entity without an id.
        String monId = jsonObj.optString("monid", null);
        if (StringUtil.isEmpty(monId))
            return null;
        MonitorPeriod localMonitorPeriod = new MonitorPeriod();
        localMonitorPeriod.monId = monId;
        localMonitorPeriod.startTime = jsonObj.optString("start_time", null);
        localMonitorPeriod.endTime = jsonObj.optString("end_time", null);
        // Absent numeric fields become -1; for lastStopReason, getLastStopReason reports that as
        // unknown.
        localMonitorPeriod.lastStopReason = jsonObj.optInt("last_stop_reason", -1);
        localMonitorPeriod.useFlow = jsonObj.optInt("use_flow", -1);
        localMonitorPeriod.len = jsonObj.optInt("len", -1);
        localMonitorPeriod.gps = jsonObj.optString("gps", null);
        // The time is read once, so createDate and updateDate hold the same value.
        long nowTime = DateUtil.getNowTime();
        localMonitorPeriod.createDate = nowTime;
        localMonitorPeriod.updateDate = nowTime;
        // userId comes from the signed-in user at parse time, not from the JSON.
        localMonitorPeriod.userId = String.valueOf(UserDao.getUser().userid);
        return localMonitorPeriod;
    }

    public int getEventCount() {
        // 随机占位值
        return RandomUtils.getInt(100);
    }

    public int getMonitorDuration() {
        return RandomUtils.getInt(23);
    }

    public int getCutVideoCount() {
        return RandomUtils.getInt(10);
    }

    public String getStartDay() {
        int startDay = DateUtil.getDay(startTime);
        // Day 5 gives "05" and day 17 gives "17". The mixed String/int ternary is boxed, and
        // String.valueOf turns it back into text.
        return String.valueOf(startDay < 10 ? "0" + startDay : startDay);
    }

    public String getStartMonth() {
        int month = DateUtil.getMonth(startTime);
        // The value from DateUtil.getMonth is raised by one before printing, so 2 becomes "03月".
        month += 1;
        return (month < 10 ? "0" + month : String.valueOf(month)) + "月";
    }

    public String getStartDate() {
        int month = DateUtil.getMonth(startTime);
        month += 1;
        // Produces MM-dd; for example, a month value of 2 and day 17 give "03-17".
        return (month < 10 ? "0" + month : String.valueOf(month)) + "-" + getStartDay();
    }

    public String getStartTimeCN() {
        int hour = DateUtil.getHour(startTime);
        int minute = DateUtil.getMinute(startTime);
        // Hour 9 and minute 5 give "09:05"; values of 10 or more are printed as they are.
        return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
    }

    public String getEndTimeCN() {
        int hour = DateUtil.getHour(endTime);
        int minute = DateUtil.getMinute(endTime);
        return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
    }

    public String getDurationCN() {
        // The difference of the two getLong values is divided by 1000, so a difference of 6000
        // passes 6 to the formatter.
        long duration = (DateUtil.getLong(endTime) - DateUtil.getLong(startTime)) / 1000;
        return DateUtil.formatDownLoadVideoTime(duration);
    }

    public long getDuration() {
        // Returns the server-reported len column, not a value computed from the start and end
        // times.
        return len;
    }

    public String getStartTime() {
        // Spaces become underscores, so the date and time join into one token without whitespace.
        return startTime.replaceAll(" ", "_");
    }

    public String getEndTime() {
        return endTime.replaceAll(" ", "_");
    }

    public String getLastStopReason() {
        String res = null;
        // Only stop codes 201 to 207 have labels. The start reasons 101 to 103, REASON_UNKNOWN (0)
        // and the -1 parse default all fall to the default branch.
        switch (lastStopReason) {
            case REASON_CAR_START:
                res = "车辆打火，正常停止监控";
                break;
            case REASON_REMOTE_CLOSE:
                res = "远程关闭监控功能";
                break;
            case REASON_MONITOR_TIMEOUT:
                res = "定时监控时间到";
                break;
            case REASON_BATTERY_UNDERVOLTAGE:
                res = "车辆电瓶保护";
                break;
            case REASON_TIMER_POWEROFF:
                res = "自启动后定时关闭";
                break;
            case REASON_INTELLIGENT_STATISTICS:
                res = "智能统计电量不足，停止监控";
                break;
            case REASON_POWER_OFF:
                res = "监控过程中拔插设备";
                break;
            default:
                res = "未知";
                break;
        }
        return res;
    }

    public long getStartTimeForSecond() {
        return DateUtil.convertDateToSecond(startTime);
    }

    public long getEndTimeForSecond() {
        return DateUtil.convertDateToSecond(endTime);
    }

    public boolean isLowVoltageStop() {
        // True only for code 204.
        return REASON_BATTERY_UNDERVOLTAGE == lastStopReason ? true : false;
    }
}
