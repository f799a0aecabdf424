// Stand-in for the AMap SDK's com.amap.api.maps.overlay.BusLineOverlay: puts a bus line's points on a
// map as one line with start and end markers (a line without points adds nothing) and can frame them.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusLineOverlay {

    private final AMap map;
    private final BusLineItem item;
    private final List<Marker> markers = new ArrayList<Marker>();
    private Polyline line;

    public BusLineOverlay(Context context, AMap map, BusLineItem item) {
        this.map = map;
        this.item = item;
    }

    private List<LatLng> points() {
        List<LatLng> list = new ArrayList<LatLng>();
        for (LatLonPoint p : item.getDirectionsCoordinates()) {
            list.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        return list;
    }

    public void addToMap() {
        removeFromMap();
        List<LatLng> points = points();
        if (points.size() < 2) {
            return;
        }
        line = map.addPolyline(new PolylineOptions().addAll(points));
        markers.add(map.addMarker(new MarkerOptions().position(points.get(0))));
        markers.add(map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))));
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        List<LatLng> points = points();
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng p : points) {
            b.include(p);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
    }
}
