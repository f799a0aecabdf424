package com.belroria.carinternet.bean;

/**
 * 按拼音首字母排序的列表项：名称和首字母
 */
public class SortModel {

	public String name;
	public String sortLetters;
}
