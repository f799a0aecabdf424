package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.TrajectoryActivity;
import com.belroria.carinternet.entity.SynchronPicData;

import java.util.List;

/**
 * 路书一页的缩略图网格。已同步到手机的照片显示本地文件，否则显示占位图；
 * 在 TrajectoryActivity 中已选中的照片显示选中标记，加锁的照片显示锁标记。
 * item_img 不设 tag，TrajectoryActivity 只忽略带 tag 的格子。
 */
public class TrajectoryGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<SynchronPicData> mList;
    private DisplayImageOptions options;

    public TrajectoryGridAdapter(Context context, List<SynchronPicData> list) {
        mContext = context;
        mList = list;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_zw)
                .showImageOnFail(R.drawable.img_zw).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_img, parent, false);
            holder = new ViewHolder();
            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.iv_selectBg = (ImageView) convertView.findViewById(R.id.iv_selectBg);
            holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SynchronPicData pic = mList.get(position);
        if (pic.isDone == 1 && pic.img_filepath != null && pic.img_filepath.length() > 0) {
            ImageLoader.getInstance().displayImage("file://" + pic.img_filepath, holder.item_img, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.item_img);
            holder.item_img.setImageResource(R.drawable.img_zw);
        }
        boolean selected = mContext instanceof TrajectoryActivity
                && ((TrajectoryActivity) mContext).isPicSelected(pic.identity);
        holder.iv_select.setVisibility(selected ? View.VISIBLE : View.GONE);
        // 当前大图的高亮由 TrajectoryActivity 设置
        holder.iv_selectBg.setVisibility(View.GONE);
        holder.iv_lock.setVisibility(pic.isLock == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView item_img, iv_select, iv_selectBg, iv_lock;
    }
}
