/*
 * Holds one collected drive activity for the signed-in user and builds it from a server JSON
 * object. fromJSON copies each string field, derives the numeric l_stime from stime with
 * DateUtil.getLong, and URL-decodes intro. compareTo then orders collected activities from the
 * latest start to the earliest.
 */
package com.belroria.zijiayou.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

@Table(value = "t_action_collect")
public class ActionCollect extends BaseEntity implements Comparable<ActionCollect> {
    private static final String TAG = "ActionCollect";

    public static final String USERID = "userid";
    public static final String ZJYID = "zjyid";
    public static final String CTIME = "ctime";
    public static final String NAME = "name";
    public static final String STIME = "stime";
    public static final String ETIME = "etime";
    public static final String THUMB = "thumb";
    public static final String INTRO = "intro";

    @Column
    public String userid;
    @Column
    public String zjyid;
    @Column
    public String ctime;
    @Column
    public String name;
    @Column
    public String stime;
    @Column
    public String etime;
    @Column
    public String thumb;
    @Column
    public String intro;
    @Column
    public long l_stime;
    @Column
    public String detail;

    /**
     * optString returns an empty string for an absent key, so missing fields become "" rather than
     * null. detail is not read from the JSON and stays null. If decoding throws
     * UnsupportedEncodingException, the stack trace is printed and intro stays null, but the other
     * fields are still returned.
     */
    public static ActionCollect fromJSON(JSONObject json) {
        ActionCollect action = new ActionCollect();
        action.userid = json.optString(USERID);
        action.zjyid = json.optString(ZJYID);
        action.ctime = json.optString(CTIME);
        action.name = json.optString(NAME);

        action.stime = json.optString(STIME);
        action.l_stime = DateUtil.getLong(action.stime);
        action.etime = json.optString(ETIME);
        action.thumb = json.optString(THUMB);
        try {
            // URLDecoder turns percent escapes and '+' into characters, so an intro sent as
            // "Lake%20trip+day" is stored as "Lake trip day".
            action.intro = URLDecoder.decode(json.optString(INTRO), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return action;
    }

    @Override
    public int compareTo(ActionCollect another) {
        // Descending by l_stime: comparing 200 with 100 returns -1, so the 200 item sorts first,
        // and equal values give 0.
        return this.l_stime > another.l_stime ? -1 : (this.l_stime < another.l_stime ? 1 : 0);

    }

    @Override
    public String toString() {
        return "MyCollectAction{" +
                "identity=" + identity +
                ", userid=" + userid +
                ", zjyid=" + zjyid +
                ", name=" + name +
                "}";
    }

}
