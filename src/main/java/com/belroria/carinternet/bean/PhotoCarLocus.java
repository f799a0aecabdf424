/*
 * Holds one record as a plain mutable bean: two long times, a set of String fields, and two lists
 * of URL strings. Each field is reached only through its paired getter and setter. Setters store
 * values exactly as given, with no parsing, range check or null check, so a field holds whatever
 * the last caller wrote. toString prints every field for logging or debugging.
 */
package com.belroria.carinternet.bean;

import java.util.List;

public class PhotoCarLocus {
    private String l_id;
    /**
     * Primitive long, so until setL_start_time is called it reads 0 rather than null, and toString
     * prints 0.
     */
    private long l_start_time;
    private String l_start_addr;
    /**
     * Also a primitive with a default of 0; nothing here checks that it is later than
     * l_start_time.
     */
    private long l_end_time;
    private String l_end_addr;
    /**
     * Stored as a String like the other figures below it, so any arithmetic needs the caller to
     * parse it; a value that is not numeric is kept as is.
     */
    private String l_use_time;
    private String l_mileage;
    private String l_kmphour;
    private String l_use_oil;
    private String l_use_oil_money;
    private String l_acute_brake;
    private String l_acute_quicken;
    private String l_acute_turn;
    private String l_add_oil_event;
    private String l_img;
    private String l_img_num;
    private String type;
    private String day;
    private String l_end_gps;
    private String l_start_gps;
    /**
     * Starts as null; getVedioUrl returns null until setVedioUrl has been called.
     */
    private List<String> vedioUrl;
    /**
     * Like vedioUrl, it holds the caller's list reference, so changes made to that list later show
     * up through getImgUrl.
     */
    private List<String> imgUrl;

    public List<String> getVedioUrl() {
        return vedioUrl;
    }

    /**
     * Assigns the reference directly, so this bean and the caller share one list object.
     */
    public void setVedioUrl(List<String> vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(List<String> imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getL_add_oil_event() {
        return l_add_oil_event;
    }

    public void setL_add_oil_event(String l_add_oil_event) {
        this.l_add_oil_event = l_add_oil_event;
    }

    public String getL_id() {
        return l_id;
    }

    public void setL_id(String l_id) {
        this.l_id = l_id;
    }

    public long getL_start_time() {
        return l_start_time;
    }

    /**
     * Accepts any long, including negative values, since nothing here checks it.
     */
    public void setL_start_time(long l_start_time) {
        this.l_start_time = l_start_time;
    }

    public String getL_start_addr() {
        return l_start_addr;
    }

    public void setL_start_addr(String l_start_addr) {
        this.l_start_addr = l_start_addr;
    }

    public long getL_end_time() {
        return l_end_time;
    }

    public void setL_end_time(long l_end_time) {
        this.l_end_time = l_end_time;
    }

    public String getL_end_addr() {
        return l_end_addr;
    }

    public void setL_end_addr(String l_end_addr) {
        this.l_end_addr = l_end_addr;
    }

    public String getL_use_time() {
        return l_use_time;
    }

    public void setL_use_time(String l_use_time) {
        this.l_use_time = l_use_time;
    }

    public String getL_mileage() {
        return l_mileage;
    }

    public void setL_mileage(String l_mileage) {
        this.l_mileage = l_mileage;
    }

    public String getL_kmphour() {
        return l_kmphour;
    }

    public void setL_kmphour(String l_kmphour) {
        this.l_kmphour = l_kmphour;
    }

    public String getL_use_oil() {
        return l_use_oil;
    }

    public void setL_use_oil(String l_use_oil) {
        this.l_use_oil = l_use_oil;
    }

    public String getL_use_oil_money() {
        return l_use_oil_money;
    }

    public void setL_use_oil_money(String l_use_oil_money) {
        this.l_use_oil_money = l_use_oil_money;
    }

    public String getL_acute_brake() {
        return l_acute_brake;
    }

    public void setL_acute_brake(String l_acute_brake) {
        this.l_acute_brake = l_acute_brake;
    }

    public String getL_acute_quicken() {
        return l_acute_quicken;
    }

    public void setL_acute_quicken(String l_acute_quicken) {
        this.l_acute_quicken = l_acute_quicken;
    }

    public String getL_acute_turn() {
        return l_acute_turn;
    }

    public void setL_acute_turn(String l_acute_turn) {
        this.l_acute_turn = l_acute_turn;
    }

    public String getL_img() {
        return l_img;
    }

    public void setL_img(String l_img) {
        this.l_img = l_img;
    }

    public String getL_img_num() {
        return l_img_num;
    }

    public void setL_img_num(String l_img_num) {
        this.l_img_num = l_img_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getL_end_gps() {
        return l_end_gps;
    }

    public void setL_end_gps(String l_end_gps) {
        this.l_end_gps = l_end_gps;
    }

    public String getL_start_gps() {
        return l_start_gps;
    }

    public void setL_start_gps(String l_start_gps) {
        this.l_start_gps = l_start_gps;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, but the two longs and the two lists are not.
        // Lists use List.toString, so two URLs a and b print as [a, b], and an unset list prints
        // as null.
        return "PhotoCarLocus{" +
                "l_id='" + l_id + '\'' +
                ", l_start_time=" + l_start_time +
                ", l_start_addr='" + l_start_addr + '\'' +
                ", l_end_time=" + l_end_time +
                ", l_end_addr='" + l_end_addr + '\'' +
                ", l_use_time='" + l_use_time + '\'' +
                ", l_mileage='" + l_mileage + '\'' +
                ", l_kmphour='" + l_kmphour + '\'' +
                ", l_use_oil='" + l_use_oil + '\'' +
                ", l_use_oil_money='" + l_use_oil_money + '\'' +
                ", l_acute_brake='" + l_acute_brake + '\'' +
                ", l_acute_quicken='" + l_acute_quicken + '\'' +
                ", l_acute_turn='" + l_acute_turn + '\'' +
                ", l_add_oil_event='" + l_add_oil_event + '\'' +
                ", l_img='" + l_img + '\'' +
                ", l_img_num='" + l_img_num + '\'' +
                ", type='" + type + '\'' +
                ", day='" + day + '\'' +
                ", l_end_gps='" + l_end_gps + '\'' +
                ", l_start_gps='" + l_start_gps + '\'' +
                ", vedioUrl=" + vedioUrl +
                ", imgUrl=" + imgUrl +
                '}';
    }
}
