package com.belroria.flows.entity;

import com.belroria.carinternet.entity.BaseEntity;

/**
 * 流量充值获取订单类
 *
 */
public class ChargeOrderEntity extends BaseEntity{
    //数据库id
    public String database_id;
	//该订单的订单id
    public String order_id;
	//	用户id
    public String user_id;
	//	订单状态
    public int order_status;
	//	完成时间
    public String complete_time;
	//	购买类型
    public int type;
	//	购买流量详情
    public String name;
	//	时间
    public String order_time;
    /**
     * Copied as sent, with no unit conversion. The sample order list shows 99900.
     */
    public double price;
	//	交易时间
    public String trade_time;

}
