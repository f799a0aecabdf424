/*
 * Fetches map travel entries for one zjyid from plaza_smmaptravel and posts the outcome to a
 * Handler. A result of 0 produces MapTravel_SUCCESS with a List of MapTravelEntity. A non-zero
 * result produces MapTravel_ERROR, and a transport failure from onReqFail produces MapTravel_FAIL
 * with no payload.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.MapTravelEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapTravelProtocol extends AbstractAsyncProtocol {

    private static final String TAG = MapTravelProtocol.class.getSimpleName();
    /**
     * SUCCESS is the only code that carries msg.obj.
     */
    public static final int MapTravel_SUCCESS = 100;
    public static final int MapTravel_FAIL = 101;
    public static final int MapTravel_ERROR = 102;
    private String zjyid;
    private Handler handler;
    public MapTravelProtocol(String zjyid, Handler handler) {
        this.zjyid = zjyid;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.carapp.example/"+ "plaza_smmaptravel";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject obj = new JSONObject();
            // zjyid is the sole request field; a null value leaves the body as {} because org.json
            // drops null entries.
            obj.put("zjyid", zjyid);
            httpEntity = new ByteArrayEntity(obj.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int responseCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(responseCode, headers, response);
        Message msg = Message.obtain();
        // optInt treats a missing or non-numeric "result" as 0, which counts as success.
        if(response.optInt("result") ==0) {

            JSONArray array = response.optJSONArray("list");
            List<MapTravelEntity> travelEntities = new ArrayList<>();

            // a missing "list" yields an empty result
            if (array != null) {
                for (int i=0;i<array.length();i++){

                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed to the MapTravelEntity constructor as is.
                    JSONObject object = array.optJSONObject(i);
                    MapTravelEntity mapTravels = new MapTravelEntity(object);
                    travelEntities.add(mapTravels);

                }
            }
            // Unlike GetEmceeProtocol, obj is set even when no entries came back, so receivers get
            // a list, possibly empty, on every success.
            msg.obj = travelEntities;
            msg.what = MapTravel_SUCCESS;
        } else {
            msg.what = MapTravel_ERROR;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onReqFail(responseCode, headers, errorResponse, throwable);
        Message msg = Message.obtain();
        msg.what = MapTravel_FAIL;
        handler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
