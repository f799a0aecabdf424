/*
 * Shows a gift passed in the "giftEntity" extra and opens it on the server through
 * ZHOpenRedProtocol, then fills the policy number, premium and plate number from the JSON reply.
 * onCreate binds the views, shows the gift value at once and starts the request. The handler
 * dismisses the progress dialog and either fills the fields or closes the screen. The income link
 * opens ZHIncomeAndExpenseActivity.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.ZHMyGiftEntity;
import com.belroria.insurance.protocol.ZHOpenRedProtocol;

import org.json.JSONObject;

public class InsuranceRedReadActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = InsuranceRedReadActivity.class.getSimpleName();
    private ZHMyGiftEntity giftEntity;

    private TextView car_num;
    private TextView policy_num;
    private TextView bus_num;
    private TextView tv_money;

    private Context mContext;
    private int userID  = 0;

    private ProgressDialog mProgressDialog;
    /**
     * Runs on the main thread with the protocol's result; msg.obj is a JSONObject on success and a
     * message string on failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ZHOpenRedProtocol.SUCCESS://拆红包成功
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    JSONObject object = (JSONObject) msg.obj;
                    // optString returns an empty string for a missing key, so absent fields show
                    // blank text instead of throwing.
                    policy_num.setText(object.optString("policyNo"));
                    bus_num.setText(object.optString("prem"));
                    car_num.setText(object.optString("plateNo"));
                    break;

                case ZHOpenRedProtocol.FAIL:
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    // The server message is put before the failure text and the screen closes, so
                    // a failed open leaves nothing on screen.
                    ToastUtils.showStringToast(mContext,(String) msg.obj+",领取失败！");
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_read_red);
        mContext = this;
        if(UserDao.getUser() != null){
            userID = UserDao.getUser().userid;
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.incom).setOnClickListener(this);
        // Read before initView but used only after it, because initData writes into the bound
        // views.
        giftEntity = (ZHMyGiftEntity) getIntent().getSerializableExtra("giftEntity");
        initView();
        if (giftEntity != null) {
            initData();
        } else {
            // Without a gift the screen stays open with empty fields and no request is made.
            ToastUtils.showStringToast(this, "获取红包信息失败！");
        }
    }

    public void initView() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        policy_num = (TextView) findViewById(R.id.policy_num);
        bus_num = (TextView) findViewById(R.id.bus_num);
        car_num = (TextView) findViewById(R.id.car_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.incom://跳转收支流水
                startActivity(new Intent(this,ZHIncomeAndExpenseActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        // The value comes from the intent, so it shows even when the request below is skipped or
        // fails.
        tv_money.setText("" + (giftEntity.getValue()));
        if (CommonUtils.hasNetWork(this)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new ZHOpenRedProtocol(userID, giftEntity.getGiftid(), giftEntity.getSysOrderID(), handler).execute();
        } else {
            // This call has not created a dialog yet, so the dismiss only matters for one left
            // from before.
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }

}
