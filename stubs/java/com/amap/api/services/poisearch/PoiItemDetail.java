// Stand-in for the AMap SDK's com.amap.api.services.poisearch.PoiItemDetail: the detail of one place
// (the older search generation's per-place answer).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String id, LatLonPoint point, String title, String snippet) {
        super(id, point, title, snippet);
    }
}
