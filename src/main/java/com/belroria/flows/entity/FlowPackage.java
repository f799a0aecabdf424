/*
 * Represents one purchasable traffic package, built from one server JSON object by fromJSON and
 * read back through its getters.
 */
package com.belroria.flows.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

public class FlowPackage extends BaseEntity{
	// {"pgid":"1001","pgname":"每月100M流量","Period":0,
	// "traffic":100,"price":22,
	// "info":"最新流量卡，每月赠送100M，配套服务内容如下。。。。:}","state":0},
	public static FlowPackage fromJSON(JSONObject obj) {
		// An absent key yields a default rather than an exception: empty text for the string
		// fields, 0 for Period, and NaN for price, since optDouble returns NaN when the key is
		// missing.
		FlowPackage pkg = new FlowPackage();
		pkg.setPgId(obj.optString("pgid"));
		pkg.setPgName(obj.optString("pgname"));
		// The key is read with a capital P, as in the sample JSON. A lower-case "period" key would
		// not be matched and would give 0.
		pkg.setPeriod(obj.optInt("Period"));
		pkg.setTraffic(obj.optString("traffic"));
		pkg.setPrice(obj.optDouble("price"));
		pkg.setInfo(obj.optString("info"));
		return pkg;
	}

	//流量包ID
	private String pgId;
	// 详情
	private String info;
	// 名称
	private String pgName;
	//持续时长
	private int period;
	//所含流量
	private String traffic;
	//流量包价格
	private double price;

	public String getPgId() {
		return pgId;
	}

	public void setPgId(String pgId) {
		this.pgId = pgId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPgName() {
		return pgName;
	}

	public void setPgName(String pgName) {
		this.pgName = pgName;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}



}
