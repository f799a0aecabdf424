package com.belroria.square.entity;

import com.belroria.square.util.UrlConnectUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场的一条分享(视频或图片)
 */
public class SquareHot implements Serializable {

    /** 视频 */
    public static final int TYPE_VIDEO = 1;
    /** 图片 */
    public static final int TYPE_PICTURE = 2;

    public String id;
    /** 发布者的用户ID */
    public String uid;
    /** 发布者昵称 */
    public String name;
    /** 发布者头像地址 */
    public String img_vector;
    /** 发布时间 yyyy-MM-dd HH:mm:ss */
    public String time;
    public String content;
    /** 1 视频，2 图片 */
    public int type;
    /** 图片张数 */
    public int picnum;
    public int like_num;
    public int chat_num;
    /** 0 为推荐(轮播) */
    public int top = 1;
    /** 当前用户是否已赞 */
    public boolean like;
    /** 当前用户是否已关注发布者 */
    public boolean forcus;
    /** 图片或视频附件 */
    public List<DetailEntity> detailEntityList = new ArrayList<DetailEntity>();
    /** 服务器给出的分享链接，没有时按id拼出 */
    public String url;
    /** 服务器给出的分享图标，没有时用第一张缩略图 */
    public String logo;

    /**
     * 由服务器的一条分享记录生成；null返回null
     */
    public static SquareHot fromJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        SquareHot hot = new SquareHot();
        hot.id = object.optString("id");
        hot.uid = object.optString("uid");
        hot.name = object.optString("name");
        hot.img_vector = object.optString("img_vector");
        hot.time = object.optString("time");
        hot.content = object.optString("content");
        hot.type = object.optInt("type", TYPE_PICTURE);
        hot.like_num = object.optInt("like_num");
        hot.chat_num = object.optInt("chat_num");
        hot.top = object.optInt("top", 1);
        hot.like = object.optInt("like") == 1 || object.optBoolean("like");
        hot.forcus = object.optInt("forcus") == 1 || object.optBoolean("forcus");
        hot.url = object.optString("url", null);
        hot.logo = object.optString("logo", null);
        JSONArray detail = object.optJSONArray("detail");
        if (detail != null) {
            for (int i = 0; i < detail.length(); i++) {
                JSONObject d = detail.optJSONObject(i);
                if (d != null) {
                    hot.detailEntityList.add(new DetailEntity(d.optString("url"), d.optString("thumb")));
                }
            }
        }
        hot.picnum = object.optInt("picnum", hot.detailEntityList.size());
        return hot;
    }

    /**
     * 分享到微信的网页地址
     */
    public String getUrl() {
        if (url != null && url.length() > 0) {
            return url;
        }
        return UrlConnectUtil.SQUARE_HOT_SHARE_HOST + type + "?id=" + id;
    }

    /**
     * 分享用的图标：服务器给出的，否则第一张缩略图(视频为封面)；都没有时为null
     */
    public String getShareLogo() {
        if (logo != null && logo.length() > 0) {
            return logo;
        }
        if (detailEntityList != null && detailEntityList.size() > 0) {
            String thumb = detailEntityList.get(0).thumb;
            if (thumb != null && thumb.length() > 0) {
                return thumb;
            }
        }
        return null;
    }

    /**
     * 同一条分享(id相同)视为相等，列表的 remove 据此删除
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SquareHot)) {
            return false;
        }
        SquareHot other = (SquareHot) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
