package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Starts or stops monitoring for an obdid via popout_ctrlmonitor. The outcome reaches the handler
 * as what 12010 on result 0 or 12011 otherwise, always with the requested type in arg1.
 */
public class MonitorCtrlProtocol extends AbstractAsyncProtocol{
	
	private static final String TAG = "MonitorCtrlProtocol";

	public static final int TYPE_START = 0;
	public static final int TYPE_STOP = 1;
	
	private String obdid;
	private String token;
	/**
	 * Expected to be TYPE_START (0) or TYPE_STOP (1); sent as a JSON number.
	 */
	private int type;
	
	private Handler mHandler;

	public MonitorCtrlProtocol(String obdid,String token,int type, Handler mHandler) {
		this.mHandler = mHandler;
		MyLog.e(TAG, obdid);
		this.obdid = obdid;
		this.token = token;
		this.type = type;
	}
	@Override
	public String getUrl() {
		return Deeper.host + "popout_ctrlmonitor";
	}
	
	@Override
	public HttpEntity getHttpEntity(){
		HttpEntity entity = null ;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("obdid", obdid) ;
			jsonObject.put("token", token) ;
			jsonObject.put("type", type) ;
			// log a copy with the token masked
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.put("token", "***");
			MyLog.e(TAG, "getHttpEntity(): json = " + logObject.toString());
			// Sent from the unmasked object; any exception above leaves the entity null.
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8") ;
		} catch (Exception e) {
			MyLog.e(TAG, "getHttpEntity Exception!", e);
		}
		
		return entity;
		
	}

 	@Override
	public void execute() {
		
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);//10秒
        
        httpClient.post(Deeper.context,getUrl(),getHttpEntity(),"application/json",new JsonHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	MyLog.e(TAG, "onSuccess(): response = " + response);
                	
                	// A null or empty response sends no message at all.
                	if (response == null || "".equals(response.toString())) {
						return;
					}

					// A missing result reads as -1, a failure.
					int result = response.optInt("result",-1);
					Message message = Message.obtain();
			    	if(result == 0){
						message.what = 12010;
						// Echoing type lets the receiver tell a start reply from a stop reply.
						message.arg1 = type;
						mHandler.sendMessage(message);
			    	}else{
						message.what = 12011;
						message.arg1 = type;
						mHandler.sendMessage(message);
			    	}
                }
                
              @Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
            	  	MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
    				Message message = Message.obtain();
					message.what = 12011;
					message.arg1 = type;
					mHandler.sendMessage(message);
				}
              
              public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                    JSONObject errorResponse) {
            	  	// Logged here and again by the string overload it forwards to, which sends the
            	  	// 12011 message.
            	  	MyLog.e(TAG, "onFailure(): response = " + errorResponse, throwable);
            	  	String responseStr = "";
    				if (errorResponse != null) {
    					responseStr = errorResponse.toString();
    				}
    				onFailure(statusCode, headers, responseStr, throwable);
    			}
                
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
	}

}
