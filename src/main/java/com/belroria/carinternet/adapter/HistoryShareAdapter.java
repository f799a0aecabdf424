/*
 * Fills the rows of a history-of-shares list: each row shows the date split into month, day and
 * time, a title, remark and a cover image loaded by Universal Image Loader. The type field picks a
 * label and which icon views are visible. Rows are reused through a ViewHolder in the view tag,
 * and addData appends further pages to the same list.
 */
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
import com.belroria.carinternet.entity.HistoryShare;

import java.util.List;

/**
 * 历史分享
 */
public class HistoryShareAdapter extends BaseAdapter {
	private Context context;
	private List<HistoryShare> historyShareList;
	/**
	 * Built once and reused for every row: empty or failed image URIs show the default photo
	 * background, images are cached in memory and on disc, and RGB_565 uses two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions options;

	static class ViewHolder {
		TextView tv_day;
		TextView tv_month;
		TextView tv_time;
		TextView tv_live;
		ImageView iv_bg;
		ImageView iv_video;
		ImageView iv_location;
		ImageView iv_route;
		TextView tv_num;
		TextView tv_type;
		TextView tv_title;
		TextView tv_content;
	}

	public HistoryShareAdapter(Context context,
			List<HistoryShare> historyShareList) {
		super();
		this.context = context;
		this.historyShareList = historyShareList;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.rl_photo_bg_nor)
				.showImageOnFail(R.drawable.rl_photo_bg_nor).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called on it without a check.
		return historyShareList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyShareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends in place and does not notify observers, so new rows appear only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void addData(List<HistoryShare> addList) {
		if (addList != null && addList.size() > 0) {
			historyShareList.addAll(addList);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_history_share, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView
					.findViewById(R.id.tv_month);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_live = (TextView) convertView.findViewById(R.id.tv_live);
			holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.iv_video = (ImageView) convertView
					.findViewById(R.id.iv_video);
			holder.iv_location = (ImageView) convertView
					.findViewById(R.id.iv_location);
			holder.iv_route = (ImageView) convertView.findViewById(R.id.iv_route);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryShare data = historyShareList.get(position);
		// type = 1(图片直播), 2(视频直播), 3(
		// 摄影轨迹 ), 4( 行程录像-有地理位置), 5(
		// 行程录像-无地理位置), 6( 精彩瞬间-有地理位置), 7( 精彩瞬间-无地理位置)
		holder.tv_live.setVisibility(View.GONE);
		holder.iv_video.setVisibility(View.GONE);
		holder.iv_location.setVisibility(View.GONE);
		holder.iv_route.setVisibility(View.GONE);

		// The date is expected as "YYYY-MM-DD hh:mm": the part before the space is split on '-' to
		// give month and day, and the part after it becomes the time. A date with no space or
		// fewer than three '-' fields throws ArrayIndexOutOfBoundsException.
		String[] date = data.date.split(" ");
		String[] ymd = date[0].split("-");
		String month = ymd[1] + "月";
		String day = ymd[2];
		String time = date[1];
		holder.tv_month.setText(month);
		holder.tv_day.setText(day);
		// Cleared on every bind so a reused row does not show the photo count of another item;
		// only types 1 and 3 fill it again.
		holder.tv_num.setText("");
		holder.tv_time.setText(time);
		holder.tv_title.setText(data.title);
		holder.tv_content.setText(data.remark);
		// Loading is asynchronous; the options above decide the placeholder shown while the image
		// is missing or fails.
		ImageLoader.getInstance().displayImage(data.image_path, holder.iv_bg, options);
		// Types 4 and 6 show the location icon and 5 and 7 do not, so the same label appears with
		// or without a place. Types 1 and 3 both show a photo count, and type 3 also shows the
		// route icon.
		switch (data.type) {
		case 1:
			holder.tv_num.setText(data.image_num + "张");
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.tv_type.setText("图片直播");
			break;
		case 2:
			holder.tv_live.setVisibility(View.VISIBLE);
			holder.tv_type.setText("视频直播");
			break;
		case 3:
			holder.tv_num.setText(data.image_num + "张");
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.iv_route.setVisibility(View.VISIBLE);
			holder.tv_type.setText("轨迹照片");
			break;
		case 4:
			holder.iv_video.setVisibility(View.VISIBLE);
			holder.iv_location.setVisibility(View.VISIBLE);
			holder.tv_type.setText("行程录像");
			break;
		case 5:
			holder.iv_video.setVisibility(View.VISIBLE);
			holder.tv_type.setText("行程录像");
			break;
		case 6:
			holder.iv_video.setVisibility(View.VISIBLE);
			holder.iv_location.setVisibility(View.VISIBLE);
			holder.tv_type.setText("精彩瞬间");
			break;
		case 7:
			holder.iv_video.setVisibility(View.VISIBLE);
			holder.tv_type.setText("精彩瞬间");
			break;
		// An unknown type leaves all icons hidden and keeps whatever type label the reused row
		// last had.
		default:
			break;
		}
		return convertView;
	}
}
