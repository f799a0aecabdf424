/*
 * Shows chat entries (avatar, name, time, content) in a list and merges later pages into the same
 * list. A row whose tid parses to a positive number looks up the entry with that id among the
 * loaded entries via getTName, and shows a reply label with that entry's name when it is found.
 * Tapping the content sets the shared dialog's tid to the tapped entry's id and shows the dialog.
 * Tapping the avatar or the name opens FriendActivity for the entry's fid. reloadData swaps the
 * list without redrawing, so the caller triggers notifyDataSetChanged afterwards.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.view.SquareChatDialog;

import java.util.List;

/**
 * 图片热门详情适配器
 * 
 */
public class SquareHotContentAdapter extends BaseAdapter {
	/**
	 * Backing list for the rows: reloadData replaces it, addData appends to it, and getTName
	 * searches it.
	 */
	private List<SquareChat> mListChat;
	private Context mContext;
	/**
	 * One dialog is shared by all rows, and each content tap overwrites its tid before showing it.
	 */
	private SquareChatDialog mSquareChatDialog;
	private DisplayImageOptions options;

	public SquareHotContentAdapter(List<SquareChat> mListChat,
			SquareChatDialog mSquareChatDialog,Context mContext) {
		this.mListChat = mListChat;
		this.mContext = mContext;
		this.mSquareChatDialog = mSquareChatDialog;
		 // One placeholder drawable covers loading, empty URI and failure; decoded bitmaps are
		 // cached in memory and on disk.
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.square_vector)
		.showImageForEmptyUri(R.drawable.square_vector)
		.showImageOnFail(R.drawable.square_vector)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}
	
	/**
	 * 刷新数据类
	 * @param mListChat
	 */
	public void reloadData(List<SquareChat> mListChat) {
		this.mListChat = mListChat;
	}
	
	/**
	 * 添加聊天数据
	 * @param listChat
	 */
	public List<SquareChat> addData(List<SquareChat> listChat){
		// Null or empty input leaves the list as it is and returns it unchanged.
		if (listChat != null && listChat.size() > 0) {
			for (int i = 0; i < mListChat.size(); i++) {
				String id = mListChat.get(i).id;
				// Walking backwards keeps indices valid after a removal; with ids [a, b, a]
				// matching a, index 2 and then index 0 are removed, and no element is skipped.
				for (int j = listChat.size() - 1; j >= 0; j--) {
					if (listChat.get(j).id.equals(id)) {
						// The removal acts on the passed list itself, so the caller's list also
						// loses the duplicates.
						listChat.remove(j);
					}
				}
			}
			// New entries go after the existing ones, keeping the existing order.
			this.mListChat.addAll(listChat);
		}
		return mListChat;
		
	}

	@Override
	public int getCount() {
		return mListChat != null && mListChat.size() > 0 ? mListChat.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListChat != null && mListChat.size() > 0 ? mListChat.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView= LayoutInflater.from(mContext).inflate(R.layout.item_hot_detail, null);
			viewHolder.img_vector= (ImageView) convertView.findViewById(R.id.hot_detail_vector);
			viewHolder.tv_name= (TextView) convertView.findViewById(R.id.hot_detail_name);
			viewHolder.tv_time= (TextView) convertView.findViewById(R.id.hot_detail_time);
			viewHolder.tv_content= (TextView) convertView.findViewById(R.id.chat_content);
			viewHolder.hot_detail_reply = (TextView) convertView.findViewById(R.id.hot_detail_reply);
			viewHolder.hot_detail_tname = (TextView) convertView.findViewById(R.id.hot_detail_tname);
			convertView.setTag(viewHolder);
			
		}else{
			
			viewHolder= (ViewHolder) convertView.getTag();
		}
		// position is below getCount, so the list is non-null and non-empty here.
		final SquareChat squareChat = mListChat.get(position);
		ImageLoader.getInstance().displayImage(squareChat.head, viewHolder.img_vector, options);
		// 被回复留言的名字
		String t_name = null;
		
		// A missing or non-numeric tid falls back to 0, so no reply line is shown; tid "12" looks
		// up the entry whose id equals "12".
		if (NumberUtil.parseInt(squareChat.tid, 0) > 0) {
			t_name = getTName(squareChat.tid) ;
		}
		// Both branches set visibility because a recycled row may still show the previous entry's
		// reply state.
		if (t_name != null) {
			viewHolder.hot_detail_reply.setVisibility(View.VISIBLE);
			viewHolder.hot_detail_tname.setVisibility(View.VISIBLE);
			viewHolder.hot_detail_tname.setText(t_name);
		} else {
			viewHolder.hot_detail_reply.setVisibility(View.GONE);
			viewHolder.hot_detail_tname.setVisibility(View.GONE);
		}
		viewHolder.tv_name.setText(squareChat.name);
		viewHolder.tv_time.setText(squareChat.time);
		viewHolder.tv_content.setText(squareChat.content);
		// Listeners are reattached on every bind so they capture this position's squareChat rather
		// than the entry the recycled row showed before.
		viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSquareChatDialog.setTid(squareChat.id);
				// If the dialog is already open, only its tid changes.
				if (!mSquareChatDialog.isShowing()) {
					mSquareChatDialog.show();
				}
			}
		});
		
		viewHolder.img_vector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendActivity.class);
				intent.putExtra("uid", squareChat.fid);
				mContext.startActivity(intent);
				
			}
		});
		
		viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendActivity.class);
				intent.putExtra("uid", squareChat.fid);
				mContext.startActivity(intent);
				
			}
		});
		
		
		return convertView;
	}
	
	
	/**
	 * 留言的名字
	 * @param id
	 */
	private String getTName(String id) {
		String tName = null;
		// The first matching entry wins; null comes back when the replied entry is not in the
		// loaded list, which hides the reply line.
		for (SquareChat squareChat : mListChat) {
			if (squareChat.id.equals(id)) {
				tName = squareChat.name;
				break;
			}
		}
		return tName;

	}
	
	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView img_vector;
		TextView tv_name,tv_content,tv_time,hot_detail_tname,hot_detail_reply;
	}

}
