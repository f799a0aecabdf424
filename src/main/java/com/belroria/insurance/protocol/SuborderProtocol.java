/*
 * Creates an insurance order from a quote. getHttpEntity flattens the QueryInsurance selection,
 * plate, camera details and insurer into a JSON body, with a kindItem array holding every coverage
 * line. On a reply with result 0, the response is wrapped in a SuborderEntity and stored through
 * InsuranceDao.setSuborderEntity before SUCCESS is sent. A screen that reads the DAO on that
 * message therefore sees the new order. Any other result sends FAIL with the server's msg, and a
 * transport failure sends FAIL with no obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.entity.SuborderEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuborderProtocol extends AbstractAsyncProtocol {
	private String TAG = SuborderProtocol.class.getSimpleName();
	public static final int SUCCESS = 2000;
	public static final int FAIL = -2000;
	private Handler mHandler;
	private String userID;
	private QueryInsurance queryInsurance;
	private int insurerID;
	private String plate;
	private int isTraditional;
	private int camNum;
	private int camPrice;


	public SuborderProtocol(Handler handler, String userID, int insurerID,int camNum,int camPrice,
			 int isTraditional,String plate,QueryInsurance queryInsurance) {
		this.mHandler = handler;
		this.userID = userID;
		this.insurerID = insurerID;
		this.plate = plate;
		this.isTraditional = isTraditional;
		this.queryInsurance=queryInsurance;
		this.camNum=camNum;
		this.camPrice=camPrice;
	}

	public String getUrl() {
		return  "https://i.auto.insurer.example/atb_suborder";
	}
	public HttpEntity getHttpEntity()
	{
		JSONObject jsonObject;
		HttpEntity entity = null;
		try{
			jsonObject = new JSONObject();
			// userid is sent as the string given, not parsed to a number.
			jsonObject.put("userid", userID);
			jsonObject.put("token", "token");
			jsonObject.put("plate", plate); //车牌号
			jsonObject.put("camPrice", camPrice); //摄像头价格
			jsonObject.put("isTraditional", isTraditional); //是否传统车
			jsonObject.put("camNum", camNum);//摄像头数量
			jsonObject.put("insurerid", insurerID); //保险公司ID
			// The traFlag written just above is replaced by this branch. The key finally holds 0
			// when type3sum is 0 and 1 otherwise, and the traffic period keys are sent only in the
			// non-zero case.
			jsonObject.put("traFlag", queryInsurance.traFlag); //是否购买交强险/车船税
			if(queryInsurance.type3sum==0F)  //当三者保险金额为0时，不购买三者险
				jsonObject.put("traFlag", 0);
			else{
			jsonObject.put("traFlag", 1);  //默认购买
			// replace turns yyyy/MM/dd into yyyy-MM-dd, then a start time of 00:00:00 is appended.
			// A null date string throws here, and the catch returns a null entity.
			jsonObject.put("TraBeginTime",  queryInsurance.traBeginTime.replace("/", "-")+" 00:00:00");
			// End dates get 24:00:00 appended, marking the end of that day rather than its start.
			jsonObject.put("traEndTime",  queryInsurance.traEndTime.replace("/", "-")+" 24:00:00");
			}
			jsonObject.put("type", queryInsurance.type);
			jsonObject.put("insurBeginTime",  queryInsurance.insureBeginTime.replace("/", "-")+" 00:00:00");
			jsonObject.put("InsurEndTime",  queryInsurance.insureEndTime.replace("/", "-")+" 24:00:00");
			// If InsuranceDao gives no vehicle entity, reading TOrderNo throws and the catch
			// leaves the entity null.
			jsonObject.put("TOrderNo",  InsuranceDao.getQueryVehicleEntity().TOrderNo);
			// Main coverage items come first, then the additional ones. Either list may be null
			// and is then skipped, so an empty kindItem array is sent when both are null.
			List<QueryInsurance.kindItem> kinds=new ArrayList<QueryInsurance.kindItem>();
			if(queryInsurance.kindMainItems!=null)
				kinds.addAll(queryInsurance.kindMainItems);
			if(queryInsurance.kindItems!=null)
				kinds.addAll(queryInsurance.kindItems);
	
			final JSONArray kindItemArray = new JSONArray();
			JSONObject kindItemObj;
            for(QueryInsurance.kindItem items:kinds)
            {
                kindItemObj=new JSONObject();
                kindItemObj.put("kindClassCode",items.kindClassCode);
                kindItemObj.put("kindCode",items.kindCode);
                // The item's amt field is sent under the key sumLimit.
                kindItemObj.put("sumLimit",items.amt);
                kindItemObj.put("prem",items.prem);
                kindItemArray.put(kindItemObj);
            }
            jsonObject.put("kindItem", kindItemArray);
			MyLog.d(TAG, "json=" + jsonObject.toString());
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		}catch(Exception e){
			MyLog.printStackTrace(e);
		}
		return entity;
	}
	@Override
	public void execute() {
		super.execute();
	};
	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);

		Message msg = Message.obtain();
		int result = response.optInt("result");
		if (result == 0) {
			// The entity is stored before the message is sent, so the Handler can read it from
			// InsuranceDao when SUCCESS arrives.
			SuborderEntity suborderEntity=new SuborderEntity(response);
			InsuranceDao.setSuborderEntity(suborderEntity);
			msg.what = SUCCESS;
		} else {
			msg.what = FAIL;
			msg.obj = response.optString("msg");
		}

		mHandler.sendMessage(msg);
	}
	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}
	
	@Override
	public void onReqFail(int statusCode, Header[] headers, String response, Throwable e) {
		super.onReqFail(statusCode, headers, response, e);
		MyLog.d(TAG, "onReqFail: " + response);
		
		Message msg = Message.obtain();
		msg.what = FAIL;

		mHandler.sendMessage(msg);
	}
}
