// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline: a line kept on a map (points, width,
// colour, z-index); remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final boolean geodesic;
    private int color;
    private float zIndex;

    /** Made by the map: owner is the map's line list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.geodesic = options.geodesic;
        this.zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
