/*
 * Parking-monitor settings read from a JSON object, with each field falling back to a fixed
 * default when its key is absent or not numeric. Only fromJson fills the monitoring fields; a
 * directly constructed instance leaves them at 0 and keeps only the battery and charging
 * initializers. The public key constants are shared, for example MonitorState reads
 * KEY_REMAINING_CHARGING_TIME.
 */
package com.belroria.monitor.bean;

import org.json.JSONObject;

/**
 * 每次开始静默停车监控任务之前配置监控基本参数
 */
public class MonitorConfig{
    public int mondefstart; // 停车开始时刻,拍照开始时间,uint 从00:00:00点开始算起,比如下午2点开始停车监控,mondefstart=50400(14*3600)
    public int monlen; //停车监控时长,单位秒
    public int delaytime;  // 振动监控默认延时,单位秒
    public int noticetype;  //通知方式 bitmask
    public int noticetypedr;  //驾驶舱的通知方式
    public int noticetypema;
    public int warninglevel; // 报警灵敏度
    public int limitflow; // 每天可以用的流量
    public int limitrate; // 每日可用的带宽
    public int noticestart; // 消息提醒开始时间

    /**
     * Instance constants rather than static ones, so the static fromJson reaches them through the
     * new config object.
     */
    private final String NAME_FLOW_LIMIT    = "limitflow";
    private final String NAME_SPEED_LIMIT   = "limitrate";


    /**
     * Sentinel for limitrate: an explicit -1 from the server is replaced by the default; other
     * negative values are kept.
     */
    public final int UNSET_FLOW_SPEED = -1;
    // 计算剩余时间的key
    public static final String KEY_REMAINING_CHARGING_TIME = "remaining_chargingtime";
    public static final String KEY_CHARGING_TIME = "chargingtime";
    public static final String KEY_BATTERY_CAN_USE_SINGLE = "battery_canuse_one";
    public static final String KEY_BATTERY_CAN_USE_DOUBLE = "battery_canuse_two";
    public static final String KEY_BATTERY_CAN_USE_PROPORTION = "battery_canuse_proportion";
    // 计算所需要的结果
    public int batteryCanUseOne = 20;
    public int batteryCanUseTwo = 12;
    /**
     * The float literal widens to exactly 0.5 as a double.
     */
    public double batteryCanUseProportion = .5f;
    public int chargingTime = 120;

    public MonitorConfig(){
    }

    public static MonitorConfig fromJson(JSONObject jsonObject) {
        // Callers must handle null, which is returned for a null object.
        if (jsonObject == null) return null;
        MonitorConfig config = new MonitorConfig();
        config.delaytime = jsonObject.optInt("delaytime",60);
        config.mondefstart = jsonObject.optInt("mondefstart",0);
        // Defaults to 86400 seconds, a full day, when "monlen" is absent.
        config.monlen = jsonObject.optInt("monlen",24 * 60 * 60);
        config.noticetype = jsonObject.optInt("noticetype",0);
        config.noticetypedr = jsonObject.optInt("noticetypedr",0);
        config.limitflow = jsonObject.optInt(config.NAME_FLOW_LIMIT,180);
        // Default 1024 * 8 = 8192 applies when the key is missing or not numeric.
        config.limitrate = jsonObject.optInt(config.NAME_SPEED_LIMIT,1024 * 8);
        config.noticestart = jsonObject.optInt("noticestart", 0);
        // Example: {"limitrate":-1} ends as 8192, while {"limitrate":-2} stays -2.
        if(config.UNSET_FLOW_SPEED == config.limitrate){ // 设置为默认值
            config.limitrate = 1024 * 8;
        }
        config.noticetypema = jsonObject.optInt("noticetypema",0);
        // Sensitivity defaults to 16 when "warninglevel" is absent.
        config.warninglevel = jsonObject.optInt("warninglevel",16);
        config.batteryCanUseOne = jsonObject.optInt(KEY_BATTERY_CAN_USE_SINGLE, 20);
        config.batteryCanUseTwo = jsonObject.optInt(KEY_BATTERY_CAN_USE_DOUBLE, 12);
        config.batteryCanUseProportion = jsonObject.optDouble(KEY_BATTERY_CAN_USE_PROPORTION, .5f);
        config.chargingTime = jsonObject.optInt(KEY_CHARGING_TIME, 120);
        return config;
    }

    @Override
    public String toString() {
        return "MonitorConfig{" +
                "mondefstart=" + mondefstart +
                ", monlen=" + monlen +
                ", delaytime=" + delaytime +
                ", noticetype=" + noticetype +
                ", noticetypedr=" + noticetypedr +
                ", noticeTypeMa=" + noticetypema +
                ", warninglevel=" + warninglevel +
                ", batteryCanUseOne=" + batteryCanUseOne +
                ", batteryCanUseTwo=" + batteryCanUseTwo +
                ", batteryCanUseProportion=" + batteryCanUseProportion +
                ", chargingTime=" + chargingTime +
                '}';
    }
}
