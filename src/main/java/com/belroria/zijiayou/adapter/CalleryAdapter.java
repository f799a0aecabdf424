/*
 * Binds a grid of image file names from one directory, each cell showing the file at dirPath + "/"
 * + name with a checkbox overlay. Selection state lives in the static mSelectedImage list, so it
 * is shared by every instance and survives switching to another directory's adapter. Clicks go to
 * the OnItemClickListener along with the checkbox and image views, and that listener updates the
 * selection.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.R;
import com.belroria.zijiayou.photo.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class CalleryAdapter extends CommonAdapter<String> {

    public static interface OnItemClickListener {
        void onItemClick(ImageView select, ImageView image, String filePath);
    }

    private OnItemClickListener mOnItemClickListener;

    private String mDirPath;

    /**
     * Holds full file paths, not bare names, and is static, so every CalleryAdapter instance reads
     * and writes the same selection.
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    public CalleryAdapter(Context context, List<String> mDatas, int itemLayoutId,
                          String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // 设置默认的图片
        helper.setImageResource(R.id.imgQueue, R.drawable.no_media);
        helper.setImageResource(R.id.imgQueueMultiSelected,
                R.drawable.checkbox_up);
        // 设置图片
        helper.setImageByUrl(R.id.imgQueue, mDirPath + "/" + item);
        final ImageView mImageView = (ImageView) helper.getView(R.id.imgQueue);
        final ImageView mSelect = (ImageView) helper.getView(R.id.imgQueueMultiSelected);

        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without a registered listener, taps on an image are ignored.
                if (mOnItemClickListener != null) {
                    String filePath = mDirPath + "/" + item;
                    mOnItemClickListener.onItemClick(mSelect, mImageView, filePath);
                }
            }
        });

        /**
         * 已经选择过该图片
         */

        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.checkbox_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
