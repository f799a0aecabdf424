/*
 * Shows a channel commission bill for one user and date range. onCreate reads the user id and
 * dates from the launching intent, binds the views, then starts GetMyorderlistProtocol with
 * mHandler as its callback. mHandler gets the result on the main thread. On SUCCESS it fills the
 * total, business and traffic figures from the TrenchEntity in msg.obj and binds that entity's
 * channel list to the ListView through MyChannelAdapter; on FAIL it shows a toast. The loading
 * dialog opened before the request is closed in both branches.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.MyChannelAdapter;
import com.belroria.insurance.entity.ChannelEntity;
import com.belroria.insurance.entity.TrenchEntity;
import com.belroria.insurance.protocol.GetMyorderlistProtocol;

import java.util.List;

/**
 * @Description 我的渠道
 */
public class MyChannelBillActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private int userid;//用户id
    private String startDate;//开始日期
    private String endDate;//结束日期

    private TextView tv_money;
    private TextView tv_business;
    private TextView tv_traffic;
    private TextView tv_yuan;

    private ImageView iv_back;

    private ListView listView;
    private List<ChannelEntity> channelEntityList;
    private MyChannelAdapter myChannelAdapter;
    private TrenchEntity trenchEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_bill);
        mContext = this;
        // A missing "userid" extra yields 0, and missing date extras leave the date fields null;
        // all three are passed to the request unchanged.
        userid = getIntent().getIntExtra("userid", 0);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        // initView must run before initData so that the TextViews and ListView that mHandler
        // writes to are bound before the request can answer.
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        //up
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_business = (TextView) findViewById(R.id.tv_business);
        tv_traffic = (TextView) findViewById(R.id.tv_traffic);
        intTextColor();

        iv_back.setOnClickListener(this);
    }

    /**
     * Paints tv_money and tv_yuan with a vertical gradient. The gradient is sized by the view's
     * height, which is only known after layout, so it is built inside a global layout listener.
     * The listener is never removed, so the shader is rebuilt with the current height on every
     * layout pass.
     */
    public void intTextColor() {
        tv_money.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gradient runs from y = 0 to the view's height with x fixed at 0, so the
                // colour changes only vertically; CLAMP keeps the end colours for any pixel
                // outside that span.
                Shader shader = new LinearGradient(0f, 0f, 0f, tv_money.getHeight(),
                        Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_money.getPaint().setShader(shader);
                tv_money.getPaint().setStrokeWidth(1f);
            }
        });
        tv_yuan.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0f, 0f, 0f, tv_yuan.getHeight(),
                        Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_yuan.getPaint().setShader(shader);
                tv_yuan.getPaint().setStrokeWidth(1f);
            }
        });
    }

    private void initData() {
        if (CommonUtils.hasNetWork(this)) {
            // The dialog is kept in the progressDialog field so that both handler branches can
            // dismiss it.
            progressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            //传参为登录用户的id，下面两个data都传时间
            new GetMyorderlistProtocol(userid, startDate, endDate, mHandler).execute();
        } else {
            // Without network no request is sent, so the toast is the only result; the null and
            // isShowing checks stop dismiss from touching a dialog that was never shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is registered for clicks here, so any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may touch the views directly.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case GetMyorderlistProtocol.SUCCESS:

                    //取消progressDialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On SUCCESS, msg.obj must be a TrenchEntity, or this cast throws.
                    trenchEntity = (TrenchEntity) msg.obj;
                    channelEntityList = trenchEntity.getChannelEntityList();
                    tv_money.setText(trenchEntity.getTotalComm());
                    tv_business.setText(trenchEntity.getBusiComm());
                    tv_traffic.setText(trenchEntity.getTraComm());
                    // A new adapter is built for each successful result and replaces any earlier
                    // list content.
                    myChannelAdapter = new MyChannelAdapter(MyChannelBillActivity.this, channelEntityList);
                    listView.setAdapter(myChannelAdapter);
                    break;

                case GetMyorderlistProtocol.FAIL:
                    //取消progressDialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(mContext, getString(R.string.square_list_fail));
                    break;
            }
        }
    };
}
