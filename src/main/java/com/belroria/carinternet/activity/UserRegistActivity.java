/*
 * Runs a phone-number sign-up screen. The user requests an SMS verification code, types it in with
 * a nickname and password, and submits all four fields as a JSON body to the registration
 * endpoint. Requesting a code starts a 60-second countdown that keeps the request button disabled
 * until the countdown ends or the request fails. A broadcast receiver registered in initView scans
 * incoming SMS for a six-digit number and posts it to mHandler, which puts it in the code field.
 * Registration is sent only when the typed code equals the code stored from the code response, and
 * onDestroy stops the timer and unregisters the receiver.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.SIMCardUtil;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserRegistActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	private static final String TAG = "UserRegistActivity";
	private Context mContext;
	
	private ImageView mBackImageView;                    //返回ImageView
	private TextView mRegistTextView;                    //注册TextView
	private EditText mPhoneEditText;                     //手机号码EditText
	private EditText mValidCodeEditText;                 //验证码EditText
	private Button mGetValidCodeButton;                 //获取验证码Button
	private EditText mNickNameEditText;                   //用户名称EditText
	private EditText mPasswordEditText;                  //密码EditText
	private CheckBox mAgreeCheckBox;                     //协议CheckBox
	private TextView mShowProtocolTextView;              //协议TextView
	
	private String phoneNum;                             //手机号码
	private String yanzma;                               //验证码	
	private String password;                             //密码
	private String name;                                 //姓名
	/**
	 * Holds the verify_code from a successful code request. It is null until then, so the equality
	 * check in onClick fails for any typed code.
	 */
	private String yanzhengma;
	
	/**
	 * Sent as the message id to mHandler, whose handleMessage does not read the id.
	 */
	private static final int SMSYZM =1;

	private TimeCount timeCount;
	
	/**
	 * Static, so every instance of this screen shares one client.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	private BroadcastReceiver smsReceiver;
	private IntentFilter intentFilter;
	/**
	 * Written by the SMS receiver just before it messages mHandler, which then copies it into the
	 * code field.
	 */
	private String smsContent;
	/**
	 * Matches exactly six digits with no digit on either side. For "code 123456, valid 5 min" it
	 * finds 123456, while "1234567" gives no match because every six-digit window touches a
	 * seventh digit.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mValidCodeEditText.setText(smsContent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the content view.
		setContentView(R.layout.activity_user_regist);
		mContext = this;
		initView();
	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.back);
		mRegistTextView = (TextView) findViewById(R.id.regist);
		mPhoneEditText = (EditText) findViewById(R.id.edit_phone);
		mValidCodeEditText = (EditText) findViewById(R.id.edit_valid_code);
		mGetValidCodeButton = (Button) findViewById(R.id.get_valid_code);
		mNickNameEditText = (EditText) findViewById(R.id.edit_nick_name);
		mPasswordEditText = (EditText) findViewById(R.id.edit_password);
		mAgreeCheckBox = (CheckBox) findViewById(R.id.checkbox_agree);
		// Starts checked, so registration is not blocked by the agreement check unless the user
		// unticks it.
		mAgreeCheckBox.setChecked(true);
		mShowProtocolTextView = (TextView) findViewById(R.id.show_protocol);
		
		mBackImageView.setOnClickListener(this);
		mRegistTextView.setOnClickListener(this);
		mGetValidCodeButton.setOnClickListener(this);
		mShowProtocolTextView.setOnClickListener(this);
		mAgreeCheckBox.setOnCheckedChangeListener(this);
		
		timeCount = new TimeCount(60000, 1000);
		// Prefills the phone field from the SIM where a number is available.
		setPhoneNum();

		intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority puts this receiver among the first to get the SMS broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each entry in "pdus" is one PDU as a byte array. A multi-part SMS is parsed part
				// by part, and if several parts hold a code, the last one wins.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发件人
					String from = sms.getOriginatingAddress();
					// The only sender check is that the address is non-empty, so any sender's
					// six-digit number fills the field.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smsContent = code;
							mHandler.sendEmptyMessage(SMSYZM);
						}
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		mContext.registerReceiver(smsReceiver, intentFilter);
	}
	
	/**
	 * 设置手机号码
	 */
	private void setPhoneNum(){
				SIMCardUtil siminfo = new SIMCardUtil(mContext);
				String phone = siminfo.getNativePhoneNumber(); // 获取手机号码
				// Any "+86" is stripped, for example "+8613800000000" becomes "13800000000". A
				// null number leaves the field untouched.
				if(phone!=null){
					if (phone.startsWith("+86")) {
						phone = phone.replace("+86", "");
					}
					mPhoneEditText.setText(phone);
				}
	}
	
	/* 手机号格式验证 */
	public boolean isMobileNO(String mobiles) {
		// Accepts 11 digits: a four-digit prefix from the 13x, 15x (but not 154), 18x, 17x or 170x
		// groups in the pattern, then seven more digits. "13812345678" passes and "15412345678"
		// fails.
		Pattern p = Pattern.compile("^((13[0-9]{2})|(15[^4\\D][0-9])|(18[0-9]{2})|(17[6|7|8][0-9])|(170[0|5|9]))\\d{7}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 验证输入昵称合法性
	 * 
	 * 4-20个汉字、小写英文字母或数字的组合
	 * 
	 * @param name
	 * @return
	 */
	public boolean isNameNO(String name) {
		// Each of the 4 to 20 characters must be a CJK ideograph in U+4E00–U+9FA5, a lowercase
		// letter or a digit, so "Abcd" fails and "abcd" passes.
		Pattern p = Pattern.compile("^([\\u4e00-\\u9fa5]|[a-z0-9]){4,20}$");
		Matcher m = p.matcher(name);
		return m.matches();
	}
	
	/**
	 * 验证昵称是否包含特殊字符
	 * 
	 * @param str
	 * @return true 包含特殊字符,false 不包含特殊字符
	 */
	private boolean isSpecialCharacter(String str) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// find() succeeds on a single listed character anywhere. "bob!" returns true, while
		// "bob_1" returns false because the underscore is not in the set.
		return m.find();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.regist:                                       //点击注册
			// The agreement check runs before any field is read.
			if (!mAgreeCheckBox.isChecked()) {
				ToastUtils.showStringToast(this, "请仔细阅读协议并勾选!");
				return;
			}
			name = mNickNameEditText.getText().toString().trim(); // 姓名
            password = mPasswordEditText.getText().toString().trim(); // 密码
			yanzma = mValidCodeEditText.getText().toString().trim(); // 验证码
			phoneNum = mPhoneEditText.getText().toString().trim(); // 手机号码
			
			// All four trimmed fields must be non-empty, and the same toast as a wrong code is
			// shown.
			if (phoneNum == null || "".equals(phoneNum) 
					|| yanzma == null || "".equals(yanzma)
					|| name == null ||"".equals(name)
					|| password == null || "".equals(password)
					) {
				ToastUtils.showStringToast(mContext, "请填写空白处内容或输入正确的验证码");
				return;
			}
			
			//判断验证码是否正确
			if (yanzma.equals(yanzhengma)) {
				
			} else {
				ToastUtils.showStringToast(mContext, "请填写空白处内容或输入正确的验证码");
				return;
			}
			
			// Only the listed symbols are rejected here, so spaces and uppercase letters pass this
			// step.
			if(isSpecialCharacter(name)){
				ToastUtils.showStringToast(mContext, "昵称有非法字符,请输入中英文字符与数字组合");
				return;
			} 
			
			if(CommonUtils.hasNetWork(mContext)){
				
			}else{
				ToastUtils.showStringToast(mContext,
						mContext.getResources().getString(R.string.toast_no_network));
				return;
			}
			
			HttpEntity entity = null;
			try {
				// Body fields are mobile, username, password and verify_code, encoded as UTF-8.
				JSONObject rp = new JSONObject();
				rp.put("mobile", phoneNum);
				rp.put("username", name);
				rp.put("password", password);
				rp.put("verify_code", yanzma);
				entity = new StringEntityWithoutContentType(rp.toString(), "utf-8");
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}
			
			httpClient.post(mContext, Constant.REGIST, entity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null && !"".equals(response.toString())) {
						int result = response.optInt("result");
						if (result == 0) {
							ToastUtils.showStringToast(mContext, "注册成功");
							// Credentials are saved before the user record so later logins can
							// reuse them.
							Deeper.saveLogin(phoneNum, password);

							User user = new User();
							// userid arrives as a string and is parsed to an int here.
							user.userid = Integer.valueOf(response.optString("userid"));
							user.username = name;
							user.mobile = phoneNum;
							// Clearing the table first leaves this new user as the only stored
							// record.
							UserDao.deleteAll();
                            UserDao.addUser(user);
							Deeper.saveCurLoginUserId(user.userid);
							AppManager.getAppManager().findFinishActivity(LoginActivity.class);
							
							Intent intent=new Intent(mContext,SetCarInfoanotherActivity.class);
							mContext.startActivity(intent);
						} else if (result == 1) {
							// A result of 1 carries an error code in msg, and each of the four
							// known codes maps to its own toast. Any other msg value shows
							// nothing.
							String msg = response.optString("msg");
							if (msg.equals("E001")) {
								ToastUtils.showStringToast(mContext, "验证码过期注册失败");
							} else if (msg.equals("E002")) {
								ToastUtils.showStringToast(mContext, "验证码错误注册失败");
							} else if (msg.equals("E003")) {
								ToastUtils.showStringToast(mContext, "验证码无效注册失败");
							} else if (msg.equals("E004")) {
								ToastUtils.showStringToast(mContext, "注册失败,手机号已注册.");
							}
						} else {
							// Any result other than 0 or 1 shows a generic failure.
							ToastUtils.showStringToast(mContext, "注册失败");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Transport or HTTP failures get the same generic toast.
					ToastUtils.showStringToast(mContext, "注册失败");
				}
			});
			break;
		
		case R.id.back:                                       //点击返回
			finish();
			break;
		case R.id.get_valid_code:                             //点击获取验证码
			// Getting a code needs a non-empty number, a network connection and a number that
			// passes isMobileNO, checked in that order.
			phoneNum = mPhoneEditText.getText().toString().trim();
			if ( phoneNum == null || "".equals(phoneNum)) {
				ToastUtils.showStringToast(mContext, "请输入手机号码");
				return;
			}
			if (CommonUtils.hasNetWork(mContext)) {
				
			} else {
				ToastUtils.showStringToast(mContext, "无法连接到网络");
				return;
			}
			if(isMobileNO(phoneNum)){
				
			}else{
				ToastUtils.showStringToast(mContext, "请填写正确的手机号");
				return;
			}
			
			RequestParams rp = new RequestParams();
			rp.put("mobile", phoneNum);          //手机号
			// Per the inline note, type "1" marks the code as being for user registration.
			rp.put("type", "1");                                //用户注册
			rp.put("token", "token");          

			// The countdown starts and the button is disabled before the response arrives, so
			// repeated taps can't send more requests while one is pending.
			timeCount.start();
			cantClickable();
			
			httpClient.get(Constant.YZM, rp, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null && !"".equals(response.toString())) {
						int result = response.optInt("result");
						if (result == 0) {
							// Stored for the local equality check made when registering.
							yanzhengma = response.optString("verify_code");
						} else {
							String msg = response.optString("msg");
							ToastUtils.showStringToast(mContext, "请求发送验证码失败: " + msg);
							// On a rejected request the button is re-enabled and reset at once, so
							// the user need not wait out the countdown to retry.
							canClickable();
							if (timeCount != null) {
								timeCount.cancel();
							}
							mGetValidCodeButton.setText("重新获取验证码");
							mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtils.showStringToast(mContext, "获取验证码失败");
					// Network failure resets the button the same way as a rejected request.
					canClickable();
					if (timeCount != null) {
						timeCount.cancel();
					}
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
	 * Returns the first six-digit run in the text. An empty text or a text with no match returns
	 * null, which the receiver skips.
	 */
	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent
					);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}

	
	/**
	 * Inner class, so it can reach the button. The text shows the whole seconds left, and the blue
	 * background comes back when the count ends.
	 */
	class TimeCount extends CountDownTimer{ 
        public TimeCount(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔 
        } 
        @Override 
        public void onFinish() {// 计时完毕时触发 
        	canClickable();
        	mGetValidCodeButton.setText("重新获取验证码"); 
            mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
            timeCount.cancel();
            
        } 
        @Override 
        public void onTick(long millisUntilFinished){// 计时过程显示 
        	// Integer division drops the remainder, so 59400 ms left shows "59s".
        	mGetValidCodeButton.setText(millisUntilFinished /1000 + "s"); 
        	mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_white);
        } 
    }
	
	/**
	 * Only clickability changes here. Callers restore the text and background themselves.
	 */
	private void canClickable() {
		mGetValidCodeButton.setClickable(true);
	}
	
	private void cantClickable() {
		mGetValidCodeButton.setClickable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from touching the button after the screen is gone.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		
		// initView always assigns smsReceiver, so this undoes the registration made there.
		if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
		}
		
	}
	
}
