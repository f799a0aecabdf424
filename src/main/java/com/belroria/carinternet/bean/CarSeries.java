package com.belroria.carinternet.bean;

import java.io.Serializable;

/**
 * 车系（getautores type=1 的 series 列表项），sortLetters 为按拼音排序用的首字母
 */
public class CarSeries implements Serializable {

	private String level;
	private String technology;
	private String id;
	private String bid;
	private String bname;
	private String model_num;
	private String fid;
	private String name;
	private String fname;
	private String sortLetters;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getModel_num() {
		return model_num;
	}

	public void setModel_num(String model_num) {
		this.model_num = model_num;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "CarSeries{id='" + id + "', name='" + name + "', sortLetters='" + sortLetters + "'}";
	}
}
