// Stand-in for the AMap SDK's com.amap.api.navi.AMapNavi: the navigator. calculateDriveRoute builds the
// route from the given points (AMapNaviPath) and reports onCalculateRouteSuccess on the main looper
// to the listeners registered by then. startNavi walks the route one step a second (main looper):
// emulator mode at setEmulatorNaviSpeed km/h, GPS mode at the route's average speed; each step sends
// onLocationChange and onNaviInfoUpdate, entering a stretch sends onGetNavigationText, the end sends
// onArriveDestination (and onEndEmulatorNavi in emulator mode). destroy() drops the instance.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {

    public static final int DrivingDefault = 0;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingFastestTime = 4;

    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    /** Milliseconds between two steps of a navigation walk. */
    static final long STEP_MS = 1000;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private AMapNaviPath path;
    private int emulatorSpeed = 60;
    private Runnable walk;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, final int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        final List<NaviLatLng> stops = new ArrayList<NaviLatLng>();
        stops.add(from.get(0));
        if (wayPoints != null) {
            stops.addAll(wayPoints);
        }
        stops.add(to.get(0));
        handler.post(new Runnable() {
            @Override
            public void run() {
                path = new AMapNaviPath(stops);
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public List<AMapNaviGuide> getNaviGuideList() {
        return path == null ? null : path.getGuides();
    }

    /** The traffic between two distances along the route: the stand-in knows no jams, all smooth (1). */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int endPos) {
        List<AMapTrafficStatus> list = new ArrayList<AMapTrafficStatus>();
        if (path != null) {
            int length = Math.min(endPos, path.getAllLength()) - Math.max(0, startPos);
            if (length > 0) {
                list.add(new AMapTrafficStatus(length, 1));
            }
        }
        return list;
    }

    /** The walk does not read the phone's GPS, so there is nothing to start or stop. */
    public boolean startGPS() {
        return true;
    }

    public boolean stopGPS() {
        return true;
    }

    public void setEmulatorNaviSpeed(int speedKmh) {
        emulatorSpeed = speedKmh;
    }

    public boolean startNavi(final int mode) {
        if (path == null) {
            return false;
        }
        stopWalk();
        final AMapNaviPath route = path;
        final double speed = mode == EmulatorNaviMode ? Math.max(1, emulatorSpeed) / 3.6 : AMapNaviPath.AVERAGE_SPEED;
        walk = new Runnable() {
            private double done = -1;
            private int guide = -1;

            @Override
            public void run() {
                if (done < 0) {
                    done = 0;
                    for (AMapNaviListener l : listeners) {
                        l.onStartNavi(mode);
                    }
                } else {
                    done = Math.min(route.getAllLength(), done + speed * STEP_MS / 1000.0);
                }
                step(route, done, speed, guide);
                guide = route.guideAt(done);
                if (done >= route.getAllLength()) {
                    walk = null;
                    for (AMapNaviListener l : listeners) {
                        l.onGetNavigationText(1, "到达目的地，本次导航结束");
                        l.onArriveDestination();
                        if (mode == EmulatorNaviMode) {
                            l.onEndEmulatorNavi();
                        }
                    }
                } else {
                    handler.postDelayed(this, STEP_MS);
                }
            }
        };
        handler.post(walk);
        return true;
    }

    private void step(AMapNaviPath route, double done, double speed, int lastGuide) {
        NaviLatLng here = route.pointAt(done);
        AMapNaviLocation location = new AMapNaviLocation(here, route.bearingAt(done), (float) (speed * 3.6));
        List<AMapNaviGuide> guides = route.getGuides();
        int g = route.guideAt(done);
        int guideEnd = 0;
        for (int k = 0; k <= g; k++) {
            guideEnd += guides.get(k).getLength();
        }
        int left = (int) Math.round(route.getAllLength() - done);
        String road = guides.get(g).getName();
        String next = g + 1 < guides.size() ? guides.get(g + 1).getName() : "";
        NaviInfo info = new NaviInfo(left, (int) Math.round(left / speed), road, next);
        String text = null;
        if (g != lastGuide) {
            int ahead = (int) Math.round(guideEnd - done);
            if (lastGuide < 0) {
                text = "开始导航，全程" + route.getAllLength() + "米，沿" + road + "行驶" + ahead + "米";
            } else if (guides.get(g).getIconType() == AMapNaviGuide.IconTypeArrivedDestination) {
                text = "进入" + road + "，" + ahead + "米后到达目的地";
            } else {
                text = "进入" + road + "，继续行驶" + ahead + "米";
            }
        }
        for (AMapNaviListener l : listeners) {
            l.onLocationChange(location);
            l.onNaviInfoUpdate(info);
            if (text != null) {
                l.onGetNavigationText(1, text);
            }
        }
    }

    private void stopWalk() {
        if (walk != null) {
            handler.removeCallbacks(walk);
            walk = null;
        }
    }

    public void destroy() {
        stopWalk();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
