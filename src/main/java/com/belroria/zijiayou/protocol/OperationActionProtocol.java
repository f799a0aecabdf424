/*
 * Sends a create, modify or delete request for a trip and reports the result to a Handler. The
 * constructor takes the trip fields from a Bundle for create and modify. getHttpEntity picks which
 * fields go into the JSON body by action code, and execute posts it. On a create or modify
 * success, the caller's own Bundle is returned with "zjyid" added, so the receiver gets its inputs
 * back together with the trip id.
 */
package com.belroria.zijiayou.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:创建行程操作
 */
public class OperationActionProtocol extends AbstractAsyncProtocol {

	private static final String TAG = OperationActionProtocol.class.getSimpleName();
	/**
	 * 创建新行程
	 */
	public static final int ACTION_CREATE = 1;
	/**
	 * 修改行程
	 */
	public static final int ACTION_MODIFY = 2;
	/**
	 * 删除行程
	 */
	public static final int ACTION_DELETE = 3;
	
	private Handler mHandler;
	
	private int action;
	private String userId;
	private String zjyId;
	private String actionName;
	private String startTime;
	private String endTime;
	private String intro;
	private String detail;
	private String spoint;
	private String destination;
	private String scity;
	private String dcity;
	private int privacy;
	
	/**
	 * The caller's Bundle object itself, not a copy; execute writes "zjyid" into it and sends it
	 * back as the success message's obj.
	 */
	private Bundle budle;
	
	/**
	 * Create and modify need a non-null Bundle and throw IllegalArgumentException without one.
	 * Delete reads nothing from the Bundle and relies on zjyId.
	 */
	public OperationActionProtocol(int action,String userId,String zjyId,Bundle args,Handler handler){
		this.mHandler = handler;
		this.action = action;
		this.userId = userId;
		this.zjyId = zjyId;
		this.budle = args;
		if(action == ACTION_CREATE || action == ACTION_MODIFY){
			if(args == null){
				throw new IllegalArgumentException("bundle == null");
			}
			this.actionName = args.getString("actionName");
			this.startTime = args.getString("startTime");
			this.endTime = args.getString("endTime");
			this.intro = args.getString("intro");
			this.detail = args.getString("detail");
			this.spoint = args.getString("spoint");
			this.destination = args.getString("destination");
			this.scity = args.getString("scity");
			this.dcity = args.getString("dcity");
			// -1 marks privacy as absent, and getHttpEntity then leaves the key out of the body.
			this.privacy = args.getInt("privacy",-1);
		}
	}

	@Override
	public String getUrl() {
		return "http://i.drivehub.example/zjy_op";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action",action);
			jsonObject.put("userid", userId);
			// A new trip has no id yet, so zjyid is sent only for modify and delete. A delete body
			// holds just action, userid and zjyid.
			if(action == ACTION_MODIFY || action == ACTION_DELETE){
				jsonObject.put("zjyid", zjyId);
			}
			if(action == ACTION_CREATE || action == ACTION_MODIFY){
				jsonObject.put("name", actionName);
				jsonObject.put("stime", startTime);
				jsonObject.put("etime",endTime);
				jsonObject.put("intro",intro);
				jsonObject.put("detail",detail);
				jsonObject.put("spoint", spoint);
				jsonObject.put("destination", destination);
				jsonObject.put("scity",scity);
				jsonObject.put("dcity", dcity);
				// A Bundle with privacy 0 sends "privacy":0, while one without the key stores -1
				// and sends no privacy field.
				if(privacy != -1){
					jsonObject.put("privacy", privacy);
				}
			}
            entity = new StringEntityWithoutContentType(jsonObject.toString(),
                    "utf-8");
        } catch (JSONException e) {
        	MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
        	MyLog.printStackTrace(e);
        }
        return entity;
	}

	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		httpClient.post(Deeper.context, getUrl(),getHttpEntity(),"application/json", new JsonHttpResponseHandler(){
			  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				  // A null or empty reply sends no message to the Handler.
				  if(response != null && !"".equals(response.toString())){
					int result = response.optInt("result");
	            	Message message = Message.obtain();
					if(result == 0){
						// Create takes the new id from the reply, and modify reuses the id it was
						// built with. Delete leaves obj null, and arg1 tells the receiver which
						// action finished.
						if (action==ACTION_CREATE) {
							budle.putString("zjyid", response.optString("zjyid"));
							message.obj = budle;
						}else if (action==ACTION_MODIFY) {
							budle.putString("zjyid", zjyId);
							message.obj = budle;
						}
						message.what = ProtocolConstant.OperationAction_SUCCESS;
						message.arg1 = action;
						mHandler.sendMessage(message);
					}else if(result == 1){
						message.what = ProtocolConstant.OperationAction_FAILURE;
						message.obj = response.optString("msg");
						mHandler.sendMessage(message);
					}else{
						message.what = ProtocolConstant.OperationAction_FAILURE;
						mHandler.sendMessage(message);
					}
			  }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Message message = Message.obtain();
				message.what = ProtocolConstant.OperationAction_FAILURE;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					 JSONObject errorResponse){
				// Routes JSON error replies through the string variant, so each failure sends the
				// same failure message.
				onFailure(statusCode, headers,
						errorResponse != null ? errorResponse.toString() : "",
						throwable);
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});	
	}
}
