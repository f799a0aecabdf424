/*
 * Fetches the user's share history from the server and maps each list entry to a HistoryShare. The
 * list is saved through HistoryShareDao and then handed to callback. The request body is JSON with
 * userid and maxid, where maxid is the maxDate passed in; carnumber is not sent, but it is copied
 * onto every entry. Every outcome ends in a direct callback.handleMessage call with
 * HISTORY_SHARE_SUCCESS or HISTORY_SHARE_FAIL.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.dao.HistoryShareDao;
import com.belroria.carinternet.entity.HistoryShare;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryShareProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "HistoryShareProtocol";
    /**
     * This is a Handler.Callback rather than a Handler, so handleMessage runs synchronously on the
     * thread that delivers the response.
     */
    private Handler.Callback callback;
    private String userid, carnumber, maxDate;
    public static final int HISTORY_SHARE_SUCCESS = 1000;
    public static final int HISTORY_SHARE_FAIL = -1000;

    public HistoryShareProtocol(String userid, String carnumber, String maxDate, Handler.Callback callback) {
        this.userid = userid;
        this.carnumber = carnumber;
        this.maxDate = maxDate;
        this.callback = callback;
    }


    @Override
    public String getUrl() {
        return "http://i.carnet.example/getsharelist";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON or the UTF-8 entity throws.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("maxid", maxDate);
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");

        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        try {
            // The get* calls throw on a missing key or wrong type. The exception is logged and
            // callback gets HISTORY_SHARE_FAIL, so one bad entry drops the whole list.
            int result = response.getInt("result");
            if (result == 0) {//0：成功
                JSONArray array = response.getJSONArray("list");
                List<HistoryShare> shareList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HistoryShare historyShare = new HistoryShare();
                    historyShare.date = jsonObject.getString("datetime");
                    historyShare.type = jsonObject.getInt("type");
                    historyShare.title = jsonObject.getString("title");
                    historyShare.remark = jsonObject.getString("remark");
                    String share_url = jsonObject.getString("turl");
                    // Only one trailing semicolon is removed: "x;y;" becomes "x;y", and the inner
                    // separators stay in image_path.
                    if (share_url.endsWith(";")) {
                        share_url = share_url.substring(0, share_url.length() - 1);
                    }
                    historyShare.image_path = share_url;
                    // num is read separately from the turl text, so the count is whatever the
                    // server reports, not a count of the separators.
                    historyShare.image_num = jsonObject.getInt("num");
                    historyShare.share_url = jsonObject.getString("url");
                    historyShare.userid = userid;
                    historyShare.carnumber = carnumber;
                    // The value from DateUtil.getLong is divided by 1000, so 1500000000000 becomes
                    // 1500000000, matching the note about seconds.
                    historyShare.l_date = DateUtil.getLong(historyShare.date) / 1000; //秒钟
                    shareList.add(historyShare);
                }
                // The list is saved before the callback runs, so the database already holds these
                // entries when HISTORY_SHARE_SUCCESS arrives; an empty list still goes through
                // both steps.
                HistoryShareDao.addHistoryShare(shareList);
                Message msg = Message.obtain();
                msg.obj = shareList;
                msg.what = HISTORY_SHARE_SUCCESS;
                callback.handleMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = HISTORY_SHARE_FAIL;
                callback.handleMessage(msg);
            }

        } catch (JSONException e) {
            MyLog.printStackTrace(e);
            Message msg = Message.obtain();
            msg.what = HISTORY_SHARE_FAIL;
            callback.handleMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = Message.obtain();
        msg.what = HISTORY_SHARE_FAIL;
        callback.handleMessage(msg);
    }
}
