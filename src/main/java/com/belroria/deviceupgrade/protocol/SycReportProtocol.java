/*
 * Reports one upgrade record's version to the server through a synchronous GET. It folds the
 * record's type into two slots. When the server answers result 0, it marks the record reported,
 * stamps the report and update times, and saves it back through UpGradeDataDao.
 */
package com.belroria.deviceupgrade.protocol;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.deviceupgrade.dao.UpGradeDataDao;
import com.belroria.deviceupgrade.entity.UpGradeData;

import org.apache.http.Header;
import org.json.JSONObject;

//强制手机和obd板同步版本号
public class SycReportProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "SycReportEventProtocol";

    /**
     * Dereferenced in getParams for every request; onSuccess checks it for null before saving.
     */
    private UpGradeData sycGradeData;

    public SycReportProtocol(UpGradeData sycGradeData) {
        this.sycGradeData = sycGradeData;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "updatever";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("obdid", sycGradeData.getObdId());
        // Type 1 and below is sent as 1, anything above 1 as 2, so 3 becomes 2.
        params.put("type", sycGradeData.getType() > 1 ? 2 : 1);
        // The version goes in the left slot for type 1 and in the right slot otherwise, with a
        // space in the empty slot. Type 1 with version 7 gives "7| "; type 3 with version 9 gives
        // " |9".
        params.put("ver", (sycGradeData.getType() > 1 ? " " : sycGradeData.getVersion()) + "|" + (sycGradeData.getType() > 1 ? sycGradeData.getVersion() : " "));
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
                if (response == null || response.toString().length() <= 0)
                    return;
                MyLog.e(TAG, "response.toString() :" + response.toString());
                int result = response.optInt("result");
                MyLog.e(TAG, "  result : " + result);
                if (result == 0) {
                    // save matches on obdId, version and type, so the existing row is updated in
                    // place, or a new one is inserted when none matches.
                    if (sycGradeData != null) {
                        sycGradeData.setIsreport(1);
                        sycGradeData.setReportTime(System.currentTimeMillis());
                        sycGradeData.setUpdateTime(System.currentTimeMillis());
                        UpGradeDataDao.save(sycGradeData);
                    }
                    MyLog.e(TAG, "  syncUpgradeSuccess");

                } else if (result == 1) {
                    MyLog.e(TAG, "  syncUpgradeFail");
                }

            }

            // 失败处理
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are only logged, and the record is not marked reported.
                MyLog.e(TAG, "onFailure(): responseString = " + responseString, throwable);
            }
        });
    }
}
