// Stand-in for the AMap SDK's com.amap.api.navi.model.AMapNaviPath: a driving route computed from its
// points alone (no road data, so every strategy gives the same route): straight stretches from start
// through the way points to the end, cut into points about 100 m apart (6..200 per stretch); length =
// sum of great-circle distances; time at an average 36 km/h; guide stretches of ~1 km (2..10) named
// after the street texts of their middles.
package com.amap.api.navi.model;

import com.amap.api.services.core.PlaceNames;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {

    /** Average driving speed in m/s for the route time. */
    public static final double AVERAGE_SPEED = 10;

    private final List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
    private final List<Double> along = new ArrayList<Double>();
    private final List<AMapNaviGuide> guides = new ArrayList<AMapNaviGuide>();
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<NaviLatLng> stops) {
        double total = 0;
        coords.add(stops.get(0));
        along.add(0.0);
        for (int i = 1; i < stops.size(); i++) {
            NaviLatLng a = stops.get(i - 1);
            NaviLatLng b = stops.get(i);
            double leg = dist(a, b);
            int n = (int) Math.max(6, Math.min(200, Math.ceil(leg / 100)));
            NaviLatLng prev = a;
            for (int k = 1; k <= n; k++) {
                NaviLatLng p = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * k / n,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * k / n);
                total += dist(prev, p);
                coords.add(p);
                along.add(total);
                prev = p;
            }
        }
        allLength = (int) Math.round(total);
        allTime = (int) Math.round(allLength / AVERAGE_SPEED);
        int count = (int) Math.max(2, Math.min(10, Math.round(allLength / 1000.0)));
        int done = 0;
        for (int k = 0; k < count; k++) {
            int end = k == count - 1 ? allLength : (int) Math.round((double) allLength * (k + 1) / count);
            NaviLatLng mid = pointAt((done + end) / 2.0);
            guides.add(new AMapNaviGuide(pointAt(done), end - done,
                    PlaceNames.street(mid.getLatitude(), mid.getLongitude()),
                    k == count - 1 ? AMapNaviGuide.IconTypeArrivedDestination : AMapNaviGuide.IconTypeStraight));
            done = end;
        }
    }

    private static double dist(NaviLatLng a, NaviLatLng b) {
        return PlaceNames.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private int segmentAt(double metres) {
        int i = 1;
        while (i < along.size() - 1 && along.get(i) < metres) {
            i++;
        }
        return i;
    }

    /** The route's point the given metres from the start. */
    public NaviLatLng pointAt(double metres) {
        if (coords.size() == 1) {
            return coords.get(0);
        }
        int i = segmentAt(metres);
        double a = along.get(i - 1);
        double b = along.get(i);
        double f = b > a ? Math.max(0, Math.min(1, (metres - a) / (b - a))) : 1;
        NaviLatLng p = coords.get(i - 1);
        NaviLatLng q = coords.get(i);
        return new NaviLatLng(p.getLatitude() + (q.getLatitude() - p.getLatitude()) * f,
                p.getLongitude() + (q.getLongitude() - p.getLongitude()) * f);
    }

    /** The heading of the route the given metres from the start. */
    public float bearingAt(double metres) {
        if (coords.size() == 1) {
            return 0;
        }
        int i = segmentAt(metres);
        NaviLatLng p = coords.get(i - 1);
        NaviLatLng q = coords.get(i);
        return PlaceNames.bearing(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude());
    }

    /** Index of the guide stretch holding the given metres. */
    public int guideAt(double metres) {
        int done = 0;
        for (int k = 0; k < guides.size(); k++) {
            done += guides.get(k).getLength();
            if (metres < done) {
                return k;
            }
        }
        return guides.size() - 1;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    /** A copy of the route's points (callers may clear it). */
    public List<NaviLatLng> getCoordList() {
        return new ArrayList<NaviLatLng>(coords);
    }

    /** A copy of the route's stretches. */
    public List<AMapNaviGuide> getGuides() {
        return new ArrayList<AMapNaviGuide>(guides);
    }
}
