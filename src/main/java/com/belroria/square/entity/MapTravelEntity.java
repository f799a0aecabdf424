package com.belroria.square.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记路线的一天：天数标签和当天的轨迹点
 */
@Table("t_square_map_travel")
public class MapTravelEntity extends BaseEntity {

    /** 地图上的天数标签，如 "D1" */
    @Column public String cal;
    /** 轨迹点 "lat,lng;lat,lng..."，存库用 */
    @Column public String points;

    /** 当天的轨迹点 */
    public transient List<LatLng> latLngs = new ArrayList<LatLng>();

    public MapTravelEntity() {
    }

    /**
     * 服务器的一天：{"cal":"D1","gps":["lat,lng",...]}；null时为空的一天
     */
    public MapTravelEntity(JSONObject object) {
        if (object == null) {
            cal = "";
            points = "";
            return;
        }
        cal = object.optString("cal");
        StringBuilder builder = new StringBuilder();
        JSONArray gps = object.optJSONArray("gps");
        if (gps != null) {
            for (int i = 0; i < gps.length(); i++) {
                String point = gps.optString(i);
                if (point != null && point.length() > 0) {
                    if (builder.length() > 0) {
                        builder.append(';');
                    }
                    builder.append(point);
                }
            }
        }
        points = builder.toString();
        parsePoints();
    }

    /**
     * 由 points 重建 latLngs(从库里读出后调用)
     */
    public void parsePoints() {
        latLngs = new ArrayList<LatLng>();
        if (points == null || points.length() == 0) {
            return;
        }
        for (String point : points.split(";")) {
            String[] ll = point.split(",");
            if (ll.length >= 2) {
                latLngs.add(new LatLng(NumberUtil.parseDouble(ll[0].trim(), 0d), NumberUtil.parseDouble(ll[1].trim(), 0d)));
            }
        }
    }
}
