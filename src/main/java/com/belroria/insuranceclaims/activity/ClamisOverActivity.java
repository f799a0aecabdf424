/*
 * Shows a summary of the claim held in ClamisDao (plate, time, address, and whether one or several
 * vehicles were involved) and ends the claims flow. HistoryClaimsActivity stores the entity in
 * ClamisDao when a list row is tapped, and initData reads it back here. Tapping tv_over hands the
 * claims screens to AppManager, opens a new HistoryClaimsActivity, and then finishes this screen.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

public class ClamisOverActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_back;
    private TextView tv_over;
    private TextView tv_time;
    private TextView tv_site;
    private TextView tv_type;
    private ClaimsEntity claimsEntity;
    private TextView tv_plate_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settlement);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_plate_no = (TextView) findViewById(R.id.tv_plate_no);

        iv_back.setOnClickListener(this);
        tv_over.setOnClickListener(this);
    }

    private void initData() {
        // Reads the shared entity from ClamisDao. The fields below are filled straight from it, so
        // it must be set before this screen opens.
        claimsEntity = ClamisDao.getClaimsEntity();
        tv_plate_no.setText(claimsEntity.getPlate());
        tv_time.setText(claimsEntity.getTime());
        tv_site.setText(claimsEntity.getAddr());
        // Only the SINGLE constant gives the single-vehicle label. Any other st value falls
        // through to the multi-vehicle label.
        if (claimsEntity.getSt()==ClaimsEntity.SINGLE){
            tv_type.setText(mContext.getString(R.string.insurance_claims_single));
        }else {
            tv_type.setText(mContext.getString(R.string.insurance_claims_multitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                 finish();
                break;
            case R.id.tv_over:
                // The other claims screens go to AppManager first, then the history list is
                // started, and this activity finishes last so it does not stay on the stack.
                finishActivity();
                startActivity(new Intent(mContext,HistoryClaimsActivity.class));
                finish();
                break;
        }
    }

    /**
     * Passes each claims-flow screen class to AppManager.findFinishActivity, including
     * HistoryClaimsActivity itself and the cash-style screen from the insurance package.
     */
    private void finishActivity(){
        AppManager.getAppManager().findFinishActivity(HistoryClaimsActivity.class);
        AppManager.getAppManager().findFinishActivity(AddClaimsActivity.class);
        AppManager.getAppManager().findFinishActivity(ClaimsActivity.class);
        AppManager.getAppManager().findFinishActivity(ElectronicConfirmationActivity.class);
        AppManager.getAppManager().findFinishActivity(LossAssessmentActivity.class);
        AppManager.getAppManager().findFinishActivity(InsuranceClaimsChatActivity.class);
        AppManager.getAppManager().findFinishActivity(CashStyleActivity.class);
    }
}
