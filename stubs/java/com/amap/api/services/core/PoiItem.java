// Stand-in for the AMap SDK's com.amap.api.services.core.PoiItem: a place found by the search
// stand-ins (id, point, title, snippet and the region texts of its point).
package com.amap.api.services.core;

public class PoiItem {

    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private String provinceName = "";
    private String cityName = "";
    private String cityCode = "";
    private String adName = "";

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.poiId = id;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /** A place at the point, with the region texts built from the point. */
    public static PoiItem at(String id, LatLonPoint point, String title) {
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        PoiItem item = new PoiItem(id, point, title,
                PlaceNames.district(lat, lon) + PlaceNames.street(lat, lon) + PlaceNames.number(lat, lon));
        item.provinceName = PlaceNames.province(lat, lon);
        item.cityName = PlaceNames.city(lat, lon);
        item.cityCode = PlaceNames.cityCode(lat, lon);
        item.adName = PlaceNames.district(lat, lon);
        return item;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    @Override
    public String toString() {
        return title;
    }
}
