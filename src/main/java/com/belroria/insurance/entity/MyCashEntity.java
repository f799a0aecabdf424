/*
 * Withdrawal record parsed from JSON, with three status constants kept beside the stat code.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONObject;

public class MyCashEntity extends BaseEntity {
	// 审核中
	public static final int VERIFYING = 1;
	// 提现中
	public static final int CARRY = 2;
	// 提现完成
	public static final int OVER = 3;

	public String date;// 申请时间

	public double money;// 钱数

	public int stat;// 状态

	public String orderid;

	public String time;

	public static MyCashEntity fromJSON(JSONObject json) {
		MyCashEntity entity = new MyCashEntity();
		entity.date = json.optString("date");
		// isNull is true for both a missing key and an explicit JSON null, and either case ends as
		// an empty string.
		if (json.isNull("date")) {
			entity.date = "";
		}
		entity.time = json.optString("time");
		if (json.isNull("time")) {
			entity.time = "";
		}
		// No default is given, so a missing money key leaves NaN.
		entity.money = json.optDouble("money");
		entity.stat = json.optInt("stat");
		entity.orderid=json.optString("orderid");
		return entity;
	}
}
