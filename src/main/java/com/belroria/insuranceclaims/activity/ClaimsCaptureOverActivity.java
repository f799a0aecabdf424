/*
 * Shown once claim photos are done: it offers a call dialog and a way on to HistoryClaimsActivity.
 * Going back also closes TakePicBfClaimsActivity and ClaimsPicUploadActivity, so the capture
 * screens do not stay on the stack.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DialogUtil;

public class ClaimsCaptureOverActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_phone, ll_close;
    private ImageView iv_back;
    private TextView tv_call_tip;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_claims_pic_over);
        type = getIntent().getIntExtra("type", 0);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        tv_call_tip = (TextView) findViewById(R.id.tv_call_tip);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Type 1 swaps the call tip for another string; any other value, including the default 0,
        // keeps the layout's text.
        if (type == 1) {
            tv_call_tip.setText(getString(R.string.claims_case_capture_night_call));
        }
        ll_phone.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.ll_phone:
                DialogUtil.showCallDialog(this);
                break;
            case R.id.ll_close:
                // Closing moves on to the claims history and removes this screen.
                startActivity(new Intent(this, HistoryClaimsActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Asks AppManager to finish the two capture screens before finishing this one.
     */
    private void finishActivity() {
        AppManager.getAppManager().findFinishActivity(TakePicBfClaimsActivity.class);
        AppManager.getAppManager().findFinishActivity(ClaimsPicUploadActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; finishActivity then also closes the capture
        // screens.
        super.onBackPressed();
        finishActivity();
    }
}
