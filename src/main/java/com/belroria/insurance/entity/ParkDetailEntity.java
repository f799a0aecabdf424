/*
 * Bare holder pairing an integer status with a day string, with no parsing.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

public class ParkDetailEntity extends BaseEntity {

	public int stat;

	public String day;

}
