// Part of the stand-in for the AMap SDK (no class of the SDK): Web Mercator arithmetic between map
// points and pixels, used to fit boxes, pan on drags and find tapped points. No drawing.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

final class Projection {

    static final double TILE = 256;

    private Projection() {
    }

    static double world(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    static double x(double lon, float zoom) {
        return (lon + 180) / 360 * world(zoom);
    }

    static double y(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world(zoom);
    }

    static double lon(double x, float zoom) {
        return x / world(zoom) * 360 - 180;
    }

    static double lat(double y, float zoom) {
        return 90 - 360 * Math.atan(Math.exp((y / world(zoom) - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    /** The map point under the view pixel (px, py) of a width x height view. */
    static LatLng fromScreen(CameraPosition c, int width, int height, float px, float py) {
        double x = x(c.target.longitude, c.zoom) + px - width / 2.0;
        double y = y(c.target.latitude, c.zoom) + py - height / 2.0;
        return new LatLng(lat(y, c.zoom), lon(x, c.zoom));
    }

    /** The view pixel of a map point. */
    static float[] toScreen(CameraPosition c, int width, int height, LatLng p) {
        return new float[]{(float) (width / 2.0 + x(p.longitude, c.zoom) - x(c.target.longitude, c.zoom)),
                (float) (height / 2.0 + y(p.latitude, c.zoom) - y(c.target.latitude, c.zoom))};
    }
}
