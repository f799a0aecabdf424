/*
 * Serializable pairing of a long time gtime with a list of CameraEntity items pcs, set directly or
 * through the constructor.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;
import java.util.List;

public class GetpicEntity implements Serializable {

	public long  gtime;
	public List<CameraEntity> pcs;
	public GetpicEntity() {
		super();
	}
	public GetpicEntity(long gtime, List<CameraEntity> pcs) {
		super();
		this.gtime = gtime;
		this.pcs = pcs;
	}

}
