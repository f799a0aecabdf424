/*
 * Serializable pair of a path string and a long time value for one camera, set by either
 * constructor.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;

/**
 * 单个摄像头
 */
public class CameraEntity implements Serializable {

	public String vpath;
	public long vtime;

	public CameraEntity() {
		super();
	}

	public CameraEntity(String vpath, long vtime) {
		super();
		this.vpath = vpath;
		this.vtime = vtime;
	}
}
