package com.belroria.square.entity;

import android.content.Context;

import com.belroria.carinternet.R;
import com.belroria.square.util.UrlConnectUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游记直播的一条内容。c：1 发布的视频，2 发布的图片，3 行车视频，4 精彩视频，5 抓拍照片，6 单张图片
 */
public class LiveContentEntity implements Serializable {

    public int id;
    /** 内容类型 */
    public int c;
    /** 赞数 */
    public int pn;
    /** 分享数 */
    public int sn;
    /** 时间 */
    public String t;
    /** 缩略图 */
    public String tu;
    /** 原图 */
    public String u;
    /** 文字 */
    public String r;
    /** 发布者头像，设备自动上传的内容没有 */
    public String head;
    /** 地址 */
    public String loc;
    /** 位置 "lat,lng" */
    public String gps;
    /** 视频封面 */
    public String video_img;
    public String video_url;
    /** 图片(c为2、5时) */
    public List<PhotoEntity> plist;
    /** 原图地址，与 timgList 一一对应 */
    public List<String> imgList;
    /** 缩略图地址 */
    public List<String> timgList;

    /**
     * 一张图片：时间、缩略图、原图
     */
    public static class PhotoEntity implements Serializable {
        public String t;
        public String tu;
        public String u;
    }

    public LiveContentEntity() {
    }

    public static LiveContentEntity fromJSON(JSONObject obj) {
        LiveContentEntity entity = new LiveContentEntity();
        entity.id = obj.optInt("id");
        entity.c = obj.optInt("c");
        entity.pn = obj.optInt("pn");
        entity.sn = obj.optInt("sn");
        entity.t = obj.optString("t");
        entity.tu = obj.optString("tu");
        entity.u = obj.optString("u");
        entity.r = obj.optString("r");
        entity.head = obj.isNull("head") || obj.optString("head").length() == 0 ? null : obj.optString("head");
        entity.loc = obj.optString("loc");
        entity.gps = obj.optString("gps");
        entity.video_img = obj.optString("video_img");
        entity.video_url = obj.optString("video_url");
        entity.imgList = new ArrayList<String>();
        entity.timgList = new ArrayList<String>();
        JSONArray array = obj.optJSONArray("plist");
        if (array != null) {
            entity.plist = new ArrayList<PhotoEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.optJSONObject(i);
                if (p == null) {
                    continue;
                }
                PhotoEntity photo = new PhotoEntity();
                photo.t = p.optString("t");
                photo.tu = p.optString("tu");
                photo.u = p.optString("u");
                entity.plist.add(photo);
                entity.imgList.add(photo.u);
                entity.timgList.add(photo.tu);
            }
        } else if (entity.u.length() > 0) {
            // 只有一张图片(单张图片或一张抓拍)
            entity.imgList.add(entity.u);
            entity.timgList.add(entity.tu);
        }
        return entity;
    }

    public boolean hasLoc() {
        return loc != null && loc.length() > 0 && gps != null && gps.length() > 0;
    }

    /**
     * 分享到微信的网页地址，类型与点赞、分享计数一致(内容类型+30)
     */
    public String getUrl() {
        return UrlConnectUtil.SQUARE_HOT_SHARE_HOST + (c + 30) + "?id=" + id;
    }

    public String getContentTitle(Context context, int c) {
        switch (c) {
            case 1:
                return "发布了视频";
            case 2:
                return "发布了图片";
            case 3:
                return "行车视频";
            case 4:
                return "精彩视频";
            case 5:
                return "抓拍照片";
            case 6:
                return "图片";
            default:
                return "";
        }
    }

    /**
     * 没有头像时显示的图标：设备上传的内容(行车视频、精彩视频、抓拍)显示车载设备，其它显示默认头像
     */
    public int getHeaderImageResources() {
        switch (c) {
            case 3:
            case 4:
            case 5:
                return R.drawable.video_live;
            default:
                return R.drawable.square_vector;
        }
    }
}
