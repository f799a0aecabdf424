/*
 * Lets the signed-in user unbind an OBD box by posting their user id, plate number and the typed
 * OBD id to the unbind endpoint. onCreate loads the stored user, prefills the field from the "obd"
 * extra and routes the back and unbind buttons to onClick. When the server answers result 0, the
 * stored OBD is cleared and every activity AppManager tracks is finished. Three fragments cached
 * in MenuFragment's static fields are removed and nulled, and MainActivity is started again. Other
 * results and HTTP failures only show a toast, and a progress dialog covers the request from start
 * to finish.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBindOBDActivity extends BaseActivityMonitorService implements
        View.OnClickListener {
    private static final String TAG = "UnBindOBDActivity";
    private ImageView iv_back;
    private EditText et_obd_number;
    private TextView tv_unbind;

    private Context mContext;
    /**
     * Used only to prefill the field; the request sends whatever the field holds when the button
     * is tapped.
     */
    private String obd;
    /**
     * Read once in onCreate; if it is null, tapping unbind sends nothing and shows nothing.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindobd);
        mContext = this;
        user = UserDao.getUser();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_obd_number = (EditText) findViewById(R.id.et_obd_number);
        tv_unbind = (TextView) findViewById(R.id.tv_unbind);

        obd = getIntent().getStringExtra("obd");

        // Only a non-empty extra is copied in, so a missing one leaves the field as the layout
        // defines it.
        if (obd != null && obd.length() > 0) {
            et_obd_number.setText(obd);
        }

        iv_back.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_unbind:
                // Trimmed first, so input made only of spaces, e.g. "   ", becomes "" and gets the
                // prompt toast instead of a request.
                String et_content = et_obd_number.getText().toString().trim();
                if (et_content == null || "".equals(et_content)) {
                    ToastUtils.showStringToast(mContext,"请输入OBD信息");
                } else if (user != null) {
                    // Network availability is checked before any client is built; without a
                    // network only a toast from the string resources is shown.
                    if (CommonUtils.hasNetWork(mContext)) {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        HttpEntity entity = null;
                        try {
                            // The body is JSON text of the form {"userid":…, "plate_no":…,
                            // "obdid":…}, encoded as UTF-8 and posted with the content type given
                            // as the fourth argument of post.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userid", user.userid);
                            jsonObject.put("plate_no", user.carnumber);
                            jsonObject.put("obdid", et_content);
                            entity = new StringEntityWithoutContentType(
                                    jsonObject.toString(), "UTF-8");
                        } catch (JSONException e1) {
                            MyLog.printStackTrace(e1);
                        } catch (UnsupportedEncodingException e) {
                            MyLog.printStackTrace(e);
                        }
                        // Callbacks run in the order onStart, then onSuccess or an onFailure, then
                        // onFinish, so the dialog shown in onStart is always the one dismissed in
                        // onFinish.
                        httpClient.post(mContext, Constant.UNBINDOBD, entity,
                                "application/x-www-form-urlencoded",
                                new JsonHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        progressDialog.setMessage("正在提交数据");
                                        // Not cancelable, so the user cannot dismiss it and act
                                        // again while the request is still in flight.
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // Dismissed only while showing, which avoids calling
                                        // dismiss on a dialog that is already gone.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, JSONObject response) {
                                        if (response != null) {
                                            // optInt gives 0 when "result" is absent or not
                                            // numeric, so such a response takes the same branch as
                                            // an explicit 0.
                                            int result = response
                                                    .optInt("result");
                                            // 0 means unbound. 1 and 2 each show their own failure
                                            // toast, and any other value shows nothing.
                                            if (result == 0) {
                                                ToastUtils.showStringToast(
                                                        mContext,
                                                        "解绑智能盒子成功");
                                                // Stores an empty OBD id so later screens reading
                                                // the user see no box bound.
                                                UserDao.updateCarOBD("");
                                                AppManager.getAppManager()
                                                        .finishAllActivity();
                                                // Each cached fragment is removed with
                                                // commitAllowingStateLoss because its host may
                                                // already be finishing after finishAllActivity and
                                                // have saved its state. The static field is then
                                                // nulled so the next visit builds a fresh fragment.
                                                if (MenuFragment.violationFragment != null
                                                        && MenuFragment.fragmentManager != null) {
                                                    MenuFragment.fragmentManager
                                                            .beginTransaction()
                                                            .remove(MenuFragment.violationFragment)
                                                            .commitAllowingStateLoss();
                                                    MenuFragment.violationFragment = null;
                                                }
                                                if (MenuFragment.modifyPhotoFragment != null
                                                        && MenuFragment.fragmentManager != null) {
                                                    MenuFragment.fragmentManager
                                                            .beginTransaction()
                                                            .remove(MenuFragment.modifyPhotoFragment)
                                                            .commitAllowingStateLoss();
                                                    MenuFragment.modifyPhotoFragment = null;
                                                }
                                                if (MenuFragment.diagnoseFragment != null
                                                        && MenuFragment.fragmentManager != null) {
                                                    MenuFragment.fragmentManager
                                                            .beginTransaction()
                                                            .remove(MenuFragment.diagnoseFragment)
                                                            .commitAllowingStateLoss();
                                                    MenuFragment.diagnoseFragment = null;
                                                }

                                                // With every tracked activity finished, starting
                                                // MainActivity and then finishing this screen leaves
                                                // the main screen as the new start of the flow.
                                                Intent intent = new Intent(
                                                        mContext,
                                                        MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else if (1 == result) {
                                                ToastUtils.showStringToast(
                                                        mContext,
                                                        "解绑智能盒子失败");
                                            } else if (2 == result) {
                                                ToastUtils.showStringToast(
                                                        mContext,
                                                        "因其他错误解绑智能盒子失败");
                                            }
                                        }
                                    }

                                    // Used when the error body is plain text. The overload below
                                    // handles a JSON error body, and both show the same toast.
                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, String responseString,
                                                          Throwable throwable) {
                                        ToastUtils.showStringToast(
                                                mContext,
                                                "解绑智能盒子失败.");
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, Throwable throwable,
                                                          JSONObject errorResponse) {
                                        ToastUtils.showStringToast(
                                                mContext,
                                                "解绑智能盒子失败.");
                                    }
                                });
                    } else {
                        ToastUtils.showStringToast(mContext, getResources()
                                .getString(R.string.toast_no_network));
                    }
                }
                break;
        }

    }
}
