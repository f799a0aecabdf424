/*
 * Builds one card per driving mode for a horizontal cover-flow picker of route plans, sized to the
 * screen width. Cards show the mode, and once setListInfo supplies summaries matched by position,
 * they also show time, distance, roads and a congestion label coloured by level. Each card's
 * details button opens LookDetailsActivity with the route bean and the coordinates. Its start
 * button hands a prepared intent to RoutePlayUtil and registers that util as the AMapNavi
 * listener. The click handlers read the start and end coordinates only when tapped, so
 * setMyLocation and setMyEndLocation must be called before any tap.
 */
package com.belroria.navigation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.belroria.carinternet.R;
import com.belroria.navigation.entity.RouteLinePlanBean;
import com.belroria.navigation.ui.LookDetailsActivity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavRealTimeActivity;
import com.belroria.navigation.utils.RoutePlayUtil;
import com.belroria.navigation.view.FancyCoverFlow;
import com.belroria.navigation.view.FancyCoverFlowAdapter;

import java.util.List;

public class RoutePlanAdapter extends FancyCoverFlowAdapter {


    private static final String TAG = RoutePlanAdapter.class.getSimpleName();
    private Activity mContext;
    /**
     * Sets the card count, and each value is compared against the AMapNavi driving constants to
     * pick the mode label.
     */
    private int[] driverMode;
    /**
     * Indexed by the same position as driverMode, so a non-empty list needs at least
     * driverMode.length entries or binding a card throws.
     */
    private List<RouteLinePlanBean> listInfo;
    /**
     * 起点坐标
     */
    private LatLng startLocation;
    /**
     * 终点坐标
     */
    private LatLng endLocation;



    public RoutePlanAdapter(int[] driverMode, Activity context) {
        this.driverMode = driverMode;
        this.mContext = context;
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The width is read once here, so later rotation or resizing does not change the card
        // size.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screen_width = outMetrics.widthPixels;
    }

    @Override
    public int getCount() {

        // Only the mode array sets the card count, so setListInfo never adds or removes cards.
        return driverMode.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the mode constant boxed as an Integer.
        return driverMode[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Pixel width of the default display, filled in by the constructor before any card is built.
     */
    private int screen_width;

    /**
     * Builds the card for one route plan in the cover flow.
     */
    @Override
    public View getCoverFlowItem(final int position, View convertView, ViewGroup parent) {
        RoutePlanAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new RoutePlanAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_routeplan, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_numkm = (TextView) convertView.findViewById(R.id.tv_numkm);
            holder.tv_driver_mode = (TextView) convertView.findViewById(R.id.tv_driver_mode);
            holder.iv_plannum = (ImageView) convertView.findViewById(R.id.iv_plannum);
            holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            holder.tv_wayof = (TextView) convertView.findViewById(R.id.tv_wayof);
            holder.ll_look_details = (LinearLayout) convertView.findViewById(R.id.ll_look_details);
            holder.ll_startnav = (LinearLayout) convertView.findViewById(R.id.ll_startnav);
            holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);

            // Card sizing happens only at inflation, so recycled cards keep the width computed
            // here.
            ViewGroup.LayoutParams lp = holder.rl_root.getLayoutParams();
            // Cards are the screen width divided by 1.2, so 1080 px gives 900 px.
            int width = (int) (screen_width/1.2);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = width;
            holder.rl_root.setLayoutParams(lp);
            // The cover flow receives layout params of its own type, copied from the resized root
            // params.
            convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(lp));
            convertView.setTag(holder);
        } else {
            holder = (RoutePlanAdapter.ViewHolder) convertView.getTag();
        }


        // Only positions 0 to 2 set a plan icon; a card at position 3 or beyond keeps whatever
        // icon the view already had.
        if (position == 0) {
            holder.iv_plannum.setImageResource(R.drawable.icon_plan1);
        }else if(position == 1){
            holder.iv_plannum.setImageResource(R.drawable.icon_plan2);
        }else if(position==2){
            holder.iv_plannum.setImageResource(R.drawable.icon_plan3);
        }

