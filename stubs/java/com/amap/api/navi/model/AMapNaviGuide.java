// Stand-in for the AMap SDK's com.amap.api.navi.model.AMapNaviGuide: one stretch of a route (where it
// starts, its length in metres, the road name, and the icon of the action at its end).
package com.amap.api.navi.model;

public class AMapNaviGuide {

    public static final int IconTypeLeft = 2;
    public static final int IconTypeRight = 3;
    public static final int IconTypeLeftFront = 4;
    public static final int IconTypeRightFront = 5;
    public static final int IconTypeLeftBack = 6;
    public static final int IconTypeRightBack = 7;
    public static final int IconTypeLeftAndAround = 8;
    public static final int IconTypeStraight = 9;
    public static final int IconTypeArrivedDestination = 15;

    private final NaviLatLng coord;
    private final int length;
    private final String name;
    private final int iconType;

    AMapNaviGuide(NaviLatLng coord, int length, String name, int iconType) {
        this.coord = coord;
        this.length = length;
        this.name = name;
        this.iconType = iconType;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public int getIconType() {
        return iconType;
    }

    @Override
    public String toString() {
        return name + " " + length + "m";
    }
}
