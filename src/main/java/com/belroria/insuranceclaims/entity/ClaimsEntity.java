/*
 * Maps a claim to the t_claims table, where the @Column fields are the mapped ones and status,
 * money and desc carry no such mark. fromJSON builds a claim from a server reply. It reformats
 * time and rtime through DateUtil.getYMDHM, prefixes money with the yen sign, fills caseid from
 * socid and takes userid from the current user, and it sets isLocal to false. compareTo orders
 * claims by their time strings in reverse.
 */
package com.belroria.insuranceclaims.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONObject;

@Table("t_claims")
public class ClaimsEntity extends BaseEntity implements Comparable<ClaimsEntity> {

	@Column
	public int rt;
	@Column
	public String addr;
	@Column
	public String mobile;
	@Column
	public int userid;
	
	/**
	 * 事故类型   单方事故     多方事故    其他        
	 * */
	@Column
	public int st;
	
	@Column
	public String time;
	
	@Column
	public String gps;
	
	@Column
	public String plate;
	
	/**
	 * 事故类型   单方事故
	 * */
	public static final int SINGLE=0;
	
	/**
	 * 事故类型 多方事故
	 * */
	public static final int MUL = 1;
	
	/**
	 * 事故类型 其他
	 * */
	public static final int OTHER = 2;
	
	/**
	 * 理赔单状态  现场事故
	 * */
	public static final int ACCIDENT_SPOT = 0;
	
	/**
	 * 理赔单状态  非现场事故
	 * */
	public static final int ACCIDENT_NO_SPOT = 1;

	/**
	 * Defaults to 0, the value the picture queries treat as not yet tied to a case.
	 */
	@Column
	public int caseid = 0;
	
	private int status = 0;
	
	private String money;
	
	@Column
	public String rtime;
	@Column
	public boolean isLocal;//标识是从本地获得的还是从网络获得

	private String desc;

	public static ClaimsEntity fromJSON(JSONObject jsonObject){
		ClaimsEntity claimsEntity = new ClaimsEntity();
		claimsEntity.setPlate(jsonObject.optString("plate"));
		claimsEntity.setAddr(jsonObject.optString("addr"));
		claimsEntity.setTime(DateUtil.getYMDHM(jsonObject.optString("time")));
		claimsEntity.setRt(jsonObject.optInt("rt"));
		claimsEntity.setMobile(jsonObject.optString("mobile"));
		claimsEntity.setSt(jsonObject.optInt("st"));
		claimsEntity.setStatus(jsonObject.optInt("status"));
		// The reply's socid becomes caseid.
		claimsEntity.setCaseid(jsonObject.optInt("socid"));
		// The yen sign is prepended to the two-decimal text that getMoneyFromDouble returns, so
		// money is display text rather than a number.
		claimsEntity.setMoney("\u00a5" + StringUtils.getMoneyFromDouble(jsonObject.optDouble("money"), 2));
		String rTime = jsonObject.optString("rtime");
		// rtime is set only when isValid accepts the raw text; otherwise the field stays null.
		if (StringUtils.isValid(rTime)) {
			claimsEntity.setRtime(DateUtil.getYMDHM(rTime));
		}
		claimsEntity.desc = jsonObject.optString("desc");
		// Requires UserDao.getUser() to return a user, because its userid is read directly.
		claimsEntity.userid = UserDao.getUser().userid;
		claimsEntity.isLocal = false;
		return claimsEntity;
	}
	
	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}
	
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getRt() {
		return rt;
	}
	public void setRt(int rt) {
		this.rt = rt;
	}
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public int getSt() {
		return st;
	}
	
	/**
	 * Any st outside SINGLE, MUL and OTHER also gets the OTHER label.
	 */
	public String getStString() {
		String s = "";
		switch (st) {
		case SINGLE:
			s = "单方事故";
			break;
		case MUL:
			s = "多方事故";
			break;
		case OTHER:
			s = "其他";
			break;
		default:
			s = "其他";
			break;
		}
		return s;
	}
	
	public void setSt(int st) {
		this.st = st;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getCaseid() {
		return caseid;
	}

	public void setCaseid(int caseid) {
		this.caseid = caseid;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getRtime() {
		return rtime;
	}
	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public int compareTo(ClaimsEntity another) {
		// The arguments are swapped, so an ascending sort puts the later time first. The strings
		// compare lexically, so this matches time order only when both use the same fixed-width
		// format, and both times must be non-null.
		return another.time.compareTo(time);
	}
}
