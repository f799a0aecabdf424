/*
 * Plain data holder for one trip's display values: times, speed, date parts, event flags and
 * counts, and the stop details. Most values, counts included, are held as strings, so callers
 * format them before setting and parse them after getting. Each field has a getter and a setter,
 * and toString prints every field.
 */
package com.belroria.carinternet.bean;

public class Journey {
	/**
	 * 行程开始时间
	 */
	private String topTime;
	/**
	 * 速度
	 */
	private String sudu;
	/**
	 * 日期
	 */
	private String mouth;
	/**
	 * Day part of the date, held as text beside mouth.
	 */
	private String day;
	private String kmKey;
	/**
	 * 计算后的行车时间
	 */
	private String hminTime;
	/**
	 * 平均时速
	 */
	private String speedPerHour;
	/**
	 * 是否有急刹车
	 */
	private boolean hasBlue;
	/**
	 * 是否有急转弯
	 */
	private boolean hasRed;
	/**
	 *  是否有急停车
	 */
	private boolean hasYellow;
	/**
	 * 急刹车次数
	 */
	private String blueNum;
	/**
	 * 急刹车警告
	 */
	private boolean blueLook;
	/**
	 * 停车时间
	 */
	private String stoptime;
	/**
	 * 停车地点
	 */
	private String stopAddressName;
	/**
	 * 急转弯处理
	 */
	private boolean redDispose;
	/**
	 * 急停车次数
	 */
	private String yellowNum;

	/**
	 * Returns the stored text as set, or null if it was never set.
	 */
	public String getYellowNum() {
		return yellowNum;
	}

	public void setYellowNum(String yellowNum) {
		this.yellowNum = yellowNum;
	}


	public String getTopTime() {
		return topTime;
	}

	public void setTopTime(String topTime) {
		this.topTime = topTime;
	}

	public String getSudu() {
		return sudu;
	}

	public void setSudu(String sudu) {
		this.sudu = sudu;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getKmKey() {
		return kmKey;
	}

	public void setKmKey(String kmKey) {
		this.kmKey = kmKey;
	}

	public String getHminTime() {
		return hminTime;
	}

	public void setHminTime(String hminTime) {
		this.hminTime = hminTime;
	}

	public String getSpeedPerHour() {
		return speedPerHour;
	}

	public void setSpeedPerHour(String speedPerHour) {
		this.speedPerHour = speedPerHour;
	}

	/**
	 * The getter carries an is prefix before the field name, per the JavaBean convention for
	 * booleans.
	 */
	public boolean isHasBlue() {
		return hasBlue;
	}

	public void setHasBlue(boolean hasBlue) {
		this.hasBlue = hasBlue;
	}

	public boolean isHasRed() {
		return hasRed;
	}

	public void setHasRed(boolean hasRed) {
		this.hasRed = hasRed;
	}

	public boolean isHasYellow() {
		return hasYellow;
	}

	public void setHasYellow(boolean hasYellow) {
		this.hasYellow = hasYellow;
	}

	public String getBlueNum() {
		return blueNum;
	}

	public void setBlueNum(String blueNum) {
		this.blueNum = blueNum;
	}

	public boolean isBlueLook() {
		return blueLook;
	}

	public void setBlueLook(boolean blueLook) {
		this.blueLook = blueLook;
	}

	public String getStoptime() {
		return stoptime;
	}

	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}

	public String getStopAddressName() {
		return stopAddressName;
	}

	public void setStopAddressName(String stopAddressName) {
		this.stopAddressName = stopAddressName;
	}

	public boolean isRedDispose() {
		return redDispose;
	}

	public void setRedDispose(boolean redDispose) {
		this.redDispose = redDispose;
	}

	/**
	 * Strings are quoted and booleans printed bare. For example, an unset topTime prints as
	 * topTime='null' and an unset hasBlue prints as hasBlue=false.
	 */
	@Override
	public String toString() {
		return "Journey{" +
				"topTime='" + topTime + '\'' +
				", sudu='" + sudu + '\'' +
				", mouth='" + mouth + '\'' +
				", day='" + day + '\'' +
				", kmKey='" + kmKey + '\'' +
				", hminTime='" + hminTime + '\'' +
				", speedPerHour='" + speedPerHour + '\'' +
				", hasBlue=" + hasBlue +
				", hasRed=" + hasRed +
				", hasYellow=" + hasYellow +
				", blueNum='" + blueNum + '\'' +
				", blueLook=" + blueLook +
				", stoptime='" + stoptime + '\'' +
				", stopAddressName='" + stopAddressName + '\'' +
				", redDispose=" + redDispose +
				", yellowNum='" + yellowNum + '\'' +
				'}';
	}
}
