/*
 * Stores the ranking summary: overall and monthly ranks with their comparison values, average fuel
 * use, and the monthly and overall ranking lists. fromJSON copies the string values and keeps each
 * list as the text of its JSON array.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import org.json.JSONObject;

@Table("t_rank")
public class CarRank extends BaseEntity {

    /**
     * JSON keys that differ from the field names. For example, TOTAL_RANKING is "t_ranking" but
     * fills total_ranking, and TOTAL_B_AVG_OIL is "t_avg_oil".
     */
    public static final String TOTAL_RANKING = "t_ranking";
    public static final String TOTAL_RANKING_BJ = "t_ranking_bj";
    public static final String MONTH_RANKING = "m_ranking";
    public static final String MONTH_RANKING_BJ = "m_ranking_bj";
    public static final String TOTAL_B_AVG_OIL = "t_avg_oil";
    public static final String MONTH_B_AVG_OIL = "m_avg_oil";
    public static final String MONTH_PH_LIST = "month_ph_list";
    public static final String TOTAL_PH_LIST = "total_ph_list";

    @Column
    public String total_ranking;
    @Column
    public String total_ranking_bj;
    @Column
    public String month_ranking;
    @Column
    public String month_ranking_bj;
    @Column
    public String total_b_avg_oil;
    @Column
    public String month_b_avg_oil;
    /**
     * Holds serialized JSON array text, so readers must parse it again to get the entries.
     */
    @Column
    public String month_ph_list;
    @Column
    public String total_ph_list;


    public static CarRank fromJSON(JSONObject jsonObject) {
        CarRank carRank = new CarRank();
        // A missing string key becomes "" through optString. The id and the dates keep their
        // defaults.
        carRank.total_ranking = jsonObject.optString(TOTAL_RANKING);
        carRank.total_ranking_bj = jsonObject.optString(TOTAL_RANKING_BJ);
        carRank.month_ranking = jsonObject.optString(MONTH_RANKING);
        carRank.month_ranking_bj = jsonObject.optString(MONTH_RANKING_BJ);
        carRank.total_b_avg_oil = jsonObject.optString(TOTAL_B_AVG_OIL);
        carRank.month_b_avg_oil = jsonObject.optString(MONTH_B_AVG_OIL);
        carRank.month_ph_list = jsonObject.optJSONArray(MONTH_PH_LIST).toString();
        carRank.total_ph_list = jsonObject.optJSONArray(TOTAL_PH_LIST).toString();
        return carRank;
    }
}
