/*
 * Logs a user in by posting username and password as a JSON body to the login endpoint. A result
 * of 0 stores the returned user as the only user record and saves its id through Deeper; if a
 * different user was stored before, the per-car tables are cleared first. Result 1 is mapped by
 * msg to wrong-password or unknown-user codes. Outcomes go to the Handler's handleMessage
 * directly, and onReqFinished also queues a finished message.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.activity.LoginActivity;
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

public class LoginProtocol extends AbstractAsyncProtocol {
    private static final String TAG = LoginProtocol.class.getSimpleName();

    private String userName;
    private String password;

    private Handler handler;

    public LoginProtocol(String userName, String password, Handler handler) {
        super();
        this.userName = userName;
        this.password = password;
        this.handler = handler;
    }


    @Override
    public String getUrl() {
        return CarApplication.host + "login";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the body throws, and the exception is only logged; getBytes()
        // without a charset encodes with the platform default.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        // MSG_REQUEST_FINISHED is sent on finish, in addition to the success or failure code.
        handler.sendEmptyMessage(LoginActivity.MSG_REQUEST_FINISHED);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        User user = null;
        // MSG_LOGIN_FAIL stays the result for a null response, an unknown result value, or result 1
        // with an unrecognised msg.
        int msg_type = LoginActivity.MSG_LOGIN_FAIL;
        // optInt returns 0 when result is missing or not a number, so such a response also takes
        // this success branch.
        if (response != null && response.optInt("result") == 0) {
            // Read before UserDao.deleteAll below runs, because that call would remove the record
            // needed for the comparison.
            User oldUser = UserDao.getFirstRecord();
            user = User.fromLoginJson(response);
            // Car info, rank, check, violation and maintenance data are cleared only when the user
            // changes; the same user logging in again keeps them.
            if (oldUser != null && oldUser.userid != user.userid) {
                CarInfoDao.deleteAll();
                CarRankDao.deleteAll();
                CarCheckDao.deleteAll();
                CarViolationDao.deleteAll();
                CarMaintenanceDao.deleteAll();
            }
            // Clearing before adding leaves exactly one user row.
            UserDao.deleteAll();
            UserDao.addUser(user);
            Deeper.saveCurLoginUserId(user.userid);
            msg_type = LoginActivity.MSG_LOGIN_SUCCESS;
        }else if(response != null && response.optInt("result") == 1){
            String msg = response.optString("msg");
            if(msg != null){
                if(msg.equals("E001")){
                    msg_type = LoginActivity.MSG_LOGIN_FAIL_PASSWROD_RONG;
                }else if(msg.equals("E002")){
                    msg_type = LoginActivity.MSG_LOGIN_FAIL_USER_NOTEXIST;
                }
            }
        }
        Message message = Message.obtain();
        message.what = msg_type;
        message.obj = user;
        // handleMessage is called directly, so the message is processed synchronously on the
        // current thread instead of being queued; obj is null unless login succeeded.
        handler.handleMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        handler.handleMessage(handler.obtainMessage(LoginActivity.MSG_LOGIN_FAIL));
    }
}
