package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Posts a command to publish_belroria for a device. The handler, when non-null, gets
 * MSG_PUBLISH_BELRORIA_SUCCESS or MSG_PUBLISH_BELRORIA__FAIL, then MSG_PUBLISH_BELRORIA__FINISH once
 * onFinish runs.
 */
public class PublishBelroriaProtocol extends AbstractAsyncProtocol {
    
    private static final String TAG = "PublishBelroriaProtocol";
    
    public static final int CTRL_TYPE_START = 0;
    public static final int CTRL_TYPE_STOP = 1;
    
    /**
     * 0x2FD1, 0x2FD2 and 0x2FD3 are 12241, 12242 and 12243.
     */
    public static final int MSG_PUBLISH_BELRORIA_SUCCESS = 0x2FD1;
    public static final int MSG_PUBLISH_BELRORIA__FAIL = 0x2FD2;
    public static final int MSG_PUBLISH_BELRORIA__FINISH = 0x2FD3;
    
    public static final String REQUEST_CTRLMONITOR = "request_ctrlmonitor";
    public static final String REQUEST_EVENT_FILE = "request_event_file";
    public static final String REQUEST_REPORT_DATA = "request_report_data";
    public static final String RESPONSE_REPORT_DATA = "response_report_data";
    public static final String SHELLCOMMAND = "shellcommand";
    
    private String did;//设备ID
    private String token;//登陆Token
    private String cmd;//命令类型（request_ctrlmonitor/request_report_data/request_event_file）
    private String sid;//会话ID
    private String msgid;//消息ID
    /**
     * A string, "0" or "1", unlike the int type of MonitorCtrlProtocol.
     */
    private String type; //控制类型 start:0|stop：1
    private String eventid;
    private String camid;
    private String shell;//shell命令
    
    private Handler mHandler;

    /**
     * For request_event_file: the only constructor that sets eventid and camid.
     */
    public PublishBelroriaProtocol(String did, String token, String cmd, String sid, String msgid, String eventid, String camid, String type, Handler mHandler) {
        this.did = did;
        this.token = token;
        this.cmd = cmd;
        this.sid = sid;
        this.msgid = msgid;
        this.eventid = eventid;
        this.type = type;
        this.mHandler = mHandler;
        this.camid = camid;
    }

    /**
     * For request_ctrlmonitor; eventid, camid and shell stay null.
     */
    public PublishBelroriaProtocol(String did, String token, String cmd, String sid, String msgid, String type, Handler mHandler) {
        this.did = did;
        this.token = token;
        this.cmd = cmd;
        this.sid = sid;
        this.msgid = msgid;
        this.type = type;
        this.mHandler = mHandler;
    }
    
    /**
     * For shellcommand; putting the handler first is what separates this overload from the
     * six-string one above.
     */
    public PublishBelroriaProtocol(Handler mHandler, String did,String token, String cmd,String sid,String msgid, String shell) {
        this.did = did;
        this.token = token;
        this.cmd = cmd;
        this.sid = sid;
        this.msgid = msgid;
        this.shell = shell;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        // did and token travel in the query string, appended as given, not in the JSON body.
        return Deeper.host + "publish_belroria?did=" + did+"&token="+token;
    }
    
    @Override
    public HttpEntity getHttpEntity(){
        HttpEntity entity = null ;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd) ;
            jsonObject.put("sid", sid) ;
            jsonObject.put("msgid", msgid) ;
            
            // org.json's put with a null value drops the key, so fields a constructor left null
            // are simply absent. Only these three commands add fields; the others send just cmd,
            // sid and msgid.
            if (REQUEST_EVENT_FILE.equals(cmd)) {
                jsonObject.put("eventid", eventid) ;
                jsonObject.put("type", type); 
                jsonObject.put("camid", camid);
            } else if (REQUEST_CTRLMONITOR.equals(cmd)){
                jsonObject.put("type", type); 
            } else if (SHELLCOMMAND.equals(cmd)) {
                jsonObject.put("shell", shell); 
            }
            
            MyLog.d(TAG, "getHttpEntity(): json = " + jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8") ;
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        
        return entity;
        
    }
    
    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(5000);
        
        httpClient.post(Deeper.context,getUrl(),getHttpEntity(),"application/json",new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.d(TAG, "onSuccess" + response.toString());
                Message message = Message.obtain();
                // optInt without a default gives 0 for a missing result, so such a response counts
                // as success here, unlike the -1 default elsewhere.
                if(response.optInt("result")==0){
                    message.what = MSG_PUBLISH_BELRORIA_SUCCESS;
                }else{
                    message.what = MSG_PUBLISH_BELRORIA__FAIL;
                }

                // Only request_ctrlmonitor sets arg1: "0" gives 0, "1" gives 1, anything else
                // including null gives -1. For other commands arg1 keeps the 0 of a fresh message.
                if (REQUEST_CTRLMONITOR.equals(cmd)) {
                    if ("0".equals(type)) {
                        message.arg1 = 0;
                    } else if ("1".equals(type)) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = -1;
                    }
                }
                
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
            
            // Every failure, including the JSON overload below, sends FAIL with the same arg1 rule
            // as success.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure:" + responseString);
                Message message = Message.obtain();
                
                if (REQUEST_CTRLMONITOR.equals(cmd)) {
                    if ("0".equals(type)) {
                        message.arg1 = 0;
                    } else if ("1".equals(type)) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = -1;
                    }
                }
                
                message.what = MSG_PUBLISH_BELRORIA__FAIL;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
            
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                String responseStr = "";
                if (errorResponse != null) {
                    responseStr = errorResponse.toString();
                }
                onFailure(statusCode, headers, responseStr, throwable);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_PUBLISH_BELRORIA__FINISH);
                }
            }
        });
    }
}
