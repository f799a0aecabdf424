/*
 * Confirms a withdrawal built by the previous screen, has the user enter an SMS code sent to the
 * account's mobile, and submits once the typed code equals the one returned by the code request.
 * The GetCashEntity arrives as the data extra and is shown with Alipay or bank labels according to
 * its channel. GetVerifyCodeProtocol and AntWithDrawProtocol both answer through mHandler. The
 * handler stores the expected code and unlocks the send button on failure. After a successful
 * withdrawal it saves the entity through CashEntityDao and returns it with result code 100. A
 * 60-second TimeCount locks the send button between requests.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.dao.CashEntityDao;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.AntWithDrawProtocol;
import com.belroria.insurance.protocol.GetVerifyCodeProtocol;
import com.belroria.insurance.view.CashDialog;

public class CashTransferDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_name, tv_num, tv_bank, tv_submit, tv_name_t, tv_bank_t, tv_account, get_code;
    private EditText tv_code;
    private ImageView iv_back;
    private CashDialog dialog;
    private String name;
    private String account;
    private LinearLayout ll_num;
    /**
     * Code typed by the user, read at submit time.
     */
    private String verifyCode;
    /**
     * Code delivered in the verification response; getData compares the typed code against it.
     */
    private String verifyCodeGet = "";
    private String bank;
    /**
     * Mobile of the current user, replaced by the mobile echoed in the code response.
     */
    private String mobileNum;
    private String userid;
    private GetCashEntity getCashEntity;
    private int channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layput_transfer_detail);
        userid = UserDao.getUser().userid + "";
        getCashEntity = (GetCashEntity) getIntent().getSerializableExtra("data");
        initView();
        dialog = new CashDialog(this);
        if (getCashEntity != null) {
            channel = getCashEntity.channel;
            account = getCashEntity.account;
            name = getCashEntity.name;
            bank = getCashEntity.bank;
            // Only the Alipay channel relabels the screen; otherwise the layout's own bank labels
            // stay.
            if (channel == GetCashEntity.ZFB) {
                initData();
            }
        }
        // Fills the values after the labels are set; timeCount is created next, before any tap can
        // start it.
        setData(getCashEntity.channel);
        // 60-second countdown ticking once per second.
        timeCount = new TimeCount(60000, 1000);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_name_t = (TextView) findViewById(R.id.tv_name_t);
        tv_bank_t = (TextView) findViewById(R.id.tv_bank_t);
        tv_account = (TextView) findViewById(R.id.tv_account);
        get_code = (TextView) findViewById(R.id.get_code);
        tv_code = (EditText) findViewById(R.id.tv_code);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        get_code.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText(getString(R.string.insurance_cash_transfer_zhifubao));
        tv_name_t.setText(getString(R.string.insurance_cash_transfer_zhifubaoId));
        tv_bank_t.setText(getString(R.string.insurance_cash_transfer_name));
        // Alipay layout: tv_bank, which holds the holder's name here, is indented 63dp and the
        // card-number row is hidden.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtil.dip2px(this, 63), 0, 0, 0);
        tv_bank.setLayoutParams(lp);
        ll_num.setVisibility(View.GONE);
    }

    /**
     * Type 0 puts the account in the first row and the name in tv_bank; any other type shows name,
     * account and bank.
     */
    private void setData(int type) {
        if (type == 0) {
            tv_name.setText(getCashEntity.account);
            tv_bank.setText(getCashEntity.name);
        } else {
            tv_name.setText(getCashEntity.name);
            tv_num.setText(getCashEntity.account);
            tv_bank.setText(getCashEntity.bank);
        }
        mobileNum = UserDao.getUser().mobile;
        // Masks the middle of the mobile, e.g. 13812345678 gives 138****5678; substring(7) needs
        // at least 7 characters.
        tv_account.setText(mobileNum.substring(0, 3) + "****" + mobileNum.substring(7));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // A well-formed code is still compared with the received one in getData before
                // anything is sent.
                verifyCode = tv_code.getText().toString();
                if (StringUtils.isValid(verifyCode))
                    getData();
                else
                    ToastUtils.showStringToast(this, getString(R.string.user_regist_hint_valid_code));
                break;
            case R.id.get_code:
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    return;
                }
                if (!StringUtils.isValid(mobileNum)) {
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_phonenum));
                    return;
                }
                if (!StringUtils.isMobileNO(mobileNum)) {
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }
                // The button stays disabled while the countdown runs; onFinish or a failed request
                // enables it again.
                timeCount.start();
                get_code.setEnabled(false);
                new GetVerifyCodeProtocol(6, mobileNum, mHandler).execute();
                break;
        }
    }

    private void getData() {
        // The check is local: the typed code must equal verifyCodeGet, which holds the code from
        // the last successful code response.
        if (verifyCode.equals(verifyCodeGet)) {
            // userid is set just before the write request, so the entity sent carries the current
            // user.
            getCashEntity.userid=userid;
            new AntWithDrawProtocol("write",userid, getCashEntity, mHandler).execute();
        } else {
            ToastUtils.showStringToast(this, getString(R.string.insurance_input_verify));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case AntWithDrawProtocol.SUCCESS:
                    // Copies item_id from the record already stored for this user and account
                    // before saving, then returns the entity with result 100, which
                    // CashTransferActivity passes on to its own caller.
                    getCashEntity.item_id = CashEntityDao.getCashEntityById(userid, getCashEntity.account).item_id;
                    CashEntityDao.save(getCashEntity);
                    Intent intent = new Intent();
                    intent.putExtra("data", getCashEntity);
                    setResult(100, intent);
                    finish();
                    break;
                case AntWithDrawProtocol.FAIL:
                    // A server message, when present, is put in front of the standard tip.
                    if (msg.obj != null && StringUtils.isValid((String) msg.obj)) {
                        ToastUtils.showStringToast(CashTransferDetailActivity.this, (String) msg.obj + "," + getString(R.string.journey_draw_tip));
                    } else {
                        ToastUtils.showStringToast(CashTransferDetailActivity.this, getString(R.string.journey_draw_tip));
                    }
                    break;
                // Codes 800 and 801 are handled directly: the first opens the CashDialog, the
                // second appends the string in obj to the failure text.
                case 800:
                    dialog.show();
                    break;
                case 801:
                    String err = (String) msg.obj;
                    ToastUtils.showStringToast(CashTransferDetailActivity.this, getString(R.string.insurance_apply_fail) + err);
                    break;
                case GetVerifyCodeProtocol.MSG_SUCCESS:
                    Bundle bundle = (Bundle) msg.obj;
                    // Keeps the expected code and the mobile it was sent to for the comparison in
                    // getData.
                    verifyCodeGet = bundle.getString("verifyCode");
                    mobileNum = bundle.getString("mobile");
                    break;
                case GetVerifyCodeProtocol.MSG_FAIL:
                    // A failed request unlocks get_code at once instead of waiting for the
                    // countdown.
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.insurance_re_get_code));
                    timeCount.cancel();
                    ToastUtils.showStringToast(CashTransferDetailActivity.this, getString(R.string.insurance_get_code_fail));
                    break;
            }
        }
    };

    private TimeCount timeCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick updates get_code after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Drives the send-button label and touches get_code directly, so it only runs once initView
     * has found the views.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code.setEnabled(true);
            get_code.setText(getString(R.string.insurance_re_get_code));
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left by integer division, e.g. 59400 ms shows 59s.
            get_code.setText(millisUntilFinished / 1000 + "s");
        }

    }

    ;
}
