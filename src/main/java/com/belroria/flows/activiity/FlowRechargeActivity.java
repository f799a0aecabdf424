/*
 * Shows the status and details of one flow-recharge order. onCreate reads the order id from the
 * launching intent, shows a progress dialog and starts an OrderDetailProtocol request with the
 * current user's id, handing it the handler. On what 200 the handler stores the returned entity
 * and its status. setDataView then picks the status text and hint for that status, and changeView
 * fills the detail rows and decides whether the doubt text and call button appear. On what 201 a
 * request-failure toast is shown; the call button dials a number from resources and the back image
 * finishes the activity.
 */
package com.belroria.flows.activiity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.flows.entity.OrderDetailEntity;
import com.belroria.flows.protocol.OrderDetailProtocol;

/**
 * 充值状态页面
 */
public class FlowRechargeActivity extends BaseActivityMonitorService implements View.OnClickListener{

    private TextView tv_rechargeStatus, tv_waite, tv_doubt, tv_package, tv_order, tv_card,
            tv_buyTime, tv_payTime, tv_rechargeTime, tv_flowBefore, tv_flowAfter, tv_endDate;
    private Button btn_tell;
    private String orderid;
    private OrderDetailEntity detailEntity;
    /**
     * Set only in the handler, from the fetched entity; setDataView switches on it.
     */
    private int order_status; //0订单提交中 1未付款 2付款成功，充值中 3付款失败 4充值中 5充值成功 6充值失败，需人工处理（请用户拨打电话）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_recharge);
        initView();
        // getStringExtra returns null when the extra is absent, and that null is still passed on
        // to the protocol.
        orderid = getIntent().getStringExtra("orderid");
        // Appending an empty string turns userid into a String for the protocol, whatever its
        // declared type.
        String userid = UserDao.getUser().userid + "";

