package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.monitor.bean.MonitorConfig;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fetches all monitor configs with a GET; obdid, token and type go as query parameters. A
 * successful result parses "configs" into a MonitorConfig, caches it and sends it in obj.
 */
public class MonitorGetAllConfigProtocol extends AbstractAsyncProtocol{

	private static final String TAG = "MonitorGetAllConfigProtocol";
	
	public static final int MSG_CONFIG_REQ_SUCCESS = 1048;
	public static final int MSG_CONFIG_REQ__FAILURE = 1049;
	
	public static final int ALL_CONFIG = 1;
	public static final int EXTRA = 2;
	
	
	private String obdid;
	private String token;
	private int type;
		
	private Handler mHandler;
	
	/**
	 * Shared by every instance; the last successful fetch replaces it.
	 */
	private static MonitorConfig config;

	public MonitorGetAllConfigProtocol(String obdid, String token,	int type, Handler mHandler) {
		this.mHandler = mHandler;
		this.obdid = obdid;
		this.token = token;
		this.type = type;
	}
	

	@Override
	public String getUrl() {
		return Deeper.host + "get_all_monitor_configs";
	}
	
	@Override
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("obdid", obdid);
		rp.put("token", token);
		rp.put("type", type);		
		return rp;
	}


 	@Override
	public void execute() {
		
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);//10秒
        
        httpClient.get(getUrl(),getParams(),new JsonHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	MyLog.d(TAG, "onSuccess(): response = " + response);
                	
                	if (response == null || "".equals(response.toString())) {
						return;
					}

					int result = response.optInt("result",-1);
					Message message = Message.obtain();
			    	if(result == 0){
			    		// Null when the key is absent or not a JSON object.
			    		JSONObject configs = response.optJSONObject("configs");
						message.what = MSG_CONFIG_REQ_SUCCESS;
						// The cache is set before sending, so a handler that calls
						// getConfigValue() sees the new config.
						config = MonitorConfig.fromJson(configs);
						message.obj = config;
						mHandler.sendMessage(message);
			    	}else{
						// A non-zero or missing result (read as -1) sends no config.
						message.what = MSG_CONFIG_REQ__FAILURE;
						mHandler.sendMessage(message);
			    	}
                }
                
              @Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
    				Message message = Message.obtain();
					message.what = MSG_CONFIG_REQ__FAILURE;
					mHandler.sendMessage(message);
				}
              
              public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                    JSONObject errorResponse) {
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
 	
 	/**
 	 * Before any successful fetch, creates and keeps a default MonitorConfig, so repeated calls
 	 * return the same instance until a fetch replaces it.
 	 */
 	public static MonitorConfig getConfigValue(){
		if(null == config){
			config = new MonitorConfig();
		}
		return config;
	}

}
