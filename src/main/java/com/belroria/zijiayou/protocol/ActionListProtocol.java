/*
 * Requests a page of items filtered by type (all, live or upcoming), an optional keyword and
 * id/time bounds, and hands the parsed list to the Handler. The bounds and the operate code come
 * from an optional Bundle given at construction. operate is never sent to the server; it is echoed
 * in arg1 of the success message and of HTTP-failure messages, so the caller can tell which
 * request answered. Result 1 passes the server's msg text, and an empty reply produces no message
 * at all.
 */
package com.belroria.zijiayou.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "ActionListProtocol";
    /**
     * 所有活动
     */
    public static final int TYPE_ALL_ACTION = 0;
    /**
     * 正在直播直播
     */
    public static final int TYPE_LIVE_ACTION = 1;
    /**
     * 即将直播
     */
    public static final int TYPE_PREVUE_ACTION = 2;
    /**
     * 显示的类型
     */
    private int type;
    /**
     * Sent as userid; type is sent alongside it on every request.
     */
    private String userId;
    private Handler mHandler;
    private String maxId;
    private String minId;
    private String maxt;
    private String mint;
    private String keyword;
    private int operate;//请求操作类型

    /**
     * With a null bundle, keyword, maxid, minid, maxt and mint stay null and operate stays 0.
     * org.json then drops those null keys from the body.
     */
    public ActionListProtocol(int type,String userId, Bundle bundle, Handler mHandler) {
        super();
        this.type = type;
        this.userId = userId;
        this.mHandler = mHandler;
        if(bundle!=null){
            this.keyword = bundle.getString("keyword");
            this.maxId = bundle.getString("maxid");//最大的状态编号
            this.minId = bundle.getString("minid");//最小的状态编号
            this.maxt = bundle.getString("maxt");//比它晚开始的活动
            this.mint = bundle.getString("mint");//比它早开始的活动
            // Defaults to 0 when the bundle has no operate key.
            this.operate = bundle.getInt("operate",0);

        }


    }

    @Override
    public String getUrl() {
        return "http://api.carapp.example/zjy_list";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Null if JSON building or encoding fails; the error is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // For example, with a null bundle and type 1, the body holds only userid and a type of
            // 1.
            jsonObject.put("userid", userId);
            jsonObject.put("type", type);
            jsonObject.put("keyword", keyword);
            jsonObject.put("maxid", maxId);
            jsonObject.put("minid", minId);
            jsonObject.put("maxt", maxt);
            jsonObject.put("mint", mint);

            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void execute() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);

        String url;
        HttpEntity entity;

        entity = getHttpEntity();
        url = getUrl();

        client.post(Deeper.context, url,
                entity,
                "application/json",

                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Empty replies return without sending any message.
                        if (response == null || "".equals(response.toString())) {
                            return;
                        }
                        // A missing result key reads as 0, so such a reply goes down the success
                        // branch.
                        int result = response.optInt("result");

                        Message msg = Message.obtain();
                        if (result == 0) {
                            //获取到活动列表
                            List<ActionInfo> actionList = JsonUtil.fromJsonArray(response.optJSONArray("list"), ActionInfo.class);

                            // arg1 echoes the operate value from the bundle.
                            msg.what = ProtocolConstant.ActionList_SUCCESS;
                            msg.obj = actionList;
                            msg.arg1 = operate;
                            mHandler.sendMessage(msg);

                        } else if( result == 1){

                            // Carries the server's msg (empty if absent), but unlike success it
                            // leaves arg1 at 0, since an obtained Message starts cleared.
                            msg.what = ProtocolConstant.ActionList_FAILURE;
                            msg.obj = response.optString("msg");
                            mHandler.sendMessage(msg);
                        } else{
                            msg.what = ProtocolConstant.ActionList_FAILURE;
                            mHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // HTTP failures do echo operate in arg1, unlike the result-1 failure
                        // above.
                        Message msg = Message.obtain();
                        msg.what = ProtocolConstant.ActionList_FAILURE;
                        msg.arg1 = operate;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                        // Passes JSON error bodies to the string overload so they also carry
                        // operate.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }
}
