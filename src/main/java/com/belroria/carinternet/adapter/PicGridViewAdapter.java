/*
 * Feeds a grid one cell per URL; the constructor pads the list so the grid shows at least four
 * cells. Each cell's picture is fetched by ImageLoader at 320×240 without being bound to a view.
 * When it arrives, it is set as the ImageView background, but only if the cell's tag still holds
 * that URL. Cell 0 gets a white background and the others a framed drawable.
 */
package com.belroria.carinternet.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {
    Context context;
    List<String> urlList;
    private DisplayImageOptions options;

    /**
     * Pads the caller's own list in place with a fixed filler string until it holds four entries;
     * for example, 1 URL gets 3 fillers, and the fillers are loaded like any other entry.
     */
    public PicGridViewAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
        if (urlList.size() < 4) {
            for (int i = urlList.size(); i < 4; i++) {
                urlList.add("dfdfddfdf");
            }
        }
        // Disk cache only, with no memory cache, and the view is not reset before loading.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public Object getItem(int i) {
        return urlList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        MyLog.e("执行了:  "+i);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
            holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            holder.rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
            // The background depends on position, so it is set again for reused views, which may
            // come from another position.
            if(i == 0){
                holder.rl_img.setBackgroundResource(R.color.white);
            }else {
                holder.rl_img.setBackgroundResource(R.drawable.image_layout_bg);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            if(i == 0){
                holder.rl_img.setBackgroundResource(R.color.white);
            }else {
                holder.rl_img.setBackgroundResource(R.drawable.image_layout_bg);
            }
        }

        // The tag records the URL this cell now shows; the load callback compares against it
        // before applying a bitmap.
        holder.iv_pic.setTag(urlList.get(i));
        // Pictures are applied as backgrounds, so clearing the background removes a recycled
        // cell's old picture while the new one loads.
        holder.iv_pic.setBackgroundResource(0);
        if (urlList.get(i) != null) {

            ImageSize mImageSize = new ImageSize(320, 240);
            final ViewHolder finalHolder = holder;
            // loadImage is not tied to a view. The bitmap is applied to the holder captured at
            // bind time only if that holder is still bound to the same url.
            ImageLoader.getInstance().loadImage(urlList.get(i), mImageSize, options, new SimpleImageLoadingListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // A recycled holder now tagged with another URL ignores this result.
                    if (imageUri.equals(finalHolder.iv_pic.getTag())) {
                        finalHolder.iv_pic.setBackground(new BitmapDrawable(loadedImage));
                    }
                }
            });

        } else {
            // A null entry shows the error image as the source instead of loading anything.
            holder.iv_pic.setImageResource(R.drawable.image_error);
        }

        return view;
    }

    static class ViewHolder {
        ImageView iv_pic;
        RelativeLayout rl_img;
    }

}
