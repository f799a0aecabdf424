// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeAddress: one answer of a geocode
// (the point found for a name, and the address texts of that point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceNames;

public class GeocodeAddress {

    private final LatLonPoint point;
    private final String formatAddress;

    GeocodeAddress(String name, LatLonPoint point) {
        this.point = point;
        this.formatAddress = PlaceNames.province(point.getLatitude(), point.getLongitude())
                + PlaceNames.city(point.getLatitude(), point.getLongitude()) + name;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
