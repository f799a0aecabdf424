/*
 * Files a content report to plaza_illreport with a reason type, content type, content id and
 * description, and reports SUCCESS or FAIL to a Handler. A server reply with a non-zero result and
 * a transport failure both map to FAIL, so the receiver cannot tell them apart.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ReportProtocol extends AbstractAsyncProtocol {
	private static final String TAG = PublishProcotol.class.getSimpleName();
	//类型（ 1 = 色情暴力；2 = 谣言；3 = 政治敏感；4=其他）
	public static final int VULGAR = 1;	//色情
	public static final int RUMOR = 2;
	public static final int POLITICAL = 3;
	public static final int OTHER  = 4;
	/**
	 * The message codes 1100 and 1101 are separate from the report type values 1 to 4 above.
	 */
	public static final int SUCCESS = 1100;
	public static final int FAIL = 1101;
	private int ctype;
	private int type;
	private String cid;
	private String desc;
	private Handler mHandler;
	/**
	 * type takes one of the report reason constants and comes first in the signature, before
	 * ctype.
	 */
	public ReportProtocol(int type,int ctype,
						  String cid,String desc, Handler hander) {
		super();
		this.ctype = ctype;
		this.type = type;
		this.cid = cid;
		this.desc = desc;
        this.mHandler = hander;
	}

	@Override
	public String getUrl() {
		// The host comes from the system property carinternet.upload.ip when it is set, otherwise
		// the built-in default; port 8801 is fixed.
		return "http://" + System.getProperty("carinternet.upload.ip", "203.0.113.10") + ":8801/"+ "plaza_illreport";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject object = new JSONObject();
			object.put("type", type);
			object.put("ctype", ctype);
			object.put("cid", cid);
			object.put("desc", desc);
			httpEntity = new ByteArrayEntity(object.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int responseCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(responseCode, headers, response);
		MyLog.d(TAG,"onReqSuccess: "+response);
		Message msg = Message.obtain();
		// optInt gives 0 for a missing result, which counts as SUCCESS.
		int result = response.optInt("result");
		if (result== 0) {
			msg.what = SUCCESS;
		}else {
			msg.what = FAIL;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
		super.onReqFail(responseCode, headers, errorResponse, throwable);
		MyLog.d(TAG,"onReqFail: "+errorResponse);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}
}
