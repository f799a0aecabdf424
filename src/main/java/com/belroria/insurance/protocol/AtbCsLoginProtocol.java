/*
 * Logs in with a mobile number, cs_user and cs_pwd, and on success replaces the locally stored
 * user. The cached car data is cleared first when the new user differs from the one stored before.
 * onReqSuccess maps the response to one of the login message codes. Those results are handed to
 * handler.handleMessage, which runs at once on the current thread. MSG_REQUEST_FINISHED, by
 * contrast, goes through the message queue via sendEmptyMessage.
 */
package com.belroria.insurance.protocol;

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
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class AtbCsLoginProtocol extends AbstractAsyncProtocol {

	private Handler handler;
	private String mobile;
	private String cs_pwd;
	private String cs_user;

	private final static String TAG = AtbCsLoginProtocol.class.getSimpleName();

	public final static int MSG_REQUEST_FINISHED = 9091;
	public final static int MSG_LOGIN_SUCCESS = 9092;

	public final static int MSG_LOGIN_FAIL = 9093;
	public final static int MSG_LOGIN_FAIL_PASSWROD_RONG = 9094;
	public final static int MSG_LOGIN_FAIL_USER_NOTEXIST = 9095;

	public AtbCsLoginProtocol(String mobile, String cs_user, String cs_pwd,
			Handler handler) {
		this.mobile = mobile;
		this.cs_pwd = cs_pwd;
		this.handler = handler;
        this.cs_user = cs_user;
    }

	@Override
	public String getUrl() {
		return "https://api.example/atb_cslogin";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("mobile", mobile);
			jobj.put("cs_pwd", cs_pwd);
			jobj.put("cs_user", cs_user);
			httpEntity = new ByteArrayEntity(jobj.toString().getBytes());
			// Only the mobile and cs_user are logged; the password is left out of the log line.
			MyLog.d(TAG, "getHttpEntity(): mobile = " + mobile + ", cs_user = " + cs_user);
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		handler.sendEmptyMessage(MSG_REQUEST_FINISHED);

	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response:" + response);
		Message msg = Message.obtain();
		// This stays MSG_LOGIN_FAIL for a null response, for any result other than 0 or 1, and for
		// result 1 with an unrecognised msg.
		int msg_type = MSG_LOGIN_FAIL;
		if (response != null && response.optInt("result") == 0) {
			// The old record must be read before UserDao.deleteAll below; otherwise the
			// user-change check would have nothing to compare against.
			User oldUser = UserDao.getFirstRecord();
			User user = User.fromLoginJson(response);
			// a different account logged in: drop the cached car data of the previous one
			if (null != oldUser && oldUser.userid != user.userid ) {
				CarInfoDao.deleteAll();
				CarRankDao.deleteAll();
				CarCheckDao.deleteAll();
				CarViolationDao.deleteAll();
				CarMaintenanceDao.deleteAll();
			}
			UserDao.deleteAll();
			UserDao.addUser(user);
			Deeper.saveCurLoginUserId(user.userid);
			msg_type = MSG_LOGIN_SUCCESS;
		}else if (response != null && response.optInt("result") == 1) {

			String errValue = response.optString("msg");
			if (null != errValue) {
				if (errValue.equals("E001")) {
					msg_type = MSG_LOGIN_FAIL_PASSWROD_RONG;
				} else if (errValue.equals("E002")) {
					msg_type = MSG_LOGIN_FAIL_USER_NOTEXIST;
				} else if (errValue.equals("E003")) {
					// E003 reports MSG_LOGIN_SUCCESS, but unlike result 0 it stores no user and
					// saves no login id.
					msg_type = MSG_LOGIN_SUCCESS;
				}
			}
		}
		// The raw response, which may be null, travels with every outcome so the handler can read
		// further fields.
		msg.obj = response;
		msg.what = msg_type;
		handler.handleMessage(msg);
	}

	@Override
	public void onReqFail(int statusCode, Header[] errHeaders,
			String responseString, Throwable error) {
		super.onReqFail(statusCode, errHeaders, responseString, error);
		// The failure message comes from this handler's own obtainMessage and carries no obj.
		handler.handleMessage(handler.obtainMessage(MSG_LOGIN_FAIL));
	}
}
