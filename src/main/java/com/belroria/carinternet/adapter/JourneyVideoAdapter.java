/*
 * Lists captured and downloaded clips (PhotoBean), each row showing a label by type, the clip
 * length from end minus start time, the start time, and a thumbnail loaded from a local file path.
 * A clip that has entries in getGridListBean also shows them in a nested grid with its own
 * adapter. The static JourneyVideoActivity.state decides what a row click does: in NORMAL it plays
 * the clip if its video file exists, otherwise it toggles the bean's selection flag and tick.
 * Those flags live on the beans in the shared list, which getListPhotoBean hands back to the
 * caller.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.JourneyVideoActivity;
import com.belroria.carinternet.activity.VideoPlayerLocalVodActivity;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyGridView;

import java.util.List;

/***
 * listview控件数据适配器
 */
public class JourneyVideoAdapter extends BaseAdapter {

	private static final String TAG = JourneyVideoAdapter.class.getSimpleName();
	// 上下文
	private Context mContext;
	// 图片视频实体bean的集合
	private List<PhotoBean> listPhoto;

	/**
	 * Thumbnails show rl_photo_bg_nor for an empty uri or a failed load, are cached in memory and
	 * on disk, and are decoded as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions options;

	/**
	 * Holds only the grid adapter created by the latest bind; each row's grid keeps its own
	 * adapter.
	 */
	private JourneyVideoItemGridAdapter mAdapter;

