// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdateFactory: camera changes (new target, zoom,
// bearing, whole position, or a box fitted into the view with Web Mercator arithmetic).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return newLatLng(target);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target, clampZoom(zoom), c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition p) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(p.target, clampZoom(p.zoom), p.tilt, p.bearing);
            }
        });
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, c.zoom, c.tilt, bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clampZoom(zoom), c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clampZoom(c.zoom + 1), c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clampZoom(c.zoom - 1), c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return fit(bounds, w, h, padding, c);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int w, int h) {
                return fit(bounds, width, height, padding, c);
            }
        });
    }

    /** The target (box centre) and greatest zoom that shows the whole box inside width x height less padding. */
    static CameraPosition fit(LatLngBounds b, int width, int height, int padding, CameraPosition c) {
        double x0 = Projection.x(b.southwest.longitude, 0);
        double x1 = Projection.x(b.northeast.longitude, 0);
        double y0 = Projection.y(b.northeast.latitude, 0);
        double y1 = Projection.y(b.southwest.latitude, 0);
        LatLng center = new LatLng(Projection.lat((y0 + y1) / 2, 0), (b.southwest.longitude + b.northeast.longitude) / 2);
        double w = Math.max(1, (width > 0 ? width : Projection.TILE) - 2 * padding);
        double h = Math.max(1, (height > 0 ? height : Projection.TILE) - 2 * padding);
        double zx = x1 - x0 > 0 ? Math.log(w / (x1 - x0)) / Math.log(2) : MAX_ZOOM;
        double zy = y1 - y0 > 0 ? Math.log(h / (y1 - y0)) / Math.log(2) : MAX_ZOOM;
        return new CameraPosition(center, clampZoom((float) Math.min(zx, zy)), c.tilt, c.bearing);
    }
}
