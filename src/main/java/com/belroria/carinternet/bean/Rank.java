/*
 * Response holder with two String fields, read and written only through getters and setters, with
 * no parsing.
 */
package com.belroria.carinternet.bean;

/**
 * 排行榜响应bean
 */
public class Rank{

    private String ranknum;
    private String oilwearKM;

    public String getRanknum() {
        return ranknum;
    }

    public void setRanknum(String ranknum) {
        this.ranknum = ranknum;
    }

    public String getOilwearKM() {
        return oilwearKM;
    }

    public void setOilwearKM(String oilwearKM) {
        this.oilwearKM = oilwearKM;
    }
}
