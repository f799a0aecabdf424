/*
 * Immutable pairing of a map coordinate with a speed value.
 */
package com.belroria.navigation.entity;

import com.amap.api.maps.model.LatLng;

public class GPSSpeed {
    public final LatLng GPS;
    public final double Speed;

    public GPSSpeed(LatLng gps, double speed) {
        this.GPS = gps;
        this.Speed = speed;
    }
}
