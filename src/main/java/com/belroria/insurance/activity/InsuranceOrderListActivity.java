/*
 * Lists the user's insurance orders, optionally narrowed to one engine number. The engine number
 * and an unfinished-order count arrive as extras. When the number is present it becomes the title
 * and a count banner is shown. initData requests all of the user's orders. On success handler
 * filters them by engine number, counts the matches and hands the list to the adapter, which is
 * also given handler. The same handler lowers the banner count when a delete succeeds, shows a
 * toast when a delete fails, and closes the screen on TO_FINISH. Tapping a row opens that order's
 * detail screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.InsuranceOrderListAdapter;
import com.belroria.insurance.entity.InsuranceOrderEntity;
import com.belroria.insurance.protocol.DeleteSysOrderProtocol;
import com.belroria.insurance.protocol.GetInsuranceOrderListProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表页面
 */
public class InsuranceOrderListActivity extends InsuranceFloatingViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = InsuranceOrderListActivity.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    private TextView tv_title;
    private TextView tv_message_count;
    /**
     * Number shown in the banner. It is set to the filtered list size on load and lowered by one
     * for each successful delete.
     */
    private int unfinish_order_num;
    /**
     * Engine number from the UNFINIFSH_ORDER_PLATE extra. When valid, it both titles the screen
     * and filters the loaded list.
     */
    private String engineNo;
    public static final String UNFINIFSH_ORDER_NUM = "un_finish_order_num";
    public static final String UNFINIFSH_ORDER_PLATE = "un_finish_order_plate";
    private RelativeLayout rl_message;

    /**
     * Message code that makes handler close this screen.
     */
    public static final int TO_FINISH = 9999;


    private XListView listView;

    /**
     * Holds the orders the adapter shows and that item clicks index into. After filtering it is
     * the filtered list.
     */
    public List<InsuranceOrderEntity> list;
    public List<InsuranceOrderEntity> listPlate;

    private Context mContext;

    private InsuranceOrderListAdapter adapter;
    private String userID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_order_list);
        mContext = this;
        // UserDao.getUser() is used without a check here, so this screen expects a logged-in user.
        userID = String.valueOf(UserDao.getUser().userid);

        listView = (XListView) findViewById(R.id.XListView);
        tv_title = (TextView)this.findViewById(R.id.tv_title);
        tv_message_count = (TextView)this.findViewById(R.id.tv_message_count);
        rl_message = (RelativeLayout)this.findViewById(R.id.rl_message);

        engineNo = getIntent().getStringExtra(UNFINIFSH_ORDER_PLATE);
        if(StringUtils.isValid(engineNo)){
            tv_title.setText(engineNo);

            rl_message.setVisibility(View.VISIBLE);
            // The count from the extra is shown until the list loads, when it is replaced by the
            // number of matching orders. If the extra is missing, 0 is shown.
            tv_message_count.setText(getIntent().getIntExtra(UNFINIFSH_ORDER_NUM,0)+"");

        }else{
            rl_message.setVisibility(View.GONE);
        }

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setFocusable(false);
        listView.setOnItemClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initData() {
        if (CommonUtils.hasNetWork(this)) {

            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");

            // Requests every order for the user with an empty second argument; any filtering by
            // engine number happens locally in handler.
            GetInsuranceOrderListProtocol getInsuranceOrderListProtocol = new GetInsuranceOrderListProtocol(UserDao.getUser().userid+"", "", handler);
            getInsuranceOrderListProtocol.execute();

        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetInsuranceOrderListProtocol.SUCCESS://list
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    list = (List<InsuranceOrderEntity>) msg.obj;
                    //keep only the orders of the given engine number
                    if(StringUtils.isValid(engineNo)){
                        listPlate = new ArrayList<>();

                        for(InsuranceOrderEntity entity:list){

                           // Only the entity's engine number is upper-cased, so engineNo must
                           // already be upper case to match. An entry "ab12" matches an extra of
                           // "AB12" but not "ab12".
                           if(entity.getEngineNo().toUpperCase().equals(engineNo)){
                               listPlate.add(entity);
                           }
                        }

                        // The filtered list replaces list, so row clicks index the same entries
                        // the adapter is built with.
                        list = listPlate;
                        unfinish_order_num = list.size();
                        tv_message_count.setText(unfinish_order_num + "");
                    }

                    // The adapter is created once and keeps the list it was given; handler is
                    // passed to it as well.
                    if (adapter == null) {
                        adapter = new InsuranceOrderListAdapter(mContext,list ,handler);
                    }

                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case GetInsuranceOrderListProtocol.FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case DeleteSysOrderProtocol.SUCCESS:

                    // Each successful delete lowers the count. For example, from 2 the banner
                    // shows 1, and the next delete hides rl_message.
                    unfinish_order_num--;

                    if(unfinish_order_num>0){
                        tv_message_count.setText(unfinish_order_num + "");

                    }else{
                        rl_message.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();

                    break;
                case DeleteSysOrderProtocol.FAIL:


                    // The failure reply carries its message text in msg.obj.
                    ToastUtils.showStringToast(mContext, (String)msg.obj);

                    break;
                case TO_FINISH:

                    finish();

                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击细节页

        if(list != null && position >= 1 && list.size()>=position){
            // Positions run one ahead of list: position 0 never opens anything, and position 3
            // opens list.get(2). The size check stops a tap past the last entry.
            Intent intent = new Intent(mContext,InsuranceOrderInfoActivity.class);
            // The entity is sent as an Intent extra, so InsuranceOrderEntity has to be
            // Serializable or Parcelable.
            intent.putExtra("orderInfo",list.get(position-1));
            startActivity(intent);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every message still queued on handler so none is handled after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
