/*
 * Result of a policy application read from JSON: a result code (0 when absent), owner and
 * applicant details, an order number and an e-policy address.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

public class PolicyStaffEntity {
	public int code;// 投保结果码
	public UserInformationEntity vehicleOwner;// 车主信息
	public UserInformationEntity applicant;// 投保人信息
	public String sysOrderNo;// 系统订单号
	public String url;// 获取电子保单的地址

	public PolicyStaffEntity(JSONObject json) {
		code = json.optInt("code", 0);
		JSONObject ownerJson = json.optJSONObject("vehicleOwner");
		// Each nested object is parsed only when present, so vehicleOwner or applicant otherwise
		// stays null and callers must check.
		if(ownerJson!=null){
			vehicleOwner = new UserInformationEntity(ownerJson);
		}
		JSONObject applicantJson  = json.optJSONObject("applicant");
		if(applicantJson!=null){
			applicant = new UserInformationEntity(applicantJson);
		}
		sysOrderNo = json.optString("sysOrderNo");
		url = json.optString("url");
	}
}
