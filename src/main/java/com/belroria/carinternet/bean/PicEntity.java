package com.belroria.carinternet.bean;

import java.io.Serializable;

/**
 * PicThree 中的一张图片：图片路径
 */
public class PicEntity implements Serializable {

	public String path;
}
