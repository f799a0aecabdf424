/*
 * Requests one page of a user's charge orders from the chargemyorder endpoint and turns the reply
 * into a list of ChargeOrderEntity objects for a Handler.Callback. The constructor fixes the user,
 * type and paging id, and getHttpEntity builds the JSON body from them. The success and failure
 * hooks call callback.handleMessage directly, so results are handled on the thread that runs those
 * hooks, not through a message queue. what 200 means success and 201 means failure.
 */
package com.belroria.flows.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.flows.entity.ChargeOrderEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeOrderProtocol extends AbstractAsyncProtocol{
    private static final String TAG = ChargeOrderProtocol.class.getSimpleName();
    private Handler.Callback callback;
    private String UserID;
    private int type;

    /**
     * The paging cursor. Its sign decides which key it is sent under in the request body.
     */
    private int maxID;

    public ChargeOrderProtocol(String UserID, int type, int maxID, Handler.Callback callback){
        this.UserID = UserID;
        this.type = type;
        this.maxID = maxID;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return Deeper.host+ "chargemyorder";
    }

    /**
     * userid ID
     * maxid 升序带上minid
     * 倒序带上 maxid
     * type
     */

    @Override
    public HttpEntity getHttpEntity() {
        // Any exception while building the body is logged and null is returned.
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",UserID);
            jsonObject.put("type",type);
            // A positive maxID is sent under minid, e.g. 40 gives "minid":40. Zero or a negative
            // value is sent under maxid unchanged, e.g. 0 gives "maxid":0.
            if(maxID>0)//升序分页
                jsonObject.put("minid", maxID);
            else // 降序 分页
                jsonObject.put("maxid",maxID);
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, jsonObject.toString());
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        super.onReqSuccess(statusCode, headers, jsonObject);
        Message msg = Message.obtain();
        // A missing result key reads as 0 and is treated as success.
        int result = jsonObject.optInt("result");
        if (result == 0){
            MyLog.e(TAG, "response="+jsonObject);
            try {
                JSONArray resultArray = jsonObject.optJSONArray("list");
                // When list is missing or empty, msg.obj stays null but what 200 is still sent, so
                // callers must handle a successful reply that carries no list.
                if (resultArray != null && resultArray.length() > 0){
                    List<ChargeOrderEntity> orderEntityList = new ArrayList<>();
                    for (int j = 0; j < resultArray.length(); j++) {
                        // getJSONObject throws if an element is not an object. The catch below
                        // then only prints the trace, and the callback is not called for this
                        // reply.
                        JSONObject object = resultArray.getJSONObject(j);
                        ChargeOrderEntity orderEntity = new ChargeOrderEntity();
                        // user_id is copied from the requesting UserID rather than read from the
                        // item. Among the item's fields, type falls back to -1 when absent,
                        // orderstatus falls back to 0, and price becomes NaN.
                        orderEntity.user_id = UserID;
                        //   "id":2,
                        orderEntity.database_id = object.optString("id");
                        // 	"orderid":1,
                        orderEntity.order_id = object.optString("orderid");
                        // 	"type":0,
                        orderEntity.type = object.optInt("type",-1);
                        // 	"name":"t307",
                        orderEntity.name = object.optString("name");
                        // 	"ordertime":"2014-07-16 08:06:44",
                        orderEntity.order_time = object.optString("ordertime");

                        //"price":99900,
                        orderEntity.price = object.optDouble("price");
                        // 	"orderstatus":1
                        orderEntity.order_status = object.optInt("orderstatus");
                        //"tradetime":"2014-07-17 09:05:44",
                        orderEntity.trade_time = object.optString("tradetime");
                        // 	"endtime":"2014-07-17 09:06:01"
                        orderEntity.complete_time = object.optString("endtime");
                        orderEntityList.add(orderEntity);
                    }
                    msg.obj = orderEntityList;
                }
                msg.what = 200;
                callback.handleMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // A non-zero result sends 201 with no obj.
            msg.what = 201;
            callback.handleMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String str, Throwable throwable){
        super.onReqFail(statusCode, headers, str, throwable);
        // Transport failures also map to 201, so the callback cannot tell a server-side error from
        // a network error.
        Message msg = Message.obtain();
        msg.what = 201;
        callback.handleMessage(msg);
    }
    

    @Override
    public void execute() {
        super.execute();
    }
}
