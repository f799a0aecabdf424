/*
 * Plain holder for cost, rescue hotline, service term and cover text read from JSON by fromJSON,
 * where each absent key becomes an empty string through optString.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

public class PolicyDetail {
	public String cost;// 费用
	public String hotline;//救援热线
	public String serviceTerm;//服务期限
	public String cover;//服务险脚本
	
	public static PolicyDetail fromJSON(JSONObject json){
		PolicyDetail model = new PolicyDetail();
		model.cost = json.optString("cost");
		model.hotline = json.optString("hotline");
		model.serviceTerm = json.optString("serviceTerm");
		model.cover = json.optString("cover");
		
		return model;
	}
	
	
}
