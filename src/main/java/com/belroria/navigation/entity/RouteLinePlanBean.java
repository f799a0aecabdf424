package com.belroria.navigation.entity;

import java.io.Serializable;

/**
 * 一条路线规划的概要：用时(分钟)、公里数、拥堵情况、途经道路
 */
public class RouteLinePlanBean implements Serializable {

    private String time;
    private String km;
    private String congestion;
    private String byWay;

    public RouteLinePlanBean() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getCongestion() {
        return congestion;
    }

    public void setCongestion(String congestion) {
        this.congestion = congestion;
    }

    public String getByWay() {
        return byWay;
    }

    public void setByWay(String byWay) {
        this.byWay = byWay;
    }

    @Override
    public String toString() {
        return "RouteLinePlanBean{" +
                "time='" + time + '\'' +
                ", km='" + km + '\'' +
                ", congestion='" + congestion + '\'' +
                ", byWay='" + byWay + '\'' +
                '}';
    }
}
