// Stand-in for the AMap SDK's com.amap.api.navi.AMapNaviViewListener: the navigation view's button
// events (the stand-in view has no buttons, so the app's own calls are what reach it).
package com.amap.api.navi;

public interface AMapNaviViewListener {

    void onNaviSetting();

    void onNaviCancel();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);
}
