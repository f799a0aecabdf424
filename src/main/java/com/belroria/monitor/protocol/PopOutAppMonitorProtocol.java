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
 * @description app弹出监控
 */
public class PopOutAppMonitorProtocol extends AbstractAsyncProtocol{
    
    private static final String TAG = "PopOutAppMonitorProtocol";
    
    private String obdid;
    private String token;
    /**
     * Sent as a JSON number under "status".
     */
    private int status;
    
    private Handler mHandler;

    public PopOutAppMonitorProtocol(String obdid,String token, int status, Handler mHandler) {
        this.mHandler = mHandler;
        this.obdid = obdid;
        this.token = token;
        this.status = status;
    }
    @Override
    public String getUrl() {
        return Deeper.host + "popout_app_monitor";
    }
    
    @Override
    public HttpEntity getHttpEntity(){
        HttpEntity entity = null ;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid) ;
            // The token goes in the body; only the logged copy below masks it.
            jsonObject.put("token", token) ;
            jsonObject.put("status", status) ;

            // log a copy with the token masked
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.put("token", "***");
            MyLog.d(TAG, "getHttpEntity(): " + logObject.toString());
            // Any exception above leaves the entity null.
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8") ;
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        
        return entity;
        
    }


     /**
      * Posts obdid, token and status to popout_app_monitor; the handler gets what 12012 on result
      * 0, 12013 for any other result or a request failure.
      */
     @Override
    public void execute() {
        
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        // Half the 10-second timeout the other monitor requests use.
        httpClient.setTimeout(5000);//5秒
        
        httpClient.post(Deeper.context,getUrl(),getHttpEntity(),"application/json",new JsonHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    MyLog.d(TAG, "onSuccess(): response = " + response);
                    
                    // A null or empty response sends no message.
                    if (response == null || "".equals(response.toString())) {
                        return;
                    }

					// A missing result reads as -1, a failure.
					int result = response.optInt("result",-1);
					Message message = Message.obtain();
			    	if(result == 0){
                        int state = response.optInt("state");
                        message.what = 12012;
                        mHandler.sendMessage(message);
			    	}else{
						message.what = 12013;
						mHandler.sendMessage(message);
			    	}
                }
                
              @Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
            	  	MyLog.d(TAG, "onFailure(): response = " + responseString, throwable);
    				Message message = Message.obtain();
					message.what = 12013;
					mHandler.sendMessage(message);
				}
              
              public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                    JSONObject errorResponse) {
            	  	// Logged here and again by the string overload it forwards to, which sends the
            	  	// 12013 message.
            	  	MyLog.d(TAG, "onFailure(): response = " + errorResponse, throwable);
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
