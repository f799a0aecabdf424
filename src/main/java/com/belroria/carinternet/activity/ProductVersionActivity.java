/*
 * Shows three version strings: the app's own version name, read from the package manager, and the
 * box and camera versions, fetched over the network for the current user's obdid. onCreate fills
 * the app version at once and then starts the request. The protocol's callback forwards a success
 * or failure message to mHandler, which parses the JSON reply and either fills the other two
 * labels or shows a failure toast. The box and camera labels keep their layout text until a
 * successful reply arrives.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.ProductVersionProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductVersionActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private static final String TAG = "ProductVersionActivity";
    private Context mContext;
    private TextView tv_appver;
    private TextView tv_cameraver;
    private TextView tv_boxver;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productversion);
        mContext = this;
        tv_appver = (TextView) findViewById(R.id.tv_appver);
        tv_cameraver = (TextView) findViewById(R.id.tv_cameraver);
        tv_boxver = (TextView) findViewById(R.id.tv_boxver);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_appver.setText("版本" + getVersionName());
        // The request starts only after every view is bound, because mHandler writes into
        // tv_boxver and tv_cameraver when the reply arrives.
        getHttpData();
    }

    private void getHttpData() {
        // With no network, nothing is requested and no toast is shown, so the box and camera
        // labels stay as laid out.
        if (CommonUtils.hasNetWork(this)) {
            String obdid = UserDao.getUser().obdid;
            // A null or empty obdid on the stored user skips the request and shows the toast in
            // the else branch instead.
            if(obdid != null && !"".equals(obdid)) {
                ProductVersionProtocol productVersionProtocol = new ProductVersionProtocol(obdid,
                        new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                boolean result = false;
                                // Only the success code makes the callback report the message as
                                // handled. The fail code is forwarded but returns false, and any
                                // other code is neither forwarded nor handled.
                                if (msg.what == ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_SUCCESS) {
                                    msg.what = ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_SUCCESS;
                                    mHandler.sendMessage(msg);
                                    result = true;
                                } else if (msg.what == ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_FAIL) {
                                    msg.what = ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_FAIL;
                                    mHandler.sendMessage(msg);
                                }
                                return result;
                            }
                        });
                // Sends the request with a form-encoded content type; the reply comes back through
                // the callback above.
                productVersionProtocol.executeContentType("application/x-www-form-urlencoded");
            }else{
                ToastUtils.showStringToast(mContext,"无网络连接");
            }
        }
    }

    /**
     * Runs on the thread that created the activity, so it can update the labels. For the success
     * code, msg.obj is cast to the parsed JSONObject reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_SUCCESS:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null && jsonObject.toString().length() > 0) {
                        // A "result" of 0 means success, and a missing "result" also reads as 0
                        // through optInt.
                        if (jsonObject.optInt("result") == 0) {
                            ToastUtils.showStringToast(mContext, "版本号获取成功");
                            String obd = jsonObject.optString("obd");
                            tv_boxver.setText("版本" + obd);
                            String camera = "";
                            JSONArray cam = jsonObject.optJSONArray("cam");
                            // Only the first element of "cam" is read. If the array is missing or
                            // empty, the camera label shows "版本" with nothing after it.
                            if(cam != null && cam.length() > 0){
                                camera = cam.optJSONObject(0).optString("v");
                                // Version parts arrive separated by "|", so "1|2|3" is shown as
                                // "1.2.3".
                                if (camera.contains("|")) {
                                    camera = camera.replace("|", ".");
                                }
                            }
                            tv_cameraver.setText("版本" + camera);
                        } else {
                            ToastUtils.showStringToast(mContext, "版本号获取失败");
                        }
                    } else {
                        ToastUtils.showStringToast(mContext, "版本号获取失败");
                    }
                    break;

                case ProductVersionProtocol.PRODUCTVERSIONPROTOCOL_FAIL:
                    ToastUtils.showStringToast(mContext, "版本号获取失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Returns the versionName of this app's own package, or an empty string when the package
     * lookup throws NameNotFoundException.
     */
    private String getVersionName() {
        PackageManager pm = mContext.getPackageManager();
        String versionName = "";
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.printStackTrace(e);
        }
        return versionName;
    }
}
