package com.belroria.square.adapter;

import android.app.Activity;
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
import com.belroria.square.entity.LiveContentEntity;

import java.util.List;

/**
 * 游记时间线里多张图片的九宫格：每格一张缩略图
 */
public class TravelIndexImgAdapter extends BaseAdapter {

	private Activity mContext;
	private List<LiveContentEntity.PhotoEntity> photoList;
	private DisplayImageOptions options;

	public TravelIndexImgAdapter(Activity context, List<LiveContentEntity.PhotoEntity> list) {
		this.mContext = context;
		this.photoList = list;
		Drawable defBackground = context.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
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
		return photoList == null ? 0 : photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img_pic;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_img, null);
			// 时间线的内容区比屏幕窄80dp，每行三张，减去两条间隔
			int width = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 80);
			int cell = (width - DensityUtil.dip2px(mContext, 2f) * 2) / 3;
			convertView.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
		}
		img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
		img_pic.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(photoList.get(position).tu, img_pic, options);
		return convertView;
	}
}
