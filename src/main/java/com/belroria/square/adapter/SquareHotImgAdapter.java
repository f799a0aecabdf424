/*
 * Shows DetailEntity thumbnails as square grid cells. Each cell is one third of the screen width
 * minus two 2dp gaps. Each getView call inflates a new cell, sizes it, clears the old image and
 * hands the thumb URL to ImageLoader.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.square.entity.DetailEntity;

import java.util.List;

/**
 * 图片热门详情适配器
 * 
 */
public class SquareHotImgAdapter extends BaseAdapter {
	private static final String TAG = SquareHotImgAdapter.class.getSimpleName();
	private List<DetailEntity> detailEntityList;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Shared as the loading, empty-URI and failure image.
	 */
	private Drawable defBackground;

	public SquareHotImgAdapter(Context context, List<DetailEntity> mlist) {
		this.mContext = context;
		this.detailEntityList = mlist;
		defBackground = context.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at a
		// whole-number subsampling of the source size, which keeps grid thumbnails light.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defBackground)
		.showImageForEmptyUri(defBackground)
		.showImageOnFail(defBackground)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}

	@Override
	public int getCount() {
		return detailEntityList != null && detailEntityList.size() > 0 ? detailEntityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty or null list, matching getCount returning 0.
		return detailEntityList != null && detailEntityList.size() > 0 ? detailEntityList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is not reused; every call builds a fresh cell.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_square_img, null);
		int screenWidth = DeviceUtil.getDisplayWidth(mContext);
		// 每行三张图片,减去两条间隔
		int lpWidth = (screenWidth - DensityUtil.dip2px(mContext, 2f)*2)/3;
		
		// AbsListView.LayoutParams match the grid parent, and equal sides make the cell square; if
		// 2dp converts to 6 px, a 1080 px screen gives (1080 - 12) / 3 = 356 px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(lpWidth, lpWidth);
		view.setLayoutParams(lp);
		ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
		// Clears any drawable before the load starts, so the placeholder shows until the thumb
		// arrives.
		img_pic.setImageDrawable(null);
		String thumb = detailEntityList.get(position).thumb;
		ImageLoader.getInstance().displayImage(thumb, img_pic, options);

		return view;
	}
}
