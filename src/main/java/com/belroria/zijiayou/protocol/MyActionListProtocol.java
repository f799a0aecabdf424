/*
 * Fetches a page of the user's trips from the server and stores them locally. The constructor
 * reads paging values from a Bundle, getHttpEntity turns them into a JSON body, and execute posts
 * that body and handles the reply in the async callbacks. On success the trip list is parsed into
 * ActionCreate objects, trips whose zjyid is in the set the DAO returns are dropped, and the rest
 * are inserted. The caller learns the outcome only through a message sent to the supplied Handler.
 */
package com.belroria.zijiayou.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:我的行程列表接口协议
 */
public class MyActionListProtocol extends AbstractAsyncProtocol {

	private static final String TAG = MyActionListProtocol.class.getSimpleName();
	
	private Handler mHandler;
	
	/**
	 * Paging cursors from the Bundle keys "maxid" and "minid"; when both are null or empty,
	 * execute treats the call as a full reload and calls CreateActionDao.deleteAll before storing.
	 */
	private String maxId;
	private String minId;
	private int limit;
	
	private String userId;
	public MyActionListProtocol(String userId,Bundle args,Handler handler){
		this.mHandler = handler;
		this.userId = userId;
		if(args != null){
			this.maxId = args.getString("maxid");
			this.minId = args.getString("minid");
			// Defaults to 10 when the Bundle lacks "limit"; with a null Bundle this stays 0 and
			// both cursors stay null.
			this.limit = args.getInt("limit",10);
		}
	}
	
	@Override
	public String getUrl() {
		return "http://i.drivehub.example/zjy_mylist";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON or encoding fails. org.json drops a key whose value is
		// null, so null cursors are left out of the body.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			jsonObject.put("maxid",maxId);
			jsonObject.put("minid",minId);
			jsonObject.put("limit",limit);
            entity = new StringEntityWithoutContentType(jsonObject.toString(),
                    "utf-8");
        } catch (JSONException e) {
        	MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
        	MyLog.printStackTrace(e);
        }
        return entity;
	}

	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		httpClient.post(Deeper.context, getUrl(),getHttpEntity(),"application/json", new JsonHttpResponseHandler(){
			  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				  // A null or empty reply sends no message, so the Handler hears nothing for that
				  // request.
				  if(response != null && !"".equals(response.toString())){
					// optInt gives 0 when "result" is missing, so such a reply takes the success
					// path.
					int result = response.optInt("result");
	            	Message message = Message.obtain();
					if(result == 0){
						if((maxId == null || "".equals(maxId)) && (minId == null || "".equals(minId))){
							CreateActionDao.deleteAll();
						}
						List<ActionCreate>actionCreateList = new ArrayList<ActionCreate>();
						JSONArray actionArray = response.optJSONArray("list");
						if(actionArray != null && actionArray.length() > 0){
							for(int i = 0;i<actionArray.length();i++){
								JSONObject actionJsonObject = actionArray.optJSONObject(i);
								ActionCreate actionCreate = ActionCreate.fromJSON(actionJsonObject,userId);
								actionCreateList.add(actionCreate);
							}
						}
						
						List<BaseEntity> insertList = new ArrayList<BaseEntity>();
						// Trips whose zjyid is in the returned set are skipped. For example, three
						// parsed trips with one id in the set give two inserts.
						Set<String>actionCreateIdSet = CreateActionDao.getActionCreateListFromId(actionCreateList);
						for(ActionCreate actionCreate : actionCreateList){
							if(!actionCreateIdSet.contains(actionCreate.zjyid)){
								insertList.add(actionCreate);
							}
						}
						ActionPhotoDao.batchInsertByTransaction(insertList);
						
						message.what = ProtocolConstant.MyActionList_SUCCESS;
						mHandler.sendMessage(message);
					}else if(result == 1){
						message.what = ProtocolConstant.MyActionList_FAILURE;
						message.obj = response.optString("msg");
						mHandler.sendMessage(message);
					}else{
						message.what = ProtocolConstant.MyActionList_FAILURE;
						mHandler.sendMessage(message);
					}
			  }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Message message = Message.obtain();
				message.what = ProtocolConstant.MyActionList_FAILURE;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					 JSONObject errorResponse){
				// Delegates to the string variant, so every HTTP failure, with or without a JSON
				// error body, ends in the same failure message.
				onFailure(statusCode, headers,
						errorResponse != null ? errorResponse.toString() : "",
						throwable);
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});	
	}
}
