/*
 * Binds a list of SquareFriends into rows that show an avatar, a nickname, a time and a follow
 * button, and lets the signed-in user follow or unfollow each person. The isFans flag picks where
 * the button state comes from: the local SquareFriendsDao record in fans mode, or each row's
 * attend value otherwise. Tapping the button checks login and network, then asks for confirmation
 * in an ActionSheetDialog. It then sends an AttendProtocol request, and that row's Handler handles
 * the SUCCESS reply by updating the icon, the attend value, the local DAO and the list entry.
 * Tapping the row opens FriendActivity for that user.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.protocol.AttendProtocol;

import java.util.List;

public class MyFocusAdapter extends BaseAdapter {

	private Context mContext;
	private List<SquareFriends> mListFriends;
	private DisplayImageOptions headOptions;
	private boolean isActivity = false;
	/**
	 * Holds the current user's id as text, or "0" when no user is stored; it is compared with each
	 * row's user id to hide the follow button on the user's own entry, and it is sent as the
	 * acting user in AttendProtocol requests.
	 */
	private String user_id;
	/**
	 * Selects fans-list mode both in getView and in the follow result handler; false until setFans
	 * is called.
	 */
	private boolean isFans ;
	
	public MyFocusAdapter(Context context, List<SquareFriends> listFriends) {
		mContext = context;
		this.mListFriends = listFriends;
		// With no stored user the adapter still works, using "0" as the id.
		if(UserDao.getUser() != null){
			this.user_id = UserDao.getUser().userid + "";
		} else {
			this.user_id = "0";
		}

		// Avatar options: the square_vector drawable shows while loading, for an empty URI and on
		// failure; images are cached in memory and on disk and stretched to fill the view.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_vector)
				.showImageForEmptyUri(R.drawable.square_vector).showImageOnFail(R.drawable.square_vector)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until data is set.
		return (mListFriends != null && mListFriends.size() > 0) ? mListFriends.size() : 0;
	}
	
	/**
	 * Overrides the id taken from UserDao at construction, which changes both the own-row check
	 * and the acting user of later requests.
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public void setIsActivity(boolean isActivity) {
		this.isActivity = isActivity;
	}
	
	public void setFans(boolean isFans) {
		this.isFans = isFans;
	}

	@Override
	public Object getItem(int position) {
		return (mListFriends != null && mListFriends.size() > 0) ? mListFriends.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view.
	 */
	public void reloadData(List<SquareFriends> listFriends) {
		mListFriends = listFriends;
	}

	/**
	 * Replaces the entry at position with squareFriends; the follow result handler uses it to
	 * write the updated row back. Needs a non-null list and a valid position.
	 */
	public void reloadData(SquareFriends squareFriends,int position){
		mListFriends.remove(position);
		mListFriends.add(position, squareFriends);		
	}
	
	/**
	 * Appends only the incoming friends that aren't already shown, where a match needs both id and
	 * userid to be equal. Matches are removed from list_friends itself, so the caller's list
	 * changes. Example: shown [(a,1)] and incoming [(a,1),(b,2)] leave [(b,2)] to append. Returns
	 * the adapter's own list and does not notify.
	 */
	public List<SquareFriends> addData(List<SquareFriends> list_friends) {
		if(list_friends != null && list_friends.size() > 0){
		for(int i = 0; i < mListFriends.size(); i++) {
				String id = mListFriends.get(i).getId();
				String userId = mListFriends.get(i).getUserid();
				for (int j=0;j<list_friends.size();j++){
					// remove(j--) steps j back so that the element sliding into slot j is also
					// checked.
					if (list_friends.get(j).getId().equals(id)&&list_friends.get(j).getUserid().equals(userId))
							list_friends.remove(j--);
				}
			}
			mListFriends.addAll(list_friends);
		}

		return mListFriends;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// final so that the Handler and listeners created below can reach this row's views.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focus, null);
			holder.img_vector = (ImageView) convertView.findViewById(R.id.img_vector);
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_focus);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.rl_fans=(RelativeLayout)convertView.findViewById(R.id.rl_fans);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// final because the handler and click listeners capture this row's entity; it is the same
		// object as the list entry, so setAttend changes the entry in place.
		final SquareFriends mFriends = mListFriends.get(position);


		ImageLoader.getInstance().displayImage(mFriends.getHead(), holder.img_vector, headOptions);

		// Fans mode ignores attend and asks the local SquareFriendsDao whether this user is
		// followed.
		if (isFans){
			boolean isForcus = SquareFriendsDao.isFocus(mFriends.getUserid());
			if (isForcus){
				holder.img_type.setImageResource(R.drawable.square_friends_forcus);
			}   else     {
				holder.img_type.setImageResource(R.drawable.square_friends_add);
			}
		}  else {
			// In the non-fans list, every bound row the user follows (attend 1 or 3) is stored
			// locally if missing, so later isFocus checks in the click handler find it.
			if ((mFriends.getAttend() == 1 || mFriends.getAttend() == 3) && !SquareFriendsDao.isFocus(mFriends.getUserid()))
				SquareFriendsDao.addSquareFriends(mFriends.getSquareFriends());
			// Icon choice: 1 shows the followed icon, 3 the together icon, and any other value the
			// add icon.
			if (mFriends.getAttend() == 1) {
				// 已关注
				holder.img_type.setImageResource(R.drawable.square_friends_forcus);
			} else if (mFriends.getAttend() == 3) {
				holder.img_type.setImageResource(R.drawable.square_friends_together);
			} else {
				holder.img_type.setImageResource(R.drawable.square_friends_add);
			}
		}

		// The follow button is hidden on the current user's own row; visibility is set both ways
		// because rows are recycled.
		if (user_id.equals(mFriends.getUserid())) {
			holder.img_type.setVisibility(View.GONE);
		} else {
			holder.img_type.setVisibility(View.VISIBLE);
		}
		
		holder.tv_name.setText(mFriends.getNick());
		holder.tv_time.setText(mFriends.getTime());
		

		holder.rl_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		
		// A new Handler is created on each bind and captures this row's holder, entity and
		// position, which the AttendProtocol result then uses.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AttendProtocol.SUCCESS:
					// 关注或者取消关注
					int attend = (Integer) msg.obj;
					// In fans mode a result of 0 shows the add icon, sets attend to 1 and deletes
					// the local record; any other value stores the record, shows the followed icon
					// and sets attend to 3.
					if (isFans){
						if (attend == 0){
							holder.img_type.setImageResource(R.drawable.square_friends_add);
							mFriends.setAttend(1);
							SquareFriendsDao.delete(mFriends.getUserid());
						}  else {
							holder.img_type.setImageResource(R.drawable.square_friends_forcus);
							mFriends.setAttend(3);
							SquareFriendsDao.addSquareFriends(mFriends.getSquareFriends());
						}
					}   else {
						// Outside fans mode the returned value is copied into attend: 1 and 3
						// store the local record, and anything else deletes it and sets attend to
						// 0.
						if (attend == 1) {
							holder.img_type.setImageResource(R.drawable.square_friends_forcus);
							SquareFriendsDao.addSquareFriends(mFriends.getSquareFriends());
							mFriends.setAttend(1);
						} else if (attend == 3) {
							holder.img_type.setImageResource(R.drawable.square_friends_together);
							SquareFriendsDao.addSquareFriends(mFriends.getSquareFriends());
							mFriends.setAttend(3);
						} else {
							holder.img_type.setImageResource(R.drawable.square_friends_add);
							SquareFriendsDao.delete(mFriends.getUserid());
							mFriends.setAttend(0);
						}
					}
					// Writes the entity back to slot position; no notifyDataSetChanged follows,
					// because the icon was already set directly on the holder.
					reloadData(mFriends,position);
					break;
				}

			}
		};

		// 进入好友主页
		holder.rl_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AppManager.getAppManager().findFinishActivity(FriendActivity.class);
				Intent intent = new Intent(mContext,FriendActivity.class);
				intent.putExtra("uid",mFriends.getUserid()+"");
				mContext.startActivity(intent);
				}
		});

		holder.img_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: login first (isLoginRemind shows its own toast), then
				// network, then the local follow state decides whether the sheet offers follow or
				// unfollow.
				if (!isLoginRemind()) {
					if (!CommonUtils.hasNetWork(mContext)) {
						ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
					} else {
						boolean isForcus = SquareFriendsDao.isFocus(mFriends.getUserid());
						if (!isForcus) {
							new ActionSheetDialog(mContext)
									.builder()
									.setCancelable(false)
									.setCanceledOnTouchOutside(false)
									.addSheetItem(mContext.getResources().getString(R.string.focu),
											ActionSheetDialog.SheetItemColor.Blue,
											new ActionSheetDialog.OnSheetItemClickListener() {

												@Override
												public void onClick(int which) {
													// Action 1 asks to follow; the result comes back to
													// this row's mHandler.
													new AttendProtocol(user_id, mFriends.getUserid(), 1,mHandler).execute();
												}
											}).show();
						} else {
							new ActionSheetDialog(mContext)
									.builder()
									.setCancelable(false)
									.setCanceledOnTouchOutside(false)
									.addSheetItem(mContext.getResources().getString(R.string.focu_cancel),
											ActionSheetDialog.SheetItemColor.Blue,
											new ActionSheetDialog.OnSheetItemClickListener() {

												@Override
												public void onClick(int which) {
													// Action 2 asks to unfollow; the reply is handled by
													// the same mHandler.
													new AttendProtocol(user_id, mFriends.getUserid(), 2,mHandler).execute();
												}
											}).show();
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Returns true, after toasting a sign-in prompt, when UserDao reports no login, so callers
	 * stop; false lets the action go on.
	 */
	private boolean isLoginRemind() {
		boolean reminded = false;
		if (!UserDao.isLogin()) {
			ToastUtils.showStringToast(mContext, "请登录后再与小伙伴互动！");
			reminded = true;
		}
		return reminded;
	}

	/**
	 * Caches the row's views in the tag of the inflated layout so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView img_vector;
		ImageView img_type;
		TextView tv_name;
		TextView tv_time;
        RelativeLayout rl_fans;
	}


}
