/*
 * Shows a flow-package order and starts its payment. The order comes in as a serialized
 * OrderDetailEntity. If the entity has no order id, PurchPackageProtocol is run to create one;
 * otherwise the order's stored id and price are shown. The user then picks WeChat or Alipay, and
 * the pay button runs SubPayProtocol. Both protocols report back through mHandler. On a successful
 * creation reply, mHandler fills orderId, price and orderTime. On a pay success, it passes the
 * WeChat request object to SNSManager. Paying therefore needs orderId to have been set, either in
 * initData or by that creation reply.
 */
package com.belroria.flows.activiity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.wxapi.SNSManager;
import com.belroria.flows.entity.OrderDetailEntity;
import com.belroria.flows.protocol.PurchPackageProtocol;
import com.belroria.flows.protocol.SubPayProtocol;
import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 创建订单
 */
public class OrderInfoActivity extends BaseActivityMonitorService implements View.OnClickListener {
	public static final String TAG = OrderInfoActivity.class.getSimpleName();
	private TextView tv_weixin, tv_zfb, tv_money, tv_orderId, tv_package,
			tv_package_info, tv_expire_flow, tv_maturity_date, tv_cardNumber;
	private ImageView iv_wx_check, iv_zfb_check, iv_back;
	private Button btn_pay;
	private String price, orderId, orderTime;
	/**
	 * Starts at 0, so WeChat is the selection before the user taps anything.
	 */
	private int type;// 0微信 1支付宝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_order);

		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_zfb = (TextView) findViewById(R.id.tv_zfb);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_package = (TextView) findViewById(R.id.tv_package);
		tv_package_info = (TextView) findViewById(R.id.tv_package_info);
		tv_expire_flow = (TextView) findViewById(R.id.tv_expire_flow);
		tv_maturity_date = (TextView) findViewById(R.id.tv_maturity_date);
		tv_cardNumber = (TextView) findViewById(R.id.tv_cardNumber);
		iv_wx_check = (ImageView) findViewById(R.id.iv_wx_check);
		iv_zfb_check = (ImageView) findViewById(R.id.iv_zfb_check);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		iv_back.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_zfb.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

		// Runs after every view lookup above, because initData writes into those views.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The caller must put an OrderDetailEntity under "entity"; its fields fill the summary
		// views below.
		OrderDetailEntity orderDetail = (OrderDetailEntity) getIntent()
				.getSerializableExtra("entity");
		tv_package_info.setText(getResources().getString(
				R.string.flow_package_des)
				+ orderDetail.info);
		tv_package.setText(orderDetail.name);
		tv_cardNumber.setText(orderDetail.iccID);
		tv_expire_flow.setText(orderDetail.surptraffic);
		tv_maturity_date.setText(orderDetail.date_exp);

		// An orderID of 0 means no order exists yet. A new order is then requested, and the id and
		// amount views are filled later by mHandler. Otherwise the existing id and price are shown
		// at once.
		if (orderDetail.orderID == 0) {
			// 发起生成订单协议
			String sutpTraffic = orderDetail.surptraffic.replace("M", "");
			new PurchPackageProtocol(this, mHandler, String.valueOf(UserDao
					.getUser().userid), orderDetail.iccID, "", orderDetail.pgid,
					sutpTraffic).execute();
		} else {
			tv_orderId.setText(orderDetail.orderID + "");
			orderId = String.valueOf(orderDetail.orderID);
			tv_money.setText(NumberFormatUtils
					.floatTwo((float) orderDetail.price));
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity. Both
	 * protocols post their results here with this handler.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PurchPackageProtocol.MSG_PURCHPACKAGE_SUCCESS: // 订单生成成功: "价格,订单号,订单时间"
				MyLog.d(TAG, "Response sussess" + msg.obj.toString());
				// The success payload is "price,orderId,orderTime". For example, "12.5,1001,t"
				// sets price "12.5", orderId "1001" and orderTime "t", and the price is shown
				// through floatTwo. parseFloat is given 0 as its fallback value.
				String[] valueArr = ((String) msg.obj).split(",");
				price = valueArr[0];
				orderId = valueArr[1];
				orderTime = valueArr[2];
				tv_orderId.setText(orderId);
				tv_money.setText(NumberFormatUtils.floatTwo(NumberUtil
						.parseFloat(price, 0)));
				break;
			case PurchPackageProtocol.MSG_PURCHPACKAGE_FAIL: // 订单生成失败
				MyLog.d(TAG, "Response fail" + msg.obj.toString());
				ToastUtils.showToast(OrderInfoActivity.this,
						R.string.flow_order_fail);
				break;
			case SubPayProtocol.MSG_PAY_SUCCESS: // 微信支付请求
				// A non-null obj is the prepared WeChat request. The boolean returned by sendReq
				// is only logged.
				if (msg.obj != null) {
					boolean flag = SNSManager.getInstance().getmWXShareAPI()
							.sendReq(((BaseReq) msg.obj));
					MyLog.d(TAG, "flag:" + flag);
				} else {
					ToastUtils.showToast(OrderInfoActivity.this,
							R.string.flow_wx_pay_fail);
				}
				break;

			case SubPayProtocol.MSG_PAY_FAIL: // 微信支付失败
				ToastUtils.showToast(OrderInfoActivity.this,
						R.string.flow_wx_pay_fail);
				break;
			default:
				MyLog.d(TAG, "");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_weixin:
			// The icons and check marks are swapped only when switching away from Alipay. Tapping
			// WeChat while it is already selected just sets type again.
			if (type == 1) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.share_weixin);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_weixin.setCompoundDrawables(null, drawable, null, null);
				iv_wx_check.setVisibility(View.VISIBLE);

				drawable = getResources().getDrawable(R.drawable.pay_zfb_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_zfb.setCompoundDrawables(null, drawable, null, null);
				iv_zfb_check.setVisibility(View.INVISIBLE);
			}
			type = 0;

			break;
		case R.id.tv_zfb:
			if (type == 0) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.pay_wx);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_weixin.setCompoundDrawables(null, drawable, null, null);
				iv_wx_check.setVisibility(View.INVISIBLE);

				drawable = getResources()
						.getDrawable(R.drawable.pay_zfb_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_zfb.setCompoundDrawables(null, drawable, null, null);
				iv_zfb_check.setVisibility(View.VISIBLE);
			}
			type = 1;
			break;
		// If order creation has not succeeded yet, orderId is still null here, and no payment is
		// requested.
		case R.id.btn_pay:
			// 调用支付接口
			int payOrderId = NumberUtil.parseInt(orderId, -1);
			if (payOrderId == -1) {
				ToastUtils.showToast(OrderInfoActivity.this,
						R.string.flow_order_fail);
				break;
			}
			// The outcome arrives in mHandler as MSG_PAY_SUCCESS or MSG_PAY_FAIL.
			new SubPayProtocol(this, mHandler, payOrderId,1,
					String.valueOf(UserDao.getUser().userid)).execute();

			break;
		default:
			break;
		}

	}

}
