/*
 * Submits policy holder details for an order to atb_policystaffinfo and reports the result to a
 * Handler. The constructor fixes action to "Sub" and stores every value that getHttpEntity later
 * copies into one JSON body. In that body the owner's name and credential number are nested under
 * vehicleOwner, and the caller's insured and applicant objects are attached as given. A zero
 * result is parsed into a PolicyStaffEntity and sent as SUCCESS; a nonzero result or a failed
 * request sends FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.PolicyStaffEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class PolicyStaffInfoProtocol extends AbstractAsyncProtocol
{
    private String TAG = PolicyStaffInfoProtocol.class.getSimpleName();
    /**
     * SUCCESS here has the same value as FAIL in OperVehicleProtocol and
     * QueryInsuranceCostProtocol, and FAIL here is negative.
     */
    public static final int SUCCESS = 3000;
    public static final int FAIL = -3000;

    private Handler mHandler;
    private String userID;
    private String name;
    private String icCard;
    private String plate;
    private String sysOrderNo;
    private String phone;
    private int needInvoice;
    private String action;
    private JSONObject insured;
    private JSONObject vehicleOtherJson;


    /**
     * The argument order differs from the JSON layout. phone is sent as bindMobileNo, name and
     * icCard become vehicleOwner.name and vehicleOwner.credentialNo, and vehicleOtherJson is sent
     * as applicant.
     */
    public PolicyStaffInfoProtocol(Handler handler, String userID, String phone, String plate, String sysOrderNo, String name, String icCard, int needInvoice, JSONObject insured,JSONObject vehicleOtherJson )
    {
        this.mHandler = handler;
        this.userID = userID;
        this.phone = phone;
        this.name = name;
        this.icCard = icCard;
        this.needInvoice = needInvoice;
        this.plate = plate;
        this.sysOrderNo = sysOrderNo;
        this.insured = insured;
        this.vehicleOtherJson = vehicleOtherJson;
        this.action = "Sub";

    }

    @Override
    public String getUrl()
    {
        return "http://api.carinsurance.example/atb_policystaffinfo";
		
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
            // org.json's put removes the key when the value is null. So null strings or objects
            // passed to the constructor are left out of the body instead of being sent as JSON
            // null.
            jsonObject.put("action", action);
            jsonObject.put("plate", plate);
            jsonObject.put("needInvoice", needInvoice);
            jsonObject.put("sysOrderNo", sysOrderNo);
            jsonObject.put("bindMobileNo", phone);

            JSONObject vehicleOwnerJson = new JSONObject();
            vehicleOwnerJson.put("credentialNo", icCard);
            vehicleOwnerJson.put("name", name);

            jsonObject.put("vehicleOwner",vehicleOwnerJson);
            jsonObject.put("insured", insured);
            jsonObject.put("applicant", vehicleOtherJson);
            MyLog.d(TAG, "jsonObject="+jsonObject.toString());
            entity = new ByteArrayEntity(jsonObject.toString().getBytes());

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
        int result = response.optInt("result");
        if (result == 0)
        {
            // The whole response, not a sub-object, is handed to the PolicyStaffEntity
            // constructor.
            msg.obj = new PolicyStaffEntity(response);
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
