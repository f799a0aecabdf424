package com.belroria.carinternet.bean;

/**
 * 历史数据底部月份列表项：name 如 "3月"，year 如 "2016"
 */
public class HistoryDataMonth {

	private String name;
	private String year;

	public HistoryDataMonth(String year, String name) {
		this.year = year;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getYear() {
		return year;
	}

	@Override
	public String toString() {
		return year + "年" + name;
	}
}
