// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptorCreator: the app only constructs
// it; image making is in BitmapDescriptorFactory.
package com.amap.api.maps.model;

public class BitmapDescriptorCreator {

    public BitmapDescriptorCreator() {
    }
}
