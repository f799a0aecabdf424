// Stand-in for the AMap SDK's com.amap.api.services.poisearch.PoiSearch: a keyword search answered on
// the main looper with code 0. A keyword names 20 places: the keyword itself, then "<keyword>1号"..;
// each lies around the bound's centre (within its radius) or else around the query's city
// (PlaceNames.locate). The result carries the query object it was given. Both listener generations
// (onPoiItemSearched / onPoiItemDetailSearched) are accepted; no per-place search is made here.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceNames;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    static final int TOTAL = 20;

    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String keyword = q.getQueryString() == null ? "" : q.getQueryString().trim();
                int total = keyword.length() > 0 ? TOTAL : 0;
                int size = Math.max(1, q.getPageSize());
                List<PoiItem> page = new ArrayList<PoiItem>();
                for (int i = q.getPageNum() * size; i < total && page.size() < size; i++) {
                    String name = i == 0 ? keyword : keyword + i + "号";
                    double[] p;
                    if (b != null) {
                        // within the bound's radius (metres -> degrees)
                        double lat = b.getCenter().getLatitude();
                        double[] off = PlaceNames.offset(name, i, b.getRange() / 111320.0 / Math.sqrt(2));
                        p = new double[]{lat + off[0], b.getCenter().getLongitude()
                                + off[1] / Math.max(0.01, Math.cos(Math.toRadians(lat)))};
                    } else {
                        p = PlaceNames.locate(context, name, q.getCity(), 0, 0.2);
                    }
                    page.add(PoiItem.at("poi" + i, new LatLonPoint(p[0], p[1]), name));
                }
                if (b != null && b.isDistanceSort()) {
                    Collections.sort(page, new Comparator<PoiItem>() {
                        @Override
                        public int compare(PoiItem x, PoiItem y) {
                            return Double.compare(far(b, x), far(b, y));
                        }
                    });
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(q, page, (total + size - 1) / size), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static double far(SearchBound b, PoiItem item) {
        return PlaceNames.distance(b.getCenter().getLatitude(), b.getCenter().getLongitude(),
                item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        default void onPoiItemSearched(PoiItem item, int rCode) {
        }

        default void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
        }
    }

    public static class Query {

        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
            this.center = center;
            this.range = range;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }
}
