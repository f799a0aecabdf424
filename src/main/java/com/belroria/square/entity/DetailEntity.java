package com.belroria.square.entity;

import java.io.Serializable;

/**
 * 广场分享的一个附件：图片(或视频)地址及其缩略图地址
 */
public class DetailEntity implements Serializable {

    /** 原图或视频的地址 */
    public String url;
    /** 缩略图(视频为封面)地址 */
    public String thumb;

    public DetailEntity() {
    }

    public DetailEntity(String url, String thumb) {
        this.url = url;
        this.thumb = thumb;
    }
}
