/*
 * Shows the tariff package details of one SIM card, identified by the "iccid" extra of the
 * starting intent. onCreate attaches an adapter built on an empty CardListEntity. When a network
 * is available, it shows the progress dialog and starts TariffPackageProtocol with the user id,
 * the card id and mHandler. The handler hides the dialog, and on success it fills the start date,
 * end date and remaining traffic and reloads the list; on failure it shows a toast. Without a
 * network no request is made and the same toast text is shown.
 */
package com.belroria.flows.activiity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.flows.adapter.FlowPackageAdapter;
import com.belroria.flows.entity.CardListEntity;
import com.belroria.flows.protocol.TariffPackageProtocol;

public class FlowPackageActivity extends BaseActivityMonitorService implements View.OnClickListener{

   private static final String TAG = FlowPackageActivity.class.getSimpleName();
   private ImageView iv_back;
   private TextView tv_title;
   private TextView tv_history;
   private ListView mListView;
   private TextView tv_iccid;
   private TextView tv_stat_date;
   private TextView tv_end_date;
   private TextView tv_surplus_traffic;
   private CardListEntity cardListEntity;
   private FlowPackageAdapter mAdapter;
   private String mUserId;
   private String mIccId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_list);
        // This may be null if the extra is absent; it is displayed only when non-empty but is
        // passed to the request unchanged.
        mIccId = this.getIntent().getStringExtra("iccid");
        cardListEntity = new CardListEntity();
        initView();
        tv_title.setText(R.string.flow_package_title);
        if (!StringUtils.isEmpty(mIccId)){
            tv_iccid.setText(mIccId);
        }
        // Concatenating with "" turns the user id into the string form the request takes.
        mUserId = "" + UserDao.getUser().userid;
        // The adapter starts on an empty entity so that the list can be attached before any
        // response arrives.
        mAdapter = new FlowPackageAdapter(this,cardListEntity);
        mListView.setAdapter(mAdapter);
        iv_back.setOnClickListener(this);
        if (CommonUtils.hasNetWork(this)){
            showDialog();
            new TariffPackageProtocol(mUserId, mIccId, mHandler).execute();
        }else {
            ToastUtils.showStringToast(this,getResources().getString(R.string.flow_package_toast));

        }
    }

    /**
     * Created during activity construction on the main thread, so the protocol's results are
     * handled where views may be updated.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is hidden before the switch, so any message, even one with an
            // unknown code, ends the waiting state.
            hideDialog();
            switch (msg.what){
                case TariffPackageProtocol.MSG_REQUEST_SUCCESS:
                    // The response replaces the field. The adapter receives it through reloadData,
                    // and notifyDataSetChanged redraws the rows.
                    cardListEntity = (CardListEntity) msg.obj;
                    tv_stat_date.setText(cardListEntity.getDate_act());
                    tv_end_date.setText(cardListEntity.getDate_exp());
                    tv_surplus_traffic.setText(cardListEntity.getTraffic_surplus());
                    mAdapter.reloadData(cardListEntity);
                    mAdapter.notifyDataSetChanged();
                    break;
                case TariffPackageProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(FlowPackageActivity.this,FlowPackageActivity.this.getResources().getString(R.string.flow_package_toast));
                    break;
            }
        }
    };
    /**
     * 初始化控件
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_history = (TextView) findViewById(R.id.tv_history);
        mListView = (ListView) findViewById(R.id.XListView);
        tv_iccid = (TextView) findViewById(R.id.iccid);
        tv_stat_date = (TextView) findViewById(R.id.stat_date);
        tv_end_date = (TextView) findViewById(R.id.end_date);
        tv_surplus_traffic = (TextView) findViewById(R.id.surplus_traffic);
        // The history link in the shared layout is hidden on this screen.
        tv_history.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
