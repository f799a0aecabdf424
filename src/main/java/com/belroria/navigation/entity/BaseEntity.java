/*
 * Serializable base for records with @Column long identity, createDate and updateDate fields;
 * CREATE_DATE holds the createDate field name.
 */
package com.belroria.navigation.entity;

import com.belroria.carinternet.annotation.Column;

import java.io.Serializable;

/**
 * DB action base entity
 */
public abstract class BaseEntity implements Serializable {
    @Column
    public long identity;
    @Column
    public long createDate;
    @Column
    public long updateDate;

    public static final String CREATE_DATE = "createDate";
}
