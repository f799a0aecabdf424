/*
 * Loads a page of the user's policies and flattens the grouped response into one list for the
 * Handler. Each entry of "info" is a group carrying time and total. The group's header entity is
 * added first, followed by one entity per object in its "list" array, so headers and items
 * alternate in the result. The server's min_id is returned in arg1 and can be passed to the
 * three-argument constructor for the next page. A failure sends FAIL with a message string.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.UserPolicyEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHUserPolicyProtocol extends AbstractAsyncProtocol {
	private String TAG = ZHUserPolicyProtocol.class.getSimpleName();
	private Handler mHandler;
	public static final int SUCCESS = 40001;
	public static final int FAIL = 50001;
	
	private int uid;
	/**
	 * This stays 0 with the two-argument constructor, and only values above zero are sent as
	 * lastid.
	 */
	private int min_id;
	
	public ZHUserPolicyProtocol(int userid,int min_id, Handler handler) {
		this.uid = userid;
		this.min_id = min_id;
		mHandler = handler;
	}
	
	public ZHUserPolicyProtocol(int userid, Handler handler) {
		uid = userid;
		mHandler = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.insurance.example/atb_userpolicy";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", uid);
			jsonObject.put("token", "t");
			// The page size is fixed at 15.
			jsonObject.put("limit", 15);
			if(min_id>0){
				jsonObject.put("lastid", min_id);
			}
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		super.execute();
	}
	
	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response=" + response);
		Message message = Message.obtain();
		int result = response.optInt("result");
		if (0 == result) {
			// This local shadows the field, so the stored min_id is not changed by a response.
			int min_id  =  response.optInt("min_id");
			message.arg1 = min_id;
			List<UserPolicyEntity> entityList = new ArrayList<UserPolicyEntity>();
			JSONArray arrayInfo = response.optJSONArray("info");
			if(arrayInfo!=null&&arrayInfo.length()>0){
				for(int i=0;i<arrayInfo.length();i++){
					JSONObject objectInfo = arrayInfo.optJSONObject(i);
					// The header entity for a group is built from its time and total strings.
					UserPolicyEntity userPolicyEntity = new UserPolicyEntity(objectInfo.optString("time"), objectInfo.optString("total"));
					entityList.add(userPolicyEntity);
					JSONArray arrayList = objectInfo.optJSONArray("list");
					if(arrayList!=null&&arrayList.length()>0){
						// num records the array length, so it also counts elements that the null
						// check below skips. Example: {time:"A", total:"2", list:[x,y]} yields
						// [header(num 2), x, y].
						userPolicyEntity.setNum(arrayList.length());
						for(int j=0;j<arrayList.length();j++){
							JSONObject object = arrayList.optJSONObject(j);
							// Elements that are not JSON objects are left out of the list.
							if(object!=null){
								UserPolicyEntity policyEntity = new UserPolicyEntity(object);
								entityList.add(policyEntity);
							}
						}
					}
				}
			}
			message.what = SUCCESS;
			// The Handler receives the flat list, where a header entity is followed by its items.
			message.obj = entityList;
		} else {
			message.what = FAIL;
			message.obj = response.optString("msg", "获取数据失败");
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		// This transport failure sends a fixed text and leaves arg1 unset.
		message.what = FAIL;
		message.obj = "请求失败！";
		mHandler.sendMessage(message);
	}

}
