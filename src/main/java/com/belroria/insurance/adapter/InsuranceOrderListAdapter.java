/*
 * Shows insurance orders as list rows and drives the actions each row offers. getView picks a
 * status text or badge and the visible buttons from the order's stat and payAction, and wires
 * click listeners that capture that row's entity. The delete action calls DeleteSysOrderProtocol
 * and forwards its reply to the owner's handler. The pay action stores the order in adapter fields
 * and starts GetInsuranceOrderInfoProtocol, whose reply lands in mHandler. mHandler then chains
 * further protocols that also answer to mHandler, reading the fields the click wrote, and finally
 * opens a payment page or a cost query screen.
 */
package com.belroria.insurance.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.activity.CarProActivity;
import com.belroria.insurance.activity.InsuranceOrderListActivity;
import com.belroria.insurance.activity.InsuranceQueryCostActivity;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;
import com.belroria.insurance.entity.InsuranceOrderEntity;
import com.belroria.insurance.entity.QueryVehicleEntity;
import com.belroria.insurance.entity.QueryVehicleRequestEntity;
import com.belroria.insurance.protocol.DeleteSysOrderProtocol;
import com.belroria.insurance.protocol.GetInsuranceOrderInfoProtocol;
import com.belroria.insurance.protocol.QueryVehicleProtocol;
import com.belroria.insurance.protocol.SubPaypolicyPrtotocol;

import java.util.List;

public class InsuranceOrderListAdapter extends BaseAdapter{

	private String TAG = "InsuranceOrderListAdapter";
	private Context context;
	private List<InsuranceOrderEntity> list;
	private Dialog delDialog;
	private TimeCount timeCount;
	/**
	 * Set by the pay and re-buy clicks and read by mHandler once the order info arrives: true
	 * leads toward payment, false toward a vehicle query.
	 */
	private boolean isPay;
	/**
	 * These hold the id, status and amount of the row whose button was last pressed, because
	 * mHandler needs them after the asynchronous replies come back.
	 */
	private String sysOrderNo;
	private int curStat;
	private double money;
	/**
	 * Filled from the order detail in mHandler's info-success case and reused by later cases; url
	 * holds the payment page address that is opened once payment submission succeeds.
	 */
	private String tOrderNo,userId,insurBeginTime,url,traffBeginTime;
	private QueryVehicleRequestEntity vehicleRequestEntity;
	/**
	 * Only one progress dialog is held at a time; each action that starts a protocol replaces it,
	 * and the reply cases dismiss it.
	 */
	private ProgressDialog progressDialog;
	private int rtaFlag,busiFlag,curPosition;
	/**
	 * The owner's handler receives the delete protocol's message, and also receives TO_FINISH once
	 * the old order has been removed in the re-quote path.
	 */
	private final Handler handler;

