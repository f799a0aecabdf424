/*
 * Logs a user in with a mobile number and verification code. getHttpEntity builds the JSON body
 * posted to the host's atb_einslogin endpoint. The request callbacks turn the reply into message
 * codes sent to the supplied Handler. On result 0, onReqSuccess replaces the single stored user
 * and saves the login through Deeper, first wiping the cached car data when the returned userid
 * differs from the stored one. MSG_REQUEST_FINISHED comes from onReqFinished as a separate
 * message, apart from the success or failure message.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class EinsLoginProtocol extends AbstractAsyncProtocol {

	public static final int MSG_LOGIN_FAIL = 9093;
	public static final int MSG_LOGIN_FAIL_PWD_WRONG = 9094;
	public static final int MSG_LOGIN_FAIL_USER_NOT_EXIST = 9095;
	public static final int MSG_LOGIN_FAIL_E003 = 9096;
	public static final int MSG_LOGIN_SUCCESS = 9092;//登录成功
	public static final int MSG_REQUEST_FINISHED = 9091;//请求完成，与请求的结果没有任何关系
	private String mobile;
	private String verifyCode;
	private Handler handler;
	private String devicename;
	private String deviceId;

	
	/**
	 * 登录
	 * @param mobileNum 手机号码
	 * @param verifyCode 验证码
	 * @param devicename 设备名称
	 * @param deviceId 设备唯一标示
	 */
	public EinsLoginProtocol(String mobileNum, String verifyCode,String devicename,String deviceId, Handler handler) {
		this.mobile = mobileNum;
		this.verifyCode = verifyCode;
		this.handler = handler;
		this.devicename = devicename;
		this.deviceId = deviceId;
		
	}

	@Override
	public String getUrl() {
		return Deeper.host+ "atb_einslogin";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON throws, so the caller receives a null entity instead of
		// an exception.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("verify_code", verifyCode);
			jsonObject.put("version", "100");
			
			// token and devicename are optional: a null value leaves the key out of the JSON
			// rather than sending a JSON null.
			if (deviceId != null) {
				jsonObject.put("token", deviceId);
			}
			if (devicename != null) {
				jsonObject.put("devicename", devicename);
			}
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
			MyLog.d(TAG, "request:" + jsonObject.toString());
		} catch (Exception e) {
			MyLog.e(TAG, "Request data packaging exception!", e);
		}
		return entity;
	}
	
	@Override
	public void onReqFinished() {
		handler.sendEmptyMessage(MSG_REQUEST_FINISHED);
	}
	
	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
								JSONObject response) {
		MyLog.d(TAG, "response:" + response);
		// A null body is a plain failure and carries no obj, unlike the later branches, which
		// attach the response.
		if (response == null) {
			handler.sendEmptyMessage(MSG_LOGIN_FAIL);
			return;
		}
		Message message = Message.obtain();
		message.obj = response;
		// Defaults to failure, so any branch that sends without overriding what reports
		// MSG_LOGIN_FAIL.
		message.what = MSG_LOGIN_FAIL;
		// A missing or non-numeric result reads as RESULT_UNKNOWN (-1). Any value other than 0 or 1
		// is reported as MSG_LOGIN_FAIL.
		int result = response.optInt("result", RESULT_UNKNOWN);
		
		switch (result) {
		case RESULT_SUCCESS://0 登录成功
			// The previous user must be read before UserDao.deleteAll below, or the account-switch
			// check would have nothing to compare against.
			User oldUser = UserDao.getFirstRecord();
			User user = User.fromLoginJson(response);
			user.mobile = mobile;
			// Example: stored userid 12 and returned userid 34 clear all five car caches. A first
			// login, with no stored user, leaves them untouched.
			if (oldUser != null && oldUser.userid != user.userid) {//切换用户，清除所有之前用户缓存的数据
				CarInfoDao.deleteAll();
				CarRankDao.deleteAll();
				CarCheckDao.deleteAll();
				CarViolationDao.deleteAll();
				CarMaintenanceDao.deleteAll();
			}

			UserDao.deleteAll();//保证一次只登录一个账号
			UserDao.addUser(user);
			Deeper.saveCurLoginUserId(user.userid);
			// The credentials are kept only when the login reply carries a valid pwd; otherwise
			// only the user record and current user id are saved.
			if (StringUtils.isValid(user.pwd)) {
				Deeper.saveLogin(mobile, user.pwd);
			}//保存 用户名、密码
			message.what = MSG_LOGIN_SUCCESS;
			handler.sendMessage(message);
			break;
		case RESULT_FAIL:
			String msg = response.optString("msg");
			// An empty or missing msg is still sent as MSG_LOGIN_FAIL with the response attached.
			if (StringUtils.isEmpty(msg)) {
				handler.sendMessage(message);
				return;
			}
			// A substring match: any msg text containing verify_code becomes
			// MSG_LOGIN_FAIL_PWD_WRONG (9094), and every other text stays MSG_LOGIN_FAIL (9093).
			if (msg.contains("verify_code")) {
				message.what = MSG_LOGIN_FAIL_PWD_WRONG;
			}
			handler.sendMessage(message);
			break;
		case RESULT_UNKNOWN:
		default:
			message.what = MSG_LOGIN_FAIL;
			handler.sendMessage(message);
			break;
		}
	}
	
	@Override
	public void onReqFail(int statusCode, Header[] headers,
							 String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "response:" + statusCode + "," + responseString);
		// handleMessage runs the handler directly on the callback's thread instead of queueing the
		// message as sendMessage would.
		handler.handleMessage(handler.obtainMessage(MSG_LOGIN_FAIL));
	}
	
	private static final String TAG = "EinsLoginProtocol";
	/**
	 * Values of the server's result field; RESULT_UNKNOWN is only the local default for a missing
	 * result.
	 */
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAIL = 1;
	private static final int RESULT_UNKNOWN = -1;
}
