/*
 * Uploads a plaza post to the caller-supplied uploadUrl as a multipart POST of text fields plus
 * any number of files, each paired with its MD5. It does not use the base class request path.
 * execute builds the params first, aborts with FAIL if any checksum failed, and otherwise posts
 * through its own AsyncHttpClient. Results go to the Handler as SUCCESS or FAIL. onFinish then
 * deletes the shared temporary file for the known content types and sends FINISH.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishProcotol extends AbstractAsyncProtocol {
	private static final String TAG = PublishProcotol.class.getSimpleName();
	public static final int SUCCESS = 0;
	public static final int FAIL = 7;
	public static final int FINISH = 9; // 上傳完成
	/**
	 * Content subtype codes sent as ctype; onFinish deletes the temp file only for these three.
	 */
	public static final int CTYPE_SQUARE_VIDEO = 1;
	public static final int CTYPE_SQUARE_PICTURE = 2;
	public static final int CTYPE_TRAVEL_CONTENT = 32;
	private String userid;
	private String tagids;
	private String content;
	private int ctype;
	private String uploadUrl;
	private File[] files;
	private String id;
	private Handler mHandler;
	/**
	 * Set by getParams and read by execute, so getParams must run first on each attempt.
	 */
	private boolean fileError;

	/**
	 * 地图分享上传
     * @param cType 内容子类型
     * @param content 内容
     * @param uploadUrl 上传路径
     * @param files 文件
     */
	public PublishProcotol(String userid, String tagids,
						   int cType,String uploadUrl ,
						   String content,String id,
						   File[] files, Handler hander) {

		this.ctype = cType;
		this.userid = userid;
		this.tagids = tagids;
		this.content = content;
		this.uploadUrl = uploadUrl;
		this.files = files;
		this.mHandler = hander;
		this.id = id;
	}

    /**
     * publishType is mapped to a ctype: 1 or 3 become CTYPE_SQUARE_VIDEO, 2 becomes
     * CTYPE_SQUARE_PICTURE, and anything else falls back to picture with a warning. id is left
     * null.
     */
    public PublishProcotol(String userid, String tagids,
                           int publishType,String uploadUrl ,String content,File[] files, Handler hander) {
        switch (publishType){
            case 1:
            case 3:
                this.ctype = CTYPE_SQUARE_VIDEO;
                break;
            case 2:
                this.ctype = CTYPE_SQUARE_PICTURE;
                break;
            default:
				this.ctype = CTYPE_SQUARE_PICTURE;
                MyLog.w(TAG,"Parameter cType， no case match!");
                break;
        }
		this.userid = userid;
		this.tagids = tagids;
		this.content = content;
		this.uploadUrl = uploadUrl;
		this.files = files;
		this.mHandler = hander;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// Reset so that an earlier failed attempt does not block this one.
		fileError = false;
		params.setForceMultipartEntityContentType(true);// 使用multipart提交

		params.put("userid", userid);
		params.put("token", "token");
		params.put("ctype", ctype);
		params.put("tagids", tagids);
		params.put("remark", content);
		params.put("id", id);
		if (files != null && files.length > 0) {
			int len = files.length;
			MyLog.d(TAG, "file size:" + len);
			// Parts are numbered from 1, so two files give file1, file1.md5, file2 and file2.md5.
			int i = 1;
			for (File file : files) {
				try {
					MyLog.d(TAG, "file path:" + file.getPath() + ",toString:" + file.toURI().toString());

					params.put("file" + i, file);
					params.put("file" + i + ".md5", MD5Util.getFileMD5String(file));
				} catch (IOException e) {
					MyLog.printStackTrace(e);
					// The loop keeps going after an error, so the flag reports whether any file
					// failed.
					fileError = true;
				}
				i++;
			}
		}
		return params;
	}

	@Override
	public String getUrl() {
		return uploadUrl;
	}

	@Override
	public void execute() {
		RequestParams params = getParams();
		// No request is sent; onFinish is invoked directly so the temp-file cleanup and the FINISH
		// message still follow the FAIL.
		if (fileError) {
			Message msg = Message.obtain();
			msg.what = FAIL;
			mHandler.sendMessage(msg);
			responseHandler.onFinish();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		client.post(Deeper.context, getUrl(), params, responseHandler);
	}

	/**
	 * Initialized as part of object construction, before either constructor body runs, so it is
	 * ready when execute uses it.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			MyLog.d(TAG, "onSuccess: " + response);
			Message msg = Message.obtain();
			if (response.optInt("result") == 0) {
				msg.what = SUCCESS;
			} else {
				msg.what = FAIL;
			}
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			MyLog.e(TAG, "onFailure responseString: " + responseString + ",statusCode:" + statusCode, throwable);
			Message msg = Message.obtain();
			msg.what = FAIL;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			MyLog.d(TAG, "onFinish cType:"+ctype);
			// Other ctype values leave Constant.TEMFFILE in place; FINISH is sent either way.
			if (ctype == CTYPE_SQUARE_PICTURE || ctype == CTYPE_TRAVEL_CONTENT || ctype == CTYPE_SQUARE_VIDEO) {
				File file = new File(Constant.TEMFFILE);
				FileUtils.deleteQuietly(file);
			}
			MyLog.d(TAG, "onFinish delete finished, cType:" + ctype);
			Message msg = Message.obtain();
			msg.what = FINISH;
			mHandler.sendMessage(msg);
		}

	};

}
