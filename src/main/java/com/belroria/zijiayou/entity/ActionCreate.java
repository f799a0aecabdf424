/*
 * Holds an activity the user created, built from a server JSON object plus the caller's user id.
 * fromJSON fills the time, route, link and privacy fields and derives l_stime from stime with
 * DateUtil.getLong. compareTo orders created activities from the latest start to the earliest. The
 * detail, plan, spot, hotel, cate, note and cost fields are not set by fromJSON and keep their
 * defaults.
 */
package com.belroria.zijiayou.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

@Table(value = "t_action_create")
public class ActionCreate extends BaseEntity implements Comparable<ActionCreate> {

    public static final String ZJYID = "zjyid";
    public static final String NAME = "name";
    public static final String STIME = "stime";
    public static final String ETIME = "etime";
    public static final String SPOINT = "spoint";
    public static final String SCITY = "scity";
    public static final String DCITY = "dcity";
    public static final String DESTINATION = "destination";
    public static final String THUMB = "thumb";
    public static final String INTRO = "intro";
    public static final String URL = "url";
    public static final String PRIVACY = "privacy";

    @Column
    public String userid;
    @Column
    public String zjyid;
    @Column
    public String name;
    @Column
    public String stime;
    @Column
    public String etime;
    @Column
    public String spoint;
    @Column
    public String scity;
    @Column
    public String dcity;
    @Column
    public String destination;
    @Column
    public String thumb;
    @Column
    public String intro;
    @Column
    public long l_stime;
    @Column
    public String url;
    /**
     * 活动内容
     */
    @Column
    public String detail;
    /**
     * 是否可分享
     */
    @Column
    public int privacy;
    /**
     * 行程安排("a,b,")、景点、住宿、费用类别、备注
     */
    @Column
    public String plan;
    @Column
    public String spot;
    @Column
    public String hotel;
    @Column
    public String cate;
    @Column
    public String note;
    /**
     * 总费用
     */
    @Column
    public float cost;

    /**
     * userid comes from uid rather than from the JSON, so the caller decides the owner. Absent
     * string keys become empty strings through optString.
     */
    public static ActionCreate fromJSON(JSONObject json, String uid) {
        ActionCreate action = new ActionCreate();
        action.userid = uid;
        action.zjyid = json.optString(ZJYID);
        action.name = json.optString(NAME);
        action.stime = json.optString(STIME);
        action.l_stime = DateUtil.getLong(action.stime);

        action.etime = json.optString(ETIME);
        action.spoint = json.optString(SPOINT);

        action.scity = json.optString(SCITY);
        action.dcity = json.optString(DCITY);

        action.destination = json.optString(DESTINATION);

        action.thumb = json.optString(THUMB);

        action.url = json.optString(URL);

        // privacy must arrive as an integer string. An absent key yields "", and Integer.parseInt
        // then throws NumberFormatException, which is not caught here, so no object is returned.
        action.privacy = Integer.parseInt(json.optString(PRIVACY));

        try {
            // A failed decode prints the stack trace and leaves intro null. Otherwise '+' and
            // percent escapes become characters, so "a+b%21" is stored as "a b!".
            action.intro = URLDecoder.decode(json.optString(INTRO), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return action;
    }

    @Override
    public int compareTo(ActionCreate another) {
        // Descending by l_stime: comparing 300 with 100 returns -1, so the later start is listed
        // first.
        return this.l_stime > another.l_stime ? -1 : (this.l_stime == another.l_stime ? 0 : 1);
    }

    @Override
    public String toString() {
        return "MyCreateAction{" +
                "identity=" + identity +
                ", userid=" + userid +
                ", zjyid=" + zjyid +
                ", name=" + name +
                "}";
    }
}
