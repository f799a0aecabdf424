/*
 * Shows the step-by-step guidance of one planned route as a list, one row per guide step. The
 * constructor pads the list passed in with a copy of its first and last guide, so row 0 and the
 * final row become the start and end rows. getView then fills each recycled row through a view
 * holder. Middle rows get a distance in metres or whole kilometres, plus an icon and a sentence
 * chosen from the guide's icon type.
 */
package com.belroria.navigation.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviGuide;
import com.belroria.carinternet.R;

import java.util.List;

public class LookDeatilsAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * The same list object the caller passed in, so the two rows added by the constructor also
     * appear in the caller's list.
     */
    private List<AMapNaviGuide> mMapNaviGuides;
    private static final String DRIVER = "行驶";

    /**
     * Destination name, shown only in the final row's text.
     */
    private String address ;

    public LookDeatilsAdapter(Activity context, List<AMapNaviGuide> mapNaviGuides, String end_address) {
        mContext = context;
        mMapNaviGuides = mapNaviGuides;
        this.address = end_address;
        // Logged before padding, so it shows the guides as received; a null list throws here.
        Log.e("out:", mMapNaviGuides.toString());
        // Duplicate the first and last guide so the list gets a start row and an end row
        mapNaviGuides.add(0, mapNaviGuides.get(0));
        // After the first insert the size is n+1, so this appends a copy of the last guide:
        // [A,B,C] becomes [A,A,B,C,C] and getCount returns 5. An empty list throws at get(0), and
        // constructing again on the same list pads it a second time.
        mapNaviGuides.add(mapNaviGuides.size(), mapNaviGuides.get(mapNaviGuides.size() - 1));
    }


    @Override
    public int getCount() {
        // Counts the two padding rows, so it is the guide count plus two.
        return mMapNaviGuides == null ? 0 : mMapNaviGuides.size();
    }

    @Override
    public Object getItem(int position) {
        return mMapNaviGuides == null ? null : mMapNaviGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LookDeatilsAdapter.ViewHolder holder;
        // Rows are inflated and their children looked up only once; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            holder = new LookDeatilsAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_look_detatils, null);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            // The only view whose visibility changes per row: it is hidden on the final row and
            // shown on all others.
            holder.view = view.findViewById(R.id.view);
            view.setTag(holder);
        } else {
            holder = (LookDeatilsAdapter.ViewHolder) view.getTag();
        }
        AMapNaviGuide aMapNaviGuide = mMapNaviGuides.get(position);
        // Integer division truncates: 999 gives "999米", exactly 1000 stays "1000米", and 1500 gives
        // "1公里".
        int km = aMapNaviGuide.getLength();
        String resultKM = km + "米";
        if (km > 1000) {
            km = km / 1000;
            resultKM = km + "公里";
        }

        // Row 0 holds the duplicated first guide, but its distance and type are ignored in favour
        // of the fixed start text.
        if (position == 0) {
            holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_begin);
            holder.tv_detail.setText("起点（我的位置）");
            holder.view.setVisibility(View.VISIBLE);
        } else  if(position == mMapNaviGuides.size() - 1){
            holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_end);
            holder.tv_detail.setText("终点(" + address + ")");
            holder.view.setVisibility(View.GONE);
        }else {
            // Every branch sets both the icon and the text, so no recycled row keeps content from
            // an earlier guide. Left-back and left-U-turn share one drawable, and any type not
            // listed falls back to the straight-ahead icon and wording.
            int type = aMapNaviGuide.getIconType();
            holder.view.setVisibility(View.VISIBLE);
            if (type == AMapNaviGuide.IconTypeLeft) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_left);
                holder.tv_detail.setText(DRIVER + resultKM + "后向左转，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRight) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_right);
                holder.tv_detail.setText(DRIVER + resultKM + "后向右转，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftFront) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftfront);
                holder.tv_detail.setText(DRIVER + resultKM + "后向左前方转弯，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRightFront) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_rightfront);
                holder.tv_detail.setText(DRIVER + resultKM + "后向右前方转弯，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftBack) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftandaround);
                holder.tv_detail.setText(DRIVER + resultKM + "后向左后方，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRightBack) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_rightandaround);
                holder.tv_detail.setText(DRIVER + resultKM + "后向后右方，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftAndAround) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftandaround);
                holder.tv_detail.setText(DRIVER + resultKM + "后向左转掉头，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeStraight) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                holder.tv_detail.setText(DRIVER + resultKM + "后直行，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeArrivedDestination) {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                // The arrival wording omits the road name.
                holder.tv_detail.setText(DRIVER + resultKM + "后到达终点附近");
            } else {
                holder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                holder.tv_detail.setText(DRIVER + resultKM + "后直行，进入" + aMapNaviGuide.getName());
            }
        }
        return view;
    }

    /**
     * Caches the three child views per row so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_detail;
        View view;

    }
}
