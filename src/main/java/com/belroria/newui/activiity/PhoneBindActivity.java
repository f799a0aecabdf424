/*
 * Lets the user bind a mobile number through SMS verification. As the number is typed, a
 * valid-looking number is checked for availability in the background, and the reply arrives
 * through mHandler to enable or disable the get-code button. Clicking that button posts the
 * number, user id and plate to the server, starts a 60-second countdown on the button, and stores
 * the code the server returns. An SMS receiver registered in initView pulls a six-digit code out
 * of incoming messages and fills the code field through the same handler. Saving succeeds only
 * when the typed code equals the stored one, and it returns the number as the activity result.
 */
package com.belroria.newui.activiity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.MobileverifyPrtotocol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class PhoneBindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = "PhoneBindActivity";
	private static final int SMSYZM = 1;
	/**
	 * Static, so one client is shared by every instance of this activity; requests are posted with
	 * Deeper.context rather than the activity.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	private Context mContext;

	/**
	 * Code returned by the server for the last successful request; it stays null until then.
	 */
	private String yanzhengma;
	private String plate;
	private String smsContent;
	/**
	 * Matches exactly six digits that do not touch other digits: in "code 123456, valid" it finds
	 * 123456, while a run such as 1234567 yields no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	private TimeCount timeCount;

	private IntentFilter intentFilter;
	private BroadcastReceiver smsReceiver;

	private TextView is_available, in_available;

	private ProgressBar pb_loading_radio;
	private ImageView mBackImageView;
	private EditText mPhoneEditText;
	private EditText mValidCodeEditText;
	private Button mGetValidCodeButton;

	private TextView saveOkTextView;

	/**
	 * Set only when the get-code button is clicked, so editing the field afterwards does not
	 * change what save returns.
	 */
	private String phoneNum;// 当前绑定的手机号

	private String userid;

	private int bindFlag; // 手机号是否可用 小于1 不可用 大于0可用

	/**
	 * Created on the main thread, so messages from MobileverifyPrtotocol and from the SMS receiver
	 * are handled where views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MobileverifyPrtotocol.SUCCESS:
				bindFlag = msg.arg1;
				if (bindFlag > 0) {
					is_available.setVisibility(View.VISIBLE);
					in_available.setVisibility(View.GONE);
					mGetValidCodeButton.setEnabled(true);
				} else {
					in_available.setVisibility(View.VISIBLE);
					in_available.setText("该手机号已被使用");
					is_available.setVisibility(View.GONE);
					mGetValidCodeButton.setEnabled(false);
				}
			// SUCCESS falls through to here, so the progress bar is hidden whether the check
			// succeeded or failed.
			case MobileverifyPrtotocol.FAIL:
				pb_loading_radio.setVisibility(View.GONE);
				break;

			case SMSYZM:
				mValidCodeEditText.setText(smsContent);
				
				break;
			}
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Each edit that forms a valid mobile number starts a new availability request, and
			// each reply sets bindFlag when it arrives.
			if (StringUtils.isMobileNO(s.toString())) {
				pb_loading_radio.setVisibility(View.VISIBLE);
				new MobileverifyPrtotocol(mHandler, userid, s.toString()).execute();
			} else {
				pb_loading_radio.setVisibility(View.GONE);
				in_available.setVisibility(View.GONE);
				// An 11-character entry that still fails the mobile check gets an explicit
				// message; shorter partial input just hides both labels.
				if (s.length() == 11) {
					in_available.setVisibility(View.VISIBLE);
					in_available.setText("手机号不存在");
				}
				is_available.setVisibility(View.GONE);
				mGetValidCodeButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenum_bind);

		// Asks for the SMS permissions that the receiver set up in initView relies on.
		requestPermission(new String[] {Manifest.permission.SEND_SMS, android.Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS}, 1);
		mContext = this;
		// Falls back to "0" when no user is stored; the id is sent both in the availability check
		// and in the code request.
		if (null != UserDao.getUser()) {
			userid = UserDao.getUser().userid + "";
		} else {
			userid = "0";
		}

		plate = getIntent().getStringExtra("plate");

		initView();

	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.back);
		saveOkTextView = (TextView) findViewById(R.id.ok_save);

		is_available = (TextView) findViewById(R.id.is_available);
		in_available = (TextView) findViewById(R.id.in_available);
		mPhoneEditText = (EditText) findViewById(R.id.edit_phone);
		mValidCodeEditText = (EditText) findViewById(R.id.edit_valid_code);

		mGetValidCodeButton = (Button) findViewById(R.id.get_valid_code);
		pb_loading_radio = (ProgressBar) findViewById(R.id.pb_loading_radio);
		pb_loading_radio.setVisibility(View.GONE);
		mBackImageView.setOnClickListener(this);
		saveOkTextView.setOnClickListener(this);
		mGetValidCodeButton.setOnClickListener(this);

		mPhoneEditText.addTextChangedListener(mTextWatcher);

		// 60 s in total with 1 s ticks, shown on the get-code button.
		timeCount = new TimeCount(60 * 1000, 1000);
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority, so this receiver is offered the broadcast ahead of lower-priority
		// receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each "pdus" entry is one raw SMS PDU; a broadcast without them is ignored.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				if (objs == null) {
					return;
				}
				for (Object obj : objs) {
					byte[] bytes = (byte[]) obj;

					SmsMessage sms = SmsMessage.createFromPdu(bytes);
					String message = sms.getMessageBody();
					String fromAddress = sms.getOriginatingAddress();

					// Messages without a sender, or without a six-digit code, are skipped; if
					// several parts match, the handler shows whatever smsContent holds when it
					// runs.
					if (TextUtils.isEmpty(fromAddress)) {
						continue;
					}
					String pattenrResult = patternCode(message);
					if (TextUtils.isEmpty(pattenrResult)) {
						continue;
					}
					smsContent = pattenrResult;
					mHandler.sendEmptyMessage(SMSYZM);
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		mContext.registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.ok_save:
			String code = mValidCodeEditText.getText().toString().trim();
			MyLog.d(TAG,"code length:" + code.length());
            // Rejects empty input and any mismatch with yanzhengma, including the case where no
            // code has been fetched yet, since equals(null) is false.
            if (StringUtils.isEmpty(code) || !code.equals(yanzhengma)) {
                ToastUtils.showStringToast(mContext, "验证码不正确 ");
                return;
            }
			Intent intent = new Intent();
			// Hands the number captured at the last get-code click back to the caller as
			// "phoneNum".
			intent.putExtra("phoneNum", phoneNum);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case R.id.get_valid_code:
			phoneNum = mPhoneEditText.getText().toString().trim();
			if (phoneNum == null || "".equals(phoneNum)) {
				ToastUtils.showStringToast(mContext, "请输入手机号码");
				return;
			}

			if (!CommonUtils.hasNetWork(mContext)) {
				ToastUtils.showStringToast(mContext, "无法连接到网络");
				return;
			}
				// Also requires the last availability reply to have marked the number usable
				// through bindFlag.
				if (!StringUtils.isMobileNO(phoneNum)  ||  bindFlag < 1) {
				ToastUtils.showStringToast(mContext, "请填写正确的手机号");
				return;
			}

			HttpEntity entity = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", userid);// ID
				jsonObject.put("token", "token");
				jsonObject.put("mobile", phoneNum);
				jsonObject.put("plate", plate);

				// The body is the JSON text encoded with the platform default charset.
				entity = new ByteArrayEntity(jsonObject.toString().getBytes());
				MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}
			// 先记时 后请求网络
			timeCount.start();
			// The button stays unclickable until the countdown finishes or the request fails.
			cantClickable();
			httpClient.post(Deeper.context, "http://api.carlink.example/atb_bindmbverifycode", entity, "application/json",
					new JsonHttpResponseHandler() {

						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							MyLog.d(TAG, "response----" + (response != null ? response.optInt("result") : null));
							if (null == response || "".equals(response.toString())) {
								return;
							}
							int result = response.optInt("result");
							// A result of 0 keeps the returned verify_code for the comparison on
							// save. Any other result shows msg, stops the countdown and restores
							// the button for a retry.
							if (result == 0) {
								yanzhengma = response.optString("verify_code");
							} else {
								String msg = response.optString("msg");
								ToastUtils.showStringToast(mContext, "请求发送验证码失败: " + msg);
								canClickable();
								if (timeCount != null) timeCount.cancel();
								mGetValidCodeButton.setText("重新获取验证码");
								mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							ToastUtils.showStringToast(mContext, "获取验证码失败");
							canClickable();
							if (timeCount != null) timeCount.cancel();
							mGetValidCodeButton.setText("重新获取验证码");
							mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
						}
					});

			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Returns the first six-digit match, or null for empty text or no match.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	private void canClickable() {
		mGetValidCodeButton.setClickable(true);
	}

	private void cantClickable() {
		mGetValidCodeButton.setClickable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from touching the button once the activity is
		// gone.
		if (null != timeCount) {
			timeCount.cancel();
			timeCount = null;
		}
		if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When time runs out, the button becomes clickable again with a retry label.
			canClickable();
			mGetValidCodeButton.setText("重新获取验证码");
			mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
			timeCount.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds remaining, for example 59980 ms shows as "59s".
			mGetValidCodeButton.setText((millisUntilFinished / 1000) + "s");
			mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_white);
		}
	}
}
