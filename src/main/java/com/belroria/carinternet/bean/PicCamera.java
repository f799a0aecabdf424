/*
 * Serializable grouping of a long time and a place with picture, camera and fetch objects; the
 * fields are public, and the full constructor assigns them as given.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;

public class PicCamera implements Serializable {
	public long time;
	public String place;
	public PicThree pic;// 图片
	public CameraEntity camera;// 摄像头
	public GetpicEntity get;// 获取照片

	public PicCamera() {

	}

	public PicCamera(long time, String place, PicThree pic, CameraEntity camera, GetpicEntity get) {
		super();
		this.time = time;
		this.place = place;
		this.pic = pic;
		this.camera = camera;
		this.get = get;
	}

}
