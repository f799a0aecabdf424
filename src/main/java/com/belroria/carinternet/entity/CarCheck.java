/*
 * Holds one vehicle check result, built from a server JSON object by fromJSON. The four subsystem
 * index fields read JSON keys that differ from their own names. Each one falls back to "-1" when
 * its key is missing or empty.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;

import org.json.JSONObject;

@Table("t_check")
public class CarCheck extends BaseEntity {

    /**
     * These are JSON keys, not column names: DY_SYS feeds dy_sys, LQ_SYS feeds lq_sys, JQ_SYS
     * feeds jq_sys and PF_SYS feeds pf_sys.
     */
    public static final String DY_SYS = "yd_index";
    public static final String LQ_SYS = "lqy_index";
    public static final String JQ_SYS = "jqmkd_index";
    public static final String PF_SYS = "ycgq_index";
    public static final String ERROR_NO = "error_no";
    public static final String CHECK_TIME = "checktime";

    @Column
    public int userid;
    @Column
    public long check_time;
    @Column
    public String error_no;
    @Column
    public String dy_sys;
    @Column
    public String lq_sys;
    @Column
    public String jq_sys;
    @Column
    public String pf_sys;

    public static CarCheck fromJSON(JSONObject jsonObject) {
        CarCheck carCheck = new CarCheck();
        carCheck.id = jsonObject.optInt(ID);
        carCheck.check_time = jsonObject.optLong(CHECK_TIME);
        carCheck.error_no = jsonObject.optString(ERROR_NO);
        // The user id comes from UserDao.getUser(), not from the JSON, so that call must return a
        // user when this runs.
        carCheck.userid = UserDao.getUser().userid;

        String yd = jsonObject.optString(DY_SYS);
        // Example: "yd_index":"" or no such key gives dy_sys "-1", while "yd_index":"87" keeps
        // "87".
        if (yd == null || "".equals(yd)) {
            carCheck.dy_sys = "-1";
        } else {
            carCheck.dy_sys = yd;
        }

        String jq = jsonObject.optString(JQ_SYS);
        if (jq == null || "".equals(jq)) {
            carCheck.jq_sys = "-1";
        } else {
            carCheck.jq_sys = jq;
        }

        String lq = jsonObject.optString(LQ_SYS);
        if (lq == null || "".equals(lq)) {
            carCheck.lq_sys = "-1";
        } else {
            carCheck.lq_sys = lq;
        }

        String ycgq = jsonObject.optString(PF_SYS);
        if (ycgq == null || "".equals(ycgq)) {
            carCheck.pf_sys = "-1";
        } else {
            carCheck.pf_sys = ycgq;
        }

        return carCheck;
    }
}
