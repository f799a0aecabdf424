/*
 * Shows a downline commission bill for one user and date range, with two tabs that switch the
 * summary figures between the user's own commission and the downline's. onCreate reads the user id
 * and dates from the intent, binds the views, then starts GetSuborderlistProtocol with mHandler as
 * its callback. On SUCCESS, mHandler stores the TrenchEntity, shows its own-commission figures and
 * binds its channel list through OutLineChannelAdapter; on FAIL it shows a toast. Later tab clicks
 * read the stored trenchEntity again, so the tabs work only after a successful load, and the list
 * stays the same whichever tab is chosen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.OutLineChannelAdapter;
import com.belroria.insurance.entity.ChannelEntity;
import com.belroria.insurance.entity.TrenchEntity;
import com.belroria.insurance.protocol.GetSuborderlistProtocol;

import java.util.List;

public class OutLineChannelActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private int userid;//用户id
    private String startDate;//开始日期
    private String endDate;//结束日期

    private TextView tv_money;
    private TextView tv_business;
    private TextView tv_traffic;
    private TextView tv_yuan;

    private TextView tv_mycomm;
    private TextView tv_subcomm;
    private ImageView iv_mycomm;
    private ImageView iv_subcomm;
    private LinearLayout ll_my_commission;
    private LinearLayout ll_line_commission;
    private View line_out_line;
    private View line_my;

    private ImageView iv_back;

    private ListView listView;
    private List<ChannelEntity> channelEntityList;
    private OutLineChannelAdapter outLineChannelAdapter;
    /**
     * Null until the first SUCCESS message; onClick checks it so that tab clicks made before the
     * data arrives are ignored.
     */
    private TrenchEntity trenchEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_line);
        mContext = this;
        // A missing "userid" extra yields 0, and missing date extras leave the date fields null;
        // all three are passed to the request unchanged.
        userid = getIntent().getIntExtra("userid", 0);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        initView();
        // initView must run first so that every view the handler and tab clicks write to is bound
        // before the request can answer.
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_business = (TextView) findViewById(R.id.tv_business);
        tv_traffic = (TextView) findViewById(R.id.tv_traffic);

        ll_my_commission = (LinearLayout) findViewById(R.id.ll_my_commission);
        ll_line_commission = (LinearLayout) findViewById(R.id.ll_line_commission);

        iv_mycomm = (ImageView) findViewById(R.id.iv_mycomm);
        iv_subcomm = (ImageView) findViewById(R.id.iv_subcomm);
        tv_mycomm = (TextView) findViewById(R.id.tv_mycomm);
        tv_subcomm = (TextView) findViewById(R.id.tv_subcomm);

        line_my = findViewById(R.id.line_my);
        line_out_line = findViewById(R.id.line_out_line);

        // Must come after the findViewById calls for tv_money and tv_yuan, because it attaches its
        // listeners to those views.
        intTextColor();
        iv_back.setOnClickListener(this);
        ll_my_commission.setOnClickListener(this);
        ll_line_commission.setOnClickListener(this);
    }

    /**
     * Applies the same vertical gradient to tv_money and tv_yuan. It is built in a global layout
     * listener because the height is unknown before layout. The listener stays registered, so the
     * shader is rebuilt on every layout pass.
     */
    public void intTextColor() {
        tv_money.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gradient runs from y = 0 to the view's height, so the colour changes only
                // vertically; CLAMP holds the end colours outside that span.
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
            new GetSuborderlistProtocol(userid, startDate, endDate, mHandler).execute();
        } else {
            // Without network no request is sent; the null and isShowing checks stop dismiss from
            // touching a dialog that was never shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Own-commission tab: fills the three figures from the "my" getters, moves the
            // underline to line_my, and sets both labels and icons to their selected or unselected
            // state; the list adapter is not touched.
            case R.id.ll_my_commission:
                // data not loaded yet
                if (trenchEntity == null) {
                    break;
                }
                // Prefixing "" turns each value into a String before it is passed to setText.
                tv_money.setText("" + trenchEntity.getMyComm());
                tv_business.setText("" + trenchEntity.getSmyComm());
                tv_traffic.setText("" + trenchEntity.getTmyComm());

                line_out_line.setVisibility(View.INVISIBLE);
                line_my.setVisibility(View.VISIBLE);

                tv_mycomm.setTextColor(getResources().getColor(R.color.commission_select));
                tv_subcomm.setTextColor(getResources().getColor(R.color.commission_unselect));

                iv_mycomm.setImageResource(R.drawable.ic_my_commission);
                iv_subcomm.setImageResource(R.drawable.ic_line_commission);
                break;
            // Downline tab: mirrors the branch above, using the sub getters, the other underline,
            // and the opposite colour and icon states.
            case R.id.ll_line_commission:
                // data not loaded yet
                if (trenchEntity == null) {
                    break;
                }
                tv_money.setText("" + trenchEntity.gettComm());
                tv_business.setText("" + trenchEntity.getSsubComm());
                tv_traffic.setText("" + trenchEntity.getTsubComm());

                line_out_line.setVisibility(View.VISIBLE);
                line_my.setVisibility(View.INVISIBLE);

                tv_mycomm.setTextColor(getResources().getColor(R.color.commission_unselect));
                tv_subcomm.setTextColor(getResources().getColor(R.color.commission_select));

                iv_mycomm.setImageResource(R.drawable.ic_my_commission_unselect);
                iv_subcomm.setImageResource(R.drawable.ic_line_commission_select);
                break;
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may update views directly.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case GetSuborderlistProtocol.SUCCESS:

                    //取消progressDialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Stored so that later tab clicks can read the figures again without another
                    // request.
                    trenchEntity = (TrenchEntity) msg.obj;
                    channelEntityList = trenchEntity.getChannelEntityList();
                    // The first display after loading uses the same getters as the own-commission
                    // tab, so it matches that tab until the user switches.
                    tv_money.setText(trenchEntity.getMyComm());
                    tv_business.setText(trenchEntity.getSmyComm());
                    tv_traffic.setText(trenchEntity.getTmyComm());
                    // A new adapter is built for each successful result and replaces any earlier
                    // list content.
                    outLineChannelAdapter = new OutLineChannelAdapter(mContext, channelEntityList);
                    listView.setAdapter(outLineChannelAdapter);
                    break;

                case GetSuborderlistProtocol.FAIL:
                    //取消progressDialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On FAIL, trenchEntity keeps its earlier value, which is null on a first
                    // load, so tab clicks stay ignored.
                    ToastUtils.showStringToast(mContext, getString(R.string.square_list_fail));
                    break;
            }
        }
    };
}
