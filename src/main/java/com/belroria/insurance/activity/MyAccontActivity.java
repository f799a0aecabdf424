/*
 * Account screen that fetches the user's balance, commission, cashback, gift count and channel
 * order count through ZHNewMyAccountProtocol and fills the views from the JSON delivered to
 * mHandler. The handler also keeps money, deposit, canwithdraw and depositdesc, which onClick
 * passes to ZHNewWithdrawActivity and which decide whether the withdraw button is usable. onResume
 * fetches again when ZHNewWithdrawActivity.isWithdraw is set. Deeper.isZjb() decides which of the
 * two layout sections is shown.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.ZHNewMyAccountProtocol;
import com.belroria.square.view.RoundDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MyAccontActivity extends BaseActivity implements View.OnClickListener {

	private DisplayImageOptions options;
	private LinearLayout layoutCommiss;
	private LinearLayout layoutCommiss_zjb;
	private LinearLayout layoutCash, layoutRed, layoutProxy;
	private ImageView iv_back, iv_history, iv_head;
	private Button btn_withdraw;
	private Drawable.ConstantState withdrawBgState;
	private int userid;
	private TextView tv_name, tv_money,tv_commission,tv_my_commission_zjb, tv_rednum, tv_cashback, tv_my_ordernumber,tv_my_ordernumber_zjb;
	private LinearLayout ll_channel,ll_channel_zjb;
	private LinearLayout li_insurance,li_zjb;
	private LinearLayout li_trench_stat;
	private final String TAG = "MyAccontActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_account);
		userid = UserDao.getUser().userid;
		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		if(ZHNewWithdrawActivity.isWithdraw){ //刷新页面
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	private void initView() {
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_history = (ImageView) findViewById(R.id.iv_history);
		tv_name = (TextView) findViewById(R.id.name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_withdraw = (Button) findViewById(R.id.tv_withdrawbtn);
		// Saves the button's original background so it can be restored after a response has greyed
		// it out; newDrawable later gives a separate instance of it.
		withdrawBgState = btn_withdraw.getBackground() != null ? btn_withdraw.getBackground().getConstantState() : null;
		layoutCommiss = (LinearLayout) findViewById(R.id.rl_account_1);
		layoutCommiss_zjb = (LinearLayout) findViewById(R.id.layoutCommiss_zjb);
		layoutCash = (LinearLayout) findViewById(R.id.rl_account_2);
		layoutRed = (LinearLayout) findViewById(R.id.rl_account_3);
		layoutProxy = (LinearLayout) findViewById(R.id.rl_account_4);
		li_trench_stat = (LinearLayout) findViewById(R.id.li_trench_stat);
		tv_commission = (TextView) findViewById(R.id.tv_my_commission);
		tv_my_commission_zjb = (TextView) findViewById(R.id.tv_my_commission_zjb);
		tv_rednum = (TextView) findViewById(R.id.tv_my_rednumber);
		tv_cashback = (TextView) findViewById(R.id.tv_my_cashback);
		tv_my_ordernumber = (TextView) findViewById(R.id.tv_my_ordernumber);
		tv_my_ordernumber_zjb = (TextView) findViewById(R.id.tv_my_ordernumber_zjb);
		ll_channel = (LinearLayout) findViewById(R.id.ll_channel);
		ll_channel_zjb = (LinearLayout) findViewById(R.id.ll_channel_zjb);
		li_zjb= (LinearLayout) findViewById(R.id.li_zjb);
		li_insurance = (LinearLayout) findViewById(R.id.li_insurance);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, with no alpha; a missing or
		// broken avatar URI falls back to square_friend_vector.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_friend_vector)// 设置图片Uri为空的时候显示的图片
				.showImageOnFail(
						R.drawable.square_friend_vector)
				// 设置图片加载/解码失败时显示的图片
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundDisplayer(0)).build();
		tv_name.setText(UserDao.getUser().username);

		iv_back.setOnClickListener(this);
		iv_history.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);
		layoutCommiss.setOnClickListener(this);
		layoutCommiss_zjb.setOnClickListener(this);
		layoutCash.setOnClickListener(this);
		layoutRed.setOnClickListener(this);
		layoutProxy.setOnClickListener(this);
		li_trench_stat.setOnClickListener(this);
		ll_channel_zjb.setOnClickListener(this);
		// The zjb channel-statistics entry needs both the zjb build and a channel user.
		if (Deeper.isZjb()&&UserDao.getUser().isChannelUser()){
			ll_channel_zjb.setVisibility(View.VISIBLE);
		}
		// Exactly one of the two sections is visible, chosen by Deeper.isZjb().
		if (Deeper.isZjb()){
			li_insurance.setVisibility(View.GONE);
			li_zjb.setVisibility(View.VISIBLE);
		}else{
			li_zjb.setVisibility(View.GONE);
			li_insurance.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		// Without a network no request is sent and the previously shown values stay on screen.
		if (CommonUtils.hasNetWork(MyAccontActivity.this)) {
			new ZHNewMyAccountProtocol(userid, mHandler).execute();
		} else {
			ToastUtils.showStringToast(MyAccontActivity.this, getResources().getString(R.string.square_list_no_network));
		}
	}
	/**
	 * These keep their defaults until the first successful response, so a withdraw tap before then
	 * sends money 0 and a null depositdesc.
	 */
	private float money = 0f;
	private int deposit = 0;
	private int canwithdraw = 1;
	private String depositdesc;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHNewMyAccountProtocol.SUCCESS:
				JSONObject dic = (JSONObject) msg.obj;
				if(dic!=null){
					ImageLoader.getInstance().displayImage(dic.optString("head"), iv_head, options);
					tv_name.setText(dic.optString("nick"));
					// Rounded half-up to 2 decimals for the withdraw screen, for example 12.345
					// becomes 12.35, while tv_money is formatted directly from the raw balance.
					money = NumberUtil.getFloatFromDoubletRoundHalfUp(dic.optDouble("balance"), 2);
					deposit = dic.optInt("deposit");
					// A missing canwithdraw key counts as 1, so withdrawing stays allowed.
					canwithdraw = dic.optInt("canwithdraw", 1);
					depositdesc = dic.optString("depositdesc");
					tv_money.setText(StringUtils.getMoneyFromDouble(dic.optDouble("balance"), 2));
					
					tv_commission.setText(StringUtils.getMoneyFromDouble(dic.optDouble("commission"), 2)+"元");
					tv_my_commission_zjb.setText(StringUtils.getMoneyFromDouble(dic.optDouble("commission"), 2)+"元");
					tv_cashback.setText(StringUtils.getMoneyFromDouble(dic.optDouble("cashBack"), 2)+"元");
					tv_rednum.setText(dic.optInt("giftNum")+"个");
					tv_my_ordernumber.setText(dic.optInt("channelNum")+"个订单");
					tv_my_ordernumber_zjb.setText(dic.optInt("channelNum")+"个订单");
                    // ll_channel is only ever made visible here; nothing in this class hides it
                    // again.
                    if(dic.optInt("isChannel")==1){  // 0 否 1 是
                    	ll_channel.setVisibility(View.VISIBLE);
                    }
                    if(canwithdraw==0){ //能否提现
                    	// A later refresh that allows withdrawing re-enables the button.
                    	btn_withdraw.setClickable(false);
                    	btn_withdraw.setBackgroundColor(getResources().getColor(R.color.gray_d9));
                    }else{
                    	btn_withdraw.setClickable(true);
                    	// When no original background was captured, the grey colour set by an
                    	// earlier refusal stays.
                    	if(withdrawBgState!=null){
                    		btn_withdraw.setBackgroundDrawable(withdrawBgState.newDrawable(getResources()));
                    	}
                    }
				}
				
				break;
			case ZHNewMyAccountProtocol.FAIL:
				// msg.obj is cast to String on FAIL; a non-blank server message is shown,
				// otherwise the generic failure string.
				if(msg.obj!=null&&StringUtils.isValid((String)msg.obj)){
					ToastUtils.showStringToast(MyAccontActivity.this, (String)msg.obj);
				}else{
					ToastUtils.showStringToast(MyAccontActivity.this, getResources().getString(R.string.square_list_fail));
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		// Two id pairs lead to the same screens: both commission layouts open
		// ZHCommissionActivity, and both channel-statistics entries open TrenchStatActivity.
		switch (v.getId()) {
		case R.id.iv_back: //返回
			finish();
			break;
		case R.id.iv_history://收支明细
			startActivity(new Intent(this, ZHIncomeAndExpenseActivity.class));
			break;
		case R.id.tv_withdrawbtn://提现
			// Passes the rounded balance, the deposit amount and its description from the last
			// successful response.
			Intent witeDraw = new Intent(this, ZHNewWithdrawActivity.class);
			witeDraw.putExtra("money", money);
			witeDraw.putExtra("depositdesc", depositdesc);
			witeDraw.putExtra("deposit", deposit);
			startActivity(witeDraw);
			break;
		case R.id.rl_account_1:// 推荐返佣
		case R.id.layoutCommiss_zjb:// 推荐返佣(租介宝)
			startActivity(new Intent(this, ZHCommissionActivity.class));
			break;
		case R.id.rl_account_2:// 租金返还
			startActivity(new Intent(this, ZHInsuranceReturnActivity.class));
			break;
		case R.id.rl_account_3:// 保险红包
			startActivity(new Intent(this, InsuranceMyRedActivity.class));
			break;
		case R.id.rl_account_4:// 推广收入
			startActivity(new Intent(this, PromotionActivity.class));
			break;
		case R.id.li_trench_stat:// 渠道统计
		case R.id.ll_channel_zjb:// 渠道统计(租介宝)
			startActivity(new Intent(this, TrenchStatActivity.class));
			break;
		default:
			break;
		}
	}

}
