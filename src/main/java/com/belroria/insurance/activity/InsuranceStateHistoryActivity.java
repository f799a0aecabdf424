/*
 * Shows the signed-in user's list of park records, grouped under sticky headers by year, and lets
 * the user open one record or go to the stop-declaration screen. onCreate wires the views and
 * calls getData, which starts an InsuranceParkListProtocol request only when a network is
 * available. The result comes back through mHandler. On success, generateHeaderId tags each
 * ParkEntity with a per-year header id before the list is handed to StateHistoryAdapter. The same
 * parkEntityList field later resolves item clicks, so clicks index into whatever list the last
 * successful response stored.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.StateHistoryAdapter;
import com.belroria.insurance.entity.ParkEntity;
import com.belroria.insurance.protocol.InsuranceParkListProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class InsuranceStateHistoryActivity extends BaseActivity implements View.OnClickListener {



    private TextView tv_statement;
    private StickyListHeadersListView listView;
    private StateHistoryAdapter mAdapter;
    private Context mContext;
    private ImageView iv_back;
    private List<ParkEntity> parkEntityList;
    private ProgressDialog mProgressDialog;
    private String userid;
    /**
     * Runs on the thread that created the activity and receives the protocol's result. Both
     * branches dismiss the progress dialog opened in getData before doing anything else.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InsuranceParkListProtocol.SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    //网络数据获取成功并且listview有数据
                    parkEntityList = (List<ParkEntity>) msg.obj;
                    // A SUCCESS message with a null list is treated like a failure. An empty list
                    // still gets an adapter, so the view is cleared rather than left stale.
                    if (parkEntityList != null) {
                        if (parkEntityList.size()>0){
                            // Header ids are only computed for non-empty lists, because the
                            // sticky-header adapter groups rows by these ids.
                            parkEntityList = generateHeaderId(parkEntityList);
                        }
                        // A new adapter is built on every success instead of updating an existing
                        // one, so the list shown always matches parkEntityList.
                        mAdapter = new StateHistoryAdapter(parkEntityList,InsuranceStateHistoryActivity.this);
                        listView.setAdapter(mAdapter);
                    }else {
                        ToastUtils.showStringToast(InsuranceStateHistoryActivity.this,getResources().getString(R.string.insurance_getdata_fail));
                    }
                    break;
                case InsuranceParkListProtocol.FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    //网络数据获取失败或者没有数据
                    ToastUtils.showStringToast(InsuranceStateHistoryActivity.this,getResources().getString(R.string.insurance_getdata_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gives every entity with the same year prefix the same header id, numbering years from 1 in
     * the order they first appear. For example, times "2017-05", "2016-12" and "2017-01" get 1, 2
     * and 1. The entities are changed in place and the same list is returned.
     */
    private List<ParkEntity> generateHeaderId(List<ParkEntity> nonHeaderIdList) {
        Map<String, Long> mHeaderIdMap = new HashMap<>();
        long mHeaderId = 1;
        ListIterator<ParkEntity> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            ParkEntity parkEntity = it.next();
            String time = parkEntity.time;
            String year = "";
            // Times of four characters or fewer share the empty-string key, so they all fall under
            // one common header.
            if (time.length()>4){
                year = time.substring(0,4);
            }
            if (!mHeaderIdMap.containsKey(year)) {
                parkEntity.setHeaderId(mHeaderId);
                mHeaderIdMap.put(year,mHeaderId);
                ++mHeaderId;
            } else {
                parkEntity.setHeaderId(mHeaderIdMap.get(year));
            }
        }
        return nonHeaderIdList;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_statement_history);
        // Concatenating with "" turns the user id into the String that the protocol constructor
        // takes.
        userid = UserDao.getUser().userid + "";
        mContext = this;
        listView = (StickyListHeadersListView) findViewById(R.id.listview);
        tv_statement = (TextView) findViewById(R.id.tv_statement);
        listView.setDivider(null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_statement.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InsuranceStateHistoryActivity.this, InsuranceStateDetailActivity.class);
                // The click position is used directly as an index, which relies on the adapter
                // showing parkEntityList in the same order.
                ParkEntity parkEntity = parkEntityList.get(position);
                intent.putExtra("data",parkEntity);
                startActivity(intent);
            }
        });

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_statement:
                startActivity(new Intent(this,InsuranceStopStateActivity.class));
                break;
        }
    }

    /**
     * Without a network, no request is made and no handler message will arrive. Any dialog still
     * open is dismissed here instead.
     */
    private void getData() {
        if (CommonUtils.hasNetWork(this)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new InsuranceParkListProtocol(userid,mHandler).execute();
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
        }
    }
}
