/*
 * Runs one of three photo operations for a trip (list, caption edit, removal) against one endpoint
 * and reports the result to a Handler. Every request sends the same four JSON fields, whatever the
 * action. A list call stores the reply's photos locally. The other two actions only echo an
 * identifier the caller already holds: the image id for a caption edit, or the ActionPhoto passed
 * through setActionPhoto for a removal.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.protocol.serverRetObj.CommonResult;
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
 * Description:图片相关操作
 */
public class OperationImageProtocol extends AbstractAsyncProtocol {

	private static final String TAG = OperationImageProtocol.class.getSimpleName();
	/** 图片列表 */
	public static final int PHOTOLIST = 0;
	/** 修改描述 */
	public static final int DESCRIBEMODIFY = 1;
	/** 删除图片 */
	public static final int PHOTOREMOVE = 2;
	
	private Handler mHandler;
	private int action;
	private String zjyId;
	private String imgid;
	private String remark;
	private ActionPhoto actionPhoto;
	
	public OperationImageProtocol(int action,String zjyId, String imgid, String remark,
			Handler mHandler) {
		super();
		this.action = action;
		this.zjyId = zjyId;
		this.imgid = imgid;
		this.remark = remark;
		this.mHandler = mHandler;
	}
	
	/**
	 * Only PHOTOREMOVE uses this: its success message carries this object in obj, which stays null
	 * if this was never called.
	 */
	public void setActionPhoto(ActionPhoto actionPhoto){
		this.actionPhoto = actionPhoto;
	}
	
	@Override
	public String getUrl() {
		 return "http://i.drivehub.example/zjy_pic";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			// All four keys are set for every action. Null values, such as an absent remark for a
			// list call, are dropped by org.json.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", action);
			jsonObject.put("zjyid", zjyId);
			jsonObject.put("id", imgid);
			jsonObject.put("remark", remark);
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
				  if(response != null && !"".equals(response.toString())){
					  // The reply is also mapped to CommonResult, whose msg supplies the failure
					  // text when result is 1.
					  CommonResult retObj = JsonUtil.fromJson(response, CommonResult.class);
					// optInt gives 0 when "result" is absent, which takes the success branch.
					int result = response.optInt("result");
	            	Message message = Message.obtain();
					if(result == 0){
						if (action==PHOTOLIST) {
							// ActionPhotoDao.deleteAll runs before the reply is parsed, so a list
							// call replaces the stored photos instead of merging with them.
							ActionPhotoDao.deleteAll();
							
							List<ActionPhoto>actionPhotoList = new ArrayList<ActionPhoto>();
							JSONArray photosArray = response.optJSONArray("plist");
							if(photosArray != null && photosArray.length() > 0){
								for(int i = 0;i<photosArray.length();i++){
									JSONObject photosJsonObject = photosArray.optJSONObject(i);
									ActionPhoto actionPhoto = ActionPhoto.fromJSON(photosJsonObject,zjyId);
									actionPhotoList.add(actionPhoto);
								}
							}
							
							List<BaseEntity> insertList = new ArrayList<BaseEntity>();
							// Photos whose imgid is in the returned set are skipped. For example,
							// five photos with two ids in the set give three inserts.
							Set<String>actionPhotoIdSet = ActionPhotoDao.getActionPhotosListFromId(actionPhotoList);
							for(ActionPhoto actionPhoto : actionPhotoList){
								if(!actionPhotoIdSet.contains(actionPhoto.imgid)){
									insertList.add(actionPhoto);
								}
							}
							ActionPhotoDao.batchInsertByTransaction(insertList);
						}else if (action==DESCRIBEMODIFY) {
							message.obj = imgid;
						}else if (action==PHOTOREMOVE) {
							message.obj = actionPhoto;
						}
						
						// arg1 tells the receiver which of the three actions succeeded, so it
						// knows how to read obj.
						message.arg1 = action;
						message.what = ProtocolConstant.OperationImage_SUCCESS;
						mHandler.sendMessage(message);
					}else if(result == 1){
						message.what = ProtocolConstant.OperationImage_FAILURE;
						message.obj = retObj.msg;
						mHandler.sendMessage(message);
					}else{
						message.what = ProtocolConstant.OperationImage_FAILURE;
						mHandler.sendMessage(message);
					}
			  }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Message message = Message.obtain();
				message.what = ProtocolConstant.OperationImage_FAILURE;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					 JSONObject errorResponse){
				// Delegates to the string variant, so JSON and non-JSON failures send the same
				// message.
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
