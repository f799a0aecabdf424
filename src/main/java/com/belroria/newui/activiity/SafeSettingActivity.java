/*
 * Lets the signed-in user turn multi-login on or off, guarded by an SMS code sent to the stored
 * mobile number. A switch tap flips isOpen and its icon, and shows or hides the code panel. A tap
 * on the code button sends a signed request and starts a 60-second countdown that keeps the button
 * disabled. A tap on set compares the typed code with the one the server returned and, if they
 * match, runs SetMultLoginProtocol. Its result reaches mHandler, which on success writes isOpen
 * into the user's multlogin_flag and saves it through UserDao.
 */
package com.belroria.newui.activiity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaButton;
import com.belroria.newui.protocol.SetMultLoginProtocol;

import org.apache.http.Header;
import org.json.JSONObject;

public class SafeSettingActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Loaded once in onCreate; the handler later changes this same object and saves it.
     */
    private User user;
    private ImageView iv_switch;
    private TextView tv_phone;
    private AlphaButton tv_verity;
    private TextView tv_set;
    /**
     * Desired multi-login state: it starts from the stored flag, each switch tap flips it, and it
     * is the value sent and saved.
     */
    private boolean isOpen;
    private LinearLayout ll_open;
    private EditText et_verity;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        // SMS permissions are requested through BaseActivity with request code 1.
        requestPermission(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);
        mContext = this;
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_verity = (AlphaButton) findViewById(R.id.tv_verity);
        et_verity = (EditText) findViewById(R.id.et_verity);
        tv_set = (TextView) findViewById(R.id.tv_set);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);

        iv_switch.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        tv_verity.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        user = UserDao.getUser();
        if (user != null) {
            tv_phone.setText(user.mobile);
            // Kept as a string for SetMultLoginProtocol; it stays null when no user is stored.
            userid = user.userid + "";
            MyLog.d("SafeSettingActivity", "user.multlogin_flag=" + user.multlogin_flag);
            // Only a flag of exactly 1 counts as on; any other value shows the off icon.
            if (user.multlogin_flag == 1) {
                isOpen = true;
                iv_switch.setImageResource(R.drawable.voice_on);
            } else {
                isOpen = false;
                iv_switch.setImageResource(R.drawable.voice_off);
            }
        }
        // 60000 ms in total with 1000 ms ticks, so the code button counts down by whole seconds
        // from about 60 before onFinish.
        timeCount = new TimeCount(60000, 1000);
    }

    /**
     * A Handler made with no arguments binds to the thread that builds the activity, here the UI
     * thread, so protocol results can safely update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SetMultLoginProtocol.SUCCESS:
                    // Dismisses the dialog shown by the set tap only if it is still visible.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // isOpen still holds the value that was sent, so the saved flag matches the
                    // server request; the code panel is hidden afterwards.
                    if (isOpen) {
                        user.multlogin_flag = 1;
                    } else {
                        user.multlogin_flag = 0;
                    }
                    UserDao.updateUser(user);
                    ll_open.setVisibility(View.GONE);
                    ToastUtils.showStringToast(mContext, "设置成功");
                    break;
                case SetMultLoginProtocol.FAIL://设置失败
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // msg.obj is cast to String and shown as the failure text.
                    ToastUtils.showStringToast(mContext, "设置失败:" + (String) msg.obj);
                    break;
            }
        }
    };
    private TimeCount timeCount;
    private String phoneNum;
    private String yanzhengma;
    /**
     * One static client is shared by every instance of this screen.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_switch:
                // The icon follows the old isOpen before it is flipped below, so a tap while off
                // shows the on icon.
                if (!isOpen) {
                    iv_switch.setImageResource(R.drawable.voice_on);
                } else {
                    iv_switch.setImageResource(R.drawable.voice_off);
                }
                // Panel visibility toggles on each tap on its own, rather than following isOpen.
                if (ll_open.getVisibility() == View.GONE)
                    ll_open.setVisibility(View.VISIBLE);
                else
                    ll_open.setVisibility(View.GONE);
                isOpen = isOpen ? false : true;

                break;
            case R.id.tv_set:
                // Rejects the tap when the field is empty, when no code has arrived yet, or when
                // the trimmed entry differs from the server's code; the emptiness test uses the
                // untrimmed text.
                if (StringUtil.isEmpty(et_verity.getText().toString()) || !StringUtils.isValid(yanzhengma) || !yanzhengma.equals(et_verity.getText().toString().trim())) {
                    ToastUtils.showStringToast(mContext, "验证码错误");
                    return;
                }
                progressDialog.setMessage("正在保存，请稍候 ...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Sends 1 for on or 0 for off, with the received code; the outcome arrives at
                // mHandler as SUCCESS or FAIL.
                new SetMultLoginProtocol(userid, isOpen ? 1 : 0, yanzhengma, mHandler).execute();
                break;
            case R.id.tv_verity:
                // The number comes from the displayed stored mobile, not from anything the user
                // types.
                phoneNum  = tv_phone.getText().toString().trim();
                if (phoneNum == null || "".equals(phoneNum)) {
                    ToastUtils.showStringToast(mContext, "请输入手机号码");
                    return;
                }
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(mContext, "无法连接到网络");
                } else if (!StringUtils.isMobileNO(phoneNum)) {
                    ToastUtils.showStringToast(mContext, "请填写正确的手机号");
                } else {
                    RequestParams rp = new RequestParams();
                    // The same time value goes into both t and the MD5 token of mobile, a fixed
                    // separator and time, so the two must not be computed from separate clock
                    // reads; type is fixed to 4.
                    long time = DateUtil.getNowTime();
                    rp.put("mobile", phoneNum);
                    rp.put("type", "4");
                    rp.put("t", time);
                    rp.put("token", MD5Util.getMD5String(phoneNum + "@belroria@" + time));
                    // The countdown starts and the button is disabled before the response arrives,
                    // which blocks repeat taps while the request is in flight.
                    timeCount.start();
                    cantClickable();
                    httpClient.get(Constant.YZM, rp, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // A null or empty body changes nothing, so only the countdown
                            // re-enables the button.
                            if (response != null && !"".equals(response.toString())) {
                                int result = response.optInt("result");
                                // On result 0 the code is only stored and the countdown keeps
                                // running; any other result stops the countdown early, re-enables
                                // the button and shows the server's msg.
                                if (result == 0) {
                                    yanzhengma = response.optString("verify_code");
                                } else {
                                    canClickable();
                                    if (timeCount != null) timeCount.cancel();
                                    String msg = response.optString("msg");
                                    tv_verity.setBackgroundResource(R.drawable.rounded_green);
                                    ToastUtils.showStringToast(mContext, "请求发送验证码失败: " + msg);
                                    tv_verity.setText("重新获取验证码");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            ToastUtils.showStringToast(mContext, "获取验证码失败");
                            canClickable();
                            if (timeCount != null) timeCount.cancel();
                            tv_verity.setBackgroundResource(R.drawable.rounded_green);
                            tv_verity.setText("重新获取验证码");
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views of a destroyed activity; setting the field to
        // null makes the response callbacks skip their own cancel.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * An inner class, so its callbacks can reach tv_verity and the clickable helpers of the
     * activity.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            canClickable();
            tv_verity.setText("重新获取验证码");
            tv_verity.setBackgroundResource(R.drawable.rounded_green);
            // Cancels through the outer timeCount field, which refers to this same timer.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 42500 ms displays 42s, and sets the grey background
            // again on each tick.
            tv_verity.setText(millisUntilFinished / 1000 + "s");
            tv_verity.setBackgroundResource(R.drawable.rounded_dark_white);
        }
    }

    /**
     * Changes only clickability; callers set the text and background.
     */
    private void canClickable() {
        tv_verity.setClickable(true);
    }

    private void cantClickable() {
        tv_verity.setClickable(false);
    }

}
