/*
 * Binds search-result ActionInfo items to ListView rows, each with a cover, name, a start-date and
 * day-count label, and a collect button. Here the collect state is kept only in collectState, a
 * map from row position to Boolean. A tap toggles that map entry and restyles the button, with no
 * request and no stored record. getView sets a fresh listener and reapplies the button style from
 * the map on every bind.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.util.DialogUtils;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.constant.ActionConstant;

import java.util.HashMap;
import java.util.List;

public class SearchActionAdapter extends BaseAdapter {
    private static final String TAG = "SearchActionAdapter";
    private Context mContext;
    private List<ActionInfo> listData;
    /**
     * Keyed by list position, not by item id, so a state belongs to whichever item sits at that
     * position. A missing key counts as not collected.
     */
    private HashMap<Integer, Boolean> collectState;
    /**
     * One counter for the whole adapter, counting completed collect taps. Whether a tap collects
     * or uncollects follows the row's entry in collectState.
     */
    private int count;
    /**
     * The same placeholder drawable is shown while loading, for an empty URL and on failure, with
     * memory and disk caching.
     */
    private DisplayImageOptions options;

    public SearchActionAdapter(Context mContext, List<ActionInfo> listData) {
        this.mContext = mContext;
        this.listData = listData;
        collectState = new HashMap<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.act_bgimage2x).showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Replaces the list and redraws; collectState and count are left as they are.
     */
    public void resetData(List<ActionInfo> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if (listData != null && listData.size() > 0) {
            return listData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (listData != null && listData.size() > 0) {
            return listData.get(position);
        } else return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder on the tag; a recycled
        // row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_action_item, null);
            viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
            viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.tv_action_name);
            viewHolder.tv_action_start_time = (TextView) convertView.findViewById(R.id.action_start_time);
            viewHolder.tv_action_cllect = (TextView) convertView.findViewById(R.id.action_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActionInfo mActionInfo = listData.get(position);
        String image_url = mActionInfo.thumb;
        // The tag holds the last URL requested for this cover, so a recycled row showing the same
        // image skips a reload. thumb must not be null.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {
            viewHolder.iv_action_cover.setTag(image_url);
            ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false);
            ImageLoader.getInstance().displayImage(image_url, imageAware, options);
        }
        viewHolder.tv_action_name.setText(mActionInfo.name);
        // Shows the start time up to its first space, then "/", then daysBetween + 1 and 天. For
        // example, a daysBetween result of 4 shows as 5天.
        viewHolder.tv_action_start_time.setText(DateUtil.getPhotoIntroTime(mActionInfo.stime).split(" ")[0] + "/" + (DateUtils.daysBetween(DateUtil.getLong(mActionInfo.stime), DateUtil.getLong(mActionInfo.etime)) + 1) + "天");
        final ViewHolder holder = viewHolder;
        // The listener captures the final position, so a tap reads and writes the collectState
        // entry for the row this view was bound to.
        viewHolder.tv_action_cllect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that stops at the login prompt returns before count++, so the count stays
                // the same.
                if (!Boolean.TRUE.equals(collectState.get(position))) {
                    if (!UserDao.isLogin()) {
                        DialogUtils.loginRemind(mContext, ActionConstant.COLLECT);
                        return;
                    }
                    // Only the map and the button change; nothing is sent or saved.
                    collectState.put(position, true);
                    alreadyCollected(holder);
                } else {
                    collectState.put(position, false);
                    collection(holder);
                }
                count++;
            }
        });
        // The style is reapplied on every bind because a recycled row keeps the previous row's
        // look. A null entry and false both give the uncollected style.
        if (collectState.get(position) == null) {
            collection(viewHolder);
        } else {
            if (collectState.get(position)) {
                alreadyCollected(viewHolder);
            } else {
                collection(viewHolder);
            }
        }
        return convertView;
    }

    /**
     * Uncollected look: 收藏 text, #BDBDBD text colour and the collect background.
     */
    private void collection(ViewHolder viewHolder) {
        viewHolder.tv_action_cllect.setText("收藏");
        viewHolder.tv_action_cllect.setTextColor(Color.parseColor("#BDBDBD"));
        viewHolder.tv_action_cllect.setBackgroundResource(R.drawable.action_collect_bg);
    }

    /**
     * Collected look: 已收藏 text, white text and the collected background.
     */
    private void alreadyCollected(ViewHolder viewHolder) {
        viewHolder.tv_action_cllect.setText("已收藏");
        viewHolder.tv_action_cllect.setTextColor(Color.WHITE);
        viewHolder.tv_action_cllect.setBackgroundResource(R.drawable.action_collected_bg);
    }

    class ViewHolder {
        RoundImageView iv_action_cover;
        TextView tv_action_name;
        TextView tv_action_start_time;
        TextView tv_action_cllect;
    }

}
