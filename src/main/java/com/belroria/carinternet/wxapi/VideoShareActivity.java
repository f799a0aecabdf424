package com.belroria.carinternet.wxapi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.ShareUtil;

import java.io.File;

/**
 * 分享已上传视频的网页到微信好友、朋友圈或微博，发送由 SNSManager 完成。
 * extra "url"（分享页地址）、"title"、"content"、"image"（缩略图的本地路径，没有时用默认图标）
 */
public class VideoShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private static final String TAG = "VideoShareActivity";

	private String url;
	private String title;
	private String content;
	private String image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_share);
		LinearLayout layout_top = (LinearLayout) findViewById(R.id.layout_top);
		TextView tv_timeLine = (TextView) findViewById(R.id.tv_timeLine);
		TextView tv_friend = (TextView) findViewById(R.id.tv_friend);
		TextView tv_sina = (TextView) findViewById(R.id.tv_sina);
		TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);
		layout_top.setOnClickListener(this);
		tv_timeLine.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		tv_cancleshare.setOnClickListener(this);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		image = getIntent().getStringExtra("image");
		if (content == null) {
			content = "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_friend:
			share(SNSManager.SHARE_TYPE_WX_FRIENDS);
			break;
		case R.id.tv_timeLine:
			share(SNSManager.SHARE_TYPE_WX_TIMELINE);
			break;
		case R.id.tv_sina:
			share(SNSManager.SHARE_TYPE_WB);
			break;
		default:
			break;
		}
		finish();
	}

	private void share(int shareType) {
		SNSManager snsManager = SNSManager.getInstance();
		if (!snsManager.isAppInstall(shareType, this)) {
			String msg = shareType == SNSManager.SHARE_TYPE_WB ? "您未安装微博客户端，请先下载安装客户端。"
					: "您未安装微信客户端，请先下载安装客户端。";
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			return;
		}
		Bitmap thumbBmp = null;
		if (image != null && new File(image).exists()) {
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(image);
		}
		if (thumbBmp == null) {
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(snsManager.getDefShareLogo(this));
		}
		if (shareType == SNSManager.SHARE_TYPE_WB) {
			snsManager.shareWeiboWebPageMessage(this, title, content, thumbBmp, url);
		} else {
			snsManager.shareWebPage(url, ShareUtil.remakeShareTitle(title, content),
					ShareUtil.remakeShareRemark(title, content), thumbBmp, shareType, "webpage");
		}
	}
}
