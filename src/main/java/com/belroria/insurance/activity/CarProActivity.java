/*
 * Shows a menu of insurance documents, each of which opens WebViewActivity with a title and URL
 * taken from UrlUtils.getInsuranceUrl. The applicant statement, insurance, atb and zjb entries use
 * indexes 0, 1, 2 and 11. When Deeper.isZjb() is false the zjb section is hidden and the insurance
 * statement section is shown; otherwise the layout's own visibility stays.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.utils.UrlUtils;

public class CarProActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_back;
    private TextView tv_applicant_statement, tv_insure, tv_atb, tv_zjb;
    private RelativeLayout rl_zjb_statement, rl_insurance_statement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pro);
        context = this;
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_applicant_statement = (TextView) findViewById(R.id.tv_applicant_statement);
        tv_insure = (TextView) findViewById(R.id.tv_insure);
        tv_atb = (TextView) findViewById(R.id.tv_atb);
        tv_zjb = (TextView) findViewById(R.id.tv_zjb);
        rl_insurance_statement = (RelativeLayout) findViewById(R.id.rl_insurance_statement);
        rl_zjb_statement = (RelativeLayout)findViewById(R.id.rl_zjb_statement);

        // Only the non-zjb case changes visibility; the zjb case relies on the layout defaults.
        if (!Deeper.isZjb()) {
            rl_zjb_statement.setVisibility(View.GONE);
            rl_insurance_statement.setVisibility(View.VISIBLE);
        }

        iv_back.setOnClickListener(this);
        tv_applicant_statement.setOnClickListener(this);
        tv_insure.setOnClickListener(this);
        tv_atb.setOnClickListener(this);
        // All five views share this activity's onClick, which routes by view id.
        tv_zjb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_applicant_statement:
                Intent intent0 = new Intent(context, WebViewActivity.class);
                // Entry 0 holds the title at [0] and the URL at [1]; a null array means the tap
                // does nothing.
                String[] strings0 = UrlUtils.getInsuranceUrl(0);
                if (strings0 != null) {
                    intent0.putExtra("title", strings0[0]);
                    intent0.putExtra("webUrl", strings0[1]);
                    startActivity(intent0);
                }
                break;
            case R.id.tv_insure:
                Intent intent1 = new Intent(context, WebViewActivity.class);
                // Same pattern with entry 1.
                String[] strings1 = UrlUtils.getInsuranceUrl(1);
                if (strings1 != null) {
                    intent1.putExtra("title", strings1[0]);
                    intent1.putExtra("webUrl", strings1[1]);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_atb:
                Intent intent2 = new Intent(context, WebViewActivity.class);
                // Same pattern with entry 2.
                String[] strings2 = UrlUtils.getInsuranceUrl(2);
                if (strings2 != null) {
                    intent2.putExtra("title", strings2[0]);
                    intent2.putExtra("webUrl", strings2[1]);
                    startActivity(intent2);
                }
                break;
            case R.id.tv_zjb:
                Intent intent3 = new Intent(context, WebViewActivity.class);
                // The zjb entry uses index 11, not the next number in sequence.
                String[] strings3 = UrlUtils.getInsuranceUrl(11);
                if (strings3 != null) {
                    intent3.putExtra("title", strings3[0]);
                    intent3.putExtra("webUrl", strings3[1]);
                    startActivity(intent3);
                }
                break;
            default:
                break;
        }
    }
}
