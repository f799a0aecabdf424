/*
 * Mutable holder for one place, with latitude, longitude, address and city set through public
 * fields or the four-argument constructor. The empty constructor leaves coordinates at 0 and the
 * text fields null.
 */
package com.belroria.navigation;

public class PositionEntity {
	public double latitue;
	public double longitude;
	public String address;
	public String city;

	public PositionEntity() {
	}

	public PositionEntity(double latitude, double longtitude, String address, String city) {
		this.latitue = (latitude);
		this.longitude = (longtitude);
		this.address = (address);
		this.city = (city);
	}
}
