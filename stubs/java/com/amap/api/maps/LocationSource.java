// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource: what the app gives the map to supply
// the phone's position; the map activates it while my-location is on and hears fixes through
// OnLocationChangedListener.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
