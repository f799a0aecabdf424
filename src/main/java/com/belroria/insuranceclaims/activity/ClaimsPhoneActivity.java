/*
 * Lists service hotlines for the mode given by the "type" intent extra. For the claims and rescue
 * modes, a tapped number is confirmed in a dialog that opens the phone dialer. onCreate reads the
 * mode, then initView wires the list before initData sets the title, tip views and adapter for
 * that mode. A row tap copies the number and insurer name from the adapter into fields that
 * takePhone displays and the dialog's OK button dials. The dialog is built once, hidden between
 * uses and dismissed in onDestroy.
 */
package com.belroria.insuranceclaims.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.insurance.activity.MaintenanceActivity;
import com.belroria.insuranceclaims.adapter.ClaimsPhoneAdapter;
import com.belroria.square.view.FixHeightListView;

public class ClaimsPhoneActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ClaimsPhoneActivity.class.getSimpleName();
    private Context context;

    private ClaimsPhoneAdapter claimsPhoneAdapter;
    private int type;//0:理赔热线 1:救援热线 2:车辆维修
    public static final int TYPE_CLAIMS = 0;
    public static final int TYPE_HELP = 1;
    public static final int TYPE_MAINTENANCE = 2;
    private FixHeightListView mListView;
    private TextView tv_title;
    private LinearLayout li_tip_claims,li_tip_mainten;
    private TextView tv_tip,tv_des;
    private RelativeLayout rl_title;

    private String title;


    private Dialog dialog_call;
    TextView tv_phone_num, tv_content;
    private String insuranceName;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_claims_phone_list);
        requestPermission(new String[]{Manifest.permission.CALL_PHONE},1);
        // A missing extra falls back to 0, which is TYPE_CLAIMS.
        type = getIntent().getIntExtra("type", 0);
        // initView must run first because initData writes into the views it looks up and sets the
        // adapter on mListView.
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        li_tip_claims = (LinearLayout) this.findViewById(R.id.li_tip_claims);
        li_tip_mainten = (LinearLayout) this.findViewById(R.id.li_tip_mainten);
        tv_tip = (TextView) this.findViewById(R.id.tv_tip);
        tv_des = (TextView) this.findViewById(R.id.tv_des);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        mListView = (FixHeightListView) findViewById(R.id.list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // In maintenance mode the row position is not used, so every row opens
                // MaintenanceActivity.
                if (type==TYPE_MAINTENANCE){
                    startActivity(new Intent(context, MaintenanceActivity.class));
                }else {
                    // The adapter exists here because initData creates it in onCreate, before any
                    // tap can arrive.
                    phoneNum = claimsPhoneAdapter.getPhoneNum(i);
                    insuranceName = claimsPhoneAdapter.getInsuranceName(i);
                    takePhone();
                }
            }
        });
        rl_title.requestFocus();
    }

    private void initData() {
        // A type outside the three constants matches no case, so title stays null and the title
        // view shows no text, while the adapter still receives that type.
        switch (type) {
            case TYPE_CLAIMS:
                title = getString(R.string.insurance_claims_title);
                break;
            case TYPE_HELP:
                title = "救援";
                tv_tip.setText("24h救援热线");
                break;
            case TYPE_MAINTENANCE:
                title = "维修";
                li_tip_claims.setVisibility(View.GONE);
                li_tip_mainten.setVisibility(View.VISIBLE);
                tv_des.setText(getString(R.string.green_travel_maintenance_des));
                break;
        }
        tv_title.setText(title);
        claimsPhoneAdapter = new ClaimsPhoneAdapter(context, type);
        mListView.setAdapter(claimsPhoneAdapter);
    }

    @Override
    public void onClick(View view) {
        // tv_cancel and tv_ok are in the dialog layout, and takePhone registers this activity as
        // their listener, so this one method serves the back button and both dialog buttons.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                if (dialog_call != null && dialog_call.isShowing()) {
                    dialog_call.hide();
                }
                break;
            case R.id.tv_ok:
                if (dialog_call != null && dialog_call.isShowing()) {
                    // ACTION_DIAL opens the dialer with the number from the last row tap already
                    // filled in; the user still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
                    startActivity(intent);
                    // Hiding rather than dismissing keeps the dialog for the next takePhone call.
                    dialog_call.hide();
                }
                break;
        }
    }

    /**
     * Views are looked up only when the dialog is first built; later calls just refresh the two
     * texts, so phoneNum and insuranceName must be set before calling. tv_content is the dialog's
     * own tv_title, not the activity title.
     */
    public void takePhone(){
        if(dialog_call==null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_call, null);
            tv_phone_num = (TextView) view.findViewById(R.id.tv_phone_num);
            tv_content = (TextView) view.findViewById(R.id.tv_title);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_ok).setOnClickListener(this);
            dialog_call = DialogUtil.showDialog(context, view);
        }
        tv_phone_num.setText(phoneNum);
        tv_content.setText(insuranceName+"服务热线");
        dialog_call.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is only ever hidden while in use, so it is dismissed here; nulling it makes
        // any later takePhone build a new one.
        if (dialog_call != null) {
            dialog_call.dismiss();
            dialog_call = null;
        }
        super.onDestroy();
    }
}
