// Stand-in for the AMap SDK's com.amap.api.navi.model.NaviInfo: progress during navigation (metres and
// seconds left, the road driven on and the next one).
package com.amap.api.navi.model;

public class NaviInfo {

    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final String currentRoadName;
    private final String nextRoadName;

    public NaviInfo(int pathRetainDistance, int pathRetainTime, String currentRoadName, String nextRoadName) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
    }
}
