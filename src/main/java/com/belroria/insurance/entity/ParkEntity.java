/*
 * Parking record filled either from JSON through fromJSON or through the five-argument
 * constructor, with stat kept beside the NORMAL, EXPIRE and DRIVE codes. Neither path sets
 * headerId, which changes only through setHeaderId.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

public class ParkEntity extends BaseEntity {

	public static final int NORMAL = 1;
	public static final int EXPIRE = 2;
	public static final int DRIVE = 3;

	public String id;// 停车 ID

	public String time; // 停车日期

	public String startDate;// 开始时间

	public String endDate;// 结束时间

	public int stat;// 状态

	private long headerId;

	/**
	 * Missing keys give empty strings and stat 0, a value outside the 1 to 3 constants.
	 */
	public static ParkEntity fromJSON(JSONObject json) {
		ParkEntity entity = new ParkEntity();
		entity.id = json.optString("id");
		entity.time = json.optString("time");
		entity.startDate = json.optString("startDate");
		entity.endDate = json.optString("endDate");
		entity.stat = json.optInt("stat");
		return entity;
	}
	
	public ParkEntity(String id, String time, String startDate, String endDate, int stat) {
		this.id = id;
		this.time = time;
		this.startDate = startDate;
		this.endDate = endDate;
		this.stat = stat;
	}

	public ParkEntity() {
	}

	public long getHeaderId() {
		return headerId;
	}

	public void setHeaderId(long headerId) {
		this.headerId = headerId;
	}
}
