/*
 * Parses a JSON array of banner pictures into a list of BannerEntity items held by one wrapper
 * instance.
 */
package com.belroria.insurance.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BannerEntity {
    public String pic;
    public int index;
    public int type;
    public String url;
    public List<BannerEntity> bannerEntities;
    /**
     * "title": "string",//图片标题
     *
     */
    public String title;


    public BannerEntity(){}
    /**
     * The wrapper sets none of its own picture fields. bannerEntities stays null for a null or
     * empty array, so callers must check it before iterating. Each item is read with opt getters,
     * so missing keys become empty strings or 0.
     */
    public BannerEntity(JSONArray pictures){
        if (pictures != null &&pictures.length() > 0) {
            bannerEntities = new ArrayList<>();
            for (int i = 0; i < pictures.length() ; i++ ) {
                BannerEntity bannerEntity = new BannerEntity();
                bannerEntity.pic = pictures.optJSONObject(i).optString("pic");
                bannerEntity.index = pictures.optJSONObject(i).optInt("index");
                bannerEntity.type = pictures.optJSONObject(i).optInt("type");
                bannerEntity.url = pictures.optJSONObject(i).optString("url");
                bannerEntity.title = pictures.optJSONObject(i).optString("title");
                bannerEntities.add(bannerEntity);
            }
        }
    }
}
