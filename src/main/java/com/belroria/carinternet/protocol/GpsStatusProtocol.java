/*
 * Reads the device's cached GPS data for one obdid with a blocking GET, forwards the JSON to
 * handler and also copies it into static ObdEntity fields. GPS_STATUS holds the device's result
 * string on success. It is set to "-1" after a parse error or a request failure. GPS keeps only
 * the last '@'-separated entry.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于查询gps状态
 */
public class GpsStatusProtocol extends AbstractAsyncProtocol{
	private static final String TAG = "GpsStatusProtocol";
	private String obdid;
    private Handler handler;
    public static final int GPS_SUCCESS = 0x2000;
    public static final int GPS_ERROR = 0x3000;

    public GpsStatusProtocol(String obdid, Handler handler) {
        this.obdid = obdid;
        this.handler = handler;
    }
	@Override
	public String getUrl() {
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/gpsCache";
	}

	@Override
	public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        rp.put("obdid", obdid);
		return rp;
	}

    @Override
    public void execute() {
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        // The timeout is 8000 ms, shorter than the 10 seconds used by the other blocking requests
        // here.
        syncHttpClient.setTimeout(8000);
        syncHttpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The message is queued before the ObdEntity fields below are written, and obj
                // holds the same JSONObject those fields are read from.
                Message message = new Message();
                message.what = GPS_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
                try {
                    ObdEntity.GPS_RESPONSE = response.toString();
                    ObdEntity.GPS_STATUS = response.getString("result");
                    //获取到gps后，保存最后一条gps信息
                    if (response.getString("result").equals("0")) {
                        // The gps value is split on '@' and only the last piece is kept: "a@b@c"
                        // leaves "c", and a value with no '@' is kept whole.
                        String[] str = response.getString("gps").split("@");
                        ObdEntity.GPS = str[str.length - 1];
                    }
                } catch (JSONException e) {
                    MyLog.printStackTrace(e);
                    ObdEntity.GPS_STATUS = "-1";
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Marks failure the same way a parse error does, then signals GPS_ERROR with no
                // payload.
                ObdEntity.GPS_STATUS = "-1";
                handler.sendEmptyMessage(GPS_ERROR);
            }
        });
    }
}
