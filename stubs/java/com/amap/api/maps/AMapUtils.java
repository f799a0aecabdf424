// Stand-in for the AMap SDK's com.amap.api.maps.AMapUtils: the great-circle distance between two map
// points, in metres.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceNames;

public class AMapUtils {

    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) PlaceNames.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
