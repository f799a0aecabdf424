/*
 * Posts a JSON request to the collect endpoint for one of three actions: fetch the collect list,
 * collect an item, or uncollect it. The outcome goes to the caller's Handler as a Message whose
 * arg1 carries the action. The action, user id, item id and ctime come in through the constructor
 * and decide which keys getHttpEntity writes. After a successful list fetch, the local collect
 * table is rewritten through CollectActionDao. For the other actions, setActionInfo supplies the
 * item, a view and operate before execute, and these come back in msg.obj. Network errors and JSON
 * error replies both end as a failure message.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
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

public class ActionCollectProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "ActionCollectProtocol";
    /**
     * These codes are used both as the request action and as the operate value: 0 fetches the
     * list, 1 collects, 2 uncollects.
     */
    public static final int COLLECTLIST = 0;
    public static final int DOCOLLECT = 1;
    public static final int UNDOCOLLECT = 2;

    /**
     * Picks which view goes into msg.obj on success: DOCOLLECT sends the ImageView, UNDOCOLLECT
     * the TextView, and any other value leaves obj null.
     */
    private int operate;
    private String zjyId;
    private String userId;
    private int action;
    /**
     * Sent only with COLLECTLIST requests.
     */
    private String ctime;
    private ImageView iv_action_store;
    private TextView tv_action_cllect;
    private ActionInfo actionInfo;
    private Handler mHandler;

    /**
     * Only the request fields and handler are set here; without a later setActionInfo call, a
     * collect or uncollect success sends obj null because operate stays 0.
     */
    public ActionCollectProtocol(int action, String userid, String zjyid, String ctime, Handler mHandler) {
        super();
        this.action = action;
        this.userId = userid;
        this.zjyId = zjyid;
        this.ctime = ctime;
        this.mHandler = mHandler;
    }

    /**
     * Stores the item and image view that come back with a successful reply; call before execute.
     * Only operate == DOCOLLECT puts this image view into msg.obj.
     */
    public void setActionInfo(ActionInfo actionInfo, ImageView iv_action_store, int operate) {
        this.actionInfo = actionInfo;
        this.iv_action_store = iv_action_store;
        this.operate = operate;

    }

    /**
     * Text-view counterpart of the overload above; only operate == UNDOCOLLECT puts this view into
     * msg.obj. Both overloads overwrite actionInfo and operate, so the later call wins.
     */
    public void setActionInfo(ActionInfo actionInfo, TextView tv_action_cllect, int operate) {
        this.actionInfo = actionInfo;
        this.tv_action_cllect = tv_action_cllect;
        this.operate = operate;
    }

    @Override
    public String getUrl() {
        return "http://api.carapp.example/zjy_collect";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON or encoding fails; the exceptions are only logged, and
        // execute still posts the null entity.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", action);
            jsonObject.put("userid", userId);

            // zjyid goes out only for collect and uncollect, ctime only for the list. For example,
            // action 0 yields a body of action, userid and ctime.
            if (action == ActionCollectProtocol.DOCOLLECT || action == ActionCollectProtocol.UNDOCOLLECT) {
                jsonObject.put("zjyid", zjyId);
            }

            if (action == ActionCollectProtocol.COLLECTLIST) {
                jsonObject.put("ctime", ctime);
            }

            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void execute() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds.
        client.setTimeout(10000);
        // Runs asynchronously; the results arrive in the callbacks below, and each branch of them
        // sends one Message to mHandler.
        client.post(Deeper.context, this.getUrl(), this.getHttpEntity(),
                "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An empty reply is reported to the handler as a failure.
                        if (response == null || "".equals(response.toString())) {
                            // arg1 still carries the action so the handler knows which request
                            // came back empty.
                            Message emptyMsg = Message.obtain();
                            emptyMsg.what = ProtocolConstant.ActionCollect_FAILURE;
                            emptyMsg.arg1 = action;
                            mHandler.sendMessage(emptyMsg);
                            return;
                        }
                        // Parsed up front, but only the result == 1 branch reads it, for its msg
                        // text.
                        CommonResult retObj = JsonUtil.fromJson(response, CommonResult.class);
                        int result = response.optInt("result");

                        Message msg = Message.obtain();
                        msg.arg1 = action;
                        // Result 0 is success, 1 is a failure with the server's message, and
                        // anything else is a generic failure. optInt reads a missing result key as
                        // 0, so such a reply counts as success.
                        if (result == 0) {
                            if (action == ActionCollectProtocol.COLLECTLIST) {
                                // Clears the stored collects before the server's list is inserted.
                                CollectActionDao.deleteAll();
                                JSONArray clist = response.optJSONArray("clist");
                                List<ActionCollect> ActionCollectList = new ArrayList<>();
                                // A missing or empty clist leaves the list empty, so after
                                // deleteAll nothing is inserted.
                                if (clist != null && clist.length() > 0) {
                                    JSONObject json = null;
                                    for (int i = 0; i < clist.length(); i++) {
                                        json = clist.optJSONObject(i);
                                        ActionCollect actionCollect = ActionCollect.fromJSON(json);
                                        ActionCollectList.add(actionCollect);
                                    }
                                }
                                List<BaseEntity> insertList = new ArrayList<>();
                                // Entries whose zjyid is in the returned set are skipped, and the
                                // rest are inserted in one transaction. For example, items A and B
                                // with a set holding A insert only B.
                                Set<String> actionCollectIdSet = CollectActionDao.getActionCollectListFromId(ActionCollectList);
                                for (ActionCollect actionCollect : ActionCollectList) {
                                    if (!actionCollectIdSet.contains(actionCollect.zjyid)) {
                                        insertList.add(actionCollect);
                                    }
                                }
                                CollectActionDao.batchInsertByTransaction(insertList);
                            } else {
                                if (operate == DOCOLLECT) {
                                    msg.obj = new Object[]{actionInfo, iv_action_store};
                                } else if (operate == UNDOCOLLECT) {
                                    msg.obj = new Object[]{actionInfo, tv_action_cllect};
                                }
                            }
                            // A list success carries no obj; only arg1 tells the handler which
                            // action finished.
                            msg.what = ProtocolConstant.ActionCollect_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else if (result == 1) {
                            msg.what = ProtocolConstant.ActionCollect_FAILURE;
                            // Server-supplied error text for the handler to show.
                            msg.obj = retObj.msg;
                            mHandler.sendMessage(msg);
                        } else {
                            //通用
                            msg.what = ProtocolConstant.ActionCollect_FAILURE;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Transport or HTTP failures carry no text, only the action in arg1.
                        Message msg = Message.obtain();
                        msg.arg1 = action;
                        msg.what = ProtocolConstant.ActionCollect_FAILURE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                        // JSON error bodies are passed to the string overload, so both kinds of
                        // failure send the same message.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }
}
