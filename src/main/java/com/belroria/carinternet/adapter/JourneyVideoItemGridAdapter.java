/*
 * Binds a list of PhotoBean clips to grid cells that show a local thumbnail, a type label, a
 * duration, a recut badge and a selection marker. Both the marker and the tap behaviour read the
 * static JourneyVideoActivity.state on each bind or tap. In NORMAL state a tap plays the clip; in
 * any other state it flips the clip's isSelect flag. The list is held by reference, so the adapter
 * and its caller see the same beans.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.JourneyVideoActivity;
import com.belroria.carinternet.activity.VideoPlayerLocalVodActivity;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.List;

public class JourneyVideoItemGridAdapter extends BaseAdapter {
    private static final String TAG = JourneyVideoItemGridAdapter.class.getSimpleName();
    private List<PhotoBean> photoBeanList;
    private Context mContext;
    private DisplayImageOptions options;

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param photoBeanList 集合
     */
    public JourneyVideoItemGridAdapter(Context context, List<PhotoBean> photoBeanList) {
        mContext = context;
        this.photoBeanList = photoBeanList;
        // Applies to every cell: an empty or failed thumbnail falls back to rl_photo_bg_nor, and
        // decoded images are cached in memory and on disk. RGB_565 uses two bytes per pixel with
        // no alpha channel, half of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.rl_photo_bg_nor)
                .showImageOnFail(R.drawable.rl_photo_bg_nor).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield 0, so the grid shows no cells; getItem returns
        // null in the same two cases.
        return photoBeanList != null && photoBeanList.size() > 0 ? photoBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return photoBeanList != null && photoBeanList.size() > 0 ? photoBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_journeyvideogridview, null);
            holder.iv_capture_bg = (ImageView) convertView.findViewById(R.id.iv_capture_bg);
            holder.iv_recut = (ImageView) convertView.findViewById(R.id.iv_recut);
            holder.iv_gridview_choose = (ImageView) convertView.findViewById(R.id.iv_gridview_choose);
            holder.tv_typename = (TextView) convertView.findViewById(R.id.tv_typename);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rl_grid_item = (RelativeLayout) convertView.findViewById(R.id.rl_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoBean photoBean = photoBeanList.get(position);
        // Type 1 gets the first label; every other value, including 0 or a negative, gets the
        // second.
        if (photoBean.getType() == 1) {
            holder.tv_typename.setText("抓拍");
        } else {
            holder.tv_typename.setText("下载");
        }
        // Duration is the stored end time minus the stored start time, e.g. end 9000 and start
        // 4000 give 5000, which DateUtil formats for tv_time.
        long time = photoBean.getL_endtime() - photoBean.getL_starttime();
        holder.tv_time.setText(DateUtil.formatDownLoadVideoTime(time));
        ImageLoader.getInstance()
                .displayImage("file://" + photoBean.getFile_imagepath(),
                        holder.iv_capture_bg, options);

        // In NORMAL state the choose marker is always hidden. In any other state it follows isSelect.
        if (JourneyVideoActivity.state == JourneyVideoActivity.NORMAL) {
            holder.iv_gridview_choose.setVisibility(View.GONE);
        } else if (photoBean.isSelect()) {
            holder.iv_gridview_choose.setVisibility(View.VISIBLE);
        } else {
            holder.iv_gridview_choose.setVisibility(View.GONE);
        }

        // chosenType 0 hides the badge, 1 shows recut_2x and any other value shows hech; every
        // branch sets visibility, so a recycled cell never keeps an earlier badge.
        if (photoBean.getChosenType() == 0) {
            holder.iv_recut.setVisibility(View.GONE);
        } else if (photoBean.getChosenType() == 1) {
            holder.iv_recut.setVisibility(View.VISIBLE);
            holder.iv_recut.setImageResource(R.drawable.recut_2x);
        } else {
            holder.iv_recut.setVisibility(View.VISIBLE);
            holder.iv_recut.setImageResource(R.drawable.hech);
        }
        // A new listener is made on every bind because convertView is reused for other positions;
        // it captures this position and this cell's marker, so a tap acts on the item now shown.
        holder.rl_grid_item.setOnClickListener(new MyOnClickListener(position, holder.iv_gridview_choose));
        return convertView;
    }

    /**
     * 本类提供onClick方法
     *
     * @className： JourneyVideoItemGridAdapter
     */
    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Adapter position captured at bind time, used to index photoBeanList when the tap
         * arrives.
         */
        private int pos;
        private ImageView iv;

        public MyOnClickListener(int pos, ImageView iv_gridview_choose) {
            this.pos = pos;
            iv = iv_gridview_choose;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_grid_item:
                    // In NORMAL state a tap plays the video if its file exists. Otherwise the tap
                    // toggles isSelect and updates the marker directly, without refreshing the
                    // whole grid.
                    if (JourneyVideoActivity.state == JourneyVideoActivity.NORMAL) {
                        if (FileUtils.isExist(photoBeanList.get(pos).getFile_videopath())) {
                            Intent intent = new Intent(mContext, VideoPlayerLocalVodActivity.class);
                            intent.putExtra("photoBean", photoBeanList.get(pos));
                            // Starting an activity from a Context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK, so the flag lets this call work with any
                            // Context given to the adapter.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.showStringToast(mContext, "视频文件不存在，无法播放。");
                        }
                    } else {
                        // The bean and the marker are updated together, so the marker matches
                        // isSelect until getView rebinds the cell from the bean.
                        if (photoBeanList.get(pos).isSelect()) {
                            photoBeanList.get(pos).setSelect(false);
                            iv.setVisibility(View.GONE);
                        } else {
                            photoBeanList.get(pos).setSelect(true);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

            }

        }

    }

    /**
     * Stored in the row's tag, so rebinding a recycled cell skips the findViewById lookups.
     */
    static class ViewHolder {// listview优化
        ImageView iv_capture_bg, iv_gridview_choose, iv_recut;
        TextView tv_typename, tv_time;
        RelativeLayout rl_grid_item;
    }

}
