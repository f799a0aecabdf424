// Stand-in for the AMap SDK's com.amap.api.location.LocationProviderProxy: the provider names the app
// passes to LocationManagerProxy. Both mean "network, plus GPS when enabled".
package com.amap.api.location;

public class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";
    public static final String AMapLocationSdk = "lbs";
}
