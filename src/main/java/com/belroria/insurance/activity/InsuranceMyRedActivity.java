/*
 * Shows the current user's red packets in a list. onCreate reads the user id, keeping "0" when
 * there is no user, and sets up a list with pull-refresh and load-more turned off. If the network
 * is up it shows a loading dialog and makes a single gift request. The reply reaches handler,
 * which closes the dialog. It then either fills the list or, when the result is empty or failed,
 * shows the no-data image instead.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.InsuranceMyRedAdapter;
import com.belroria.insurance.entity.ZHMyGiftEntity;
import com.belroria.insurance.protocol.ZHMyGiftProtocol;

import java.util.List;

/**
 * 我的红包页面 点击"我的红包"
 */
public class InsuranceMyRedActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = InsuranceMyRedActivity.class.getSimpleName();

    private ProgressDialog mProgressDialog;


    private RelativeLayout rl_message;
    private XListView listView;

    private List<ZHMyGiftEntity> giftEntities;

    private Context mContext;
    /**
     * Sent as-is to the gift request; it stays "0" when UserDao has no user.
     */
    private String userID = "0";

    private ImageView nodataImg;

    private InsuranceMyRedAdapter myRedAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_my_red);
        mContext = this;

        if (UserDao.getUser() != null) {
            userID = String.valueOf(UserDao.getUser().userid);
        }

        rl_message = (RelativeLayout) this.findViewById(R.id.rl_message);
        listView = (XListView) findViewById(R.id.XListView);
        nodataImg = (ImageView)this.findViewById(R.id.nodoata_img);

        // Pull-to-refresh and load-more are both off, so the request made from onCreate is the
        // only load.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setFocusable(false);

        findViewById(R.id.iv_back).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is given this listener, so any click here closes the screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initData() {
        if (CommonUtils.hasNetWork(this)) {

            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            ZHMyGiftProtocol myGiftProtocol = new ZHMyGiftProtocol(userID, handler);
            myGiftProtocol.execute();

        } else {
            // Without a network no request is made and the list stays empty; the toast is the only
            // feedback.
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
                case ZHMyGiftProtocol.SUCCESS://我的红包
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    giftEntities = (List<ZHMyGiftEntity>) msg.obj;

                    // An empty list is shown the same way as a failure: the list and rl_message
                    // are hidden and the no-data image is shown.
                    if(giftEntities.size() == 0){
                        nodataImg.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        rl_message.setVisibility(View.GONE);
                    }else{
                        // The adapter keeps the list it was built with and is created only once;
                        // after that it is only told to redraw.
                        if (myRedAdapter == null) {
                            //填充列表
                            myRedAdapter = new InsuranceMyRedAdapter(giftEntities, InsuranceMyRedActivity.this);
                        }

                        listView.setAdapter(myRedAdapter);
                        myRedAdapter.notifyDataSetChanged();
                    }
                    break;
                case ZHMyGiftProtocol.FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    nodataImg.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    rl_message.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
