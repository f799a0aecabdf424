// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate: a change of the camera, applied by
// AMap to its current position and view size (see CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
