/*
 * Shows a claim's plate, time, place and whether it is single or multi-party, as ClamisDao returns
 * it. A button opens the phone dialer with a fixed number.
 */
package com.belroria.insuranceclaims.activity;

import android.Manifest;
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
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

public class ClaimsLineDownActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ClaimsLineDownActivity.class.getSimpleName();
    private Context mContext;
    private ImageView iv_back;
    private LinearLayout ll_phone;
    private TextView tv_plate_no, tv_time, tv_site, tv_type;
    private int status = 0;
    private ClaimsEntity claimsEntity;
    /**
     * The number filled into the dialer by the phone button.
     */
    private static final String NUMER = "95585";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claims_line_down);
        // Asks for CALL_PHONE with request code 1 before the views are set up.
        requestPermission(new String[] { Manifest.permission.CALL_PHONE }, 1);
        mContext = this;
        // status defaults to 2 and is only logged here.
        status = getIntent().getIntExtra("status", 2);
        MyLog.d(TAG, "status:" + status);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_plate_no = (TextView) findViewById(R.id.tv_plate_no);
        iv_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
    }

    private void initData() {
        // initData expects the DAO to hold a claim, whose fields go straight into the text views.
        claimsEntity = ClamisDao.getClaimsEntity();
        tv_plate_no.setText(claimsEntity.getPlate());
        tv_time.setText(claimsEntity.getTime());
        tv_site.setText(claimsEntity.getAddr());
        // Only ClaimsEntity.SINGLE shows the single-party label; every other value shows the
        // multi-party one.
        if (claimsEntity.getSt() == ClaimsEntity.SINGLE) {
            tv_type.setText(mContext.getString(R.string.insurance_claims_single));
        } else {
            tv_type.setText(mContext.getString(R.string.insurance_claims_multitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_phone:
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call.
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NUMER));
                startActivity(telIntent);
                break;
            default:
                break;

        }
    }
}
