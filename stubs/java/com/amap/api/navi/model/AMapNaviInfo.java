// Stand-in for the AMap SDK's com.amap.api.navi.model.AMapNaviInfo: the type of the
// AMapNaviListener.onNaviInfoUpdated callback the app implements (the stand-in reports progress
// through NaviInfo / onNaviInfoUpdate and never sends this one).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
