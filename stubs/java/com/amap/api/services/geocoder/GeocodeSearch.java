// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeSearch: geocoding (name -> point)
// and reverse geocoding (point -> address), answered on the main looper with code 0, computed from the
// query (PlaceNames). The listener set at answer time receives it.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceNames;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query,
                            new RegeocodeAddress(query.getPoint(), query.getRadius())), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
                String name = query.getLocationName();
                if (name != null && name.trim().length() > 0) {
                    double[] p = PlaceNames.locate(context, name.trim(), query.getCity(), 0, 0.2);
                    list.add(new GeocodeAddress(name.trim(), new LatLonPoint(p[0], p[1])));
                }
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(query, list), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
