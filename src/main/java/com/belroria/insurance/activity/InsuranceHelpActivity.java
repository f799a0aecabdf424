package com.belroria.insurance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;

/**
 * 安吧助手：道路救援/报案电话和客服电话，点击打开拨号
 */
public class InsuranceHelpActivity extends BaseActivity implements View.OnClickListener {

    /** 保险公司救援、报案电话 */
    private static final String RESCUE_NUMBER = "95585";
    /** 客服电话 */
    private static final String SERVICE_NUMBER = "400-000-0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activity_help);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_rescue).setOnClickListener(this);
        findViewById(R.id.rl_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_rescue:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + RESCUE_NUMBER)));
                break;
            case R.id.rl_service:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_NUMBER)));
                break;
        }
    }
}
