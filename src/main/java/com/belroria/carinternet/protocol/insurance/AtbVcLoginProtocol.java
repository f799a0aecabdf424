/*
 * Logs a user in with a mobile number and verification code. getUrl and getHttpEntity build a JSON
 * POST to the atb_vclogin endpoint, and the AbstractAsyncProtocol callbacks turn the reply into
 * MSG_ codes sent to the caller's Handler. On a successful reply it replaces the stored user,
 * clears cached car data when the account changes, and saves login state through Deeper.
 */
package com.belroria.carinternet.protocol.insurance;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class AtbVcLoginProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "AtbVcLoginProtocol";

	private String mobile;
	private String verifyCode;
	private Handler handler;
	private String deviceId;
	private String modelType;

	public AtbVcLoginProtocol(String mobileNum, String verifyCode,
			String deviceId, String modelType, Handler handler) {
		this.mobile = mobileNum;
		this.verifyCode = verifyCode;
		this.handler = handler;
		this.deviceId = deviceId;
		this.modelType = modelType;
	}

	@Override
	public String getUrl() {
		return CarApplication.host + "atb_vclogin";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("verify_code", verifyCode);
			// deviceId is sent under the key token and modelType as devicename; a null value
			// leaves the key out rather than sending JSON null.
			if(deviceId!=null){
				jsonObject.put("token", deviceId);
			}
			if(modelType!=null){
				jsonObject.put("devicename", modelType);
			}
			// getBytes uses the platform default charset; any exception while building leaves
			// httpEntity null, and that null is returned.
			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
			MyLog.d(TAG, "request mobile:" + mobile);
		} catch (Exception e) {
			MyLog.e(TAG, "Request data packaging exception!", e);
		}
		return httpEntity;
	}

	@Override
	public void onReqFinished() {
		handler.sendEmptyMessage(MSG_REQUEST_FINISHED);
	}

	private static final int RESULT_UNKNOWN = -1;
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAIL = 1;

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		MyLog.d(TAG, "response result:" + (response == null ? null : response.optInt("result", RESULT_UNKNOWN)));
		if (response == null) {
			handler.sendEmptyMessage(MSG_LOGIN_FAIL);
			return;
		}
		Message msg = Message.obtain();
		msg.obj = response;
		msg.what = MSG_LOGIN_FAIL;// 默认登陆失败,（还有一种情况没有考虑理论上不存在，就是返回的Json串没有result字段。具体判断放到下面处理）
		int result = response.optInt("result", RESULT_UNKNOWN);// -1,0,1
		switch (result) {
		case RESULT_FAIL:// 登陆失败显示失败信息
			String failMsg = response.optString("msg");
			// Example: {"result":1,"msg":"verify_code error"} ends as MSG_LOGIN_FAIL_PWD_WRONG,
			// while {"result":1} with no msg stays MSG_LOGIN_FAIL.
			if (StringUtils.isEmpty(failMsg)) {
				handler.sendMessage(msg);
			} else {
				if (failMsg.contains("verify_code"))
					msg.what = MSG_LOGIN_FAIL_PWD_WRONG;// 验证码错误
				handler.sendMessage(msg);
			}
			break;
		case RESULT_SUCCESS:// 登陆成功
			User oldUser = UserDao.getFirstRecord();
			User user = User.fromLoginJson(response);
			user.mobile = mobile;
			// Cached car tables belong to the previous account, so they are cleared when the user
			// id changes; a first login with no old user keeps them.
			if (oldUser != null && oldUser.userid != user.userid) {// 已经登陆且不是同一用户，需要删除保存的车信息
				CarInfoDao.deleteAll();
				CarRankDao.deleteAll();
				CarCheckDao.deleteAll();
				CarViolationDao.deleteAll();
				CarMaintenanceDao.deleteAll();
			}
			// Earlier user rows are removed before adding, so the next login's getFirstRecord
			// compares against this user.
			UserDao.deleteAll();
			UserDao.addUser(user);
			Deeper.saveCurLoginUserId(user.userid);
			// Saved credentials change only when the reply carries a usable pwd; otherwise earlier
			// saved values stay.
			if (StringUtils.isValid(user.pwd)) {
				Deeper.saveLogin(mobile, user.pwd);
			}
			msg.what = MSG_LOGIN_SUCCESS;// 登陆成功
			handler.sendMessage(msg);
			break;
		// optInt yields -1 when result is missing or not a number, and any other value such as 2
		// also lands here as MSG_LOGIN_FAIL.
		case RESULT_UNKNOWN:// 登陆时该字段不存在不是这个意思，但是如果出现这种情况也是登陆失败
		default:
			msg.what = MSG_LOGIN_FAIL;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// This path calls handleMessage directly, so the handler's code runs on the calling
		// thread, with no response object attached.
		handler.handleMessage(handler.obtainMessage(MSG_LOGIN_FAIL));
	}

	public static final int MSG_REQUEST_FINISHED = 9091;
	public static final int MSG_LOGIN_SUCCESS = 9092;
	public static final int MSG_LOGIN_FAIL = 9093;
	public static final int MSG_LOGIN_FAIL_PWD_WRONG = 9094;
	public static final int MSG_LOGIN_FAIL_USER_NOT_EXIST = 9095;
	public static final int MSG_LOGIN_FAIL_E003 = 9096;

}
