// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationListener: hears AMapLocation fixes.
// It extends Android's LocationListener (the older generation the app implements with @Override);
// the plain-Location callback is optional for the newer-style implementations.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
