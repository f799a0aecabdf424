/*
 * Runs the verification-code step: on creation it asks the server to send a code to the number
 * from the "number" extra, then waits for the user, or an incoming SMS, to fill it in. obtainYZM
 * starts a 60-second TimeCount that keeps the resend button disabled, and on a result of 0 stores
 * the server's verify_code in result_yzm; a failure cancels the countdown and re-enables the
 * button. The SMS receiver pulls a six-digit code from incoming messages and passes it through
 * mHandler into the input field. Next succeeds only when the typed code equals result_yzm, and
 * forwards number and code to ResetPWDActivity.
 */
package com.belroria.carinternet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class WriteYZMActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private ImageView iv_back;
	private TextView tv_phonenum;
	private Button bt_reset_yzm,bt_next;
	private EditText et_yzm;
	private String mobile_num;
	private String result_yzm;
	/**
	 * Matches exactly six digits with no digit on either side: "code 123456." yields "123456",
	 * while "1234567" yields no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private static final String TAG = "WriteYZMActivity" ;
	//在内容变化的时候，通知对应显示的组件
	private static final int SMSYZM = 1;
	/**
	 * Written by the receiver and read by mHandler when it handles the message, so if several
	 * codes arrive first, the field shows the latest.
	 */
	private String smsContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_writeyzm);
		mobile_num = getIntent().getStringExtra("number");
		// Both init calls must come before obtainYZM, which disables bt_reset_yzm and calls
		// timeCount.start() without a null check.
		initView();
		initData();
		obtainYZM();
	}
	private TimeCount timeCount;
	private IntentFilter intentFilter;
	private BroadcastReceiver smsReceiver;
	
	private void initData() {
		// 60 s in 1 s ticks, so the button counts down from about 59 s.
		timeCount = new TimeCount(60000, 1000);
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each PDU is parsed separately, so a code is found only if all six digits sit
					// in one part; messages with no sender address are skipped.
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						byte[] pdu = (byte[]) obj;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						String message = sms.getMessageBody(); 
						String from = sms.getOriginatingAddress();
						if(!TextUtils.isEmpty(from)){
							String code = patternCode(message);
							if(!TextUtils.isEmpty(code)){
								smsContent  = code;
								mHandler.sendEmptyMessage(SMSYZM);
							}
						}
					}
				}
		};
		mContext.registerReceiver(smsReceiver, intentFilter);
	}
	private void initView() {
		tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
		if(mobile_num!=null && !"".equals(mobile_num)){
			tv_phonenum.setText(mobile_num);
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		bt_reset_yzm = (Button) findViewById(R.id.bt_reset_yzm);
		bt_next = (Button) findViewById(R.id.bt_next);
		
		iv_back.setOnClickListener(this);
		bt_reset_yzm.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_next:
			String yzm = et_yzm.getText().toString().trim();
			// result_yzm stays null until the server answers with result 0, so until then every
			// entry is rejected with the toast.
			if(yzm==null || "".equals(yzm) || !yzm.equals(result_yzm)){
				ToastUtils.showStringToast(mContext, "请输入验证码或填写正确的验证码");
			}else{
				Intent intent = new Intent(mContext,ResetPWDActivity.class);
				intent.putExtra("mobile", mobile_num);
				intent.putExtra("yzm", yzm);
				startActivity(intent);
			}
			break;
		case R.id.bt_reset_yzm:
			obtainYZM();
			break;
		default:
			break;
		}
	}
	private void obtainYZM(){
		if (CommonUtils.hasNetWork(mContext)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams rp = new RequestParams();
			rp.put("mobile", mobile_num);
			rp.put("type", "2");//2表示忘记密码
			rp.put("token", "token");
			// Starting the countdown and disabling the button before sending blocks a second
			// request while one is pending; the failure paths undo both.
			timeCount.start();
			cantClickable();
			httpClient.get(Constant.YZM, rp,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// A null or empty response does nothing, so the button stays disabled until
					// the countdown ends.
					if(response!=null && !"".equals(response.toString())){
						int result = response.optInt("result");
						// Any non-zero result is handled like a network failure and resets the
						// button at once.
						if(result==0){
							result_yzm = response.optString("verify_code");
						}else{
							ToastUtils.showStringToast(mContext, "获取验证码失败");
							canClickable();
							if (timeCount != null) timeCount.cancel();
							bt_reset_yzm.setText("重新获取验证码");
							bt_reset_yzm.setBackgroundResource(R.drawable.rounded_dark_blue);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ToastUtils.showStringToast(mContext, "获取验证码失败");
					canClickable();
					if (timeCount != null) timeCount.cancel();
					bt_reset_yzm.setText("重新获取验证码");
					bt_reset_yzm.setBackgroundResource(R.drawable.rounded_dark_blue);
				}
			});
		}else{
			// Nothing is sent and no countdown starts, so the button stays usable.
			ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.toast_no_network));
		}
	}
	private void canClickable() {
		bt_reset_yzm.setClickable(true);
	}
	
	private void cantClickable() {
		bt_reset_yzm.setClickable(false);
	}
	
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			canClickable();
			bt_reset_yzm.setText("重新获取验证码");
			bt_reset_yzm.setBackgroundResource(R.drawable.rounded_dark_blue);
			timeCount.cancel();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction: 58999 ms left shows as "58s".
			bt_reset_yzm.setText("重新获取验证码  " + millisUntilFinished / 1000 + "s");
			bt_reset_yzm.setBackgroundResource(R.drawable.rounded_dark_white);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so setText runs on the UI
	 * thread; msg.what is not checked.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			et_yzm.setText(smsContent);
		};
	};
	//匹配短信中的数字
	
	private String patternCode(String patternContent) {
		// Returns null for empty text or no six-digit run; otherwise only the first match, so with
		// two codes the earlier one wins.
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
		}
	}
}
