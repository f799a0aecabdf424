/*
 * Serializable holder for one ranking entry. Its Integer listorder is the only value
 * RankingComparator reads, and the other three fields are Strings. An entry is either built empty
 * and filled through setters, or built with the four-argument constructor.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;

public class RankingInfo implements Serializable{

    /**
     * Boxed Integer, so it stays null until it is set, and it must be non-null before entries are
     * sorted with RankingComparator.
     */
    private Integer listorder;
    private String b_avg_use_oil;
    private String logo;
    private String series;

    public RankingInfo() {
    }

    /**
     * The parameter order is not the field order: logo comes first and listorder second, so
     * arguments must be passed in that sequence.
     */
    public RankingInfo(String logo, Integer listorder, String b_avg_use_oil, String series) {
        this.logo = logo;
        this.listorder = listorder;
        this.b_avg_use_oil = b_avg_use_oil;
        this.series = series;
    }


    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getListorder() {
        return listorder;
    }

    public void setListorder(Integer listorder) {
        this.listorder = listorder;
    }

    public String getB_avg_use_oil() {
        return b_avg_use_oil;
    }

    public void setB_avg_use_oil(String b_avg_use_oil) {
        this.b_avg_use_oil = b_avg_use_oil;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    @Override
    public String toString() {
        // listorder is printed inside quotes like the String fields, even though it is an Integer;
        // a null prints as 'null'.
        return "RankingInfo{" +
                "listorder='" + listorder + '\'' +
                ", b_avg_use_oil='" + b_avg_use_oil + '\'' +
                ", logo='" + logo + '\'' +
                ", series='" + series + '\'' +
                '}';
    }
}
