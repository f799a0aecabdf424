package com.belroria.carinternet.bean;

import java.io.Serializable;

/**
 * 汽车品牌（getautores 的 brand 列表项），sortLetters 为按拼音排序用的首字母
 */
public class CarBrand implements Serializable {

	private String country;
	private String id;
	private String logo;
	private String first_letter;
	private String name;
	private String sortLetters;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "CarBrand{id='" + id + "', name='" + name + "', sortLetters='" + sortLetters + "'}";
	}
}
