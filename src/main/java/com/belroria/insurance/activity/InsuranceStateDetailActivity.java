/*
 * Shows one statement, given as a ParkEntity in the "data" extra, along with the detail entries
 * behind it. onCreate formats the statement time and its start and end dates into the header. It
 * then requests the entries with InsuranceParkDetailProtocol, using the user id and the statement
 * id. The handler dismisses the progress dialog and binds the returned list to a
 * StateDetailAdapter, or shows a load-failure toast.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.StateDetailAdapter;
import com.belroria.insurance.entity.ParkDetailEntity;
import com.belroria.insurance.entity.ParkEntity;
import com.belroria.insurance.protocol.InsuranceParkDetailProtocol;

import java.util.List;

public class InsuranceStateDetailActivity extends BaseActivity implements View.OnClickListener {

    private ParkEntity parkEntity;
    private String userid,id;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ImageView iv_back;
    private TextView tv_time,tv_period;
    private ListView lv;
    private List<ParkDetailEntity> listParkDetail;
    private StateDetailAdapter mAdapter;
    /**
     * On success msg.obj is the entry list; a null list gets the same toast as a failure, while an
     * empty list still installs an adapter with no rows.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

               case InsuranceParkDetailProtocol.SUCCESS://成功
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    listParkDetail = (List<ParkDetailEntity>) msg.obj;
                    if(listParkDetail!=null){
                        mAdapter = new StateDetailAdapter(listParkDetail,InsuranceStateDetailActivity.this);
                        lv.setAdapter(mAdapter);
                    }else{
                        ToastUtils.showStringToast(InsuranceStateDetailActivity.this,getResources().getString(R.string.insurance_getdata_fail));
                    }
                    break;

                case InsuranceParkDetailProtocol.FAIL://失败
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    // FAIL is the last case, so the missing break has no effect.
                    ToastUtils.showStringToast(InsuranceStateDetailActivity.this,getResources().getString(R.string.insurance_getdata_fail));
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_statement_details);
        mContext = this;
        // Stored as a string because the detail protocol takes both the user id and the statement
        // id as strings.
        userid = ""+ UserDao.getUser().userid;
        parkEntity = (ParkEntity) getIntent().getSerializableExtra("data");
        tv_time = (TextView) findViewById(R.id.statement);
        tv_period = (TextView) findViewById(R.id.statement_perid);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv = (ListView) findViewById(R.id.listview);
        iv_back.setOnClickListener(this);

        //显示头部对账单信息
        id = parkEntity.id;
        // time goes through getLong, while the start and end dates go through getLongFromYMD,
        // before formatting. The header is the time followed by the statement label, then the
        // period label with start and end joined by the "to" string.
        String time = DateUtil.getMonthAndDate(DateUtil.getLong(parkEntity.time));
        String start_time = DateUtil.getMonthAndDay(DateUtil.getLongFromYMD(parkEntity.startDate));
        String end_time = DateUtil.getMonthAndDay(DateUtil.getLongFromYMD(parkEntity.endDate));
        tv_time.setText(time+getString(R.string.insurance_statement));
        tv_period.setText(getString(R.string.insurance_statement_period)+start_time+getString(R.string.insurance_to)+end_time);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void getData(){
        // Each call shows a new progress dialog, and the handler dismisses it on either result.
        if(CommonUtils.hasNetWork(this)){
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new InsuranceParkDetailProtocol(userid,id,mHandler).execute();
        }else{
            // No dialog was created by this call, so the dismiss only affects one still showing
            // from an earlier request.
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            ToastUtils.showStringToast(InsuranceStateDetailActivity.this,getResources().getString(R.string.square_list_no_network));
        }
    }
}
