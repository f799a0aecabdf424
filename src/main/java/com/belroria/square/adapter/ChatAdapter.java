/*
 * Shows a list of chat comments in two row layouts: one for messages whose sender id (fid) matches
 * the logged-in user and one for everyone else. The user id is read once at construction and falls
 * back to "0" when no user is stored. getItemViewType and getView apply the same comparison, so
 * the list recycles each layout only for rows of the same kind; getView also stamps the result
 * into the entity's type field. The data can be replaced, prepended to, or appended to with
 * duplicates dropped, and the first row carries the total comment count.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	/**
	 * View-type ids must stay within 0 to getViewTypeCount() - 1, which here means 0 and 1.
	 */
	private final int TYPE_RIGHT = 0; // 自己
	private final int TYPE_LEFT = 1; // 来自的别人
	private Context context;

	private List<SquareChat> list;
	private DisplayImageOptions headOptions;
	private String userid;
	public ChatAdapter(Context context, List<SquareChat> list) {
		this.context = context;
		this.list = list;
		// Avatar options show a placeholder drawable while loading, for an empty URI and on
		// failure; they use RGB_565 bitmaps, which take two bytes per pixel, and cache in memory
		// and on disk.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.square_vector)
		.showImageForEmptyUri(R.drawable.square_vector)
		.showImageOnFail(R.drawable.square_vector).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Concatenating with "" turns the stored id into a String so it can be compared with the
		// String fid.
		if(UserDao.getUser()!=null){
			userid=""+UserDao.getUser().userid;
		}else{
			userid="0";
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Only the reference is swapped and nothing is redrawn here, so a refresh has to follow.
	 */
	public List<SquareChat> reloadData(List<SquareChat> reList) {
		list = reList;
		return list;
	}

	public void addData(SquareChat chat) {
		// The new comment goes to index 0, so it becomes the row that shows the count.
		list.add(0,chat);
	}

	/**
	 * Drops from addList every entry whose fid and id both match an entry already in the list,
	 * then appends the rest; addList itself is changed. Example: a list [(a,1)] and an addList
	 * [(a,1),(a,2)] end as [(a,1),(a,2)].
	 */
	public List<SquareChat> addData(List<SquareChat> addList) {
		if(addList != null && addList.size()>0){
			for(int i = 0;i<list.size();i++){
				String fid = list.get(i).fid;
				String id = list.get(i).id;
				// Walking j downward keeps the indexes of not-yet-checked entries valid after
				// remove(j).
				for(int j=addList.size()-1;j>=0;j--){
					if(addList.get(j).fid.equals(fid) && addList.get(j).id.equals(id)){
						addList.remove(j);
					}
				}
			}
			list.addAll(addList);
		}
		return list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SquareChat chatEntity = list.get(position);
		// The side is worked out on every bind from the current user id, using the same rule as
		// getItemViewType.
		if(userid.equals(chatEntity.fid)){
			chatEntity.type = TYPE_RIGHT;
		}else{
			chatEntity.type = TYPE_LEFT;
		}
		// Because getItemViewType uses the same rule, a recycled convertView comes from the
		// matching layout, so only fresh views need the switch.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (chatEntity.type) {
			case TYPE_RIGHT:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_trip_chat_right, null);
				// Only the right-hand layout's reply area is looked up; on left rows this holder
				// field stays null.
				holder.layout_replay = (RelativeLayout) convertView
						.findViewById(R.id.layout_replay);
				break;
			case TYPE_LEFT:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_trip_chat_left, null);
				break;
			}
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.iv_head = (RoundImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(chatEntity.head, holder.iv_head, headOptions);
		holder.tv_content.setText(chatEntity.content);
		holder.tv_name.setText(chatEntity.name);
		// Only the first row shows the total, for example "共12条评论" for 12 comments; other rows
		// hide it so recycled views don't keep it.
		if (position == 0) {
			holder.tv_num.setText("共" + list.size() + "条评论");
			holder.tv_num.setVisibility(View.VISIBLE);
		} else {
			holder.tv_num.setVisibility(View.GONE);
		}
		try {
			// A new formatter is built per bind; when the stored time string can't be parsed, the
			// raw string is shown instead.
			holder.tv_time.setText(DateUtils.getChatTime(new SimpleDateFormat("MM-dd HH:mm"), chatEntity.time, 5));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_time.setText(chatEntity.time);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		SquareChat chatEntity = list.get(position);
		return userid.equals(chatEntity.fid) ? TYPE_RIGHT
				: TYPE_LEFT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		TextView tv_time; // 时间
		TextView tv_name; // 评论人
		TextView tv_content; // 评论内容
		TextView tv_num; // 评论人数
		RoundImageView iv_head; // 评论人头像
		RelativeLayout layout_replay; // 回复人布局
	}

}
