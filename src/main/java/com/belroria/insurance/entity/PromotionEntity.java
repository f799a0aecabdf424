/*
 * Promotion account data built either from caller values or from JSON, carrying a list of dated
 * business statuses and a list of file names. Status parses one entry of the stat array, and Image
 * pairs a file path with its checksum.
 */
package com.belroria.insurance.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionEntity {

	public int cid;// 用户cid
	public int isbind;// 0：未绑定

	public String mobile;

	public String name;// 真实姓名

	public String shopName;// 店名

	public String shopGPS;

	public String shopLocation;// 店铺位置

	public String shopAddr;// 详细地址

	public List<Status> stat;

	public List<String> file;

	/**
	 * Leaves isbind at 0 and leaves stat and file null, since only the JSON constructor creates
	 * those lists.
	 */
	public PromotionEntity(int cid, String mobile, String name, String shopName, String shopGPS, String shopLocation,
			String shopAddr) {
		this.cid = cid;
		this.mobile = mobile;
		this.name = name;
		this.shopName = shopName;
		this.shopGPS = shopGPS;
		this.shopLocation = shopLocation;
		this.shopAddr = shopAddr;
	}

	/**
	 * shopGPS is not read from JSON and stays null, while stat and file always end as lists that
	 * are empty when their arrays are absent or empty.
	 */
	public PromotionEntity(JSONObject json) {
		this.cid = json.optInt("cid");
		this.isbind = json.optInt("isbind");
		this.name = json.optString("name");
		this.shopName = json.optString("shopName");
		this.shopLocation = json.optString("shopLocation");
		this.shopAddr = json.optString("shopAddr");
		this.mobile = json.optString("mobile");
		JSONArray stats = json.optJSONArray("stat");
		stat = new ArrayList<PromotionEntity.Status>();
		if (stats != null && stats.length() > 0) {
			for (int i = 0; i < stats.length(); i++) {
				JSONObject obj = stats.optJSONObject(i);
				Status status = new Status(obj);
				stat.add(status);
			}
		}
		JSONArray files=json.optJSONArray("file");
		file=new ArrayList<String>();
		if (files != null && files.length() > 0) {
			for (int i = 0; i < files.length(); i++) {
				String  pic = files.optString(i);
				file.add(pic);
			}
		}
	}

	public static class Status {
		public int status;// 业务状态
		public String date;// 日期

		public Status(JSONObject json) {
			// Missing keys give status 0 and an empty date.
			this.status = json.optInt("status");;
			this.date = json.optString("date");
		}
	}

	public static class Image{
		public String file;// 图片路径
		public String md5;// 文件md5
		public Image(String file,String md5){
			this.file = file;
			this.md5 = md5;
		}
	}
}
