/*
 * Fetches a day-by-day travel list for one zjyid and converts each day into a DayTravelEntity
 * together with its list of timed location records. The list is posted to a Handler with what 200,
 * or what 201 when the server returns a non-zero result or the request fails. Each day's ordinal
 * number is computed from a start time read from ZjyIndexDao, so that DAO must already hold an
 * entry when a response arrives. The requested date is used only to mark, in arg1, which list
 * index to select.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.DayTravelEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DayTravelProtocol extends AbstractAsyncProtocol {
    private static final String TAG = DayTravelProtocol.class.getSimpleName();

    private String zjyid;

    private Handler handler;

    /**
     * Not sent to the server; onReqSuccess compares it with each day's "d" string to find the
     * index to report in arg1.
     */
    private String date;

    public DayTravelProtocol(String zjyid, String date, Handler handler) {
        this.zjyid = zjyid;
        this.handler = handler;
        this.date = date;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_zjydaytravel";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            // zjyid is the only key in the request body.
            json.put("zjyid", zjyid);
            entity = new ByteArrayEntity(json.toString().getBytes());

        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }

        return entity;
    }

    @Override
    public void execute() {
        super.execute();
    }


    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);

        Message message = Message.obtain();
        if (response.optInt("result") == 0) {
            //成功
            JSONArray array = response.optJSONArray("list");
            List<DayTravelEntity> dayTravelEntities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                DayTravelEntity dayTravelEntity = new DayTravelEntity();
                dayTravelEntity.day = jsonObject.optString("d");
                dayTravelEntity.dayTime = jsonObject.optString("dt");
                dayTravelEntity.mile = jsonObject.optString("mile");
                // The DAO is queried on every iteration, and each iteration expects a non-null
                // entity with a parseable s_time.
                String s_time = ZjyIndexDao.getZjyIndexEntity().s_time;
                // Adds 1 to the interval DateUtil.calInterval returns in unit "D", measured from
                // the start time to midnight of this day, so an interval of 0 gives cal 1.
                dayTravelEntity.cal = DateUtil.calInterval(DateUtil.getDate(s_time), DateUtil.getDate(dayTravelEntity.day + " 00:00:00"), "D") + 1;
                dayTravelEntity.dayEntities = new ArrayList<>();

                if (dayTravelEntity.day.equals(date)) {
                    // If several days match, the last one wins. If none matches, arg1 keeps its
                    // default of 0, which cannot be told apart from a match on the first day.
                    message.arg1 = i;
                }

                // Each day entry must also carry an "rlist" array, otherwise rlistjson.length()
                // throws.
                JSONArray rlistjson = jsonObject.optJSONArray("rlist");
                for (int j = 0; j < rlistjson.length(); j++) {
                    JSONObject json = rlistjson.optJSONObject(j);
                    // Each record keeps only its "t" and "loc" strings, which optString turns into
                    // "" when they are absent.
                    dayTravelEntity.dayEntities.add(new DayTravelEntity.DayEntity(json.optString("t"), json.optString("loc")));
                }
                dayTravelEntities.add(dayTravelEntity);
            }

            message.what = 200;
            message.obj = dayTravelEntities;
        } else {
            //失败
            message.what = 201;
        }
        handler.sendMessage(message);

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);

        Message message = Message.obtain();
        // Uses the same 201 code as a server-side failure.
        message.what = 201;
        handler.sendMessage(message);
    }

}
