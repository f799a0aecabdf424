package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

/**
 * 流量管理
 */
@Table("t_flow_manage")
public class FlowManage extends BaseEntity {


    @Column public String userid;//	用户ID
    @Column public int month;//	第几月,月份
    /**
     * The limit, the recharge day and the warning percentage are stored as strings, while the used
     * amounts are floats, so comparing them needs parsing first.
     */
    @Column public String flow_allbytes;//	总流量限额
    @Column public String sim_date;//	每月SIM卡充值日
    @Column public boolean is_warning;//	是否开启流量超额提醒
    @Column public String warning_hundred;//	流量达到限额的百分之几时提醒
    @Column public float use_flow_hundred;//百分比已使用流量
    @Column public float use_flow;//	已使用流量
    @Column public String lastTime;// : 最后上报时间
    @Column public boolean isReset;// : 是否重置流量

    public FlowManage() {
        super();
    }

    /**
     * Prints every own field but none of the inherited ones.
     */
    @Override
    public String toString() {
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
