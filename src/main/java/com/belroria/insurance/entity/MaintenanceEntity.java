/*
 * Describes a service shop (name, phone, address, coordinates, level and brands) persisted through
 * the Table and Column annotations, and turns a JSON array into such records. getList reads each
 * element's short keys, hands every entity to MaintenanceEntityDao for storage, then returns the
 * entities in array order.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.insurance.dao.MaintenanceEntityDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table("t_maintenance_entity")
public class MaintenanceEntity extends BaseEntity {

	@Column
	public String tel; // 4s店电话

	@Column
	public String modelList; // 所属品牌

	@Column
	public String name; // 4s店名称

	@Column
	public String addr; // 4s店地址

	@Column
	public String gps; // 4s店坐标

	@Column
	public String level; // 4s店星级

	@Column
	public String p; // 4s店行政区域

	/**
	 * getList reads neither distance nor last_update_time, so entities built there keep 0 in both.
	 */
	@Column
	public float distance; // 与我之间的距离

	@Column
	public long last_update_time;

	/**
	 * A null array yields an empty list; calling this twice on the same data passes each record to
	 * the DAO twice.
	 */
	public static List<MaintenanceEntity> getList(JSONArray array) {
		List<MaintenanceEntity> list = new ArrayList<MaintenanceEntity>();
		if (array != null) {
			JSONObject json;
			MaintenanceEntity entity;
			for (int i = 0; i < array.length(); i++) {
				json = array.optJSONObject(i);
				entity = new MaintenanceEntity();
				// optString gives an empty string for any absent key.
				entity.tel = json.optString("t");
				entity.modelList = json.optString("ml");
				entity.name = json.optString("n");
				entity.addr = json.optString("a");
				entity.gps = json.optString("g");
				entity.level = json.optString("l");
				entity.p = json.optString("p");
				MaintenanceEntityDao.addMaintenanceEntity(entity);
				list.add(entity);
			}
		}
		return list;
	}
}
