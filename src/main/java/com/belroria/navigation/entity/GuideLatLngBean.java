/*
 * Serializable holder for one guide point: a map coordinate, a mean value and a color. The
 * two-argument constructor sets only the coordinate and mean value, so color stays 0 until
 * setColor is called.
 */
package com.belroria.navigation.entity;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * 存储导引点坐标信息
 */
public class GuideLatLngBean implements Serializable {

	private static final long serialVersionUID = 4683420170860199309L;
	/**
	 * 坐标点
	 */
	private LatLng latLng;
	/**
	 * 集合度
	 */
	private double meanValue;
	/**
	 * 颜色
	 */
	private int color;

	public GuideLatLngBean() {
		super();
	}

	public GuideLatLngBean(LatLng latLng, double meanValue) {
		super();
		this.latLng = latLng;
		this.meanValue = meanValue;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public double getMeanValue() {
		return meanValue;
	}

	public void setMeanValue(double meanValue) {
		this.meanValue = meanValue;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
