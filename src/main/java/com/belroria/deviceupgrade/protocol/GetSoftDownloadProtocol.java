/*
 * Asks the server for a download of one upgrade type, sending the device md5, the current
 * compatible version, the type and the system version. execute blocks on a synchronous client. On
 * result 0 with a url and an integer version, it stores one Bundle that getData returns
 * afterwards. Any other outcome leaves the data as it was.
 */
package com.belroria.deviceupgrade.protocol;

import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONObject;

//获取软件下载地址
public class GetSoftDownloadProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "GetSoftDownloadProtocol";

    /**
     * Null until a successful response is parsed, then replaced with a new one-element vector.
     */
    private Vector<Bundle> vectorData;
    private String obdmd5;
    private int type;
    private String cver;
    private int sysver;


    /**
     * obdmd5 obdmd5/md5的值 否 String
     * cver 当前待升级兼容版本 否 String
     * type 升级类型1-wifi 升级;2-小MTK 升级;3-AGPS 升级否 Int
     * sysver 当前版本的系统版本 否 Int
     */
    public GetSoftDownloadProtocol(String obdmd5, String cver, int type, int sysver) {
        this.obdmd5 = obdmd5;
        this.cver = cver;
        this.type = type;
        this.sysver = sysver;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "get_sw";
    }

    public Vector<Bundle> getData() {
        return vectorData;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("obdmd5", obdmd5);
        params.put("cver", cver);
        params.put("type", type);
        params.put("sysver", sysver);
        // Logs the full parameter set, including the md5, at debug level.
        MyLog.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    public void execute() {
        // The synchronous client runs the handler before get returns, so getData reflects this
        // call once execute finishes.
        SyncHttpClient httpClient = new SyncHttpClient();
        // Timeout of 10000 milliseconds.
        httpClient.setTimeout(10000);
        httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler() {
            // 当请求成功时调用
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null || response.toString().length() <= 0)
                    return;
                MyLog.e(TAG, "response.toString() :" + response.toString());
                // Only result 0 fills the data. Any other code, or a missing result read as 0 by
                // optInt, takes this path.
                if (response.optInt("result") == 0) {
                    // optString gives an empty string for a missing key, so a response without a
                    // url ends here.
                    if (response.optString("url") == null || response.optString("url").length() <= 0)
                        return;
                    int version;
                    try {
                        // The version must be an integer after trimming, so " 12 " gives 12. A
                        // missing version reads as "" and fails to parse, which returns early.
                        version = Integer.parseInt(response.optString("version").trim());
                    } catch (NumberFormatException e) {
                        MyLog.e(TAG, "unexpected version: " + response.optString("version"), e);
                        return;
                    }
                    vectorData = new Vector<>();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", response.optString("url"));
                    bundle.putInt("version", version);
                    // The type is echoed from the request, not read from the response.
                    bundle.putInt("type", type);
                    bundle.putString("md5", response.optString("md5"));
                    vectorData.add(bundle);
                }


            }

            // 失败处理
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are only logged and leave the data unchanged.
                MyLog.e(TAG, "onFailure(): responseString = " + responseString, throwable);
            }
        });
    }
}
