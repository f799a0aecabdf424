/*
 * Lists one day's run events as a vertical timeline: each row shows the time and event text, plus
 * an address found by reverse-geocoding the event's coordinates. The first time a position is
 * shown, getView starts an asynchronous AMap reverse-geocode request and records the position in
 * map. The callback writes the address back into the list entity, and later showings of that
 * position read it from there. Dash lines above and below each row are shown or hidden by position
 * so the timeline joins up between rows.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.GeocodeUtil;
import com.belroria.carinternet.view.DashLineView;
import com.belroria.insurance.entity.DayStateEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventStateAdapter extends BaseAdapter {


    private Context context;
    List<DayStateEntity.RunEventBean> list;
    GeocodeUtil geocoderUtil;
    /**
     * Keys are positions that already had a geocode request started. It stops a second request
     * from starting for the same row when the row scrolls back into view.
     */
    Map<Integer, TextView> map;

    public EventStateAdapter(Context context, List<DayStateEntity.RunEventBean> list) {
        this.context = context;
        this.list = list;
        map = new HashMap<>();
        geocoderUtil=GeocodeUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_eventdetail, null);
            viewHodler = new ViewHodler();
            viewHodler.iv_line_top = ((DashLineView) convertView.findViewById(R.id.iv_line_top));
            viewHodler.iv_line_bottom = ((DashLineView) convertView.findViewById(R.id.iv_line_bottom));
            viewHodler.tv_address = ((TextView) convertView.findViewById(R.id.tv_address));
            viewHodler.tv_event = ((TextView) convertView.findViewById(R.id.tv_event));

            convertView.setTag(viewHodler);


        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // A single row has no neighbours, so both connector lines are hidden. The first row hides
        // only its top line and the last row hides only its bottom line, so the lines link
        // adjacent rows.
        if (list.size() == 1) {
            viewHodler.iv_line_bottom.setVisibility(View.INVISIBLE);
            viewHodler.iv_line_top.setVisibility(View.INVISIBLE);
        } else {
            if (position == list.size() - 1) {
                viewHodler.iv_line_top.setVisibility(View.VISIBLE);
                viewHodler.iv_line_bottom.setVisibility(View.INVISIBLE);

            }
            else if (position==0) {
                viewHodler.iv_line_bottom.setVisibility(View.VISIBLE);
                viewHodler.iv_line_top.setVisibility(View.INVISIBLE);

            }else {
                viewHodler.iv_line_bottom.setVisibility(View.VISIBLE);
                viewHodler.iv_line_top.setVisibility(View.VISIBLE);

            }

        }

        viewHodler.tv_event.setText(list.get(position).getTime()+"  "+list.get(position).getEvent());
        // Tags the address view with its current position. The async callback checks this tag so
        // it writes into the view only if the view still shows that row.
        viewHodler.tv_address.setTag(position);
        //判断是否已经存在此视图
        if (!map.containsKey(position)) {
            map.put(position, viewHodler.tv_address);
            LatLng latLng = list.get(position).getLatLng();
            GeocodeSearch geocoderSearch = new GeocodeSearch(context.getApplicationContext());
            final ViewHodler finalViewHodler = viewHodler;
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                        return;
                    }
                        String district=regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    // If the view was recycled for another row before the result arrived, the tag
                    // differs and the text is left alone. The address is still saved on the entity
                    // below.
                    if (Integer.valueOf(position).equals(finalViewHodler.tv_address.getTag())) {
                        finalViewHodler.tv_address.setText(district);
                    }
                    list.get(position).setAddress(district);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            // Builds the query from the event's latitude and longitude, with a search radius of
            // 200 and the "autonavi" coordinate type.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,latLng.longitude),200,"autonavi");
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            // Uses the address saved by the callback. If the request has not returned yet, or
            // returned no address, this shows whatever the entity currently holds.
            viewHodler.tv_address.setText(list.get(position).getAddress());
        }

        return convertView;
    }

    class ViewHodler {
        public DashLineView iv_line_top;
        public DashLineView iv_line_bottom;
        public TextView tv_address;
        public TextView tv_event;
    }
}
