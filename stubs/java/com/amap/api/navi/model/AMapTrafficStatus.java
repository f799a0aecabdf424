// Stand-in for the AMap SDK's com.amap.api.navi.model.AMapTrafficStatus: the traffic on a stretch of a
// route (length in metres, status 0 unknown, 1 smooth, 2 slow, 3 jammed).
package com.amap.api.navi.model;

public class AMapTrafficStatus {

    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() {
        return length;
    }

    public int getStatus() {
        return status;
    }
}