        // The dialog is shown before the request starts; handleMessage hides it first for every
        // message code, including codes it does not handle.
        showDialog();
        new OrderDetailProtocol(this, userid, orderid, handler).execute();
    }

    private void initView() {
        tv_rechargeStatus = (TextView) findViewById(R.id.tv_rechargeStatus);
        tv_waite = (TextView) findViewById(R.id.tv_waite);
        tv_doubt = (TextView) findViewById(R.id.tv_doubt);

        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_buyTime = (TextView) findViewById(R.id.tv_buyTime);
        tv_payTime = (TextView) findViewById(R.id.tv_payTime);
        tv_rechargeTime = (TextView) findViewById(R.id.tv_rechargeTime);
        tv_flowBefore = (TextView) findViewById(R.id.tv_flowBefore);
        tv_flowAfter = (TextView) findViewById(R.id.tv_flowAfter);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);

        btn_tell = (Button) findViewById(R.id.btn_tell);

        findViewById(R.id.iv_back).setOnClickListener(this);

        btn_tell.setOnClickListener(this);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. This field is
     * initialised when the activity is constructed on the main thread, so handleMessage can touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideDialog();
            switch (msg.what) {
                case 200:
                    // A 200 reply with a null payload only dismisses the dialog; no view is
                    // updated and order_status keeps its previous value.
                    if (msg.obj != null) {
                        detailEntity = (OrderDetailEntity) msg.obj;
                        order_status = detailEntity.order_status; //取出东西后赋值给全局变量
                        setDataView();
                    }
                    break;
                case 201:
                    ToastUtils.showStringToast(FlowRechargeActivity.this, getResources().getString(R.string.request_fail));
                    break;
            }
        }
    };

    private void setDataView() {
        // Both views are made visible first because statuses 3 and 5 hide tv_waite, so a later
        // call with another status does not keep that hidden state.
        tv_rechargeStatus.setVisibility(View.VISIBLE);
        tv_waite.setVisibility(View.VISIBLE);
        // Only 0 to 6 are handled. Any other value leaves both texts unchanged, and the detail
        // rows stay unfilled because changeView is not called.
        switch (order_status) {
            case 0:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderRecharge_orderSubmit)); //订单提交中
                tv_waite.setText(getResources().getString(R.string.flow_orderRecharge_payNow)); //立即付款
                changeView(false);
                break;
            case 1:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderRecharge_orderNotPay)); //未付款
                tv_waite.setText(getResources().getString(R.string.flow_orderRecharge_payNow)); //立即付款
                changeView(false);
                break;
            case 2:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderRecharge_orderPaySuccess)); //付款成功，充值中
                tv_waite.setText(getResources().getString(R.string.flow_orderInfo_rechargeIng)); //充值中
                changeView(false);
                break;
            case 3:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderRecharge_orderPayError)); //付款失败
                tv_waite.setVisibility(View.INVISIBLE);
                changeView(false);
                break;
            case 4:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderInfo_rechargeIng)); //充值中
                tv_waite.setText(getResources().getString(R.string.flow_orderInfo_waite)); //请等待
                changeView(false);
                break;
            case 5:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderInfo_rechargeSuccess)); //充值成功
                tv_waite.setVisibility(View.INVISIBLE);
                // Only status 5 passes true, which skips the in-progress drawable and always hides
                // the doubt text and call button.
                changeView(true);
                break;
            case 6:
                tv_rechargeStatus.setText(getResources().getString(R.string.flow_orderRecharge_rechargeFail)); //充值失败，需人工处理
                tv_waite.setText(getResources().getString(R.string.flow_orderRecharge_Tell)); //请用户拨打电话
                changeView(false);
                break;
        }
    }

    private void changeView(boolean isSuccess) {
        if (!isSuccess) {
            // setCompoundDrawables draws nothing useful without bounds, so the bounds are set to
            // the drawable's minimum size; the image is placed above the status text. On success
            // no drawable is set here, so the layout's own one stays.
            Drawable drawable = getResources().getDrawable(R.drawable.flow_rectangle_ing);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_rechargeStatus.setCompoundDrawables(null, drawable, null, null);
        }
        tv_package.setText(detailEntity.name);  //套餐名称
        tv_order.setText(getResources().getString(R.string.flow_orderInfo_orderId) + detailEntity.orderID);//订单编号
        tv_card.setText(getResources().getString(R.string.flow_orderInfo_cardId) + detailEntity.iccID);//充值卡号
        tv_buyTime.setText(getResources().getString(R.string.flow_orderInfo_orderTime) + detailEntity.order_time);//下单时间
        tv_payTime.setText(getResources().getString(R.string.flow_orderInfo_tradeTime) + detailEntity.trade_time);//付款时间
        tv_rechargeTime.setText(getResources().getString(R.string.flow_orderInfo_rechargeTime) + detailEntity.end_time);//到账时间
        tv_flowBefore.setText(getResources().getString(R.string.flow_orderInfo_surptraffic) + detailEntity.surptraffic);//可用流量
        tv_flowAfter.setText(getResources().getString(R.string.flow_orderInfo_asurptraffic) + detailEntity.asurptraffic);//充值后可用流量
        tv_endDate.setText(getResources().getString(R.string.flow_orderInfo_aexpdate) + detailEntity.date_aexp);//到期时间
        // The doubt text and call button stay hidden when payment has not happened (trade_time is
        // "--"), when an arrival time exists (end_time is anything but "--"), or on success. For
        // example, at status 4 with a trade time filled in and end_time "--", both are shown.
        if (detailEntity.trade_time.equals("--") || !detailEntity.end_time.equals("--") || isSuccess) {
            tv_doubt.setVisibility(View.GONE);
            btn_tell.setVisibility(View.GONE);
        } else {
            tv_doubt.setVisibility(View.VISIBLE);
            btn_tell.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_tell:
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android requires the CALL_PHONE permission; the number comes from the tell
                // string resource.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.tell)));
                startActivity(intent);
                break;
        }
    }
}
