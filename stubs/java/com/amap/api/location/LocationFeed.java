// Part of the stand-in for the AMap SDK (no class of the SDK): feeds fixes from Android's
// LocationManager (the given providers) to a receiver on the main looper, starting with the newest
// last known fix; a one-shot feed stops after its first fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

final class LocationFeed {

    private final LocationManager manager;
    private final List<String> providers;
    private final long minTime;
    private final float minDistance;
    private final boolean once;
    private final Consumer<AMapLocation> receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> registered = new ArrayList<LocationListener>();
    private boolean running;

    LocationFeed(Context context, List<String> providers, long minTime, float minDistance, boolean once,
                 Consumer<AMapLocation> receiver) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.providers = providers;
        this.minTime = Math.max(0, minTime);
        this.minDistance = Math.max(0, minDistance);
        this.once = once;
        this.receiver = receiver;
    }

    void start() {
        running = true;
        Location last = null;
        for (String p : providers) {
            try {
                // one listener per provider: the same listener again would replace the first registration
                LocationListener l0 = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        deliver(location);
                    }
                };
                manager.requestLocationUpdates(p, minTime, minDistance, l0, Looper.getMainLooper());
                registered.add(l0);
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) {
                // no such provider or no permission: nothing from it
            }
        }
        if (last != null) {
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(first);
                }
            });
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        for (LocationListener l : registered) {
            manager.removeUpdates(l);
        }
        registered.clear();
    }

    private void deliver(Location location) {
        if (!running || location == null) {
            return;
        }
        if (once) {
            stop();
        }
        receiver.accept(new AMapLocation(location));
    }
}
