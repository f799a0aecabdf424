package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.entity.ActionInfo;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.util.List;

/**
 * 广场的游记(自驾游)列表，分页。回复：11070 成功(arg1为operate，obj为List&lt;ActionInfo&gt;)，
 * 11080 失败(arg1为operate)，11081 请求结束
 */
public class TravelProtocol extends AbstractAsyncProtocol {

    private static final String TAG = TravelProtocol.class.getSimpleName();

    public static final int SUCCESS = 11070;
    public static final int FAIL = 11080;
    public static final int FINISH = 11081;

    /** 全部 */
    public static final int TYPE_ALL = 0;
    /** 直播 */
    public static final int TYPE_LIVE = 1;
    /** 游记 */
    public static final int TYPE_TRAVEL = 2;

    private String userId;
    private String minId;
    private int limit;
    /** 0 首次加载，1 下拉刷新，2 上拉加载 */
    private int operate;
    private int type;
    private Handler mHandler;

    public TravelProtocol(String userId, String minId, int limit, int operate, Handler handler) {
        this(userId, minId, limit, operate, TYPE_ALL, handler);
    }

    public TravelProtocol(String userId, String minId, int limit, int operate, int type, Handler handler) {
        this.userId = userId;
        this.minId = minId;
        this.limit = limit;
        this.operate = operate;
        this.type = type;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.carapp.example/" + "plaza_travel";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject object = new JSONObject();
            object.put("userid", userId);
            object.put("token", "token");
            object.put("type", type);
            // "0" 为第一页，其它为分页游标
            if (!"0".equals(minId)) {
                object.put("minid", minId);
            } else {
                object.put("maxid", minId);
            }
            object.put("limit", limit);
            httpEntity = new ByteArrayEntity(object.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        if (mHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = operate;
        if (response != null && response.optInt("result", -1) == 0) {
            List<ActionInfo> list = JsonUtil.fromJsonArray(response.optJSONArray("list"), ActionInfo.class);
            msg.what = SUCCESS;
            msg.obj = list;
        } else {
            msg.what = FAIL;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        if (mHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = FAIL;
        msg.arg1 = operate;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(FINISH);
        }
    }

    /**
     * 界面销毁时调用：之后到达的回复不再发给界面
     */
    public void destory() {
        mHandler = null;
    }
}
