/*
 * Posts a user's vehicle request to the atb_opervehicle endpoint and reports the outcome to a
 * Handler as an Android Message. The two-argument constructor leaves plate null, so getHttpEntity
 * sends only userid and token and the server returns the user's vehicles. The four-argument
 * constructor adds a delete action with plate and engine number. onReqSuccess turns the returned
 * list into CarEntity objects and sends SUCCESS with that list. A nonzero result or a transport
 * failure sends FAIL with no payload.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.CarEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OperVehicleProtocol extends AbstractAsyncProtocol
{
    private String TAG = OperVehicleProtocol.class.getSimpleName();
    /**
     * These are the what codes sent to mHandler. QueryInsuranceCostProtocol uses the same two
     * numbers, so the number alone does not say which of the two requests answered.
     */
    public static final int SUCCESS = 2000;
    public static final int FAIL = 3000;

    private Handler mHandler;
    private String userID;
    private String plate;
    private String engineNo;

    public OperVehicleProtocol(Handler handler, String userID)
    {
        this.mHandler = handler;
        this.userID = userID;
        // engineNo also stays null here, and it is only read when plate is non-null.
        this.plate = null;
    }

    public OperVehicleProtocol(Handler handler, String userID, String plate, String engineNo)
    {
        this.mHandler = handler;
        this.userID = userID;
        this.plate = plate;
        this.engineNo = engineNo;
    }


    @Override
    public String getUrl()
    {
        return "http://api.carinsurance.example/atb_opervehicle";
    }

    @Override
    public HttpEntity getHttpEntity()
    {
        HttpEntity entity = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userID);
            jsonObject.put("token", "token");
            // A plate means the vehicle is to be deleted; otherwise the list is fetched
            if(plate != null){
                jsonObject.put("action", "Del");
                jsonObject.put("plate", plate);
                jsonObject.put("engineNo", engineNo);
            }
            // The body is encoded with the platform default charset. If building the JSON throws,
            // the catch below logs it and the method returns null.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, "jsonObject: " + jsonObject.toString());

        } catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void execute()
    {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        // optInt yields 0 when "result" is absent or not numeric, so such a response takes the
        // success branch.
        int result = response.optInt("result");
        if (result == 0)
        {
            List<CarEntity> carEntities  = new ArrayList<CarEntity>();
            JSONArray array = response.optJSONArray("list");
            // A missing or empty list still sends SUCCESS with an empty List as msg.obj. Array
            // entries that are not objects come back from optJSONObject as null and are passed to
            // the CarEntity constructor as null.
            if(array != null && array.length() > 0 ){
                for(int i = 0; i < array.length();i++){
                    CarEntity carEntity = new CarEntity(array.optJSONObject(i));
                    carEntities.add(carEntity);
                }
            }
            msg.obj = carEntities;
            msg.what = SUCCESS;
        } else
        {
            msg.what = FAIL;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished()
    {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
