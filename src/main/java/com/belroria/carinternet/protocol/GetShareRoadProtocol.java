/*
 * Sends a GET with the stored user's userid and obdid, plus an action code (1 start, 2 end, 3
 * repeat upload, per the inline note), to the share-position endpoint, and turns the outcome into
 * Handler messages. The user is looked up once in the constructor and read again in getParams.
 * execute builds a fresh async client on every call. onSuccess picks the SUCCESS or FAIL code that
 * matches action. Both onFailure overloads end in the string form, which sends the FAIL code for
 * that action.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetShareRoadProtocol extends AbstractAsyncProtocol{
    private static final String TAG = GetShareRoadProtocol.class.getSimpleName();
    private Handler mHandler;
    /**
     * Sets both the request's action parameter and which pair of message codes comes back; only 1,
     * 2 and 3 produce any message.
     */
    private int action;
    private User user;

    /*
    * 用于标识获取轨迹数据的回调消息
    * */
    public static final int GetShareRoad_SUCCESS1 = 601;
    /**
     * Each action n pairs SUCCESSn (600+n) with FAILn (603+n); for example, action 2 yields 602 or
     * 605.
     */
    public static final int GetShareRoad_SUCCESS2 = 602;
    public static final int GetShareRoad_FAIL1 = 604;
    public static final int GetShareRoad_FAIL2 = 605;
    public static final int GetShareRoad_SUCCESS3 = 603;
    public static final int GetShareRoad_FAIL3 = 606;

    public GetShareRoadProtocol(Handler mHandler, int action) {
        this.mHandler = mHandler;
        this.action = action;
        this.user = UserDao.getUser();
    }


    @Override
    public String getUrl() {
        return "http://i.carnet.example/shareposition";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("userid", user.userid);
        params.put("obdid", user.obdid);
        params.put("action", action); /*1-开始，2-结束，3-重复上传*/
        return params;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds, so a request gives up after 10 seconds and ends in one
        // of the onFailure overloads.
        httpClient.setTimeout(10 * 1000);
        httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null response sends no message for any action.
                if (response != null && response.toString().length() > 0) {
                    int result;
                    /*3-重复上传*/
                    if (3 == action) {
                        // optInt returns 0 when result is missing or not numeric, so such a
                        // response counts as success here, as it does in the other two branches.
                        result = response.optInt("result");
                        if (result == 0) {//成功
                            Message msg = Message.obtain();
                            int status = response.optInt("status");
                            // status is boxed to an Integer in obj; only action 3 carries a
                            // payload, and the other codes are sent as empty messages.
                            msg.obj = status;
                            msg.what = GetShareRoad_SUCCESS3;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(GetShareRoad_FAIL3);
                        }
                    }
                    /*2-结束，如果获取成功发送GetShareRoad_SUCCESS2*/
                    if(2 == action) {
                        result = response.optInt("result");
                        if (result == 0) {//成功
                            mHandler.sendEmptyMessage(GetShareRoad_SUCCESS2);
                        } else {
                            mHandler.sendEmptyMessage(GetShareRoad_FAIL2);
                        }
                    }
                    /*1-开始*/
                    if (1 == action) {
                        result = response.optInt("result");
                        if (result == 0) {//成功
                            mHandler.sendEmptyMessage(GetShareRoad_SUCCESS1);
                        } else {
                            mHandler.sendEmptyMessage(GetShareRoad_FAIL1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(1 == action){//开始

                    mHandler.sendEmptyMessage(GetShareRoad_FAIL1);
                }else if(2 == action){//结束

                    mHandler.sendEmptyMessage(GetShareRoad_FAIL2);
                }else if(3 == action){

                    mHandler.sendEmptyMessage(GetShareRoad_FAIL3);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Hands the JSON error body to the string overload as its text, or as an empty
                // string when the body is null, so every failure path picks its code by action in
                // one place.
                onFailure(statusCode, headers, (errorResponse != null ? errorResponse.toString() : ""), throwable);
            }
        });
    }
}
