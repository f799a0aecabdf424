// Stand-in for the AMap SDK's com.amap.api.location.LocationManagerProxy (older location API): the
// phone's position from Android's LocationManager. requestLocationData listens to the network
// provider (plus GPS after setGpsEnable(true); provider "gps" = GPS only); minTime < 0 asks for one
// fix. The newest last known fix is sent first, then each new one, to the listener on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class LocationManagerProxy {

    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;

    private static LocationManagerProxy instance;

    private final Context context;
    private final Map<AMapLocationListener, LocationFeed> feeds = new HashMap<AMapLocationListener, LocationFeed>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, e.g. the next test's, gets its own)
        if (instance == null || instance.context != app) {
            instance = new LocationManagerProxy(app);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if (GPS_PROVIDER.equals(provider)) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        }
        LocationFeed feed = new LocationFeed(context, providers, minTime, minDistance, minTime < 0,
                new Consumer<AMapLocation>() {
                    @Override
                    public void accept(AMapLocation location) {
                        listener.onLocationChanged(location);
                    }
                });
        feeds.put(listener, feed);
        feed.start();
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationFeed feed = feeds.remove(listener);
        if (feed != null) {
            feed.stop();
        }
    }

    public void destroy() {
        for (LocationFeed feed : feeds.values()) {
            feed.stop();
        }
        feeds.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
