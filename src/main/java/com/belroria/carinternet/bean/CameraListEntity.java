/*
 * Serializable container for a list of CameraEntity items plus a long time value, set directly or
 * through the two-argument constructor.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 摄像头列表
 */
public class CameraListEntity implements Serializable {

	public List<CameraEntity> cames;
	/**
	 * 车机端当前时间
	 */
	public long time;

	public CameraListEntity() {
		super();
	}

	public CameraListEntity(List<CameraEntity> cames, long time) {
		super();
		this.cames = cames;
		this.time = time;
	}

}
