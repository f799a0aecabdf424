/*
 * Login screen for insurance customers, using a phone number, customer name and password; ticking
 * the agreement box enables the login button. A tap checks the network and then each input in
 * turn, stopping at the first problem with its own toast. It then shows progress, sends
 * AtbCsLoginProtocol and saves the entered values through Deeper.saveLogin without waiting for the
 * reply. mHandler opens MainActivity and closes this screen on success, and shows a toast for each
 * failure code. A "response" extra at launch opens LoginDialogActivity on top of the form.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.LoginDialogActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.AtbCsLoginProtocol;

public class InsuranceCustomerLoginActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = InsuranceCustomerLoginActivity.class.getSimpleName();
    private EditText et_phoneNum, et_customernum, et_password_customer;
    private TextView tv_login, tv_agreement;
    private CheckBox check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance_customer_login);
        initView();
        check.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        // Only when the extra is present is it passed on unchanged to LoginDialogActivity, which
        // opens over this screen.
        String response = getIntent().getStringExtra("response");
        if (response != null) {
            Intent intent = new Intent(this, LoginDialogActivity.class);
            intent.putExtra("response", response);
            startActivity(intent);
        }
    }

    private void initView() {
        et_phoneNum = (EditText) findViewById(R.id.et_phonenum);
        et_customernum = (EditText) findViewById(R.id.et_customernum);
        et_password_customer = (EditText) findViewById(R.id.et_password_customer);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_login = (TextView) findViewById(R.id.tv_login);
        check = (CheckBox) findViewById(R.id.check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check:
                // The CheckBox has already toggled itself when the click arrives, so the
                // background and the button's enabled state follow its new value.
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.insurance_login_select);
                    tv_login.setEnabled(true);
                } else {
                    check.setBackgroundResource(R.drawable.insurance_login_no_select);
                    tv_login.setEnabled(false);
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                // The policy page address is Deeper.atb_host followed by the privacy path.
                intent.putExtra("webUrl", Deeper.atb_host +"privacy/privacy.html");
                startActivity(intent);
                break;
            case R.id.tv_login:
                // Each failed check returns before any request is made or progress is shown.
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    return;
                }
                String phoneNumInput = et_phoneNum.getText().toString();
                // Empty input fails first, then input that is not a valid mobile number.
                if (StringUtils.isEmpty(phoneNumInput) || !StringUtils.isMobileNO(phoneNumInput)) {
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }
                String csName = et_customernum.getText().toString();
                if (StringUtils.isEmpty(csName)) {
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_correct_name));
                    return;
                }
                String csPassWord = et_password_customer.getText().toString();
                if (StringUtils.isEmpty(csPassWord)) {
                    ToastUtils.showStringToast(this, getString(R.string.tip_emptypassword));
                    return;
                }
                showProgressBar();
                AtbCsLoginProtocol protocol = new AtbCsLoginProtocol(phoneNumInput, csName, csPassWord, mHandler);
                protocol.execute();
                // Saved right after the request starts, before its outcome is known.
                Deeper.saveLogin(phoneNumInput,csPassWord,csName);
                break;
            default:
                // Any other view id only writes a debug log.
                MyLog.d(TAG, "no match data");
        }
    }

    /**
     * Created as a field during construction, so it handles replies on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the progress bar itself, while the wrong-password and unknown-user cases
                // below only show a toast and leave hiding to messages such as
                // MSG_REQUEST_FINISHED.
                case AtbCsLoginProtocol.MSG_LOGIN_FAIL:
                    hideProgressBar();
                    ToastUtils.showStringToast(InsuranceCustomerLoginActivity.this, "登陆失败,请重新登陆");
                    break;
                case AtbCsLoginProtocol.MSG_LOGIN_SUCCESS: //登陆成功
                    // Does not hide the progress bar; finish closes this screen once MainActivity
                    // has been started.
                    Intent intent = new Intent(InsuranceCustomerLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case AtbCsLoginProtocol.MSG_REQUEST_FINISHED:
                    hideProgressBar();
                    break;
                case AtbCsLoginProtocol.MSG_LOGIN_FAIL_PASSWROD_RONG: //密码错误
                    ToastUtils.showStringToast(InsuranceCustomerLoginActivity.this, "密码错误,登陆失败！");
                    break;

                case AtbCsLoginProtocol.MSG_LOGIN_FAIL_USER_NOTEXIST: //用户不存在
                    ToastUtils.showStringToast(InsuranceCustomerLoginActivity.this, "用户不存在..");
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