	/**
	 * userId falls back to "0" when no user is logged in; it is used only to name the "quoteInfo"
	 * preferences that are cleared before payment.
	 */
	public InsuranceOrderListAdapter(Context context, List<InsuranceOrderEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		if(UserDao.getUser() != null){
			userId = UserDao.getUser().userid+"";
		}else{
			userId = 0+"";
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InsuranceOrderEntity entity = list.get(position);
		ViewHolder viewHolder;
		// Views are inflated once per recycled row, with their lookups cached in the ViewHolder,
		// so the branches below must set each view's visibility explicitly or a reused row keeps
		// the previous order's state.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_order, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			viewHolder.tv_wait_pay = (TextView) convertView.findViewById(R.id.tv_wait_pay);
			viewHolder.tv_order_info = (TextView) convertView.findViewById(R.id.tv_order_info);
			viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.tv_insurance_price = (TextView) convertView.findViewById(R.id.tv_insurance_price);
			viewHolder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.re_buy = (TextView) convertView.findViewById(R.id.re_buy);
			viewHolder.tv_continue = (TextView) convertView.findViewById(R.id.tv_continue);
			viewHolder.tv_insurance_plate = (TextView) convertView.findViewById(R.id.tv_insurance_plate);
			viewHolder.tv_undo_order = (TextView) convertView.findViewById(R.id.tv_undo_order);
			viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			viewHolder.iv_pay_already = (ImageView) convertView.findViewById(R.id.iv_pay_already);
			// Keeps the layout's original text colours so that a reused row can be restored after
			// the processing case turned its text blue.
			viewHolder.waitPayColors = viewHolder.tv_wait_pay.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hidden by default; only stat 8, stat 9 and the processing case (stat 6 with payAction 1)
		// show it again.
		viewHolder.tv_phone.setVisibility(View.GONE);
		viewHolder.tv_order_id.setText(entity.getSysOrderId());

		// Overwritten on every bind, so it holds the stat of the last bound row; the pay and
		// re-buy clicks set it again for their own order before mHandler reads it.
		curStat = entity.getStat();
		//已完成订单
		if(entity.getStat() > 7){
			viewHolder.tv_wait_pay.setVisibility(View.GONE);
			viewHolder.iv_pay_already.setVisibility(View.VISIBLE);
			viewHolder.tv_pay.setVisibility(View.GONE);
			viewHolder.re_buy.setVisibility(View.GONE);
			viewHolder.tv_continue.setVisibility(View.GONE);
			viewHolder.tv_undo_order.setVisibility(View.GONE);
			if(entity.getStat() == 8){
				viewHolder.tv_phone.setVisibility(View.VISIBLE);
				viewHolder.iv_pay_already.setImageDrawable(context.getResources().getDrawable(R.drawable.in_order_success_pay));
			}else if(entity.getStat() == 9){
				viewHolder.tv_phone.setVisibility(View.VISIBLE);
				viewHolder.iv_pay_already.setImageDrawable(context.getResources().getDrawable(R.drawable.in_order_already_pay));
			}else if(entity.getStat() == 10){
				viewHolder.iv_pay_already.setImageDrawable(context.getResources().getDrawable(R.drawable.in_order_fail_pay));
			}
		}else {
			viewHolder.re_buy.setVisibility(View.VISIBLE);
			viewHolder.tv_undo_order.setVisibility(View.VISIBLE);
			// Resets the colour that the processing branch below changes.
			viewHolder.tv_wait_pay.setTextColor(viewHolder.waitPayColors);
			// 未支付
			if (entity.getStat() < 6 || (entity.getStat() == 6 && entity.getPayAction() == 0)) {
				long ss = DateUtil.getLong(entity.getSysOrderTime()) - System.currentTimeMillis() + 24 * 60 * 60 * 1000;
				if (ss < 0){
					viewHolder.tv_wait_pay.setText("支付超时，请重新投保");
					viewHolder.tv_pay.setVisibility(View.GONE);
					viewHolder.tv_continue.setVisibility(View.GONE);
				}else{
					// Stats below 5 continue filling in the order on the web page; stat 5, or stat
					// 6 with payAction 0, can pay directly.
					if (entity.getStat() < 5){
						viewHolder.tv_continue.setVisibility(View.VISIBLE);
						viewHolder.tv_pay.setVisibility(View.GONE);
					}else{
						viewHolder.tv_pay.setVisibility(View.VISIBLE);
						viewHolder.tv_continue.setVisibility(View.GONE);
					}
					// For an order placed 20 h 30 min ago, ss = 3 h 30 min = 12,600,000 ms, so
					// hour = 3 and min = 210 % 60 = 30.
					long hour = ss / 1000 / 60 / 60;
					long min = (ss / 1000 / 60) % 60;
					String wit = "剩余支付时间：" + hour + "小时" + min + "分";
					viewHolder.tv_wait_pay.setText(wit);
				}

			} else if (entity.getStat() == 6 && entity.getPayAction() == 2 || entity.getStat() == 7) {
				viewHolder.tv_pay.setVisibility(View.VISIBLE);
				viewHolder.tv_continue.setVisibility(View.GONE);
				viewHolder.tv_wait_pay.setText("支付失败！请再次尝试支付");
			} else if (entity.getStat() == 6 && entity.getPayAction() == 1) {
				viewHolder.tv_phone.setVisibility(View.VISIBLE);
				viewHolder.tv_undo_order.setVisibility(View.GONE);
				viewHolder.tv_wait_pay.setText("订单正在处理，请稍后查询");
				viewHolder.tv_wait_pay.setTextColor(context.getResources().getColor(R.color.blue_049));
				viewHolder.tv_pay.setVisibility(View.GONE);
				viewHolder.re_buy.setVisibility(View.GONE);
				viewHolder.tv_continue.setVisibility(View.GONE);
			}

			viewHolder.iv_pay_already.setVisibility(View.GONE);
			viewHolder.tv_wait_pay.setVisibility(View.VISIBLE);

			// Listeners are reassigned on each bind so that they capture this row's entity and
			// position, not those of the order the view showed before.
			viewHolder.tv_undo_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind, null);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					tv_title.setText("订单删除确认");
					tv_content.setText("您是否确认删除该订单");

					view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog.dismiss();
						}
					});
					// On confirmation the order is deleted remotely. On success the entry at the
					// captured position is removed from the shared list, and the protocol message,
					// success or not, is passed unchanged to the owner's handler.
					view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog.dismiss();
							progressDialog = ProgressDialog.show(context, null, "正在删除...");
							new DeleteSysOrderProtocol(UserDao.getUser().userid + "", "t", entity.getSysOrderId(), new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									if (msg.what == DeleteSysOrderProtocol.SUCCESS) {
										list.remove(position);
										ToastUtils.showStringToast(context, "删除成功");
									} else {
										ToastUtils.showStringToast(context, "删除订单失败");
									}
									progressDialog.dismiss();
									handler.sendMessage(msg);
									return false;
								}
							}).execute();
						}
					});
					delDialog = DialogUtil.showDialog(context, view);

					// The dialog window is sized to 80% of the screen width, for example 864 px on
					// a display 1080 px wide; the height is left as the layout sets it.
					Window dialogWindow = delDialog.getWindow();
					WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
					WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
					p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕80%
					dialogWindow.setAttributes(p);
					delDialog.show();
				}
			});

			viewHolder.tv_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears InsuranceDao's data before opening the page from
					// UrlUtils.getInsuranceUrl(14) with this order's id appended; nothing opens
					// when that lookup returns null.
					sysOrderNo = entity.getSysOrderId();
					InsuranceDao.clearAllData();
					Intent intent = new Intent(context, WebViewActivity.class);
					String[] res = UrlUtils.getInsuranceUrl(14);
					if (null != res) {
						intent.putExtra("title", res[0]);
						intent.putExtra("webUrl", res[1] + sysOrderNo);
						context.startActivity(intent);
					}
				}
			});

			viewHolder.re_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets isPay to false and records the order, then opens the page from
					// UrlUtils.getInsuranceUrl(12) without the order id; nothing opens when that
					// lookup returns null.
					isPay = false;
					sysOrderNo = entity.getSysOrderId();
					curStat = entity.getStat();
					Intent intent = new Intent(context, WebViewActivity.class);
					String[] res = UrlUtils.getInsuranceUrl(12);
					if (null != res) {
						intent.putExtra("title", res[0]);
						intent.putExtra("webUrl", res[1]);
						context.startActivity(intent);
					}
				}
			});

			viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the pay chain; the order's id, stat and amount are stored first
					// because mHandler reads them when GetInsuranceOrderInfoProtocol replies.
					isPay = true;
					sysOrderNo = entity.getSysOrderId();
					curStat = entity.getStat();
					money = entity.getAmount();
					MyLog.d(TAG, "curStat:" + curStat);
					progressDialog = ProgressDialog.show(context, null, "正在获取数据...");
					new GetInsuranceOrderInfoProtocol(UserDao.getUser().userid + "", "t", entity.getSysOrderId(), mHandler).execute();
				}
			});
		}


		// The listener is set for every row, but the button is visible only in the states where it
		// is shown above.
		viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CarProActivity.class);
				context.startActivity(intent);
			}
		});

		// Builds the coverage label: busiNum above 0 gives "商业险", rtaFlag 1 adds "交强险+车船税", and
		// the two are joined by "+". Both give "商业险+交强险+车船税", and neither leaves the label empty.
		String policyType = "";
		if (entity.getBusiNum() > 0){
			policyType = "商业险";
		}
		if (entity.getRtaFlag() == 1){
			policyType = (StringUtils.isValid(policyType)? policyType + "+" : "" )+ "交强险+车船税";
		}
		viewHolder.tv_order_info.setText(policyType);

		viewHolder.tv_insurance_price.setText("￥" + NumberFormatUtils.floatTwo(entity.getAmount()));

		viewHolder.tv_order_time.setText("下单：" + entity.getSysOrderTime());
    	viewHolder.tv_insurance_plate.setText(entity.getPlateNo());
		return convertView;
	}

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that builds the
	 * adapter. Every protocol in the pay chain posts back here, and each case reads the fields
	 * that the previous step wrote.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
				case GetInsuranceOrderInfoProtocol.SUCCESS:
					MyLog.d(TAG, "GetInsuranceOrderInfoProtocol.SUCCESS");
					InsuranceOrderDetailEntity deatilList = (InsuranceOrderDetailEntity)msg.obj;
					InsuranceOrderDetailEntity.VehicleBean vb = deatilList.vehicle;
					// Copies the detail's order number, flags and start times into fields for the
					// later cases, and completes the vehicle request with the start time, dates,
					// insurer id and current user id.
					tOrderNo = deatilList.TOrderNo;
					vehicleRequestEntity = deatilList.vehicleRequestEntity;
					traffBeginTime = deatilList.insurInfo.traffBeginTime;
					rtaFlag = deatilList.insurInfo.rtaFlag;
					busiFlag = deatilList.busiFlag;
					insurBeginTime = deatilList.insurInfo.insurBeginTime;
					vehicleRequestEntity.startTime = insurBeginTime;
					vehicleRequestEntity.busiDate = deatilList.busiDate;
					vehicleRequestEntity.traDate = deatilList.traDate;
					vehicleRequestEntity.Insurerid = deatilList.Insurerid;
					vehicleRequestEntity.userId = UserDao.getUser().userid;

					// The payment page address ends with tOrderNo and is kept in url until the
					// SubPaypolicyPrtotocol.SUCCESS case opens it.
					url = "https://e.cic.cn/nsp/payment/wapPayment.do?orderNo="+tOrderNo;

					// Only orders below stat 6 go through SubPaypolicyPrtotocol first; stats 6 and
					// 7 skip submission and post SUCCESS to this handler directly, which leads to
					// the same payment page.
					if (isPay){
						if (curStat < 6){
							new SubPaypolicyPrtotocol(mHandler,UserDao.getUser().userid +"",sysOrderNo,tOrderNo,rtaFlag,busiFlag).execute();
						}else{
							mHandler.sendEmptyMessage(SubPaypolicyPrtotocol.SUCCESS);
						}
					}else{
						// The last argument is true when the plate, lower-cased, begins with "ls".
						new QueryVehicleProtocol(vehicleRequestEntity.jsonObject(),vehicleRequestEntity.getSex(),mHandler,vehicleRequestEntity.getPlate().toLowerCase().startsWith("ls")).execute();
					}

					break;
				case GetInsuranceOrderInfoProtocol.FAIL:
				case GetInsuranceOrderInfoProtocol.ERROR:
					// Each failure case dismisses the progress dialog only if it is still showing,
					// then shows a toast.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					ToastUtils.showStringToast(context, "获取订单信息失败");
					break;
				// The amount stored by the pay click travels to the payment page as the "money"
				// extra, alongside the title and address.
				case SubPaypolicyPrtotocol.SUCCESS:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The user's saved "quoteInfo" preferences are wiped before the payment page opens.
					SharedPreferences sp = context.getSharedPreferences( "quoteInfo"+userId,Context.MODE_PRIVATE);
					SharedPreferences.Editor   editor   =   sp.edit();
					editor.clear().commit();

					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("title","支付");
					intent.putExtra("webUrl",url);
					intent.putExtra("money", money);
					context.startActivity(intent);
					break;
				case QueryVehicleProtocol.SUCCESS:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// Merges the saved start times and flags into InsuranceDao's query entity,
					// then stores a CarEntity built from the request, with two of its fields left
					// as empty strings.
					QueryVehicleEntity newEntity = InsuranceDao.getQueryVehicleEntity();
					newEntity.insurBeginTime = insurBeginTime;
					newEntity.rtaFlag = rtaFlag;
					newEntity.busiFlag = busiFlag;
					newEntity.traffBeginTime = traffBeginTime;
					InsuranceDao.setQueryVehicleEntity(newEntity);
					InsuranceDao.setCarEntity(new CarEntity(vehicleRequestEntity.getVIN(), "", vehicleRequestEntity.getEngineNo(), "", vehicleRequestEntity.getName(), vehicleRequestEntity.getPlate(),
							vehicleRequestEntity.getAge(), vehicleRequestEntity.getRegDate(), vehicleRequestEntity.getCityCode(), vehicleRequestEntity.getSex(), vehicleRequestEntity.icCard,
							vehicleRequestEntity.car_brand,insurBeginTime,traffBeginTime,busiFlag,rtaFlag));
					// the old order is replaced by a new quote, so delete it before opening the cost query
					new DeleteSysOrderProtocol(UserDao.getUser().userid + "", "t", sysOrderNo, new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == DeleteSysOrderProtocol.SUCCESS) {
								// The owner gets TO_FINISH only after the old order is deleted, and
								// only then does the cost query open.
								handler.sendEmptyMessage(InsuranceOrderListActivity.TO_FINISH);
								Intent intent = new Intent(context, InsuranceQueryCostActivity.class);
								context.startActivity(intent);
							}else {
								// When the delete fails nothing opens and the owner's handler is
								// not notified.
								ToastUtils.showStringToast(context, "删除订单失败");
							}
							return false;
						}
					}).execute();
					break;
				case QueryVehicleProtocol.FAIL:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The failure text comes from the protocol as msg.obj and is shown unchanged.
					ToastUtils.showStringToast(context, (String)msg.obj);
					break;

				case SubPaypolicyPrtotocol.FAIL:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					String toastMsg = (String)msg.obj;
					// Falls back to the insurance_apply_fail string when the protocol supplies no
					// message.
					if(StringUtils.isEmpty((String)msg.obj) ){
						toastMsg =  context.getResources().getString(R.string.insurance_apply_fail);
					}
					ToastUtils.showStringToast(context, toastMsg);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Caches one row's child views together with the original colours of tv_wait_pay.
	 */
	class ViewHolder{
		TextView tv_order_id;
		ImageView iv_logo;
		TextView tv_insurance_price;
		TextView tv_pay;
		TextView tv_phone;
		TextView tv_order_time;
		TextView tv_continue;
		TextView tv_insurance_plate;
		TextView tv_undo_order;
		TextView tv_wait_pay;
		TextView re_buy;
		TextView tv_order_info;
		ImageView iv_pay_already;
		ColorStateList waitPayColors;
	}

	/**
	 * A countdown that rewrites a text view on each tick with the time left in hours and minutes;
	 * for example, 5,430,000 ms left shows 1 hour and 30 minutes. onFinish does nothing, so the
	 * text from the last tick stays on screen.
	 */
	class TimeCount extends CountDownTimer{
		TextView tv_wait_pay;
		/**
		 *
		 * @param millisInFuture The number of millis in the future from the call
		 *   to {@link #start()} until the countdown is done and {@link #onFinish()}
		 *   is called.
		 * @param countDownInterval The interval along the way to receive
		 *   {@link #onTick(long)} callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval,TextView tvWaitPay) {
			super(millisInFuture, countDownInterval);
			tv_wait_pay = tvWaitPay;
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			long hour = millisUntilFinished / 1000 / 60 / 60;
			long min =(millisUntilFinished / 1000 / 60)%60;
			long second = (millisUntilFinished / 1000)%60;
			String wit = "剩余支付时间："+hour+"小时"+min+"分";
			tv_wait_pay.setText(wit);
		}

	}
}
