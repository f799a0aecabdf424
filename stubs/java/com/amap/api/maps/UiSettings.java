// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings: which map controls and gestures are on,
// kept as set (nothing is drawn); the map's touch handling honours the scroll gesture switch.
package com.amap.api.maps;

public class UiSettings {

    private boolean zoomControls = true;
    private boolean myLocationButton;
    private boolean scaleControls;
    private boolean compass;
    private boolean rotateGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomGestures = true;
    private int logoPosition;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        scrollGestures = enabled;
        tiltGestures = enabled;
        zoomGestures = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }
}
