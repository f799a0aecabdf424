/*
 * Shows the result of a payment order whose id arrives as the "orderId" intent extra. onCreate
 * displays the id at once, shows the progress dialog and requests the order details through
 * OrderDetailProtocol, which answers through handler. On code 200 with data, the handler fills the
 * card id, the payment method and the price; code 201, or 200 without data, shows a failure toast.
 * The button asks AppManager to finish five of the flow's screens by class, then opens
 * MainActivity and closes this one.
 */
package com.belroria.flows.activiity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.flows.entity.OrderDetailEntity;
import com.belroria.flows.protocol.OrderDetailProtocol;

public class FlowPaymentActivity extends BaseActivityMonitorService {

	public static final String TAG = FlowPaymentActivity.class.getSimpleName();
	
	private TextView tv_iccid;
	private TextView tv_pay_style;
	private TextView tv_pay_money;
	private Button btn_manger;
	private TextView tv_order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_payment);
		String orderId = getIntent().getStringExtra("orderId");
	
		initView();
		tv_order_id.setText(orderId);
		showDialog();
		new OrderDetailProtocol(this,""+UserDao.getUser().userid,orderId,handler).execute();
		
		btn_manger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each call passes one earlier screen class of the flow to AppManager before
				// MainActivity is started.
				AppManager.getAppManager().findFinishActivity(OrderInfoActivity.class);
				AppManager.getAppManager().findFinishActivity(FlowCardListActivity.class);
				AppManager.getAppManager().findFinishActivity(FlowRechargeActivity.class);
				AppManager.getAppManager().findFinishActivity(FlowPackageActivity.class);
				AppManager.getAppManager().findFinishActivity(FlowHistoryActivity.class);
				
				startActivity(new Intent(FlowPaymentActivity.this,MainActivity.class));
				finish();
			}
		});

	}

	/**
	 * 获取相应控件对象
	 */
	private void initView() {
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_iccid = (TextView) findViewById(R.id.tv_iccid);
		tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		btn_manger = (Button) findViewById(R.id.btn_manager);
	}
	
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideDialog();
			switch (msg.what) {
			// Code 200 with a null payload is treated like code 201 and shows the same
			// request-failed toast.
			case 200:// 成功
				if (msg.obj != null) {
					OrderDetailEntity orderDetailEntity = (OrderDetailEntity) msg.obj;
					tv_iccid.setText(String.valueOf(orderDetailEntity.iccID));
					// The payment method is a fixed resource string rather than a value from the
					// order.
					tv_pay_style.setText(getResources().getString(
							R.string.flow_payment_WXpay));
					// The price is turned into text with String.valueOf and followed by the
					// currency unit from resources.
					tv_pay_money.setText(String.valueOf(orderDetailEntity.price)
							+ getResources().getString(
									R.string.flow_orderInfo_yuan));

				}else{
					ToastUtils.showStringToast(FlowPaymentActivity.this, getResources()
							.getString(R.string.request_fail));
				}
				
				break;
			case 201:
				ToastUtils.showStringToast(FlowPaymentActivity.this, getResources()
						.getString(R.string.request_fail));
				break;

			default:
				break;
			}
		}
	};
}