        // A mode other than these three leaves the label text as it was.
        if(driverMode[position] == AMapNavi.DrivingDefault) {
            holder.tv_driver_mode.setText("最少时间");

        }else if(driverMode[position] == AMapNavi.DrivingShortDistance){
            holder.tv_driver_mode.setText("最短距离");

        }else if(driverMode[position] == AMapNavi.DrivingSaveMoney){
            holder.tv_driver_mode.setText("最低收费");

        }

        // Until setListInfo gives a non-empty list, cards show only the plan icon and the mode
        // label.
        if (listInfo != null && listInfo.size() > 0) {
            RouteLinePlanBean routeLinePlanBean = listInfo.get(position);
            holder.tv_time.setText(routeLinePlanBean.getTime());
            holder.tv_numkm.setText(routeLinePlanBean.getKm());
            holder.tv_wayof.setText(routeLinePlanBean.getByWay());

            // Compared by exact text: "畅通" is green, "轻度拥堵" is yellow, and any other value,
            // including unknown wording, is red. A null value throws on equals.
            String result = routeLinePlanBean.getCongestion();
            holder.tv_result.setText(result);
            if (result.equals("畅通")) {// 绿色
                holder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_green));
            }else if(result.equals("轻度拥堵")){//黄色
                holder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_yellow));
            }else{//红色
                holder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_red));
            }
        }


        // Listeners are set again on every bind so a recycled card captures its current position
        // rather than the one it was first built for.
        holder.ll_look_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until route summaries exist.
                if(listInfo != null && listInfo.size()>0) {
                    RouteLinePlanBean bean = listInfo.get(position);

                    Intent intent = new Intent(mContext,LookDetailsActivity.class);
                    intent.putExtra("bean",bean);
                    // The destination name comes from a static field of NavMapActivity, read at
                    // tap time.
                    intent.putExtra("end_address", NavMapActivity.endAddressName);
                    intent.putExtra("driver_type", driverMode[position]);
                    // A null startLocation or endLocation throws here, so both setters must run
                    // before the first tap.
                    intent.putExtra("start_latitude", startLocation.latitude);
                    intent.putExtra("start_longitude", startLocation.longitude);
                    intent.putExtra("end_latitude", endLocation.latitude);
                    intent.putExtra("end_longitude", endLocation.longitude);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.ll_startnav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent is not started here; it is passed to initRoute together with the
                // mode and a 0 argument.
                Intent intent = new Intent(mContext, NavRealTimeActivity.class);
                intent.putExtra("driver_type", driverMode[position]);
                intent.putExtra("start_latitude", startLocation.latitude);
                intent.putExtra("start_longitude", startLocation.longitude);
                intent.putExtra("end_latitude", endLocation.latitude);
                intent.putExtra("end_longitude", endLocation.longitude);
                RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(mContext);
                routePlayUtil.initRoute(startLocation.latitude, startLocation.longitude,
                        endLocation.latitude, endLocation.longitude, driverMode[position], 0, intent);
                // Replaces the navigation singleton's listener with the util, after initRoute has
                // been given the route parameters.
                AMapNavi.getInstance(mContext).setAMapNaviListener(routePlayUtil);
            }
        });


        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView tv_time;
        TextView tv_numkm;
        TextView tv_driver_mode;
        TextView tv_result;
        TextView tv_wayof;
        ImageView iv_plannum;
        LinearLayout ll_look_details;
        LinearLayout ll_startnav;

        RelativeLayout rl_root;

    }

    /**
     * Rebinds visible cards so they pick up the summaries; the card count stays driverMode.length.
     */
    public void setListInfo(List<RouteLinePlanBean> list) {
        this.listInfo = list;
        notifyDataSetChanged();
    }

    /**
     * 传递过来我的坐标值
     *
     * @param startLocation
     */
    public void setMyLocation(LatLng startLocation) {
        // No rebind is needed because the coordinates are read only when a button is tapped.
        this.startLocation = startLocation;
    }

    /**
     * 传递过来终点的坐标值
     *
     * @param endLocation
     */
    public void setMyEndLocation(LatLng endLocation) {
        // Like the start point, this must be set before a tap, since both click handlers
        // dereference it.
        this.endLocation = endLocation;
    }





}
