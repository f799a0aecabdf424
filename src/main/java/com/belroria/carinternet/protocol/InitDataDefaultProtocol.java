/*
 * Fetches the home-page data set from the initdata endpoint and replaces the local copies of it.
 * Car info, maintenance, check and ranking tables are cleared and refilled, while locus records
 * are only added when their l_id is not yet stored. getParams reads the stored user for userid and
 * plate_no and adds hid as maxid or minid according to hidType. Outcomes are reported by calling
 * the Handler.Callback directly: success carries the parsed locus list, failure carries nothing,
 * and onReqFinished sends a separate finished message. destory cancels the request and swaps in a
 * no-op callback so late replies reach no page.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.entity.CarRank;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据更新，包括 车主信息 历史轨迹 维修记录 检测记录 排名
 */
public class InitDataDefaultProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InitDataDefaultProtocol.class.getSimpleName();

    private String hid;
    private int hidType;

    /**
     * Invoked directly through handleMessage rather than through a Handler queue, so each message
     * is handled on whichever thread calls the onReq* methods; destory replaces it.
     */
    private Handler.Callback callback;

    /**
     * getParams sends hid as maxid for HID_TYPE_MAX_ID and as minid for HID_TYPE_MIN_ID.
     */
    public static final int HID_TYPE_MAX_ID = 1;
    public static final int HID_TYPE_MIN_ID = 2;

    /**
     * These three what codes have the same values as InitDataProtocol's constants, so one handler
     * can treat messages from both classes alike.
     */
    public static final int MSG_REQUEST_FINISHED = 9091;
    public static final int MSG_REQUEST_SUCCESS = 9092;
    public static final int MSG_REQUEST_FAIL = 9093;


    public InitDataDefaultProtocol(String hid, int hidType, Handler.Callback callback) {
        super();
        this.hid = hid;
        this.hidType = hidType;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return CarApplication.host + "initdata";
    }

    @Override
    public RequestParams getParams() {
        // Requires a stored user, because its fields are read with no null check.
        User user = UserDao.getUser();
        RequestParams rp = new RequestParams();
        rp.put("userid", user.userid);
        rp.put("plate_no", user.carnumber);
        switch (hidType) {
            case HID_TYPE_MAX_ID:
                rp.put("maxid", hid);
                break;
            case HID_TYPE_MIN_ID:
                rp.put("minid", hid);
                break;
            // Any other hidType, for example 0, ignores hid and requests from minid 0.
            default:
                rp.put("minid", 0);
        }
        rp.put("token", "token");
        return rp;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message msg = Message.obtain();
        msg.what = MSG_REQUEST_FINISHED;
        callback.handleMessage(msg);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        Message message = Message.obtain();
        // A null or empty body counts as failure before any table is touched.
        if (response == null || StringUtils.isEmpty(response.toString())) {
            message.what = MSG_REQUEST_FAIL;
            callback.handleMessage(message);
            return;
        }
        // The -1 fallback passed to NumberUtil.parseInt is treated like any other non-zero result:
        // failure, with the database left unchanged.
        int result = NumberUtil.parseInt(response.optString("result"), -1);
        if (result != 0) {
            message.what = MSG_REQUEST_FAIL;
            callback.handleMessage(message);
            return;
        }else{
            //保存车信息
            CarInfoDao.deleteAll();
            // Car info is read from the top level of the response rather than from eventlist, and
            // replaces whatever was stored.
            CarInfo carInfo = CarInfo.fromJSON(response);
            CarInfoDao.addCarInfoDao(carInfo);

            // Declared outside the eventlist check so the success message always carries a list,
            // which is empty when eventlist or locus is absent.
            List<CarLocus> carLocusList = new ArrayList<>();
            JSONObject jsonObject = response.optJSONObject("eventlist");
            if (jsonObject != null) {
                /******************* 保存一体机日志 *******************/
                JSONArray locusArray = jsonObject.optJSONArray("locus");
                if (locusArray != null && locusArray.length() > 0) {
                    for (int i = 0; i < locusArray.length(); i++) {
                        JSONObject locusJsonObject = locusArray.optJSONObject(i);
                        CarLocus carLocus = CarLocus.fromJSON(locusJsonObject);
                        carLocusList.add(carLocus);
                    }
                    List<BaseEntity> insertList = new ArrayList<>();
                    // Only parsed records whose l_id is not already stored go into insertList, so
                    // repeated fetches do not duplicate locus rows, while carLocusList keeps every
                    // parsed record for the caller; for example, 5 parsed with 3 already stored
                    // gives 2 inserted and a list of 5 sent.
                    Set<String> carLocusIdSetFromDB = CarLocusDao.getCarLocusListFromLid(carLocusList);
                    for (CarLocus carLocus : carLocusList) {
                        if (!carLocusIdSetFromDB.contains(carLocus.l_id)) {
                            insertList.add(carLocus);
                        }
                    }
                    CarLocusDao.batchInsertByTransaction(insertList);
                }


                /******************* 保存维修记录 *******************/
                CarMaintenanceDao.deleteAll();
                // The table was cleared just above, even when maintenance is missing or empty, so
                // the stored rows match the latest response whenever eventlist is present.
                JSONArray maintArray = jsonObject.optJSONArray("maintenance");
                if (maintArray != null && !"".equals(maintArray.toString()) && maintArray.length() > 0) {
                    List<BaseEntity> maintenanceList = new ArrayList<>();
                    for (int i = 0; i < maintArray.length(); i++) {
                        JSONObject maintenjsonObject = maintArray.optJSONObject(i);
                        CarMaintenance carMaintenance = CarMaintenance.fromJSON(maintenjsonObject);
                        maintenanceList.add(carMaintenance);
                    }
                    CarMaintenanceDao.batchInsertByTransaction(maintenanceList);
                }


                /******************* 保存检测记录 *******************/
                CarCheckDao.deleteAll();
                // Same clear-then-refill as maintenance: a missing check array leaves the table
                // empty.
                JSONArray checkArray = jsonObject.optJSONArray("check");
                if (checkArray != null && !"".equals(checkArray.toString()) && checkArray.length() > 0) {
                    List<BaseEntity> checkList = new ArrayList<>();
                    for (int i = 0; i < checkArray.length(); i++) {
                        JSONObject checkjsonObject = checkArray.optJSONObject(i);
                        CarCheck carCheck = CarCheck.fromJSON(checkjsonObject);
                        checkList.add(carCheck);
                    }
                    CarCheckDao.batchInsertByTransaction(checkList);
                }

                /******************* 保存排名记录 *******************/
                CarRankDao.deleteAll();
                // Ranking is replaced the same way, with the table cleared first.
                JSONArray rankingArray = jsonObject.optJSONArray("ranking");
                if (rankingArray != null && !"".equals(rankingArray.toString()) && rankingArray.length() > 0) {
                    List<BaseEntity> rankingList = new ArrayList<>();
                    for (int i = 0; i < rankingArray.length(); i++) {
                        JSONObject rankjsonObject = rankingArray.optJSONObject(i);
                        CarRank carRank = CarRank.fromJSON(rankjsonObject);
                        rankingList.add(carRank);
                    }
                    CarRankDao.batchInsertByTransaction(rankingList);
                }
            }

            // The whole parsed locus list, including rows that were already stored, is handed to
            // the callback.
            message.obj = carLocusList;
            message.what = MSG_REQUEST_SUCCESS;
            callback.handleMessage(message);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = MSG_REQUEST_FAIL;
        callback.handleMessage(message);
    }

    /**
     * 页面销毁时调用：之后到达的回复不再交给原回调
     */
    public void destory() {
        // cancel() runs first to stop the request, and the no-op callback then absorbs any reply
        // still in flight, which would otherwise reach a destroyed page.
        cancel();
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        };
    }
}
