// Stand-in for the AMap SDK's com.amap.api.maps.AMapOptions: options for a map view made in code
// (the app sets none).
package com.amap.api.maps;

public class AMapOptions {

    public AMapOptions() {
    }
}
