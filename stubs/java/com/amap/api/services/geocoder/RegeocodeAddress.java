// Stand-in for the AMap SDK's com.amap.api.services.geocoder.RegeocodeAddress: the address of a point,
// every part built from the point's coordinates (PlaceNames), with a few places around it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceNames;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final StreetNumber streetNumber;
    private final String formatAddress;
    private final List<PoiItem> pois = new ArrayList<PoiItem>();

    RegeocodeAddress(LatLonPoint point, float radius) {
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        province = PlaceNames.province(lat, lon);
        city = PlaceNames.city(lat, lon);
        cityCode = PlaceNames.cityCode(lat, lon);
        district = PlaceNames.district(lat, lon);
        streetNumber = new StreetNumber(PlaceNames.street(lat, lon), PlaceNames.number(lat, lon));
        formatAddress = PlaceNames.address(lat, lon);
        // places within the radius: one every quarter turn, at half the radius
        double r = Math.max(radius, 20) / 2 / 111320.0;
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 2 * i;
            LatLonPoint p = new LatLonPoint(lat + r * Math.cos(a), lon + r * Math.sin(a) / Math.max(0.01, Math.cos(Math.toRadians(lat))));
            pois.add(PoiItem.at("regeo" + i, p, PlaceNames.street(p.getLatitude(), p.getLongitude())
                    + PlaceNames.number(p.getLatitude(), p.getLongitude())));
        }
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
