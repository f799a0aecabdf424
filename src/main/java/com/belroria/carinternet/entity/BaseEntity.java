/*
 * Fields every @Column-mapped entity inherits: a row id, an identity, and creation and update
 * timestamps, plus key names for id and createDate.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

    public static final String CREATE_DATE = "createDate";
    public static final String ID = "id";

    @Column
    public int id;
    @Column
    public long identity;
    @Column
    public long createDate;
    @Column
    public long updateDate;
}
