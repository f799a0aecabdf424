// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker: a marker kept on a map (position, image,
// title, snippet, whether its info window is shown); remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.List;
import java.util.function.Consumer;

public class Marker {

    private final List<Marker> owner;
    private final Consumer<Marker> infoWindow;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean infoWindowShown;

    /** Made by the map: owner is the map's marker list, infoWindow what the map does to show one. */
    public Marker(MarkerOptions options, List<Marker> owner, Consumer<Marker> infoWindow) {
        this.owner = owner;
        this.infoWindow = infoWindow;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        if (infoWindow != null) {
            infoWindow.accept(this);
        }
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
