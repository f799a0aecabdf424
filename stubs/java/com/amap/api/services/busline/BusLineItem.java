// Stand-in for the AMap SDK's com.amap.api.services.busline.BusLineItem: a bus line (its city and the
// points it runs through; a line made by the app has no points until someone adds them).
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusLineItem {

    private String cityCode;
    private final List<LatLonPoint> coordinates = new ArrayList<LatLonPoint>();

    public BusLineItem() {
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return coordinates;
    }
}
