package com.belroria.square.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 游记的一天的行程：日期、驾驶时长、里程和途经的地点
 */
public class DayTravelEntity implements Serializable {

    /** 日期 yyyy-MM-dd */
    public String day;
    /** 驾驶时长(小时) */
    public String dayTime;
    /** 里程(km) */
    public String mile;
    /** 第几天 */
    public int cal;
    /** 当天的地点 */
    public List<DayEntity> dayEntities;

    /**
     * 一个地点：到达时间和地址
     */
    public static class DayEntity implements Serializable {
        public String time;
        public String address;

        public DayEntity(String time, String address) {
            this.time = time;
            this.address = address;
        }
    }
}
