package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.view.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * 抓拍视频网格：按 CaptureVideo 的 headerId 分组，组标题为拍摄的"MM月dd日"；
 * 每格显示视频缩略图、时长，选中（isSelect）时显示选中标记，合成视频显示合成角标。
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;
    private List<CaptureVideo> mList;
    private int mHeaderResId;
    private int mItemResId;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    public StickyGridAdapter(Context context, List<CaptureVideo> list, int headerResId, int itemResId) {
        mContext = context;
        mList = list;
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.takecamera_default)
                .showImageOnFail(R.drawable.takecamera_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 只替换列表引用，调用方随后 notifyDataSetChanged
     */
    public void resetData(List<CaptureVideo> list) {
        mList = list;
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
    public long getHeaderId(int position) {
        return mList.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
            holder = new HeaderViewHolder();
            holder.tv_header = (TextView) convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // startTime 以 yyyy-MM-dd 开头，取月日与 GetPicActivity 分组一致
        String startTime = String.valueOf(mList.get(position).startTime);
        if (startTime.length() >= 10) {
            holder.tv_header.setText(startTime.substring(5, 7) + "月" + startTime.substring(8, 10) + "日");
        } else {
            holder.tv_header.setText(startTime);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResId, parent, false);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            holder.iv_recut = (ImageView) convertView.findViewById(R.id.iv_recut);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CaptureVideo captureVideo = mList.get(position);
        ImageLoader.getInstance().displayImage("file://" + captureVideo.image_filepath, holder.iv_image, options);
        // l_starttime、l_endtime 单位为秒
        holder.tv_time.setText(DateUtil.formatDownLoadVideoTime(captureVideo.l_endtime - captureVideo.l_starttime));
        holder.iv_choose.setVisibility(captureVideo.isSelect() ? View.VISIBLE : View.GONE);
        // chosenType 为 2 的是合成视频
        holder.iv_recut.setVisibility(captureVideo.chosenType == 2 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class HeaderViewHolder {
        TextView tv_header;
    }

    static class ViewHolder {
        ImageView iv_image, iv_choose, iv_recut;
        TextView tv_time;
    }
}
