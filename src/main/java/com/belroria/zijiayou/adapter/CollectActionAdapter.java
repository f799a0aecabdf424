/*
 * Shows the trips a user has collected, one row per ActionCollect with a cover image, name, start
 * date with day count, a state label and an intro. setDataChanged replaces the list, and loadMore
 * appends a further page after dropping entries whose zjyid is already shown. The state label
 * compares the current clock with the trip's stime and etime each time a row is bound. Tapping a
 * row opens ActionHomeActivity with the trip's name, zjyid and a page address built from the
 * zjyid.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.zijiayou.activity.ActionHomeActivity;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.square.view.RoundImageView;

import java.util.List;

public class CollectActionAdapter extends BaseAdapter {

    private static final String TAG = "CollectActionAdapter";

    private List<ActionCollect> listCollActions;
    private Context mContext;

    private DisplayImageOptions options;

    public CollectActionAdapter(Context mContext, List<ActionCollect> listActions) {

        this.mContext = mContext;
        this.listCollActions = listActions;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Replaces the list reference instead of copying it, so later changes the caller makes to
     * collectList show up in the adapter.
     */
    public void setDataChanged(List<ActionCollect> collectList) {

        listCollActions = collectList;
        notifyDataSetChanged();
    }
    public void loadMore(List<ActionCollect> gainlistCollActions) {

        // Drops entries from the incoming page whose zjyid matches one already listed, which
        // modifies the caller's list. For example, existing ids {a, b} and an incoming page {b, c}
        // leave only c to append. listCollActions must be non-null whenever the incoming page is
        // non-null.
        if(gainlistCollActions != null && gainlistCollActions.size() > 0) {
            //准备合并gainlistCollActions和listCollActions两个之间的相同的项目，然后去除Gain中的同样的项目
            for(int i = 0; i < listCollActions.size(); i ++) {

                String zjyId = listCollActions.get(i).zjyid;

                for(int j = 0; j < gainlistCollActions.size(); j ++) {

                    if(gainlistCollActions.get(j).zjyid.equals(zjyId)) {

                        gainlistCollActions.remove(j);
                    }
                }
            }
        }

        // A null page appends nothing but still refreshes the list.
        if(gainlistCollActions != null) {
            listCollActions.addAll(gainlistCollActions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (listCollActions != null && listCollActions.size() > 0) ? listCollActions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (listCollActions != null && listCollActions.size() > 0) ? listCollActions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.action_collect_item, null);

            viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
            viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.tv_action_name);
            viewHolder.tv_action_start_time = (TextView) convertView.findViewById(R.id.action_start_time);
            viewHolder.tv_action_state = (TextView) convertView.findViewById(R.id.action_state);
            viewHolder.tv_action_intro = (TextView) convertView.findViewById(R.id.action_intro);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ActionCollect actionCollect = listCollActions.get(position);

        final String image_url = actionCollect.thumb;

        // thumb must be non-null, since equals is called on it. The tag records the last requested
        // URL so rebinding the same row does not reload the cover.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {

            viewHolder.iv_action_cover.setTag(image_url);

            ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false);

            ImageLoader.getInstance().displayImage(image_url, imageAware, options);
        }

        viewHolder.tv_action_name.setText(actionCollect.name);
        // Shows the date part of stime, then "/", then the day count daysBetween(stime, etime) + 1
        // followed by the day unit. For example, if daysBetween gives 2, the text ends in 3天.
        viewHolder.tv_action_start_time.setText((DateUtil.getPhotoIntroTime(actionCollect.stime).split(" "))[0] + "/" + (DateUtils.daysBetween(DateUtil.getLong(actionCollect.stime), DateUtil.getLong(actionCollect.etime))+1) + "天");
        viewHolder.tv_action_intro.setText(actionCollect.intro);

        long action_start_time = DateUtil.getLong(actionCollect.stime);
        long action_end_time = DateUtil.getLong(actionCollect.etime);
        long current_time = System.currentTimeMillis();

        // The comparisons are strict. A trip is in progress only while now lies strictly between
        // start and end. Before the start, the label shows the days remaining, and 0 days gives
        // the "starting today" text instead of "0 days".
        if(current_time > action_start_time && current_time < action_end_time) {

            viewHolder.tv_action_state.setText("正在进行");
        }
        else if(current_time > action_end_time) {

            viewHolder.tv_action_state.setText("已结束");
        }
        else if(current_time < action_start_time) {
            int days = DateUtils.daysBetween(current_time, action_start_time);

            if(days == 0) {

                viewHolder.tv_action_state.setText("今天即将开始");
            } else {

                viewHolder.tv_action_state.setText(days + "天后开始");
            }
        }

        // The listener is set again on every bind so that it captures this position's
        // actionCollect rather than the item the recycled row showed before.
        viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, ActionHomeActivity.class);
                intent.putExtra("name", actionCollect.name);
                intent.putExtra("zjyid", actionCollect.zjyid);
                // The page address is a fixed base with the trip's zjyid appended as the id query
                // parameter.
                intent.putExtra("url", "http://host.example/zijiayou/index.html?id=" + actionCollect.zjyid);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout group_layout;//点击小忙和简介
        RoundImageView iv_action_cover;//小忙封面
        TextView tv_action_name;//小忙名称
        TextView tv_action_start_time;//小忙开始时间
        TextView tv_action_state;//小忙状态
        TextView tv_action_intro;//小忙简介
    }
}
