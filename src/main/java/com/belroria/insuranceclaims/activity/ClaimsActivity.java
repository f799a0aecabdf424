/*
 * Entry screen for claims: the back arrow closes it, the phone row opens the dialer with the
 * service number filled in, and the self-help row opens the claims chat screen. initView looks up
 * the views and registers the listeners, and every click then goes through onClick.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;

public class ClaimsActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView iv_back, iv_question;
    private Context mContext;
    private LinearLayout ll_phone, ll_help_self;
    /**
     * Number filled into the dialer by the phone row.
     */
    private static final String NUMER = "95585";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_claims);
        mContext = this;
        initView();
    }

    private void initView()
    {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_question = (ImageView) findViewById(R.id.iv_question);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_help_self = (LinearLayout) findViewById(R.id.ll_help_self);
        iv_back.setOnClickListener(this);
        iv_question.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_help_self.setOnClickListener(this);
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back:
            finish();
            break;
            
        case R.id.ll_phone:
            // ACTION_DIAL only fills the dialer with the tel: URI; the user still has to place the
            // call.
            Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NUMER));
            startActivity(telIntent);
            break;
        
        case R.id.ll_help_self:
            startActivity(new Intent(mContext,InsuranceClaimsChatActivity.class));
            break;
        }
    }

}
