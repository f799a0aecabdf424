/*
 * Logs in with a mobile number and a verification code, posting them as JSON to the "vclogin" path
 * on CarApplication.host. The body also carries the device id and the device model. The device id
 * is read once, in the constructor, and only when READ_PHONE_STATE is granted. A reply with result
 * 0 sends 200. Result 1 shows the server's msg as a toast and sends 201, and a failed request
 * shows a fixed toast and sends 201.
 */
package com.belroria.carinternet.protocol;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class VCLoginProtocol extends AbstractAsyncProtocol {

	private Context context;
	private String mobile, verify_code;
	// IMEI号码
	private String deviceId;
	private String modelType;
	private Handler handler;

	public VCLoginProtocol(Context context, String mobile, String verify_code, Handler handler) {

		// When the permission is not granted, deviceId stays null. JSONObject.put with a null
		// value removes the key, so the body then has no "token" field.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = TelephonyMgr.getDeviceId();
		}

		modelType = Build.MODEL;

		this.context = context;
		this.mobile = mobile;
		this.verify_code = verify_code;
		this.handler = handler;
	}

	@Override
	public String getUrl() {

		return CarApplication.host + "vclogin";
	}


	@Override
	public HttpEntity getHttpEntity() {

		HttpEntity entity = null;

		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", mobile);
			jsonObject.put("verify_code", verify_code);
			jsonObject.put("token", deviceId);
			jsonObject.put("devicename", modelType);

			// getBytes() uses the platform default charset.
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		}catch(Exception e){
			MyLog.printStackTrace(e);
		}
		
		return entity;

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		// A null response, or a result other than 0 or 1, sends no message and shows no toast.
		if(response!=null&&response.optInt("result")==0){
			handler.sendEmptyMessage(200);
		}else if(response!=null&&response.optInt("result")==1){
			// If the reply has no "msg" key, optString returns an empty string, so the toast shows
			// no text.
			String msg = response.optString("msg");
			ToastUtils.showStringToast(context, msg);
			handler.sendEmptyMessage(201);
		}
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// Every failure, whatever its status code, shows the same fixed toast text and sends 201.
		ToastUtils.showStringToast(context, "接口请求失败");
		handler.sendEmptyMessage(201);
	}
}
