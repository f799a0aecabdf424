/*
 * Logs a user in and, on success, makes the returned user the single stored user. If a user is
 * already stored and its userid differs from the new one, the cached car info, rank, check,
 * violation and maintenance tables are deleted first. The caller's Handler receives one of the
 * MSG_LOGIN_* codes with the raw response as obj, plus MSG_REQUEST_FINISHED once the request ends.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ELoginProtocol extends AbstractAsyncProtocol{

	private static final String TAG = "ELoginProtocol";
	
	public static final int MSG_LOGIN_SUCCESS = 9092;
	public static final int MSG_LOGIN_FAIL = 9093;
	public static final int MSG_LOGIN_FAIL_PASSWROD_RONG = 9094;
	public static final int MSG_LOGIN_FAIL_USER_NOTEXIST = 9095;
	public static final int MSG_LOGIN_FAIL_E003 = 9096;
	
	public static final int MSG_REQUEST_FINISHED = 9091;
	
	private String userName;
	private String password;
	private Handler handler;
	private String deviceId;
	private String modelType;
	
	public ELoginProtocol(String userName, String password,String deviceId,String modelType, Handler handler) {
		super();
		this.userName = userName;
		this.password = password;
		this.handler = handler;
		this.deviceId = deviceId;
		this.modelType = modelType;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "atb_elogin";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try{
			JSONObject json = new JSONObject();
			json.put("username", userName);
			json.put("password", password);
			json.put("version", "100");
			// token and devicename are added only when they are non-null; username, password and
			// the fixed version are always sent.
			if(deviceId != null){
				json.put("token", deviceId);
			}
			if(modelType != null){
				json.put("devicename", modelType);
			}
			httpEntity = new ByteArrayEntity(json.toString().getBytes());
			// 日志中不输出密码
			JSONObject logJson = new JSONObject(json.toString());
			// The log copy is parsed again from the JSON text, so removing password from it leaves
			// the request body unchanged.
			logJson.remove("password");
			MyLog.d(TAG,"getHttpEntity(): json = " + logJson.toString());
		}catch(Exception e){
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
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG,"response:"+response);
		Message msg = Message.obtain();
		int msgType = MSG_LOGIN_FAIL;
		// A missing "result" does not count as success.
		if(response != null && response.optInt("result", -1) == 0){
			
			//比较当前用户账号是否有变，如果有变，删除原来用户的所有数据
			User oldUser = UserDao.getFirstRecord();
			User newUser = User.fromLoginJson(response);
			// userid is compared with !=. When no user is stored, nothing is cleared. The user
			// table is emptied in every case before the new user is added.
			if(oldUser != null && oldUser.userid != newUser.userid){
				CarInfoDao.deleteAll();
				CarRankDao.deleteAll();
				CarCheckDao.deleteAll();
				CarViolationDao.deleteAll();
				CarMaintenanceDao.deleteAll();
			}
			
			UserDao.deleteAll();
			UserDao.addUser(newUser);
			//保存当前登录的用户id
			Deeper.saveCurLoginUserId(newUser.userid);
			msgType = MSG_LOGIN_SUCCESS;
		}
		else if(response!=null&&response.optInt("result")==1){
			String resString=response.optString("msg");
			if(resString!=null){
				if(resString.equals("E001")){
					msgType=MSG_LOGIN_FAIL_PASSWROD_RONG;
				} else if (resString.equals("E002")) {
					msgType=MSG_LOGIN_FAIL_USER_NOTEXIST;
				} else if (resString.equals("E003")) {
					msgType=MSG_LOGIN_FAIL_E003;
				}
			}
			
		}
		msg.obj = response;
		msg.what = msgType;
		// obj holds the raw response and may be null. This message is handled at once, while
		// MSG_REQUEST_FINISHED is queued by sendEmptyMessage.
		handler.handleMessage(msg);
	}
	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG,"response:" + statusCode + "," +responseString);
		// A failure message carries no object.
		handler.handleMessage(handler.obtainMessage(MSG_LOGIN_FAIL));
	}

	
}
