/*
 * Serializable pairing of a list of picture entities with one long time; the fields are public.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;
import java.util.List;

public class PicThree implements Serializable {

	public List<PicEntity> imgs;
	public long time;

	public PicThree() {

	}

	public PicThree(List<PicEntity> imgs, long time) {

		this.imgs = imgs;
		this.time = time;
	}

}
