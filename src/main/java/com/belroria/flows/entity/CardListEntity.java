/*
 * Holds one traffic card from a user's card list, built from one element of the server's
 * channelList array. fromJSON copies each JSON field into the matching setter. card_type and
 * flowList are not part of that JSON, so they stay unset until a caller sets them. The rest of the
 * class is plain getters and setters, and toString prints every field for logging.
 */
package com.belroria.flows.entity;

import com.belroria.carinternet.entity.BaseEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 某人下的所有流量卡对象
 *
 */
public class CardListEntity extends BaseEntity{
	/*{"channelList":[{"result":0,"channel":0,"iccid":"...","flag":0,
		   			   "totaltraffic":2000,"surptraffic":20,"usetraffic":0,
		   			   		"actdate":"2014-01-01 00:00:00",
		   			   		"expdate":"2016-01-01 00:00:00",
		   			   		"lastdate":"2014-07-17 00:00:00"},
	* 									  .......],
	* sum:3}
	* */
	public static CardListEntity fromJSON (JSONObject obj) {
		// Each optString or optInt call returns empty text or 0 when its key is absent, so a
		// partial JSON object still yields an entity without throwing. card_type stays 0 and
		// flowList stays null.
		CardListEntity cardListEntity = new CardListEntity();
		// The server sends channel as a number. optString turns it into text, e.g. 0 becomes "0".
		cardListEntity.setChannel(obj.optString("channel"));
		cardListEntity.setIccid(obj.optString("iccid"));
		cardListEntity.setFlag(obj.optInt("flag"));
        // Total and used traffic are kept as raw text without a unit, e.g. totaltraffic 2000 is
        // stored as "2000".
        cardListEntity.setTraffic_total(obj.optString("totaltraffic"));
        // Only the surplus gets a unit suffix: surptraffic 20 is stored as "20M". When the key is
        // absent the stored value is just "M".
        cardListEntity.setTraffic_surplus(obj.optString("surptraffic") + "M");
        cardListEntity.setTraffic_use(obj.optString("usetraffic"));
        // The dates are kept as the server's text, with no parsing or validation.
        cardListEntity.setDate_act(obj.optString("actdate"));
        cardListEntity.setDate_exp(obj.optString("expdate"));
        cardListEntity.setDate_last(obj.optString("lastdate"));
		return cardListEntity;
	}
    /**
     * 流量卡大运营商
     * {"channel":4},
     * */
    private String channel;
    //　流量卡编号
    private String iccid;
    //流量卡状态
    private int flag;
    //总流量
    private String traffic_total;
    //剩余流量
    private String traffic_surplus;
    // 已使用
    private String traffic_use;
    //激活日期
    private String date_act;
    //到期时间
    private String date_exp;
    //最后一条订单日期
    private String date_last;
    //流量卡类型
    private int card_type;
    // 流量卡内包含的流量包列表
    private List<FlowPackage> flowList;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTraffic_total() {
        return traffic_total;
    }

    public void setTraffic_total(String traffic_total) {
        this.traffic_total = traffic_total;
    }

    public String getTraffic_surplus() {
        return traffic_surplus;
    }

    public void setTraffic_surplus(String traffic_surplus) {
        this.traffic_surplus = traffic_surplus;
    }

    public String getTraffic_use() {
        return traffic_use;
    }

    public void setTraffic_use(String traffic_use) {
        this.traffic_use = traffic_use;
    }

    public String getDate_act() {
        return date_act;
    }

    public void setDate_act(String date_act) {
        this.date_act = date_act;
    }

    public String getDate_exp() {
        return date_exp;
    }

    public void setDate_exp(String date_exp) {
        this.date_exp = date_exp;
    }

    public String getDate_last() {
        return date_last;
    }

    public void setDate_last(String date_last) {
        this.date_last = date_last;
    }

    /**
     * Returns the stored list reference itself, so a caller that changes the list also changes
     * this entity's list.
     */
    public List<FlowPackage> getFlowList() {
        return flowList;
    }

    public void setFlowList(List<FlowPackage> flowList) {
        this.flowList = flowList;
    }

    public int getCard_type() {
        return card_type;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }

    @Override
    public String toString() {
        // flowList is printed through List.toString, which calls toString on each FlowPackage.
        return "CardListEntity{" +
                "channel='" + channel + '\'' +
                ", iccid='" + iccid + '\'' +
                ", flag=" + flag +
                ", traffic_total=" + traffic_total +
                ", traffic_surplus=" + traffic_surplus +
                ", traffic_use=" + traffic_use +
                ", date_act='" + date_act + '\'' +
                ", date_exp='" + date_exp + '\'' +
                ", date_last='" + date_last + '\'' +
                ", card_type=" + card_type +
                ", flowList=" + flowList +
                '}';
    }
}
