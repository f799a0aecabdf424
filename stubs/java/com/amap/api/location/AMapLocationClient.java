// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationClient (newer location API): while
// started, fixes from Android's LocationManager (network and GPS providers, at the option's interval,
// the newest last known fix first) reach the registered listeners on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AMapLocationClient {

    private final Context context;
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationFeed feed;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        stopLocation();
        feed = new LocationFeed(context, Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER),
                option.interval, 0, option.onceLocation, new Consumer<AMapLocation>() {
                    @Override
                    public void accept(AMapLocation location) {
                        for (AMapLocationListener l : listeners) {
                            l.onLocationChanged(location);
                        }
                    }
                });
        feed.start();
    }

    public void stopLocation() {
        if (feed != null) {
            feed.stop();
            feed = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }
}
