// Stand-in for the AMap SDK's com.amap.api.maps.MapsInitializer: the map cache folder the app sets
// (kept; the stand-in caches nothing).
package com.amap.api.maps;

public final class MapsInitializer {

    public static String sdcardDir = "";

    private MapsInitializer() {
    }
}
