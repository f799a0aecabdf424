/*
 * Feeds a grid of picked image paths for a post, with an add-picture tile after the images until
 * there are nine. Each cell is inflated fresh and sized square, to a quarter of the screen width
 * after spacing.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.zijiayou.photo.ImageLoader;

import java.util.List;

public class PublishPhotoAdapter extends BaseAdapter{
	
	private List<String> mImgList;
	private Context mContext;
	
	public PublishPhotoAdapter(List<String> list,Context context) {
		this.mImgList = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// Null or empty gives 1 (the add tile alone), nine images give 9 with no add tile, and
		// otherwise the count is size + 1, so 3 images give 4 cells with the add tile at position
		// 3.
		return (null == mImgList || mImgList.size() == 0)? 1 : mImgList.size() == 9? mImgList.size() : mImgList.size() + 1; 
	}

	@Override
	public Object getItem(int position) {
		// The add tile's position returns null; every other position returns its path.
		return (null != mImgList && mImgList.size() == 9) ? mImgList.get(position) : (null != mImgList && (position >= 0) && (position < mImgList.size())) ? mImgList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_publish_img, null);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		// Four cells share the width left after three 5dp gaps and two 10dp margins; if 5dp is
		// 15px and 10dp is 30px on a 1080px screen, the width is (1080 - 45 - 60) / 4 = 243px.
		int width = (screenWidth - DensityUtil.dip2px(mContext, 5)*3 - DensityUtil.dip2px(mContext, 10)*2 ) / 4;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
		v.setLayoutParams(param);
		ImageView img = (ImageView) v.findViewById(R.id.img_pic);
		if(isShowAddItem(position)){
			img.setImageResource(R.drawable.square_publish_addpic);
		}else{
			String simg = mImgList.get(position);
			ImageLoader.getInstance().loadImage(simg, img);
		}
		return v;
	}
	
	/**
	 * True when the position equals the image count, the slot just past the last image; with nine
	 * images getCount never reaches it.
	 */
	private boolean isShowAddItem(int postion){ 
        int size = mImgList == null ? 0 : mImgList.size(); 
        return size == postion; 
    } 

}
