/*
 * Queries the travel gallery for a single day of one zjyid from plaza_maptravel and delivers it to
 * a Handler. The request names the day through the ZjyIndexDayEntity given at construction. That
 * same entity labels the parsed TravelGalleryEntity with its day index. Every reply, success or
 * failure, arrives with what 100013, and arg1 and obj carry the outcome.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.TravelGalleryEntity;
import com.belroria.square.entity.ZjyIndexDayEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图cell按天查询
 */
public class PlazaMapTravelProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "PlazaMapTravelProtocol";

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAIL = 2;
	private String zjyid;
	private Handler mHandler;
	private ZjyIndexDayEntity dayEntity;
	/**
	 * dayEntity must be non-null, because both the request body and the success path read its
	 * fields.
	 */
	public PlazaMapTravelProtocol( String zjyid,ZjyIndexDayEntity dayEntity,Handler handler ) {
		super();

		this.zjyid = zjyid;
		this.mHandler = handler;
		this.dayEntity = dayEntity;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "plaza_maptravel";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject object = new JSONObject();
			object.put("pn", 20);
			object.put("zjyid", zjyid);
			// Falls back to userid "0" when UserDao has no user, so the request is still sent.
			User user = UserDao.getUser();
			if (user != null) {
				object.put("userid", user.userid);
			} else {
				object.put("userid", "0");
			}
            // The server takes dates as an array; here it always holds exactly the one date of
            // dayEntity.
            JSONArray datearray = new JSONArray();
            datearray.put(dayEntity.date);
            object.put("date", datearray);


			httpEntity = new ByteArrayEntity(object.toString().getBytes());
            MyLog.d(TAG,"Request Paras:"+object.toString());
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
        MyLog.d(TAG,"Response success:"+response.toString());
		Message msg = mHandler.obtainMessage();
		if (response.optInt("result") == 0) {
			JSONArray array = response.optJSONArray("list");
            // A success with no list is reported as RESULT_SUCCESS with a null obj, so receivers
            // must handle null on success too.
            if(array == null){
                msg.arg1 = RESULT_SUCCESS;
                msg.obj = null;
            }else {
                // Only the first day in the list is used; any further entries are ignored.
                JSONObject oneday = array.optJSONObject(0);
                TravelGalleryEntity galleryEntity = TravelGalleryEntity.fromJson(oneday);
                if(galleryEntity == null){
                    msg.arg1 = RESULT_FAIL;
                    msg.obj = null;
                }else {
                    // dayIndex comes from the request's dayEntity.cal, not from the reply.
                    galleryEntity.dayIndex = dayEntity.cal;
                    msg.arg1 = RESULT_SUCCESS;
                    msg.obj = galleryEntity;
                }
            }
		} else {
            msg.arg1 = RESULT_FAIL;
            msg.obj = null;
		}
		msg.what = 100013;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
		super.onReqFail(responseCode, headers, errorResponse, throwable);
        // Only what is set, so arg1 stays 0 and matches neither RESULT_SUCCESS nor RESULT_FAIL.
        Message msg = mHandler.obtainMessage();
        msg.what = 100013;
        mHandler.sendMessage(msg);

	}

}
