/*
 * Queries a local device endpoint for the board's version string and turns it into one Bundle each
 * for types 1 and 3. The device id comes from the stored user at construction. execute blocks on a
 * synchronous client, and getData returns the parsed list only when every field parsed; otherwise
 * it stays as before.
 */
package com.belroria.deviceupgrade.protocol;

import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONObject;

//查看作为OBD板版本
public class UploadSoftProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "UploadSoftProtocol";
    private Vector<Bundle> vectorData;
    /**
     * Stays null when no stored user exists, and it is then sent as the obdid parameter as it
     * stands.
     */
    private String obdId;

    public UploadSoftProtocol() {
        User user = UserDao.getUser();
        if (user != null) {
            obdId = user.obdid;
        }
    }
    @Override
    public String getUrl() {
        // The host comes from the system property carinternet.device.ip, falling back to a fixed
        // default; the port is always 8080.
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/queryupdate";
    }

    public Vector<Bundle> getData() {
        return vectorData;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("obdid", obdId);
        return params;
    }

    @Override
    public void execute() {
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler() {
            // 当请求成功时调用
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(response==null || response.toString().length()<=0)
                    return;
                MyLog.d(TAG,"response.toString() :"+response.toString());
                if (response.optInt("result")==0) {
                    MyLog.d(TAG,"ver :"+response.optString("ver"));
                    // Splits on a literal pipe. Parts 1 and 3 are read, so at least four parts are
                    // needed.
                    String[] verList = response.optString("ver").split("\\|");
                    if (verList.length < 4) {
                        MyLog.e(TAG, "unexpected ver: " + response.optString("ver"));
                        return;
                    }
                    Vector<Bundle> list = new Vector<>();
                    try {
                        // Index i is both the type and the part read: "a|15|b|8" gives type 1
                        // version 15 and type 3 version 8.
                        for(int i=1;i<4;i++){
                            if(i==2)//硬件版本不处理
                                continue;
                            Bundle bundle = new Bundle();
                            bundle.putInt("type",i);
                            bundle.putString("obdid", obdId);
                            bundle.putInt("version", Integer.parseInt(verList[i].trim()));
                            // sysver, obdmd5 and update come from top-level fields, so both
                            // bundles carry the same values.
                            bundle.putInt("sysver", response.optInt("sysver"));
                            bundle.putString("obdmd5", response.optString("obdmd5"));
                            // update must be an integer string; a missing or non-numeric value
                            // aborts the whole parse.
                            bundle.putInt("update", Integer.parseInt(response.optString("update").trim()));
                            list.add(bundle);
                        }
                    } catch (NumberFormatException e) {
                        MyLog.e(TAG, "unexpected response: " + response.toString(), e);
                        return;
                    }
                    // The list is published only after both bundles are built, so a half-parsed
                    // result is never exposed.
                    vectorData = list;
                }


            }

            // 失败处理
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                MyLog.d(TAG,"onFailure(): responseString = " + responseString, throwable);
            }
        });
    }
}
