/*
 * Uploads one trip photo as a multipart form and reports the result to a Handler. The photo's
 * path, remark, time and GPS come either from a Bundle or from an ActionPhoto, and the user id is
 * read from UserDao when it returns a user. getParams builds the form, including an image stream
 * and the file's MD5. execute posts the form with a synchronous client to the URL the caller
 * supplied, so it returns only after the response callbacks have run. cancel only sets a flag,
 * which isCanceled reports.
 */
package com.belroria.zijiayou.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.util.BitmapUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:上传图片
 */
public class UploadActionImgProtocol extends AbstractAsyncProtocol {

	private static final String TAG = UploadActionImgProtocol.class.getSimpleName();
	/** 相册照片第一次上传并且是首图 */
	public static final int PUBLICITY = 1;
	/** 修改相册首图 */
	public static final int PHOTOMODIFY = 2;
	/** 相册照片添加 */
	public static final int PHOTOAPPEND = 3;
	
	private Handler mHandler;
	private int action;
	private String zjyId;
	private String remark;
	private String time;
	private String gps;
	private String userId;
	private String imagePath;
	private String uploadUrl;
	private String Md5;
	private ActionPhoto actionPhoto;

	/**
	 * Remark and gps default to empty strings. getParams dereferences imagePath, so the Bundle
	 * must hold "imagePath" for a form to be built.
	 */
	public UploadActionImgProtocol(int action, String zjyId,String uploadUrl,Bundle args,Handler handler) {
		super();
		this.mHandler = handler;
		this.action = action;
		this.zjyId = zjyId;
		this.uploadUrl = uploadUrl;
		// userId stays null when UserDao has no user.
		if (UserDao.getUser()!=null) {
			this.userId = UserDao.getUser().userid+"";
		}
		if (args != null) {
			this.imagePath = args.getString("imagePath");
			this.remark = args.getString("remark", "");
			this.time = args.getString("time");
			this.gps = args.getString("gps", "");
		}
	}

	/**
	 * Keeps the ActionPhoto so that a PHOTOAPPEND success can write the server id and thumbnail
	 * into it and send it back.
	 */
	public UploadActionImgProtocol(int action, String zjyId, String uploadUrl,
			ActionPhoto actionPhoto, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.action = action;
		this.zjyId = zjyId;
		this.uploadUrl = uploadUrl;
		this.actionPhoto  = actionPhoto;
		if (UserDao.getUser()!=null) {
			this.userId = UserDao.getUser().userid+"";
		}
		if (this.actionPhoto != null) {
			this.imagePath = actionPhoto.imagePath;
			this.remark = actionPhoto.remark;
			this.time = actionPhoto.time;
			this.gps = actionPhoto.gps;
		}
	}

	@Override
	public String getUrl() {
		return uploadUrl;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("userid", userId);
		params.put("zjyid", zjyId);
		params.put("remark", remark);
		params.put("time", time);
		params.put("gps", gps);
		// The part names come from the last path segment. For "/sdcard/a/p1.jpg" the image goes
		// under "p1.jpg_file" and its checksum under "p1.jpg.md5".
		String file_name = imagePath.substring(imagePath.lastIndexOf('/') + 1);
		try {
			// The image part is read from the stream that BitmapUtils builds from the path, while
			// the MD5 is computed over the file on disk.
			InputStream inputStream = BitmapUtils.bitmapToStream(imagePath);
			params.put(file_name + "_file", inputStream, file_name);
			params.put(file_name + ".md5"
					, MD5Util.getFileMD5String(new File(imagePath)));
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException returns null, and execute turns that into a failure message with a
			// fixed retry prompt.
			return null;
		}
		return params;
	}

	@Override
	public void execute() {
		RequestParams params = getParams();
		// Without params there is nothing to post, so the failure is reported here and no request
		// is made.
		if (params == null) {
			Message failMessage = Message.obtain();
			failMessage.obj = "图片上传失败，请稍后重试。";
			failMessage.what = ProtocolConstant.UploadActionImg_FAILURE;
			mHandler.sendMessage(failMessage);
			return;
		}
		// SyncHttpClient runs the request and its handlers on the calling thread, so the message
		// is sent before execute returns.
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(30000);
		httpClient.post(Deeper.context, getUrl(), params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null
								&& !"".equals(response.toString())) {
							int result = response.optInt("result");
							Message message = Message.obtain();
							if (result == 0) {
								message.what = ProtocolConstant.UploadActionImg_SUCCESS;
								message.arg1 = action;
								// For the first-cover and cover-change actions, obj is a
								// two-element array: the "thum" value, then the trip id.
								if (action == PUBLICITY || action == PHOTOMODIFY) {
									message.obj = new String[] {
											response.optString("thum"), zjyId };
								} else {
									actionPhoto.imgid = response.optString("id");
									actionPhoto.thumb = response.optString("thum");
									message.obj = actionPhoto;
								}
								mHandler.sendMessage(message);
							} else {
								message.what = ProtocolConstant.UploadActionImg_FAILURE;
								message.obj = response.optString("msg");
								mHandler.sendMessage(message);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Message message = Message.obtain();
						message.obj = "图片上传失败，请稍后重试。";
						message.what = ProtocolConstant.UploadActionImg_FAILURE;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						// Delegates to the string variant, so every failure sends the same retry
						// prompt.
						onFailure(
								statusCode,
								headers,
								errorResponse != null ? errorResponse
										.toString() : "", throwable);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}
	
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Set by cancel and read through isCanceled; execute does not check it.
	 */
	protected boolean isCancel = false;
	
	@Override
	public void cancel() {
		isCancel = true;
	}
	
	@Override
	public boolean isCanceled() {
		return isCancel ;
	}
}
