/*
 * Deletes one trip on a remote service by POSTing a JSON body with the user id, plate number,
 * token and trip id, then reports DELTRIP_SUCCESS or DELTRIP_FAIL to a Handler. execute records a
 * start time and runs the request synchronously with a 10 s timeout. Every outcome follows the
 * same timing rule: results that arrive within 2 s of the start are posted 1 s late, and later
 * ones are posted at once. No finish message is sent.
 */
package com.belroria.carinternet.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DelJourneyProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "DelJourneyProtocol";
	
	public static final int DELTRIP_SUCCESS = 9729;
	public static final int DELTRIP_FAIL = 9730;
	
	private Context mContext;
	private Handler mhandler;
	private String userid;
	private String token;
	private String plate_no;
	private int tripid;
	private long startTime;
	private long endTime;
	public DelJourneyProtocol(Context context,Handler handler,String userid,String plate_no,int tripid) {
		this.mContext = context;
		this.mhandler = handler;
		this.userid =userid;
		this.plate_no = plate_no;
		this.tripid = tripid;
		this.token = "token";
	}

	@Override
	public String getUrl() {
		return "http://i.service.example/deltrip";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// The entity stays null if building the JSON or encoding it fails, and the exceptions are
		// only logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("plate_no", plate_no);
			jsonObject.put("token", token);
			jsonObject.put("tripid", tripid);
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
		// startTime must be set before the request so that the callbacks can measure the elapsed
		// time.
		startTime = System.currentTimeMillis();
		SyncHttpClient syncClient = new SyncHttpClient();
		syncClient.setTimeout(10*1000);
		syncClient.post(mContext, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					// A null or empty response sends nothing to the Handler.
					if(response != null && !"".equals(response.toString())){
						int result = response.optInt("result");
						Message message = Message.obtain();
						if(result == 0){ //删除成功
							endTime = System.currentTimeMillis();
							// A reply after 500 ms is posted with a 1000 ms delay and reaches the
							// Handler about 1.5 s after the start; a reply after 2500 ms is posted
							// at once.
							if(endTime - startTime >= 2000){
								mhandler.sendEmptyMessage(DELTRIP_SUCCESS);
							}else{
								mhandler.sendEmptyMessageDelayed(DELTRIP_SUCCESS, 1000);
							}
						}else{
							// A result of 1 fails with obj set only when msg is "E001", and obj
							// stays null otherwise. Any other non-zero result fails with a fixed
							// text in obj.
							if(result == 1){
								String msg = response.optString("msg");
								message.what = DELTRIP_FAIL;
								if(msg != null && msg.equals("E001")){
									message.obj = msg;
								}
								endTime = System.currentTimeMillis();
								if(endTime-startTime>=2000){
									mhandler.sendMessage(message);
								}else{
									mhandler.sendMessageDelayed(message,1000);
								}
								
							}else{
								message.what = DELTRIP_FAIL;
								message.obj = "删除失败,请稍候重试";
								endTime = System.currentTimeMillis();
								if(endTime-startTime >= 2000){
									mhandler.sendMessage(message);
								}else{
									mhandler.sendMessageDelayed(message, 1000);
								}
							}
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					Message message = Message.obtain();
					message.what = DELTRIP_FAIL;
					// Network failures follow the same delay rule and carry their own fixed text.
					message.obj = "网络错误,请稍后重试";
					endTime = System.currentTimeMillis();
					if(endTime - startTime >= 2000){
						mhandler.sendMessage(message);
					}else{
						mhandler.sendMessageDelayed(message, 1000);
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
		});
	}

}
