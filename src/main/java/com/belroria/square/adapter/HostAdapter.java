/*
 * Shows images from a list of URLs, loading each one with Universal Image Loader into a freshly
 * inflated row. The display options use a placeholder while loading, for an empty URI and on
 * failure. They also use full ARGB_8888 bitmaps and exact stretched scaling, with memory and disk
 * caching. reloadData only swaps the list, so the caller refreshes the view afterwards.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;

import java.util.List;

public class HostAdapter extends BaseAdapter
{
    private Context mContext;
    private List<String> mImgList;

    private DisplayImageOptions options;

    public HostAdapter(List<String> mImgList, Context mContext)
    {
        this.mImgList = mImgList;
        this.mContext = mContext;


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_vector)
                .showImageForEmptyUri(R.drawable.square_vector)
                .showImageOnFail(R.drawable.square_vector).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are shown.
        return mImgList == null || mImgList.size() == 0 ? 0 : mImgList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null instead of indexing when the list is null or empty.
        return mImgList == null || mImgList.size() == 0 ? null : mImgList
                .get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /*刷新数据*/
    public void reloadData(List<String> host)
    {

        // Only the reference changes; notifyDataSetChanged is needed for the view to pick up the
        // new list.
        mImgList = host;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a new row instead of reusing convertView.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_add_host, null);

        final ImageView img = (ImageView) view.findViewById(R.id.img_pic);
        String simg = mImgList.get(position);

        ImageLoader.getInstance().displayImage(simg, img, options);

        return view;
    }

    // 判断该位置是否为添加图片项
    private boolean isShowAddItem(int postion)
    {
        // A null list counts as size 0, so position 0 is then the add slot; otherwise it is the
        // slot one past the last image.
        int size = mImgList == null ? 0 : mImgList.size();
        return size == postion;
    }
}
