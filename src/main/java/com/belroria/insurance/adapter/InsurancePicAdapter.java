/*
 * Shows a list of InsurancePicEntity items as square grid cells. Each cell has an image loaded
 * through Universal Image Loader and a "choose" marker that is visible only when the entity is
 * selected. The constructor stores the list and builds the display options once. getView inflates
 * a cell only when no recycled view is offered, sizes it, and keeps its two ImageViews in a
 * ViewHolder tag. resetData only swaps the list reference and does not notify observers, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.insurance.entity.InsurancePicEntity;

import java.util.List;

public class InsurancePicAdapter extends BaseAdapter{
    protected static final String TAG=InsurancePicAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied. getCount dereferences it directly, so it must not be null.
     */
    private List<InsurancePicEntity> mItems;

    private LayoutInflater mInflater;

    /**
     * Layout used for every cell. It must contain iv_photogrid_img and iv_photogrid_choose, or the
     * casts in getView leave null holders.
     */
    private int mItemResId;
    private Context mContext;
    private DisplayImageOptions options;
    public InsurancePicAdapter(final Context context,final List<InsurancePicEntity> items,final int itemResId) {
        init(context,items,itemResId);
    }
    private void init(final Context context,final List<InsurancePicEntity> items,final int itemResId){
        mItems=items;
        mItemResId=itemResId;
        mContext=context;
        mInflater=LayoutInflater.from(mContext);
        // Built once and shared by all cells. An empty URL or a failed load shows
        // takecamera_default, and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.takecamera_default)
                .showImageOnFail(R.drawable.takecamera_default)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    public void resetData(List<InsurancePicEntity> itmes){
        mItems=itmes;
    }
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which BaseAdapter
        // answers with true.
        return false;
    }
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public InsurancePicEntity getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once resetData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(mItemResId, parent,false);

            int displayWidth= DeviceUtil.getDisplayWidth(mContext);
            // Three columns with two 2dp gaps between them. Example: a 1080px display at density 3
            // gives 2dp = 6px, so (1080 - 12) / 3 = 356px.
            int width=(displayWidth- DensityUtil.dip2px(mContext,2)*2)/3;
            int height=width;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width,
                    height);
            // Size is set only at inflation. Recycled cells keep it because every cell gets the
            // same size.
            convertView.setLayoutParams(param);
            viewHolder.iv_photogrid_img=(ImageView)convertView.findViewById(R.id.iv_photogrid_img);
            viewHolder.iv_photogrid_choose=(ImageView)convertView.findViewById(R.id.iv_photogrid_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InsurancePicEntity entity=getItem(position);
        // Runs on every bind, including recycled cells, so the loader rebinds the ImageView to the
        // new URL.
        ImageLoader.getInstance().displayImage(entity.url,viewHolder.iv_photogrid_img, options);

        // Both branches set visibility so that a recycled cell never keeps the marker state of its
        // previous item.
        if(entity.isSelect())
            viewHolder.iv_photogrid_choose.setVisibility(View.VISIBLE);
        else
            viewHolder.iv_photogrid_choose.setVisibility(View.GONE);

        return convertView;
    }
    public static class ViewHolder {
       private ImageView iv_photogrid_img;
       private ImageView iv_photogrid_choose;
    }
}
