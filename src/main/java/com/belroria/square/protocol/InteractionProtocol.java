/*
 * Sends one plaza interaction to plaza_interaction, identified by content type, interaction type,
 * target id and an optional comment id, and reports SUCCESS or FAIL to a Handler. The interaction
 * type is echoed in arg1 of reply-based messages, so a handler serving several requests can tell
 * them apart.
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

public class InteractionProtocol extends AbstractAsyncProtocol {
	private static final String TAG = InteractionProtocol.class.getSimpleName();
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	private String userid;
	private int ctype;
	private int rtype;
	private String id;
	private Handler mHander;
	private String pid;
	/**
	 * Leaves pid null; org.json then omits the "pid" key from the body rather than sending null.
	 */
	public InteractionProtocol(String userid, int ctype, int rtype, String id, Handler hander) {
		super();
		this.userid = userid;
		this.ctype = ctype;
		this.rtype = rtype;
		this.id = id;
        this.mHander = hander;
	}


	/**
	 * @param pid 评论id
     */
	public InteractionProtocol(String userid, int ctype, int rtype, String id,String pid, Handler hander) {
		super();
		this.userid = userid;
		this.ctype = ctype;
		this.rtype = rtype;
		this.id = id;
		this.pid = pid;
		this.mHander = hander;
	}

	@Override
	public String getUrl() {
		return "http://i.carapp.example/"+ "plaza_interaction";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject object = new JSONObject();
			object.put("userid", userid);
			object.put("token","token");
			object.put("ctype", ctype);
			object.put("rtype", rtype);
			object.put("id", id);
			object.put("pid", pid);
			MyLog.d(TAG,"jsonObject:"+object.toString());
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
		MyLog.d(TAG,"response: "+response);
		Message msg = Message.obtain();
		// Set before branching, so both SUCCESS and a server-side FAIL carry rtype; the transport
		// failure path does not set it and leaves arg1 at 0.
		msg.arg1 =  rtype;
		if (response.optInt("result") == 0) {
			msg.what = SUCCESS;
		}else {
			msg.what = FAIL;
			// optString yields an empty string when the reply has no "msg", so obj is never null
			// on this path.
			msg.obj = response.optString("msg");
		}
		mHander.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
		super.onReqFail(responseCode, headers, errorResponse, throwable);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHander.sendMessage(msg);
	}

}
