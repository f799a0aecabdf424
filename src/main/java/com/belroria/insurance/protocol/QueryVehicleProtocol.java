/*
 * Sends a caller-built JSON request to atb_queryvehicle to look up a vehicle for a quote, and
 * reports through a Handler. On a zero result the response becomes a QueryVehicleEntity, filled
 * with the car list from vehicleinfo and the sex and new-car flags given to the constructor. That
 * entity is stored through InsuranceDao.setQueryVehicleEntity, and its genPlate is sent as
 * SUCCESS. On a nonzero result a FAIL message carries the server's msg text, preceded by a
 * CAR_TYPE_FAIL message with candidate CarTypeEntity objects when vehicleinfo lists any. A failed
 * request sends FAIL with a fixed text.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.CarTypeEntity;
import com.belroria.insurance.entity.QueryVehicleEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVehicleProtocol extends AbstractAsyncProtocol
{
    private String TAG = QueryVehicleProtocol.class.getSimpleName();
    public static final int SUCCESS = 4000;
    public static final int FAIL = 5000;
    /**
     * This is sent only together with FAIL, never alone, and always just before it in the same
     * callback.
     */
    public static final int CAR_TYPE_FAIL = 6000;

    private Handler mHandler;
    private String sex;
    /**
     * This is the complete request body, held by reference, so changes the caller makes before
     * getHttpEntity runs are sent too. It must be non-null, because getHttpEntity calls toString
     * on it with no catch.
     */
    private JSONObject jsonObject;
    private boolean isNewCar;

    public QueryVehicleProtocol(JSONObject jsonObject,String sex, Handler handler,boolean isNewCar){
    	this.jsonObject = jsonObject;
    	this.mHandler = handler;
    	this.sex = sex;
    	this.isNewCar = isNewCar;
    }

    @Override
    public String getUrl()
    {
        return "http://api.carinsurance.example/atb_queryvehicle";
		
    }

    @Override
    public HttpEntity getHttpEntity()
    {
       MyLog.d(TAG,"getHttpEntity: "+jsonObject.toString());
        return new ByteArrayEntity(jsonObject.toString().getBytes());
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
        Message car_msg = Message.obtain();
        List<CarTypeEntity> entities = new ArrayList<>();

        int result = response.optInt("result");
        if (result == 0)
        {
            QueryVehicleEntity vehicleEntity = new QueryVehicleEntity(response);
            vehicleEntity.carEntities =  CarEntity.getCarList(response.optJSONArray("vehicleinfo"));
            vehicleEntity.sex = sex;
            vehicleEntity.isNewCar = isNewCar;
            // The full entity goes to InsuranceDao here; the SUCCESS message itself carries only
            // genPlate.
            InsuranceDao.setQueryVehicleEntity(vehicleEntity);
            msg.what = SUCCESS;
            msg.obj = vehicleEntity.genPlate;
        } else
        {
            msg.what = FAIL;
            // Falls back to the fixed text when the response has no msg, the same text onReqFail
            // sends.
            msg.obj = response.optString("msg","报价失败！");
            // On failure the server may return candidate car types to choose from
            JSONArray msgArray = response.optJSONArray("vehicleinfo");
            if(msgArray != null && msgArray.length()>0){
                car_msg.what = CAR_TYPE_FAIL;
                for(int i = 0; i < msgArray.length();i++){
                    CarTypeEntity entity = CarTypeEntity.fromJSONresult(msgArray.optJSONObject(i));
                    entities.add(entity);
                }
                car_msg.obj = entities;
                mHandler.sendMessage(car_msg);
            }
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
        Message msg = Message.obtain();
        msg.what = FAIL;
        msg.obj = "报价失败！";
        mHandler.sendMessage(msg);
    }
}
