/*
 * Holds a user's data-plan settings and usage for the t_flow_manage table. getFlowList turns a
 * JSON array of daily kilobyte totals, such as the text in last_req_data, into megabyte floats.
 * equals and hashCode use the same eight settings fields and ignore the usage counters, so they
 * agree with each other and two records that differ only in usage compare equal.
 */
package com.belroria.carinternet.entity;

import android.text.TextUtils;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 流量管理
 */
@Table("t_flow_manage")
public class FlowManage extends BaseEntity {


    @Column public String userid;//	用户ID
    @Column public int month;//	第几月,月份
    @Column public String flow_allbytes;//	总流量限额
    @Column public String sim_date;//	每月SIM卡充值日
    @Column public boolean is_warning;//	是否开启流量超额提醒
    @Column public String warning_hundred;//	流量达到限额的百分之几时提醒
    @Column public float use_flow_hundred;//百分比已使用流量
    @Column public float use_flow;//	已使用流量
    @Column public String lastTime;// : 最后上报时间
    @Column public boolean isReset;// : 是否重置流量
    @Column public String buyurl;// 购买流量的地址
    @Column public float flow_month_limit;// 每月流量上限(G)
    @Column public long total_used_flow;// 累计已用流量(KB)
    @Column public String last_req_data;// 最近一次请求的每日流量(KB)，JSON数组
    @Column public String expire_date;// 流量卡到期日期
    @Column public String expire_days;// 流量卡剩余天数
    @Column public long month_used_flow;// 本月已用流量(KB)
    @Column public long surplus_flow;// 剩余可用流量(KB)
    @Column public String sim_num;// 流量卡 iccid
    @Column public int type;// 流量卡类型，3 为渠道流量卡

    public FlowManage() {
        super();
    }

    /**
     * 每日流量JSON数组(KB)转为每日流量(M)；无法解析的数组为空列表，无法解析的一项为0
     */
    public ArrayList<Float> getFlowList(String jsonStr) {
        // Starts from an empty array, so a malformed string is printed as a stack trace and the
        // loop runs zero times, giving an empty list.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<Float> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optLong gives 0 for an item that is not a number; dividing by 1024f gives MB, e.g.
            // 2048 becomes 2.0 and 1536 becomes 1.5.
            list.add(jsonArray.optLong(i, 0) / 1024f);
        }
        return list;
    }

    /**
     * 设置项相同即相等：计费方式、期限、总流量、激活日期、提醒、每月上限、SIM卡号
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlowManage)) return false;
        FlowManage that = (FlowManage) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // Float hash used in hashCode; TextUtils.equals counts two nulls as equal.
        return type == that.type
                && month == that.month
                && is_warning == that.is_warning
                && Float.compare(flow_month_limit, that.flow_month_limit) == 0
                && TextUtils.equals(flow_allbytes, that.flow_allbytes)
                && TextUtils.equals(sim_date, that.sim_date)
                && TextUtils.equals(warning_hundred, that.warning_hundred)
                && TextUtils.equals(sim_num, that.sim_num);
    }

    @Override
    public int hashCode() {
        // The float is boxed to Float, so its hash follows the same bits Float.compare uses; any
        // field added to equals must be added here too.
        return Arrays.hashCode(new Object[]{type, month, is_warning, flow_month_limit,
                flow_allbytes, sim_date, warning_hundred, sim_num});
    }

    @Override
    public String toString() {
        // Only the fields up to isReset appear; the fields from buyurl onward are left out.
        return "FlowManage{" +
                "userid='" + userid + '\'' +
                ", month=" + month +
                ", flow_allbytes='" + flow_allbytes + '\'' +
                ", sim_date='" + sim_date + '\'' +
                ", is_warning=" + is_warning +
                ", warning_hundred='" + warning_hundred + '\'' +
                ", use_flow_hundred=" + use_flow_hundred +
                ", use_flow=" + use_flow +
                ", lastTime='" + lastTime + '\'' +
                ", isReset=" + isReset +
                '}';
    }
}
