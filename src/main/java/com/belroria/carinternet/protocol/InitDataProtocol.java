/*
 * Requests initdata with the stored user's id and plate number plus hid, type 1 and maxid 0, and
 * turns the reply into a single CarLocus through CarLocus.fromDetailJSON. The result is posted
 * through the Handler's queue as MSG_REQUEST_SUCCESS, and onReqFinished adds nothing beyond the
 * base class.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页数据录更新
 */
public class InitDataProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InitDataProtocol.class.getSimpleName();

    private String hid;

    private Handler handler;

    public static final int MSG_REQUEST_FINISHED = 9091;
    public static final int MSG_REQUEST_SUCCESS = 9092;
    public static final int MSG_REQUEST_FAIL = 9093;


    public InitDataProtocol(String hid, Handler handler) {
        super();
        this.hid = hid;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return CarApplication.host + "initdata";
    }

    @Override
    public RequestParams getParams() {
        User user = UserDao.getUser();
        RequestParams rp = new RequestParams();
        rp.put("userid", user.userid);
        rp.put("plate_no", user.carnumber);
        rp.put("hid", hid);
        rp.put("type", "1");
        rp.put("maxid", "0");
        rp.put("token", "token");
        return rp;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        CarLocus carLocus = CarLocus.fromDetailJSON(response);

        // obtainMessage binds the message to this handler and sendMessage queues it, so the
        // handler processes it on its own looper thread rather than inside this callback.
        Message message = handler.obtainMessage();
        message.what = MSG_REQUEST_SUCCESS;
        message.obj = carLocus;
        handler.sendMessage(message);
    }
}
