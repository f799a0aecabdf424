/*
 * Uploads one stored SycData record of GPS data to a fixed endpoint, and marks it uploaded when
 * the server answers with result 0. getHttpEntity adds obdid and a fixed token to the record's
 * JSON object content. execute posts the result synchronously with a 10-second timeout and a form
 * content type, so the calling thread waits for the reply. Error replies and transport failures
 * are ignored and leave the record as it was.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SycReportGpsProtocol extends AbstractAsyncProtocol {

	private final static String TAG = "SycReportGpsProtocol";

	private SycData sycData;

	public SycReportGpsProtocol(SycData sycData) {
		this.sycData = sycData;
	}

	@Override
	public String getUrl() {
		return  "http://service.example/rpevent_gps";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			// The content must be a JSON object. put replaces any obdid or token already inside
			// it, so the record's own obdid field always ends up in the body.
			JSONObject jsonObject = new JSONObject(sycData.content);
			jsonObject.put("obdid", sycData.obdid);
			jsonObject.put("token", "token");
			httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void execute() {
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(10000);
		httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/x-www-form-urlencoded", new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// Error replies are routed to the empty string overload, so a failed upload is not
				// logged and the record keeps its status.
				onFailure(statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				// A reply missing result reads as 0 and is treated as success, setting status 2
				// and the current time before the record is saved.
				if(response != null && !"".equals(response.toString())) {
					int result = response.optInt("result");
					if(result == 0) {	//上传成功
						sycData.status = 2;
						sycData.updateDate = System.currentTimeMillis();
						SycDataDao.updateSycData(sycData);
					}
				}
			}
		});

	}

}
