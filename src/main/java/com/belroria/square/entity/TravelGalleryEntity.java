package com.belroria.square.entity;

import com.belroria.square.util.LiveContentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游记一天的内容：当天的行程(出发、统计)和发布、抓拍的内容，按时间排好
 */
public class TravelGalleryEntity implements Serializable {

    /** 第几天(由请求的天填入) */
    public int dayIndex;
    /** 日期 yyyy-MM-dd */
    public String date;
    /** 当天时间线的各行(不含天的标题)，连续的抓拍照片合成一行 */
    public List<TripEntity> tripEntities = new ArrayList<TripEntity>();

    /**
     * 一天：{"date":"yyyy-MM-dd","list":[{"type":2,"st","sl","sg"} | {"type":3,"sm"} |
     * {"type":0, 内容(LiveContentEntity)}]}；null返回null
     */
    public static TravelGalleryEntity fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        TravelGalleryEntity gallery = new TravelGalleryEntity();
        gallery.date = object.optString("date");
        JSONArray array = object.optJSONArray("list");
        List<LiveContentEntity> captures = new ArrayList<LiveContentEntity>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                TripEntity trip = new TripEntity();
                trip.type = row.optInt("type");
                trip.date = gallery.date;
                if (trip.type == TripEntity.TYPE_START) {
                    trip.st = row.optString("st");
                    trip.sl = row.optString("sl");
                    trip.sg = row.optString("sg");
                } else if (trip.type == TripEntity.TYPE_TRIP) {
                    trip.sm = row.optString("sm");
                } else {
                    LiveContentEntity content = LiveContentEntity.fromJSON(row);
                    if (content.c == 5) {
                        // 抓拍照片先攒起来，与相邻的抓拍合成一行
                        captures.add(content);
                        continue;
                    }
                    trip.type = TripEntity.TYPE_CONTENT;
                    trip.entity = content;
                }
                gallery.addCaptures(captures);
                gallery.tripEntities.add(trip);
            }
        }
        gallery.addCaptures(captures);
        return gallery;
    }

    private void addCaptures(List<LiveContentEntity> captures) {
        if (captures.isEmpty()) {
            return;
        }
        TripEntity trip = new TripEntity();
        trip.type = TripEntity.TYPE_CONTENT;
        trip.date = date;
        trip.entity = LiveContentUtil.getCaptureList(new ArrayList<LiveContentEntity>(captures));
        tripEntities.add(trip);
        captures.clear();
    }

    /**
     * 当天所有的图片(原图和缩略图)，供相册显示
     */
    public List<LiveContentEntity.PhotoEntity> getPhotos() {
        List<LiveContentEntity.PhotoEntity> photos = new ArrayList<LiveContentEntity.PhotoEntity>();
        for (TripEntity trip : tripEntities) {
            if (trip.entity == null || trip.entity.imgList == null) {
                continue;
            }
            for (int i = 0; i < trip.entity.imgList.size(); i++) {
                LiveContentEntity.PhotoEntity photo = new LiveContentEntity.PhotoEntity();
                photo.t = trip.entity.t;
                photo.u = trip.entity.imgList.get(i);
                photo.tu = trip.entity.timgList.get(i);
                photos.add(photo);
            }
        }
        return photos;
    }
}
