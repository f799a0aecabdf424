/*
 * Requests a user's traffic usage, optionally for one card, from the packagetraffic endpoint. It
 * caches the reply in the FlowManage record loaded through FlowManageDao and reports to a
 * Handler.Callback. A successful reply for the current month updates the used totals, the per-day
 * usage array and the purchase link; on a first request with a positive channel it also updates
 * the card's dates and surplus, then saves the record. onReqFinished sends a separate
 * GET_FLOW_STATUS_FINISH. Each message goes straight through handleMessage rather than a queue.
 */
package com.belroria.flows.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前流量使用情况的请求协议
 */
public class PackageTrafficProtocol extends AbstractAsyncProtocol {
    //完成消息
    public static final int GET_FLOW_STATUS_FINISH = 815;
    /**
     * ERR means the server answered with a non-zero result and carries its msg text in obj. FAIL
     * means there was no response object, or the request failed.
     */
    public static final int GET_FLOW_STATUS_ERR = 816;
    public static final int GET_FLOW_STATUS_FAIL = 817;
    //获取流量卡所有信息
    public static final int GET_FLOW_STATUS_SUCCESS = 818;
    //第一次请求
    public static final int FLAG_FIRST_REQUEST = 1;
    //非第一次请求
    public static final int FLAG_NOT_FIRST_REQUEST = 2;
    private String userID;
    private String iccid;
    private String month;
    /**
     * Set at construction and refreshed when a reply arrives, so the month check uses the month at
     * response time.
     */
    private String currMonth = DateUtil.getNowMonth();
    private Handler.Callback callback;
    /**
     * Sent as flag. FLAG_FIRST_REQUEST also lets a positive channel overwrite the cached card
     * details.
     */
    private int flag;//是否是第一次请求 1:第一次；2：不是第一次请求
    private FlowManage flowManage;

    private static final String TAG = "PackageTrafficProtocol";

    public PackageTrafficProtocol(String UserID, String month, int flag, Handler.Callback callback){
        this.userID = UserID;
        this.month = month;
        this.callback = callback;
        this.flag = flag;
        // With this constructor iccid is sent as an empty string rather than left out.
        this.iccid = "";
    }

    public PackageTrafficProtocol(String UserID,String iccid, String month, int flag, Handler.Callback callback){
        this.userID = UserID;
        this.month = month;
        this.callback = callback;
        this.flag = flag;
        this.iccid = iccid;
    }


    @Override
    public String getUrl() {
        return Deeper.host + "packagetraffic";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userID);
            // month is left out of the body when it is null or empty. iccid, flag and the fixed
            // token are always sent.
            if (month != null && !"".equals(month))
                jsonObject.put("month", month);
            jsonObject.put("flag", flag);
            jsonObject.put("token", "t");
            jsonObject.put("iccid", iccid);
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.e(TAG, jsonObject.toString());
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        // FINISH is sent in addition to the success or failure message, as its own handleMessage
        // call.
        Message msg = Message.obtain();
        msg.what = GET_FLOW_STATUS_FINISH;
        callback.handleMessage(msg);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        super.onReqSuccess(statusCode, headers, jsonObject);
        Message msg = Message.obtain();
        MyLog.e(TAG, String.valueOf(jsonObject));
        // 获取详细信息成功
        if (jsonObject != null && jsonObject.optInt("result") == 0) {
            msg.what = GET_FLOW_STATUS_SUCCESS;
            msg.obj = jsonObject;
            currMonth = DateUtil.getNowMonth();
            // An absent month key gives empty text. That differs from any non-empty current month,
            // so such a reply takes the reset branch.
            String monthTraf = jsonObject.optString("month", "");
            /**
             * 提供的请求周期为 ：当月
             */
            String jsonStr = jsonObject.toString();
            flowManage = FlowManageDao.getFlowManage();
            // For another month, the in-memory record's counts are zeroed and the daily data is
            // set to 31 zeros. This branch does not call updateFlowManage, so nothing is saved
            // here.
            if (!monthTraf.equals(currMonth)){
                flowManage.month_used_flow = 0;
                flowManage.last_req_data = "[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]";
                flowManage.total_used_flow = 0;
            }else {
                // The full reply is stored first and is replaced by the days array once that array
                // is read. If monthtraffice, usetraffic or days is missing, the getter throws and
                // the save is skipped, leaving the full JSON only in memory.
                flowManage.last_req_data = jsonStr;
                flowManage.lastTime = DateUtil.getCurrentDate();
                try {
                    String monthTrafficeStr = "monthtraffice";
                    String monthTrafficeSurplus = jsonObject.getString(monthTrafficeStr);
                    String totaltrafficStr = "usetraffic";
                    String totaltraffic = jsonObject.getString(totaltrafficStr);
                    String daysStr = "days";
                    JSONArray daysTraffice = jsonObject.getJSONArray(daysStr);
                    String buyurlStr = "buyurl";
                    flowManage.buyurl = jsonObject.optString(buyurlStr);
                    // The 0 passed as the default is used when a number cannot be parsed.
                    flowManage.month_used_flow = NumberUtil.parseLong(monthTrafficeSurplus, 0);
                    flowManage.total_used_flow = NumberUtil.parseLong(totaltraffic, 0);
                    flowManage.last_req_data = daysTraffice.toString();
                    if(jsonObject.optString("iccid")!=null) {
                        flowManage.sim_num = jsonObject.optString("iccid");
                    }
                    // An absent channel reads as -1. Channel 4 on a first request sets type 3 and
                    // copies expdate, actdate, surptraffic and expdays. A channel of 0 or below
                    // turns a type 3 record back to type 0. Any other type is left as it is.
                    int channel = jsonObject.optInt("channel", -1);
                    if(channel>0&&flag==FLAG_FIRST_REQUEST){
                        flowManage.type = 3;
                        flowManage.expire_date = jsonObject.optString("expdate");
                        flowManage.sim_date = jsonObject.optString("actdate");
                        flowManage.surplus_flow = jsonObject.optLong("surptraffic",0);
                        flowManage.expire_days = jsonObject.optString("expdays");
                    }
                    if(channel<=0&&flowManage.type==3){
                        flowManage.type = 0;
                    }

                    // Reached only when every required key was present. It persists all the
                    // changes made above.
                    FlowManageDao.updateFlowManage(flowManage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            MyLog.e(String.valueOf(jsonObject));
            msg.obj = jsonObject != null ? jsonObject.optString("msg") : null;
            msg.what = jsonObject != null ? GET_FLOW_STATUS_ERR : GET_FLOW_STATUS_FAIL;
        }
        callback.handleMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String str, Throwable throwable){
        super.onReqFail(statusCode, headers, str, throwable);
        MyLog.e(TAG, "onReqFail" + statusCode + ";" + throwable.toString());
        Message msg = Message.obtain();
        // A failed request sends FAIL with no obj.
        msg.what = GET_FLOW_STATUS_FAIL;
        callback.handleMessage(msg);
    }


    @Override
    public void execute() {
        super.execute();
    }
}
