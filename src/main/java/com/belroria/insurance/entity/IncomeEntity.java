/*
 * One month's label and income value, filled by IncomeAllEntity.fromJSON.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

/**
 * 月份收益对象，代表的是一个月份
 */

public class IncomeEntity extends  BaseEntity{

    public String month;
    public float value;

}
