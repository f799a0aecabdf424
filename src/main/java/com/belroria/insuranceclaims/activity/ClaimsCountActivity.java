/*
 * Shows the user's stored payout account and lets them either go on with it or replace it. The
 * list comes from CashEntityDao for the user id, and its first entry is the one shown and passed
 * on. tv_next sends that entry to ElectronicConfirmationActivity. tv_change opens
 * ClaimsAddCountActivity in CHANGE mode, and the entity it returns is put at the front of the list
 * so it becomes the one shown and sent.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.dao.CashEntityDao;
import com.belroria.insurance.entity.GetCashEntity;

import java.util.List;

public class ClaimsCountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ClaimsCountActivity.class.getSimpleName();
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_account;
    private TextView tv_next;
    private TextView tv_bank;
    private TextView tv_name;
    private TextView tv_change;
    private User user;
    /**
     * Index 0 is always treated as the current account.
     */
    private List<GetCashEntity> cashEntityList;

    /**
     * Identifies the ClaimsAddCountActivity result in onActivityResult.
     */
    private final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_account);
        mContext = this;
        user = UserDao.getUser();
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_change = (TextView) findViewById(R.id.tv_change);
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_change.setOnClickListener(this);
    }

    private void initData() {
        cashEntityList = CashEntityDao.getCashEntityListSortById(user.userid + "");
        // A null or empty list both mean no saved account; the fields keep the layout's text and a
        // toast says so.
        if (cashEntityList != null && cashEntityList.size() > 0) {
            GetCashEntity getCashEntity = cashEntityList.get(0);
            tv_name.setText(getCashEntity.name);
            tv_bank.setText(getCashEntity.bank + getCashEntity.bank_branch);
            tv_account.setText(getCashEntity.account);
        } else {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_no_account));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Checked again here because the list may be null or empty, and then get(0) would
                // have nothing to send.
                if (cashEntityList == null || cashEntityList.isEmpty()) {
                    ToastUtils.showLongToast(mContext, mContext.getString(R.string.claims_no_account));
                    break;
                }
                intent = new Intent(mContext, ElectronicConfirmationActivity.class);
                intent.putExtra("data", cashEntityList.get(0));
                startActivity(intent);
                break;
            case R.id.tv_change:
                intent = new Intent(mContext, ClaimsAddCountActivity.class);
                // CHANGE makes ClaimsAddCountActivity return its entity through setResult instead
                // of opening a new summary.
                intent.putExtra("action", ClaimsAddCountActivity.CHANGE);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent whose "data" extra holds a
        // GetCashEntity updates the screen.
        if (data != null) {
            GetCashEntity getCashEntity = (GetCashEntity) data.getSerializableExtra("data");

            if (requestCode == REQUEST_CODE) {
                if (getCashEntity != null) {
                    // The new entity goes to index 0, so a later tv_next sends it rather than the
                    // stored one.
                    cashEntityList.add(0, getCashEntity);
                    tv_name.setText(getCashEntity.name);
                    tv_bank.setText(getCashEntity.bank + getCashEntity.bank_branch);
                    tv_account.setText(getCashEntity.account);
                }
            }

        }
    }

}
