/*
 * Empty entity for the t_category table that adds nothing to BaseEntity.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Table;

@Table("t_category")
public class Category extends BaseEntity {
	public Category() {
		super();
	}
}
