/*
 * Popup menu of publish options. Five rows send their clicks to one listener supplied by the
 * caller, which must tell them apart by view id. The local-video row is made visible only on API
 * 18 (JELLY_BEAN_MR2) and above. Otherwise it keeps the visibility set in the layout.
 */
package com.belroria.square.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;

public class PublishPopWindow extends PopupWindow {
	
	/**
	 * Public, mutable and static, so its value is shared by every instance; it is not read here.
	 */
	public static int PUBLISH_TYPE = 2;
	private static final String TAG = PublishPopWindow.class.getSimpleName();
	
	private LinearLayout ll_photo,ll_video,ll_takepic,ll_local_video,ll_travel,
    					ll_local_video_layout;

	public PublishPopWindow(Context context, View.OnClickListener onClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.square_popwindow, null);
		ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
		ll_travel = (LinearLayout) view.findViewById(R.id.ll_travel);
		ll_takepic = (LinearLayout) view.findViewById(R.id.ll_takepic);
		ll_local_video = (LinearLayout) view.findViewById(R.id.ll_local_video);
		ll_local_video_layout = (LinearLayout) view.findViewById(R.id.ll_local_video_layout);
		
		ll_photo.setOnClickListener(onClick);
		ll_video.setOnClickListener(onClick);
		ll_travel.setOnClickListener(onClick);
		ll_takepic.setOnClickListener(onClick);
		// The listener goes on ll_local_video, not on its wrapper ll_local_video_layout, which
		// only controls visibility.
		ll_local_video.setOnClickListener(onClick);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ll_local_video_layout.setVisibility(View.VISIBLE);
		}
		
		this.setContentView(view);
		// WRAP_CONTENT sizes the popup to the inflated layout rather than to the anchor.
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true); // 设置弹出窗口可获得焦点
		this.setOutsideTouchable(false); // 设置弹出窗口外部不可点击
		// A fully transparent ColorDrawable gives the window a background without painting any
		// colour.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}
	
	 
}
