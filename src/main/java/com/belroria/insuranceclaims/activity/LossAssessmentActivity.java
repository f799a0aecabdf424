/*
 * Shows a read-only summary of a claim's loss assessment: plate, accident time, place, amount and
 * single or multiple type, all read from the entity that ClamisDao.getClaimsEntity() returns. Two
 * different status values drive the screen. The "status" intent extra decides the next button's
 * label and where it leads. The entity's own status decides whether the tip panel or the over
 * panel is visible. Clicks go back, open the dialer, move to the next step or open the claims
 * chat.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insurance.activity.MaintenanceActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

public class LossAssessmentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LossAssessmentActivity.class.getSimpleName();
    private Context mContext;
    private TextView tv_next, tv_time, tv_type, tv_site, tv_plate_no, tv_money, tv_now_time;
    private ClaimsEntity claimsEntity;
    private ImageView iv_back;
    /**
     * Number placed in the dial intent built in onClick.
     */
    private static final String NUMER = "95585";
    private LinearLayout ll_phone, ll_tip, ll_over;
    /**
     * Status from the launching intent. Both initView and onClick compare it against 4, so the
     * button label and its target stay in agreement.
     */
    private int status =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loss_assessment);
        mContext =  this;
        // Defaults to 2 when no extra is sent, which takes the branch for 4 or below. It must be
        // read before initView, which uses it.
        status = getIntent().getIntExtra("status", 2);
        MyLog.d(TAG,"status:"+status);
        initView();
        initData();
    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        tv_next = (TextView)findViewById(R.id.tv_next);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_type = (TextView ) findViewById(R.id.tv_type);
        tv_plate_no = (TextView ) findViewById(R.id.tv_plate_no);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_now_time = (TextView) findViewById(R.id.tv_now_time);
        ll_over = (LinearLayout) findViewById(R.id.ll_over);
        // Above 4 the button reads as the select-repair step. Otherwise it keeps the label from
        // the layout.
        if(status >4){
            tv_next.setText(getString(R.string.insurance_claims_select_repair));
        }
        iv_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ll_tip.setOnClickListener(this);

    }

    private void initData() {
        tv_now_time.setText(DateUtil.getYMDHM(System.currentTimeMillis()));
        // Every field below is read straight from this entity, so it must already be filled in
        // when the screen opens.
        claimsEntity = ClamisDao.getClaimsEntity();

        tv_plate_no.setText(claimsEntity.getPlate());
        tv_time.setText(claimsEntity.getTime());
        tv_site.setText(claimsEntity.getAddr());
        tv_money.setText(claimsEntity.getMoney());
        // Only ClaimsEntity.SINGLE shows the single-vehicle text. Every other value falls to the
        // multiple-vehicle text.
        if(claimsEntity.getSt() ==ClaimsEntity.SINGLE){
            tv_type.setText(mContext.getString(R.string.insurance_claims_single));
        }else{
            tv_type.setText(mContext.getString(R.string.insurance_claims_multitude));
        }
        // This check uses the entity's status, not the intent extra. For 4 or below, the tip panel
        // (which opens the chat) shows and the over panel is hidden.
        if(claimsEntity.getStatus() <=4){
            ll_over.setVisibility(View.GONE);
            ll_tip.setVisibility(View.VISIBLE);
        }else{
            ll_over.setVisibility(View.VISIBLE);
            ll_tip.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // The same threshold as initView. For example, the default status 2 opens
                // CashStyleActivity with extra "type" set to 100, while status 5 opens
                // MaintenanceActivity.
                if(status >4){
                    startActivity(new Intent(mContext, MaintenanceActivity.class));
                }else{
                    Intent intent = new Intent(mContext,CashStyleActivity.class);
                    intent .putExtra("type",100);
                    startActivity(intent);
                }

                break;
            case R.id.ll_phone:
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call itself.
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NUMER));
                startActivity(telIntent);
                break;
            case R.id.ll_tip:
                startActivity(new Intent(mContext,InsuranceClaimsChatActivity.class));
                break;
        }
    }

}
