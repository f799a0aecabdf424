/*
 * Policy record parsed from JSON, with constant pairs for policy type (business 1, compulsory
 * traffic 2) and for payment result (success 1, failure 2). fromJSON fills every field, turning
 * missing text keys into empty strings and missing integers into 0.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

public class PolicyEntity extends BaseEntity {
	public static final int TRAFFIC = 2;// 交强险
	public static final int BUSINESS = 1;// 商业险

	public static final int PAY_SUCCESS = 1;// 支付成功
	public static final int PAY_FAIL = 2;// 支付失败


	public String policyNo;// 保单号
	public int type;// 保单类型 1商业险 2 交强险
	public String beginTime;// 起期
	public String endTime;// 止期
	public String insurerName;// 保险公司名称
	public String insurerLogo;// 保险公司logo
	public String plate;// 车牌号
	public String policyTime;// 投保成功时间
	public String ePolicy;// 电子保单
	public int stat;// 1成功,2失败
	public int payAction;
	public String sysOrder;
	public String vehicleOwner;// 车主
	public double baofei; // 保费

	/**
	 * An absent type or stat reads as 0, which matches none of the constants above, while baofei
	 * falls back to 0.0 explicitly.
	 */
	public static PolicyEntity fromJSON(JSONObject json) {
		PolicyEntity entity = new PolicyEntity();
		entity.policyNo = json.optString("policyNo");
		entity.type = json.optInt("type");
		entity.beginTime = json.optString("beginTime");
		entity.endTime = json.optString("endTime");
		entity.insurerName = json.optString("insurerName");
		entity.insurerLogo = json.optString("insurerLogo");
		entity.plate = json.optString("plate");
		entity.vehicleOwner = json.optString("vehicleOwner");
		entity.policyTime = json.optString("policyTime");
		entity.ePolicy = json.optString("ePolicy");
		entity.stat = json.optInt("stat");
		entity.payAction = json.optInt("payAction");
		entity.sysOrder = json.optString("sysOrder");
		entity.baofei = json.optDouble("baofei",0.0);
		return entity;
	}
}
