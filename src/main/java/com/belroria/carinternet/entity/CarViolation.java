/*
 * Holds one traffic violation record for the t_violation table and builds it from a JSON object
 * whose keys match the field names. fromJSON uses the opt readers, so a missing key gives 0 for
 * numbers and an empty string for text instead of throwing.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import org.json.JSONObject;

/**
 * 车辆违章记录
 */
@Table("t_violation")
public class CarViolation extends BaseEntity {

    @Column public long date ;// 发生时间
    @Column public String act ;// 违法行为
    @Column public String area ;// 违章地点
    @Column public String fen ;// 记分分值
    @Column public String money ;// 罚款金额
    @Column public int handled ;// 是否处理

    /**
     * String constants equal to the field names; fromJSON uses literal keys with the same text, so
     * a renamed key must change in both places.
     */
    public  static final String DATE            ="date"         ;// 发生时间
    public  static final String ACT            ="act"         ;// 违法行为
    public  static final String AREA            ="area"         ;// 违章地点
    public  static final String FEN            ="fen"         ;// 记分分值
    public  static final String MONEY            ="money"         ;// 罚款金额
    public  static final String HANDLED            ="handled"         ;// 是否处理

    /**
     * 格式
     *
     * {"id":"xxx",
     "date":"...",
     "area":"...",
     "act":"...",
     "fen":"...",
     "money":"...",
     "handled":"..."}
     */
    public static CarViolation fromJSON(JSONObject json){
        CarViolation carViolation = new CarViolation();
        // optInt turns a numeric string such as "12" into 12 and gives 0 for a missing or
        // non-numeric id.
        carViolation.id = json.optInt("id") ;
        // Read as a long, so values beyond the int range are kept; a missing date gives 0.
        carViolation.date = json.optLong("date") ;// 发生时间
        carViolation.area = json.optString("area") ;// 违章地点
        carViolation.act = json.optString("act");
        carViolation.fen = json.optString("fen") ;// 记分分值
        carViolation.money = json.optString("money");// 罚款钱
        carViolation.handled = json.optInt("handled");// 是否处理
        return carViolation ;
    }
}
