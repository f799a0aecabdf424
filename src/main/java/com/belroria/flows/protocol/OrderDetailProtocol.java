/*
 * Fetches the detail of one order from the myorderdetails endpoint and turns the first list item
 * into an OrderDetailEntity sent to a Handler. The request wraps the single orderid in an orderids
 * array, with type 1. The response parser turns traffic values into display text ending in M and
 * prefixes the package name with a localized label, which is why a Context is held. what 200
 * carries the entity, or null, in obj. what 201 covers a non-zero result, a JSON error or a failed
 * request.
 */
package com.belroria.flows.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.flows.entity.OrderDetailEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailProtocol extends AbstractAsyncProtocol{
    private static final String TAG = OrderDetailProtocol.class.getSimpleName();
    private String UserID;
    private String orderid;
    private Handler handler;
    /**
     * Kept so the package-name prefix string resource can be read when the response arrives.
     */
    private Context context;

    public OrderDetailProtocol(Context context, String UserID, String orderid, Handler handler){
        this.UserID = UserID;
        this.orderid = orderid;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public String getUrl() {
        return Deeper.host+ "myorderdetails";
    }

    /**
     * userid ID
     * orderid
     * type
     */

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",UserID);
            // orderids is an array even though only one id is sent, e.g.
            // {"userid":…,"orderids":["28"],"type":1}.
            JSONArray orderArra = new JSONArray();
            orderArra.put(orderid);
            jsonObject.put("orderids", orderArra);
            jsonObject.put("type",1);
            // String.getBytes() encodes with the platform default charset. On any exception above,
            // the body returned is null.
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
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
        try {
            // A missing result key reads as 0 and counts as success.
            int result = jsonObject.optInt("result");
            if (result == 0){
                JSONArray resultArray = jsonObject.optJSONArray("list");
                // Only the first list element is read, and any further elements are ignored. An
                // empty or missing list still sends 200, with obj left null.
                if (resultArray != null && resultArray.length() > 0){
                    JSONObject jsonObject1 = resultArray.getJSONObject(0);
                    OrderDetailEntity orderDetailEntity = new OrderDetailEntity();
//                    "iccid": "...",
                    // getString and getInt throw if iccid, orderid, name or info is missing. The
                    // catch then sends what 201 to the handler.
                    orderDetailEntity.iccID = jsonObject1.getString("iccid");
//                    "orderid":1,
                    orderDetailEntity.orderID = jsonObject1.getInt("orderid");
                    //name
                    // The name is shown with a localized prefix, so a live context is required
                    // here.
                    orderDetailEntity.name = context.getResources().getString(R.string.flow_history_package_name) + jsonObject1.getString("name");
                    //info
                    orderDetailEntity.info = jsonObject1.getString("info");
                    // Both dates are kept as text. The sample response uses "--" when there is no
                    // date.
                    orderDetailEntity.date_exp = jsonObject1.optString("expdate");
                    orderDetailEntity.date_aexp = jsonObject1.optString("aexpdate");
                    //剩余流量
                    orderDetailEntity.surptraffic = jsonObject1.optString("surptraffic");
                    // "--" marks no value and is kept as it is. Otherwise the text gets an M
                    // suffix, e.g. "102400" becomes "102400M". A parsed value below zero,
                    // including the -1 passed as the default, is first replaced by "0", giving
                    // "0M".
                    if(!orderDetailEntity.surptraffic.equals("--")){
                        float surplus = NumberUtil.parseFloat(orderDetailEntity.surptraffic,-1);
                        if(surplus<0)
                            orderDetailEntity.surptraffic = "0";
                        orderDetailEntity.surptraffic += "M";
                    }
                    //价格
                    orderDetailEntity.price = jsonObject1.optDouble("price");


                    orderDetailEntity.order_status = jsonObject1.optInt("orderstatus");
                    orderDetailEntity.payID = jsonObject1.optString("payid");
                    orderDetailEntity.order_time = jsonObject1.optString("ordertime");
                    orderDetailEntity.trade_time = jsonObject1.optString("tradetime");
                    orderDetailEntity.trade_status = jsonObject1.optString("tradestat");
                    orderDetailEntity.end_time = jsonObject1.optString("endtime");

                    orderDetailEntity.asurptraffic = jsonObject1.optString("asurptraffic");
                    // Applies the same rule as surptraffic to the card's total remaining traffic.
                    if(!orderDetailEntity.asurptraffic.equals("--")){
                        float surplus = NumberUtil.parseFloat(orderDetailEntity.asurptraffic,-1);
                        if(surplus<0)
                            orderDetailEntity.asurptraffic = "0";
                        orderDetailEntity.asurptraffic += "M";
                    }
                    // pqychannel is read with optInt, so an absent key gives 0.
                    orderDetailEntity.pqy_channel = jsonObject1.optInt("pqychannel");
                    msg.obj = orderDetailEntity;
                }
                msg.what = 200;
                handler.sendMessage(msg);
            }else {
                msg.what = 201;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            // A throw from getJSONObject, getString or getInt lands here before obj is set. Any
            // partly filled entity is dropped, and the 201 message carries no obj.
            e.printStackTrace();
            msg.what = 201;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String str, Throwable throwable){
        super.onReqFail(statusCode, headers, str, throwable);
        MyLog.e(TAG, "onReqFail=" + throwable.toString());
        Message msg = Message.obtain();
        msg.what = 201;
        // Unlike the other paths, this calls handler.handleMessage directly. The 201 is therefore
        // handled at once on the calling thread instead of being queued.
        handler.handleMessage(msg);
    }


    @Override
    public void execute() {
        super.execute();
    }
}
