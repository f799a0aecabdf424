/*
 * A row in t_syc_data holding content to sync for a user, device and plate, with a type and a
 * status code.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

/**
 * 本地数据同步表
 */
@Table("t_syc_data")
public class SycData extends BaseEntity {

	@Column
	public String userid;
	@Column
	public String obdid;
	@Column
	public String carnum;
	@Column
    public int type;
	@Column
	public String content;
	@Column
	public int status;

    public transient String uploadUrl;

	@Override
	public String toString() {
		return "SycData{" +
				"identity=" + identity +
				", obdid='" + obdid + '\'' +
				", carnum='" + carnum + '\'' +
				", type='" + type + '\'' +
				", content='" + content + '\'' +
				", status='" + status + '\'' +
				'}';
	}
}