	public JourneyVideoAdapter(Context context, List<PhotoBean> listPhoto) {
		super();
		this.mContext = context;
		this.listPhoto = listPhoto;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.rl_photo_bg_nor)
				.showImageOnFail(R.drawable.rl_photo_bg_nor).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return listPhoto != null && listPhoto.size() > 0 ? listPhoto.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read items through getListPhotoBean.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_journeyvideo, null);

			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.ll_capture = (LinearLayout) convertView
					.findViewById(R.id.ll_capture);
			viewHolder.ll_cutting = (LinearLayout) convertView
					.findViewById(R.id.ll_cutting);
			viewHolder.iv_capture = (ImageView) convertView
					.findViewById(R.id.iv_capture);
			viewHolder.iv_recut = (ImageView) convertView
					.findViewById(R.id.iv_recut);
			viewHolder.tv_capture_name1 = (TextView) convertView
					.findViewById(R.id.tv_capture_name1);
			viewHolder.tv_capture_name2 = (TextView) convertView
					.findViewById(R.id.tv_capture_name2);
			viewHolder.mygridview = (MyGridView) convertView
					.findViewById(R.id.mygridview);
			viewHolder.tv_cutting_time = (TextView) convertView
					.findViewById(R.id.tv_cutting_time);

			viewHolder.iv_choose = (ImageView) convertView
					.findViewById(R.id.iv_journey_choose);

			viewHolder.rl_capture = (RelativeLayout) convertView
					.findViewById(R.id.rl_capture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Type 1 is labelled as a capture; every other type is labelled as a download clip.
		PhotoBean photoBean = listPhoto.get(position);

		// 显示抓拍和下载
		if (photoBean.getType() == 1) {
			viewHolder.tv_capture_name1.setText("抓拍");
			viewHolder.tv_capture_name2.setText("精彩瞬间");
		} else {
			viewHolder.tv_capture_name1.setText("下载");
			viewHolder.tv_capture_name2.setText("剪辑片段");
		}
		// 显示多少秒
		viewHolder.tv_cutting_time.setText(DateUtil
				.formatDownLoadVideoTime(photoBean.getL_endtime()
						- photoBean.getL_starttime()));

		// 显示当前时间
		viewHolder.tv_time.setText(DateUtil.getHms(photoBean.getL_starttime() * 1000L));

		// 显示缩略图
		ImageLoader.getInstance().displayImage(
				"file://" + photoBean.getFile_imagepath(),
				viewHolder.iv_capture, options);

		// 获取photoBean抓拍是否二次剪辑的photo对象并显示在gridview中
		List<PhotoBean> gridListBean = photoBean.getGridListBean();
		// A new grid adapter is built on every bind, so a recycled row never keeps another clip's
		// grid.
		if (gridListBean != null && gridListBean.size() > 0) {

			MyLog.e(TAG, "gridListBean的长度 " + gridListBean.size() + "个");
			viewHolder.mygridview.setVisibility(View.VISIBLE);

			mAdapter = new JourneyVideoItemGridAdapter(mContext, gridListBean);
			viewHolder.mygridview.setAdapter(mAdapter);
		} else {
			viewHolder.mygridview.setVisibility(View.GONE);
		}
		
		// A new listener per bind carries the current position and this row's tick view, so a
		// recycled row acts on the clip it now shows.
		viewHolder.rl_capture.setOnClickListener(new MyClickListener(
				viewHolder.iv_choose, position));

		// The EDIT state is selection mode, where the tick follows isSelect; in any other state the tick
		// is hidden.
		if (JourneyVideoActivity.state == JourneyVideoActivity.EDIT) {
			// isSelect is read from the bean, so ticks survive scrolling and rebinding.
			if (photoBean.isSelect()) {
				viewHolder.iv_choose.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_choose.setVisibility(View.GONE);
			}
		} else {
			viewHolder.iv_choose.setVisibility(View.GONE);
		}

		/**
		 * 是否二次编辑的前景图片显示状态
		 */
		if (photoBean.getChosenType() == 0) {
			// chosenType 0 hides the overlay, 1 shows recut_2x, and any other value shows hech.
			viewHolder.iv_recut.setVisibility(View.GONE);
		} else if (photoBean.getChosenType() == 1) {
			viewHolder.iv_recut.setImageResource(R.drawable.recut_2x);
			viewHolder.iv_recut.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_recut.setVisibility(View.VISIBLE);
			viewHolder.iv_recut.setImageResource(R.drawable.hech);
		}
		return convertView;
	}

	/**
	 * 跳转播放单视频界面或切换选择状态(自定义点击事件)
	 */
	class MyClickListener implements View.OnClickListener {

		private ImageView iv;
		private int position;

		public MyClickListener(ImageView chooseView, int pos) {
			this.iv = chooseView;
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Only rl_capture uses this listener, so the default branch does nothing.
			switch (v.getId()) {
			case R.id.rl_capture:

				// The NORMAL state plays the video; any other state toggles selection. A missing video file
				// shows a toast and stops here.
				if (JourneyVideoActivity.state == JourneyVideoActivity.NORMAL) {

					// The file is checked on every click, so a file removed after binding is
					// caught here.
					boolean isok = FileUtils.isExist(listPhoto.get(position).getFile_videopath());
					if (!isok) {
						ToastUtils.showStringToast(mContext, "视频文件不存在，无法播放。");
						return;
					}

					Intent intent = new Intent(mContext,
							VideoPlayerLocalVodActivity.class);
					intent.putExtra("photoBean",
							listPhoto.get(position));
					// Needed when mContext is not an Activity, since starting an activity from
					// another context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				} else {
					// 改变选择状态
					if (listPhoto.get(position).isSelect()) {
						// Toggles the flag on the shared bean and shows or hides the tick
						// directly, without redrawing the list.
						listPhoto.get(position).setSelect(false);
						iv.setVisibility(View.GONE);
					} else {
						listPhoto.get(position).setSelect(true);
						iv.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		TextView tv_time; // 时间
		LinearLayout ll_capture; // 抓拍
		LinearLayout ll_cutting; // 剪辑
		ImageView iv_capture; // 视频缩略图
		ImageView iv_recut; // 重新剪辑的图标
		TextView tv_capture_name1; // 抓拍或下载
		TextView tv_capture_name2; // 精彩瞬间或剪辑片段
		MyGridView mygridview; // 多少张gridview
		TextView tv_cutting_time; // 视频时间

		ImageView iv_choose;

		RelativeLayout rl_capture;

	}

	/**
	 * Returns the adapter's own list, including the selection flags set in edit mode.
	 */
	public List<PhotoBean> getListPhotoBean() {
		return listPhoto;
	}

}
