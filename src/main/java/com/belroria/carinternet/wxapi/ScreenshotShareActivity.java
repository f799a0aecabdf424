/*
 * Shows a share sheet for one image that arrives as bytes, and sends that image to WeChat friends,
 * the WeChat timeline or Weibo through the SDK handles held in Deeper's static fields. startSelf
 * reads an image file into the "imageData" extra, and onCreate reads it back along with an
 * optional "content" string. A click sets shareType, then intoShare checks that the target client
 * is installed and hands off to shareImage for WeChat or sendImageMessage for Weibo. Weibo's reply
 * comes back through onNewIntent, which passes the intent to the Weibo handle so that onResponse
 * can report the result.
 */
package com.belroria.carinternet.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.MD5;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * 截屏分享到微信好友、朋友圈，微博
 */
public class ScreenshotShareActivity extends BaseActivityMonitorService implements View.OnClickListener,
		IWeiboHandler.Response {
	private static final String TAG = ScreenshotShareActivity.class
			.getSimpleName();
	/**
	 * These are the same objects held in Deeper's static fields, assigned in onCreate, so they
	 * stay null until onCreate has run.
	 */
	private IWXAPI mWXShareAPI;
	private IWeiboShareAPI mWeiboShareAPI;
	private static final int THUMB_SIZE = 80;

	//分享类型，0为朋友，1为朋友圈，2为新浪微博
	private int shareType;

	//需要分享的图片
	private byte[] imageData;
	//分享的内容注释
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.layout_top);

		TextView iv_share = (TextView) findViewById(R.id.tv_timeLine);
		TextView iv_friend = (TextView) findViewById(R.id.tv_friend);
		TextView tv_sina = (TextView) findViewById(R.id.tv_sina);
		TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);

		bgLayout.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_friend.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		tv_cancleshare.setOnClickListener(this);

		// A missing extra leaves imageData null, and onClick then ignores the three share buttons.
		imageData = getIntent().getByteArrayExtra("imageData");
		content = getIntent().getStringExtra("content");
		// A missing "content" extra becomes the empty string, so the field is never null after
		// onCreate.
		if (content == null) {
			content = "";
		}
		mWXShareAPI = Deeper.mWXShareAPI;
		mWeiboShareAPI = Deeper.mWeiboShareAPI;
	}

	@Override
	public void onClick(View v) {
		// Without image data the share buttons return here and the page stays open; cancel and
		// the background still reach finish().
		if((imageData==null||(imageData!=null&&imageData.length==0))
				&& v.getId()!=R.id.tv_cancleshare && v.getId()!=R.id.layout_top){
			return;
		}
		switch (v.getId()) {
		case R.id.tv_friend:
			shareType = SNSManager.SHARE_TYPE_WX_FRIENDS;
			intoShare();
			break;
		case R.id.tv_timeLine:
			shareType = SNSManager.SHARE_TYPE_WX_TIMELINE;
			intoShare();
			break;
		case R.id.tv_sina:
			shareType = SNSManager.SHARE_TYPE_WB;
			intoShare();
			break;
		case R.id.tv_cancleshare:
			break;
		default:
			break;
		}
		// Runs after the share request is handed off or after a not-installed toast, and straight
		// away for cancel and the background.
		finish();
	}

	/**
	 * shareType picks the branch, and only SHARE_TYPE_WB reaches the Weibo path, so any other
	 * value sends nothing and shows no toast.
	 */
	private void intoShare() {
		if (shareType == SNSManager.SHARE_TYPE_WX_FRIENDS || shareType == SNSManager.SHARE_TYPE_WX_TIMELINE) {
			if(mWXShareAPI==null){
				Log.e("mWXShareAPI:","是空的");
			}
			if (mWXShareAPI.isWXAppInstalled()) {
				shareImage();
			} else {
				Toast.makeText(getApplicationContext(), "您未安装微信客户端，请先下载安装客户端。",
						Toast.LENGTH_LONG).show();
			}
		} else if (shareType == SNSManager.SHARE_TYPE_WB) {
			if (mWeiboShareAPI.isWeiboAppInstalled()) {
				sendImageMessage();
			} else {
				Toast.makeText(getApplicationContext(), "您未安装微博客户端，请先下载安装客户端。",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * The full image bytes go in the image object, and the thumbnail is a separate bitmap that
	 * BitmapUtil builds from the same bytes and that is then converted back to bytes for
	 * thumbData.
	 */
	private void shareImage() {
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageData = imageData;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = BitmapUtil.createBitmapThumbnail_WX(imageData);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// There is no default case, so a shareType other than the two WeChat values leaves the
		// request's scene unchanged.
		switch (shareType) {
		case SNSManager.SHARE_TYPE_WX_FRIENDS:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case SNSManager.SHARE_TYPE_WX_TIMELINE:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		mWXShareAPI.sendReq(req);
	}

	/**
	 * The transaction tag is the type followed by the current time in milliseconds, for example
	 * "img" at 123456 ms gives "img123456", and a null type gives just "123456".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 创建文本消息对象。
	 *
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String str) {
		TextObject textObject = new TextObject();
		textObject.text = str;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 *
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.imageData = imageData;
		return imageObject;
	}

	/**
	 * Unlike the WeChat path, Weibo gets only the raw bytes with no thumbnail, and its transaction
	 * is the bare millisecond count with no type prefix.
	 */
	private void sendImageMessage() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();

		weiboMessage.mediaObject = getImageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/*
	 * 微博分享结果回调，关闭页面并按错误码提示分享结果。
	 *
	 * @param baseResp 微博响应数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		finish();
		// Error codes other than the three listed here close the page without showing a toast.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleWeiboResponse is given this activity as the IWeiboHandler.Response, which is how
		// onResponse gets called after Weibo returns to this page.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Static entry point for other screens, which pass a file path and a caption rather than image
	 * bytes.
	 */
	public static void startSelf(Activity activity, String imgPath,
			String content) {
		Intent intentSharePic = new Intent(activity,
				ScreenshotShareActivity.class);
		// The page reads the image as bytes under "imageData", so the file at imgPath is read here.
		intentSharePic.putExtra("imageData", FileUtils.toByteArray(imgPath));
		intentSharePic.putExtra("content", content);
		activity.startActivity(intentSharePic);
	}

	/**
	 * Returns the MD5 hex digest of the first signature of pkgName whose bytes are not null. It
	 * returns null when the package is not found, when it has no signatures, or when no signature
	 * yields bytes.
	 */
	public static String getSign(Context context, String pkgName) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			for (int i = 0; i < packageInfo.signatures.length; i++) {
				byte[] signatureBytes = packageInfo.signatures[i].toByteArray();

				if (signatureBytes != null) {
					String signature = MD5.hexdigest(signatureBytes);
					return signature;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.printStackTrace(e);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
