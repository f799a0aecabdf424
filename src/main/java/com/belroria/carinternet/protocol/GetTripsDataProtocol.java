/*
 * Pulls pending trips, events and track points from the device's HTTP service for one obdid and
 * queues them in the local SycData table for later upload. The blocking GET returns only after the
 * rows are inserted, and GetTrips_SUCCESS goes to mHandler only when result is 0. Each trip and
 * each track point becomes its own row, while the whole events array becomes a single row, and
 * every row starts with status 0. Rows are stamped with the userid, obdid and car number of the
 * user looked up in the constructor.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/*
* 从obd模块中获取同步数据的协议类
* */
public class GetTripsDataProtocol extends AbstractAsyncProtocol{
    private static final String TAG = "GetTripsDataProtocol";
    /**
     * Used only as the request parameter; the stored rows take obdid from user instead.
     */
    private String obdid;
    private Handler mHandler;

    public static final int GetTrips_SUCCESS = 8936;

    private User user;
    public GetTripsDataProtocol(String obdid, Handler mHandler) {
        this.mHandler = mHandler;
        this.obdid = obdid;
        user = UserDao.getUser();
    }

    @Override
    public String getUrl() {
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/gettrips";
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        rp.put("obdid", obdid);
        return rp;
    }

    @Override
    public void execute() {
        // A synchronous client keeps the device request and the database writes on the caller's
        // thread, so execute returns only after onSuccess has finished.
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.setTimeout(10 * 1000);
        httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Obtained up front but sent only on the result-0 path; a null response or a
                // nonzero result sends nothing to mHandler.
                Message message = Message.obtain();
                if(response == null ||  StringUtils.isEmpty(response.toString())){
                    MyLog.e(TAG, "获取同步信息失败.");
                }else {
                    int result = response.optInt("result");
                    // optInt gives 0 for a missing result, so a reply without that key is treated
                    // as success and its arrays are read.
                    if (result == 0) {
                        JSONArray tripsArray = response.optJSONArray("trips"); //行程
                        if (tripsArray != null && !"".equals(tripsArray.toString()) && tripsArray.length() > 0) {
                            List<BaseEntity> tripsList = new ArrayList<BaseEntity>();
                            for (int i = 0; i < tripsArray.length(); i++) {
                                JSONObject tripsObject = tripsArray.optJSONObject(i);
                                SycData sycData = new SycData();
                                sycData.userid = "" + user.userid;
                                sycData.obdid = user.obdid;
                                sycData.carnum = user.carnumber;
                                // type tags each row's source: 0 for one trip object, 1 for the
                                // events array, 2 for one egps object.
                                sycData.type = 0;
                                sycData.content = tripsObject.toString(); //transform to String
                                MyLog.e(TAG, "tripsArray" + sycData.content);
                                sycData.status = 0; //default not upload(0)
                                // Each row takes its own timestamp, so rows from one batch may
                                // differ slightly.
                                sycData.updateDate = System.currentTimeMillis();
                                tripsList.add(sycData);
                            }
                            // All trips go in one batch; for example, a trips array of 3 objects
                            // yields 3 rows of type 0.
                            SycDataDao.batchInsertByTransaction(tripsList);   //insert to database
                        }

                        JSONArray eventsArray = response.optJSONArray("events");  //事件
                        if (eventsArray != null && !"".equals(eventsArray.toString()) && eventsArray.length() > 0) {
                            SycData sycData = new SycData();
                            sycData.userid = "" + user.userid;
                            sycData.obdid = user.obdid;
                            sycData.carnum = user.carnumber;
                            sycData.type = 1;
                            // The events array is stored whole, so 5 events produce one row whose
                            // content is the full array text.
                            sycData.content = eventsArray.toString();//全部传入
                            sycData.status = 0; //default not upload(0)
                            sycData.updateDate = System.currentTimeMillis();
                            SycDataDao.insert(sycData);
                        }

                        JSONArray egpsArray = response.optJSONArray("egps");//轨迹
                        if (egpsArray != null && !"".equals(egpsArray.toString()) && egpsArray.length() > 0) {
                            List<BaseEntity> egpsList = new ArrayList<BaseEntity>();
                            for (int i = 0; i < egpsArray.length(); i++) {
                                JSONObject tripsObject = egpsArray.optJSONObject(i);
                                SycData sycData = new SycData();
                                sycData.userid = "" + user.userid;
                                sycData.obdid = user.obdid;
                                sycData.carnum = user.carnumber;
                                sycData.type = 2;
                                sycData.content = tripsObject.toString();
                                sycData.status = 0; //default not upload(0)
                                sycData.updateDate = System.currentTimeMillis();
                                egpsList.add(sycData);
                            }
                            // Track rows are inserted after the trip and event rows, and all of
                            // these inserts happen before the success message below.
                            SycDataDao.batchInsertByTransaction(egpsList);
                        }

                        message.what = GetTrips_SUCCESS;
                        mHandler.sendMessage(message);
                    }
                }
            }
        });
    }
}
