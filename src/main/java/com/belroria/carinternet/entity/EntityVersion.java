/*
 * Pairs a class name with a table version string in t_entity_version; unlike the other entities
 * here, it does not extend BaseEntity.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

@Table(EntityVersion.TableName)
public class EntityVersion {
	
	public final static String TableName = "t_entity_version";

	public EntityVersion() {
		super();
	}
	
	@Column
	public String className;
	
	@Column
	public String tableVersion;

}
