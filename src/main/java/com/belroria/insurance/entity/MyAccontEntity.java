/*
 * Account summary read from one JSON object: avatar, user id, balance and two order counters,
 * where absent integer keys become 0 through optInt.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONObject;

public class MyAccontEntity extends BaseEntity {

	public String head;// 用户头像

	public int userid;// 帐号

	public float money;// 账户余额

	public int OrderNum;// 进行中的订单数

	public int getCashNum;// 申请提现中的订单数

	public static MyAccontEntity fromJSON(JSONObject json) {
		MyAccontEntity model = new MyAccontEntity();
		model.head = json.optString("head");
		model.userid = json.optInt("userid");
		// optDouble without a default yields NaN when money is absent, and that value then goes
		// through NumberUtil with two decimal places.
		model.money = NumberUtil.getFloatFromDoubletRoundHalfUp(json.optDouble("money"), 2);
		model.OrderNum = json.optInt("OrderNum");
		model.getCashNum = json.optInt("getCashNum");
		return model;
	}

}
