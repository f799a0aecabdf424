/*
 * Shows the user's self-drive trips (ActionCreate) as rows with a cover, a title, a live, ended or
 * not-started label from the start and end times, and a marker when privacy is 1. Each row sends
 * taps to edit (AddTravelActivity), add photos (AddImagesActivity, only after the trip has
 * started), open the trip page (TravelIndexActivity) or refresh. Refresh spins the icon and sends
 * an ActionRefreshProtocol request. The shared mHandler receives the reply, stops the spin and
 * shows its message. updateActCover, modifyAction and loadMore change the list and redraw, while
 * createAction sorts but leaves the redraw to the caller.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.activity.AddTravelActivity;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.zijiayou.activity.AddImagesActivity;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.protocol.ActionRefreshProtocol;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MyTravelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActionCreate> mList;
	/**
	 * One rotation animation, loaded once with a linear interpolator, is shared by the refresh
	 * icon of every row.
	 */
	private Animation operatingAnim;
	private DisplayImageOptions options;
	
	public MyTravelAdapter(Context context, List<ActionCreate> list) {
		mContext = context;
		this.mList = list;
		// Covers use a placeholder drawable while loading, for an empty URI and on failure; they
		// skip the memory cache, are cached on disk and decode as RGB_565, two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_travel_gallery_pic_default)
				.showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default).showImageOnFail(R.drawable.square_travel_gallery_pic_default).cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);	
		
	}

	@Override
	public int getCount() {
		return (mList != null && mList.size() > 0) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mList != null && mList.size() > 0) ? mList.get(position) : null;
	}
	
	/**
	 * Sets the cover of every entry with the given zjyid to thumb, then redraws.
	 */
	public void updateActCover(String zjyid,String thumb){
		for(ActionCreate info : mList){
			if (info.zjyid.equals(zjyid))
				info.thumb = thumb;
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces each entry with this zjyid by a fresh copy read from CreateActionDao for the
	 * current user; expects UserDao.getUser() to be non-null.
	 */
	public void modifyAction(String zjyid){
		Iterator<ActionCreate> it = mList.iterator();
		while(it.hasNext()) {
			ActionCreate info = it.next();
			if (info.zjyid.equals(zjyid)) {
				int position = mList.indexOf(info);
				mList.set(position, CreateActionDao.getMyActionById(UserDao.getUser().userid + "", zjyid));
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Drops incoming trips whose zjyid is already listed, appends the rest and redraws; the
	 * removals change the caller's list. A null list leads only to the redraw.
	 */
	public void loadMore(List<ActionCreate> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				String id = mList.get(i).zjyid;
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).zjyid.equals(id))
						list.remove(j);
				}
			}
		}
		if (list != null)
			mList.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Adds the trip and re-sorts the list by ActionCreate's natural order; there is no redraw
	 * here, so the caller calls notifyDataSetChanged.
	 */
	public void createAction(ActionCreate action) {
		mList.add(action);
		Collections.sort(mList);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_ziy, null);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_title = (TextView) convertView.findViewById(R.id.zjy_title);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.img);
			holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			holder.iv_refresh = (ImageView) convertView.findViewById(R.id.refresh);
			holder.iv_staus = (ImageView) convertView.findViewById(R.id.over);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			holder.ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add_pic);
			holder.ll_refresh = (LinearLayout) convertView.findViewById(R.id.ll_refresh);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// id and userid are copied into finals so that the click listeners keep this row's trip
		// after binding.
		ActionCreate action = mList.get(position);
		final String id = action.zjyid;
		final String userid = action.userid;
		ImageLoader.getInstance().displayImage(action.thumb, holder.iv_pic, options);
		
		holder.tv_title.setText(action.name);
		
		// DateUtil.getLong converts the times, which are then compared with the current time in
		// milliseconds: strictly between start and end is live, after the end is ended, and before
		// the start is not started.
		final long action_start_time = DateUtil.getLong(action.stime);
		final long action_end_time = DateUtil.getLong(action.etime);
		long current_time = System.currentTimeMillis();

		if (current_time > action_start_time && current_time < action_end_time) {
			holder.tv_status.setText(mContext.getString(R.string.square_my_zjy_islive));
		} else if (current_time > action_end_time) {
			holder.tv_status.setText(mContext.getString(R.string.square_my_zjy_nolive));
		} else if (current_time < action_start_time) {
			holder.tv_status.setText(mContext.getString(R.string.square_my_zjy_nostart));
		}

		// privacy 1 shows the iv_staus marker; it is set both ways because rows are recycled.
		if(action.privacy == 1){
			holder.iv_staus.setVisibility(View.VISIBLE);
		}else{
			holder.iv_staus.setVisibility(View.GONE);
		}

		holder.ll_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddTravelActivity.class);
				intent.putExtra("zjyid", id);
				mContext.startActivity(intent);
			}
		});
		// Final copy of the holder, read by the refresh listener.
		final ViewHolder holder2 = holder;
		holder.ll_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operatingAnim != null) {
					holder2.iv_refresh.startAnimation(operatingAnim);
				}
				// The ImageView is passed along so that the reply can name the icon whose spin
				// must stop; the result arrives on mHandler.
				new ActionRefreshProtocol(userid, id, holder2.iv_refresh, null, mHandler).execute();
			}
		});
		
		holder.ll_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Photos can be added only for a trip with an id and only after its start time,
				// which is checked at tap time rather than at bind.
				if (!StringUtils.isEmpty(id)) {
					if (System.currentTimeMillis() > action_start_time) {
						Intent intent = new Intent(mContext, AddImagesActivity.class);
						intent.putExtra("zjyid", id);
						mContext.startActivity(intent);
					} else {
						ToastUtils.showStringToast(Deeper.context, "活动尚未开始，无法添加照片。");
					}
				}
			}
		});
		
		
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TravelIndexActivity.class);
				intent.putExtra("zjyid", id);
				intent.putExtra("authorId", userid);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views in the tag so that recycled rows reuse them.
	 */
	class ViewHolder {

		TextView tv_status;
		TextView tv_title;
		ImageView iv_pic;
		LinearLayout ll_edit;
		LinearLayout ll_refresh;
		ImageView iv_refresh;
		ImageView iv_staus;
		RelativeLayout layout;
		LinearLayout ll_add;
		
	}

	/**
	 * Created as a field, so it runs on the looper of the thread that built the adapter. Both
	 * handled codes expect msg.obj as an Object[] with the message text at 0 and the refresh
	 * ImageView at 1, and do the same work: stop the spin and toast the text through
	 * Deeper.context. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11260:
				Object[] objs = (Object[]) msg.obj;
				ImageView iv = (ImageView) objs[1];
				iv.clearAnimation();
				ToastUtils.showStringToast(Deeper.context, (String) objs[0]);
				break;
			case 11270:
				Object[] objs2= (Object[]) msg.obj;
				((ImageView) objs2[1]).clearAnimation();
				ToastUtils.showStringToast(Deeper.context, (String) objs2[0]);
				break;
			}
		}
	};

}
