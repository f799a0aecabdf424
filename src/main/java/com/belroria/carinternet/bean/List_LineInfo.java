package com.belroria.carinternet.bean;

/**
 * 轨迹线上的一点（initdata 详情 coordinate 列表项）：时间和经纬度
 */
public class List_LineInfo {

	public String datetime;
	public double latitude;
	public double longitude;
}
