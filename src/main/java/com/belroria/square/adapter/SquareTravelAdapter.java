/*
 * Lists travel activities in two sections: the first endFristPosition items, then the rest, each
 * opened by a header row that links to TravelListActivity. When a user is logged in, the
 * constructor requests the collected-activity list through ActionCollectProtocol with mHandler.
 * The handler then marks matching ActionInfo items as collected, or applies collect and uncollect
 * results to the tapped row's icon and the local CollectActionDao. resetData and updateData
 * recompute the isCollect flags from local data and redraw. getView binds cover, counts and live
 * state, and tapping a row opens TravelIndexActivity for its zjyid.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.square.activity.TravelListActivity;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;
import com.belroria.square.view.RoundImageView;

import java.util.List;

public class SquareTravelAdapter extends BaseAdapter {
	private List<ActionInfo> historyDetails;
	/**
	 * Collected records read from CollectActionDao; they are matched against historyDetails by
	 * zjyid.
	 */
	private List<ActionCollect> histoyCollects;
	private Context mContext;
	private String userId;
	private DisplayImageOptions options;
	private Drawable defBackground;
	/**
	 * Overwritten with the current time on every getView, for the live check.
	 */
	private Long curTime;
	private static final String TAG = "SquareTravelAdapter";

	private boolean first = true;
	/**
	 * Number of items in the first section, which is also the position of the second section's
	 * header.
	 */
	private int endFristPosition = 0;
	public static final int MSG_ACT_HISTORY = 3;

	/**
	 * new Handler() binds to the Looper of the thread that builds the adapter, so the view changes
	 * below run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11090: { // 成功
				int operate = msg.arg1;
				// arg1 names the operation the reply belongs to.
				if (operate == ActionCollectProtocol.COLLECTLIST) { // 更新
					histoyCollects = CollectActionDao.getActionCollectListSort();
					// Flags are only ever set to true here; an item that is no longer collected
					// keeps its flag until updateData resets it.
					for (int i = 0; i < historyDetails.size(); i++) {
						for (int j = 0; j < histoyCollects.size(); j++) {
							if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
								historyDetails.get(i).isCollect = true;
							}
						}
					}
					notifyDataSetChanged();
				} else if (operate == ActionCollectProtocol.DOCOLLECT) { // add
					// For collect and uncollect replies, obj is an array holding the ActionInfo
					// and the tapped button; the icon is changed directly, without
					// notifyDataSetChanged.
					Object[] objs = (Object[]) msg.obj;
					ActionInfo actionInfo = (ActionInfo) objs[0];
					actionInfo.isCollect = true;
					ImageView attention_bt = (ImageView) objs[1];
					attention_bt.setImageResource(R.drawable.act_driving_hascollected2x);
					// 向数据库中添加收藏
					CollectActionDao.addActionCollect(actionInfo);
					ToastUtils.showStringToast(Deeper.context, "添加收藏活动成功。");

				} else if (operate == ActionCollectProtocol.UNDOCOLLECT) { // remove
					// The uncollect branch removes the stored record that getActionCollectById
					// finds for this item's zjyid.
					Object[] objs = (Object[]) msg.obj;
					ActionInfo actionInfo = (ActionInfo) objs[0];
					ImageView attention_bt = (ImageView) objs[1];
					actionInfo.isCollect = false;
					attention_bt.setImageResource(R.drawable.act_driving_hasnotcollected2x);
					// 删除数据库
					CollectActionDao.removeActionCollect(CollectActionDao
							.getActionCollectById(actionInfo.zjyid));
					ToastUtils.showStringToast(Deeper.context, "删除收藏活动成功。");
				}
			}
				break;
			case 11100: { // 失败
				int operate = msg.arg1;
				// On failure, obj is the error text; an empty one falls back to a fixed message
				// for each operation.
				String errStr = (String) msg.obj;
				if (operate == ActionCollectProtocol.COLLECTLIST) { // 更新
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "无法获取云端数据。");
					}
				} else if (operate == ActionCollectProtocol.DOCOLLECT) { 
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "添加收藏错误。");
					}
				} else if (operate == ActionCollectProtocol.UNDOCOLLECT) {
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "移除收藏错误。");
					}
				}
			}
				break;
			}

		}
	};

	/**
	 * liveSize becomes endFristPosition; the server request is made only for a logged-in user.
	 */
	public SquareTravelAdapter(Context context, List<ActionInfo> historyDetails, int liveSize) {
		this.mContext = context;
		this.historyDetails = historyDetails;
		this.endFristPosition = liveSize;

		if (UserDao.isLogin()) {
			// The numeric userid is turned into a string by concatenation.
			this.userId = UserDao.getUser().userid + "";
			// 获取用户收藏的活动列表
			ActionCollectProtocol collectProtocol = new ActionCollectProtocol(
					ActionCollectProtocol.COLLECTLIST, userId, "", "", mHandler);
			// mHandler is passed to the protocol, and the COLLECTLIST cases of the handler process
			// its reply.
			collectProtocol.execute();// 去服务器上获取新的数据
		}
		// 初始化UniversalImageDownload
		defBackground = context.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
		// EXACTLY_STRETCHED scales the banner to the view's size, which is set to 16:9 in getView.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defBackground)
				.showImageForEmptyUri(defBackground)
				.showImageOnFail(defBackground).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	/**
	 * Re-marks collected items from the local database only, without a server request, and only
	 * when a user is present.
	 */
	public void resetData(List<ActionInfo> details) {
		this.historyDetails = details;
		if (UserDao.getUser() != null) {
			histoyCollects = CollectActionDao.getActionCollectListSort();
			for (int i = 0; i < historyDetails.size(); i++) {
				for (int j = 0; j < histoyCollects.size(); j++) {
					if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
						historyDetails.get(i).isCollect = true;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * No redraw here; the new value takes effect the next time getView runs.
	 */
	public void setLiveSize(int liveSize) {
		this.endFristPosition = liveSize;
	}

	/**
	 * Each flag is cleared first, so items missing from listCollActions become uncollected; the
	 * cost is items × collects comparisons.
	 */
	public void updateData(List<ActionCollect> listCollActions) {

		for (int i = 0; i < historyDetails.size(); i++) {
			historyDetails.get(i).isCollect = false;
			for (int j = 0; j < listCollActions.size(); j++) {
				if (historyDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
					historyDetails.get(i).isCollect = true;
				}
			}
		}

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows.
		return historyDetails != null && historyDetails.size() > 0 ? historyDetails.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return historyDetails != null && historyDetails.size() > 0 ? historyDetails.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyLog.d(TAG, "getView position:" + position);
		// With liveSize 3, position 0 gets the live header, positions 1 and 2 are plain, position
		// 3 gets the travel header, and 4 onwards are plain; with liveSize 0, position 0 falls to
		// the next branch and gets only the travel header.
		if (position == 0 && endFristPosition > 0) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_travel_first, null);

			RelativeLayout rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(mContext.getString(R.string.square_travel_play));
			rl_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TravelListActivity.class);
					intent.putExtra(TravelListActivity.TYPE, TravelListActivity.TYPE_LIVE);
					mContext.startActivity(intent);
				}
			});

		} else if (position == endFristPosition) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_travel_first, null);

			RelativeLayout rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(mContext.getString(R.string.square_travel));
			rl_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TravelListActivity.class);
					intent.putExtra(TravelListActivity.TYPE, TravelListActivity.TYPE_TRAVEL);
					mContext.startActivity(intent);
				}
			});

		} else {
			// convertView is always replaced by a fresh inflation, so header and plain layouts
			// never end up bound to the wrong position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_travel, null);
		}
		// These lookups run for every layout, so the header layout and the plain layout both need
		// all of these ids.
		RelativeLayout group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
		RoundImageView iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
		ImageView iv_action_state = (ImageView) convertView.findViewById(R.id.action_state);
		TextView tv_action_name = (TextView) convertView.findViewById(R.id.action_name);
		TextView tv_action_videos = (TextView) convertView.findViewById(R.id.action_videos_num);
		TextView tv_action_images = (TextView) convertView.findViewById(R.id.action_images_num);
		TextView action_vt_num = (TextView) convertView.findViewById(R.id.action_vt_num);

		final ActionInfo mActionInfo = historyDetails.get(position);
		// 下载图片
		String image_url = mActionInfo.banner;
		// 图片地址与控件标签不同时才重新加载
		if (image_url != null && !image_url.equals(iv_action_cover.getTag())) {
			// A freshly inflated view carries no tag, so any non-null banner is loaded; on a 1080
			// px wide screen the cover is 1080 × 607 (1080 × 9 / 16 = 607.5, truncated).
			int screenWidth = Deeper.displayMetrics.widthPixels;
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
			iv_action_cover.setLayoutParams(rp);
			// The tag records the URL being shown, which the check above compares against.
			iv_action_cover.setTag(image_url);
			ImageAware imageAware = new ImageViewAware(iv_action_cover, false);
			ImageLoader.getInstance().displayImage(image_url, imageAware, options);

		}

		tv_action_name.setText(mActionInfo.name);
		// Counts are shown with unit suffixes appended to the raw values.
		tv_action_videos.setText(mActionInfo.vn + "个");
		tv_action_images.setText(mActionInfo.pn + "张");
		action_vt_num.setText(mActionInfo.vt + "人观看");
		curTime = System.currentTimeMillis();
		// Shows the live icon only when now lies strictly between the parsed start and end; a time
		// equal to either bound shows the over icon.
		if (DateUtil.getLong(mActionInfo.stime) < curTime && DateUtil.getLong(mActionInfo.etime) > curTime) {
			iv_action_state.setImageResource(R.drawable.video_live);
		} else {
			iv_action_state.setImageResource(R.drawable.video_over);
		}
		// 为当前Item设置监听器
		group_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TravelIndexActivity.class);
				// The author id and zjyid of the item this row captured are passed to
				// TravelIndexActivity.
				intent.putExtra("authorId", mActionInfo.userid);
				intent.putExtra("zjyid", mActionInfo.zjyid);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		RelativeLayout group_layout;
		RoundImageView iv_action_cover;
		ImageView iv_action_state;
		TextView tv_action_videos, tv_action_images, tv_action_name, action_vt_num;

	}
}
