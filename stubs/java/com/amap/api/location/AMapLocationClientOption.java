// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationClientOption: how often
// AMapLocationClient reports (interval in ms) and whether it stops after one fix.
package com.amap.api.location;

public class AMapLocationClientOption {

    long interval = 2000;
    boolean onceLocation;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }
}
