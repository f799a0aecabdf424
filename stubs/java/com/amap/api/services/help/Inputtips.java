// Stand-in for the AMap SDK's com.amap.api.services.help.Inputtips: suggestions for typed text,
// answered on the main looper with code 0. They are the places a POI search for the text in that city
// finds (the text itself, then "<text>1号".."<text>9号"), each with the district and code of its point.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceNames;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    static final int COUNT = 10;

    private final Context context;
    private final InputtipsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestInputtips(final String keyword, final String city) throws AMapException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<Tip>();
                String text = keyword == null ? "" : keyword.trim();
                for (int i = 0; text.length() > 0 && i < COUNT; i++) {
                    String name = i == 0 ? text : text + i + "号";
                    double[] p = PlaceNames.locate(context, name, city, 0, 0.2);
                    tips.add(new Tip(name, PlaceNames.city(p[0], p[1]) + PlaceNames.district(p[0], p[1]),
                            PlaceNames.cityCode(p[0], p[1])));
                }
                if (listener != null) {
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> list, int rCode);
    }
}
