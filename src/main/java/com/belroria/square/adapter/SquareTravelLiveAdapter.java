/*
 * Binds a list of ActionInfo entries to list rows that show a cover image, name, video and photo
 * counts, viewer count and a live or ended badge, and a tap on a row opens TravelIndexActivity
 * with the entry's zjyid. Collected state comes from CollectActionDao: when a user is logged in,
 * the constructor starts an ActionCollectProtocol COLLECTLIST request whose reply arrives on
 * mHandler. resetData, updateData and that reply each set isCollect by matching zjyid, then call
 * notifyDataSetChanged. mHandler also handles DOCOLLECT and UNDOCOLLECT replies by updating the
 * flag, an icon and the local DAO, and shows toasts when an operation fails.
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
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;
import com.belroria.square.view.RoundImageView;

import java.util.List;

public class SquareTravelLiveAdapter extends BaseAdapter {
	private static final String TAG = "SquareTravelAdapter";

	private Context mContext;
	private List<ActionInfo> historyDetails;

	/**
	 * Snapshot of the stored collect list, refreshed by resetData and by a successful COLLECTLIST
	 * reply; it is used only to match zjyid values.
	 */
	private List<ActionCollect> histoyCollects;

	public static final int MSG_ACT_HISTORY = 3;
	/**
	 * String form of the logged-in user's id; it stays null when nobody was logged in at
	 * construction.
	 */
	private String userId;

	public SquareTravelLiveAdapter(Context mContext, List<ActionInfo> historyDetails) {
		super();
		this.mContext = mContext;
		this.historyDetails = historyDetails;
		// mHandler is already assigned here because field initializers run before the constructor
		// body, so the request's reply has a handler to reach.
		if(UserDao.isLogin()) {
			userId = ""+UserDao.getUser().userid;
			// operation 0: load all collected actions of the user
			new ActionCollectProtocol(ActionCollectProtocol.COLLECTLIST, userId, "", "", mHandler).execute();
		}

		// One drawable serves as the loading, empty-URI and failure placeholder, so each of these
		// cases shows the same cover.
		defBackground = mContext.getResources().getDrawable(R.drawable.act_bgimage);

		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and EXACTLY_STRETCHED scales
		// the decoded image to the exact target size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defBackground)
				.showImageForEmptyUri(defBackground) // 设置图片Uri为空或是错误的时候显示的图片  
				.showImageOnFail(defBackground) // 设置图片加载或解码过程中发生错误显示的图片  
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}


	/**
	 * Flags are only ever set to true here, so a flag already true on the passed objects stays
	 * true. With entries A, B, C and stored collects {B}, only B is marked. Marking is skipped
	 * when there is no user.
	 */
	public void resetData(List<ActionInfo> gainListDetails) {
		this.historyDetails = gainListDetails;
		if(UserDao.getUser() != null){
			histoyCollects = CollectActionDao.getActionCollectListSort();
			for (int i = 0; i < historyDetails.size(); i++) {
				for (int j = 0; j < histoyCollects.size(); j++) {
					if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
						historyDetails.get(i).isCollect =true;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Each flag is cleared before matching, so an entry missing from listCollActions ends up
	 * false. For example, with entries A and B and a list {A}, A is true and B is false.
	 */
	public void updateData(List<ActionCollect> listCollActions) {
		for (int i = 0; i < historyDetails.size(); i++) {
			historyDetails.get(i).isCollect =false;
			for (int j = 0; j < listCollActions.size(); j++) {
				if (historyDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
					historyDetails.get(i).isCollect =true;
				}
			}
		}
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if(historyDetails != null && historyDetails.size() > 0){
			return historyDetails.size();
		}else{
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		if(historyDetails != null && historyDetails.size() > 0){
			return historyDetails.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Drawable defBackground;
	private DisplayImageOptions options;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout once and caches its child views in the tag; recycled rows
		// reuse them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_travel, null);
			
			viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
			viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
			viewHolder.iv_action_state = (ImageView) convertView.findViewById(R.id.action_state);
			viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.action_name);
			viewHolder.tv_action_videos = (TextView) convertView.findViewById(R.id.action_videos_num);
			viewHolder.tv_action_images = (TextView) convertView.findViewById(R.id.action_images_num);
			viewHolder.action_vt_num = (TextView) convertView.findViewById(R.id.action_vt_num);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ActionInfo mActionInfo = historyDetails.get(position);

		
		String image_url = mActionInfo.banner;
		// only reload the cover when the recycled view shows a different image
		if (image_url == null||!image_url.equals(viewHolder.iv_action_cover.getTag())) {
			
			// The cover height is 9/16 of the screen width in integer arithmetic, so a 1080 px
			// wide screen gives 9720/16 = 607 px.
			int screenWidth = Deeper.displayMetrics.widthPixels;
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth, screenWidth*9/16);
			viewHolder.iv_action_cover.setLayoutParams(rp);
			// The tag is set before loading so a later bind of this recycled view can skip the
			// reload. When banner is null the tag is cleared and the default cover is shown.
			viewHolder.iv_action_cover.setTag(image_url);

			// Passing false makes the loader size the image from the layout params rather than
			// from the view's measured size.
			ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false); 
			ImageLoader.getInstance().displayImage(image_url,imageAware, options);
		}


		viewHolder.tv_action_name.setText(mActionInfo.name);
		viewHolder.tv_action_videos.setText(mActionInfo.vn+"个");
		viewHolder.tv_action_images.setText(mActionInfo.pn+"张");

		viewHolder.action_vt_num.setText(mActionInfo.vt+"人观看");
		
		// curTime is read once, so both comparisons use the same instant. With stime 10:00 and
		// etime 12:00, 11:00 shows the live badge and 13:00 shows the ended badge. At 09:00, or at
		// exactly a boundary time, the badge is INVISIBLE and keeps its space.
		curTime = System.currentTimeMillis();
		if(DateUtil.getLong(mActionInfo.stime)<curTime&&DateUtil.getLong(mActionInfo.etime)>curTime){
			viewHolder.iv_action_state.setVisibility(View.VISIBLE);
			viewHolder.iv_action_state.setImageResource(R.drawable.video_live);
		}else if(DateUtil.getLong(mActionInfo.etime)<curTime){
			viewHolder.iv_action_state.setVisibility(View.VISIBLE);
			viewHolder.iv_action_state.setImageResource(R.drawable.video_over);
		}else{
			viewHolder.iv_action_state.setVisibility(View.INVISIBLE);
		}

		// The listener is set again on every bind, so a recycled row opens the entry for its
		// current position through the captured mActionInfo.
		viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TravelIndexActivity.class);
				intent.putExtra("zjyid",mActionInfo.zjyid);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * This field is shared by all rows and overwritten on each getView call.
	 */
	private Long curTime;

	class ViewHolder {
		ImageView iv_action_state;
		RoundImageView iv_action_cover;
		TextView action_vt_num;
		TextView tv_action_name;
		TextView tv_action_videos;
		TextView tv_action_images;

		RelativeLayout group_layout;
	}
	
	
	
	/**
	 * Built without a Looper argument, the handler runs handleMessage on the looper of the thread
	 * that creates the adapter, where the view and toast calls below are made.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.arg1 tells which protocol operation this success reply belongs to.
			case 11090: // collect operation succeeded
				int operate = msg.arg1;
				if (operate == ActionCollectProtocol.COLLECTLIST) {// all collected actions loaded

					// This applies the same one-way marking as resetData to the list as it is now.
					histoyCollects = CollectActionDao.getActionCollectListSort();
					for (int i = 0; i < historyDetails.size(); i++) {
						for (int j = 0; j < histoyCollects.size(); j++) {
							if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
								historyDetails.get(i).isCollect =true;
							}
						}
					}
					notifyDataSetChanged();

				} else if (operate == ActionCollectProtocol.DOCOLLECT) {// action added to collection
					// For collect replies, obj carries the ActionInfo first and the ImageView to
					// update second. The icon is set directly, with no notifyDataSetChanged call.
					Object[] objs = (Object[]) msg.obj;

					ActionInfo action = (ActionInfo) objs[0];
					action.isCollect = true;
					((ImageView) objs[1]).setImageResource(R.drawable.act_driving_hascollected2x);
					
					// The local DAO is kept in step so that later matching in resetData sees the
					// new entry.
					CollectActionDao.addActionCollect(action);

					ToastUtils.showStringToast(Deeper.context, "\u6dfb\u52a0\u6536\u85cf\u6d3b\u52a8\u6210\u529f\u3002");

				} else if (operate == ActionCollectProtocol.UNDOCOLLECT) {// action removed from collection
					Object[] objs = (Object[]) msg.obj;

					ActionInfo action = (ActionInfo) objs[0];
					action.isCollect = false;
					
					((ImageView) objs[1]).setImageResource(R.drawable.act_driving_hasnotcollected2x);
					// The stored record is found by zjyid and then removed.
					CollectActionDao.removeActionCollect(CollectActionDao.getActionCollectById(action.zjyid));
					
					ToastUtils.showStringToast(Deeper.context, "\u5220\u9664\u6536\u85cf\u6d3b\u52a8\u6210\u529f\u3002");
				}

				break;
			case 11100: // collect operation failed
				int operate_fail = msg.arg1;
				// On failure, obj is an error String. When it is empty, a fixed message for that
				// operation is shown instead.
				String errStr = (String) msg.obj;

				if (operate_fail == ActionCollectProtocol.COLLECTLIST) {
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "\u65e0\u6cd5\u83b7\u53d6\u4e91\u7aef\u6570\u636e\u3002");
					}
				} else if (operate_fail == ActionCollectProtocol.DOCOLLECT) {
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "\u6dfb\u52a0\u6536\u85cf\u9519\u8bef\u3002");
					}

				} else if (operate_fail == ActionCollectProtocol.UNDOCOLLECT) {
					if (!StringUtils.isEmpty(errStr)) {
						ToastUtils.showStringToast(Deeper.context, errStr);
					} else {
						ToastUtils.showStringToast(Deeper.context, "\u79fb\u9664\u6536\u85cf\u9519\u8bef\u3002");
					}

				}
				break;
			default:
				break;
			}

		}

	};
	

}
