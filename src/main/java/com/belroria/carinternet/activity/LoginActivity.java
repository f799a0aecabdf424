/*
 * Handles sign-in. doLogin checks that both fields are filled and a network is present, shows the
 * progress bar and starts a LoginProtocol that is given this screen's handler. The handler turns
 * each result code into a toast or, on success, into navigation chosen from the stored user's car
 * number and OBD id. The other controls open registration, password recovery, or MainActivity in
 * non-login mode. The back key closes the whole app through AppManager.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.LoginProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private Button regist;
	private Button login;
	private TextView forgetpwd;
	private EditText et_username;
	private EditText et_pwd;
	private String username;
	private String password;

	/**
	 * Values of Message.what that the handler below switches on; the handler is passed to
	 * LoginProtocol in doLogin.
	 */
	public static final int MSG_REQUEST_FINISHED = 9091;
	public static final int MSG_LOGIN_SUCCESS = 9092;
	public static final int MSG_LOGIN_FAIL = 9093;
	// 密码错误
	public static final int MSG_LOGIN_FAIL_PASSWROD_RONG = 9094;
	// 用户不存在
	public static final int MSG_LOGIN_FAIL_USER_NOTEXIST = 9095;
	private ImageView action_zjy;

	/**
	 * Set in onCreate and used by the handler and the toasts, so it must be assigned before any
	 * login starts.
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		initView();
	}

	private void initView() {
		login = (Button) findViewById(R.id.login);
		regist = (Button) findViewById(R.id.regist);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		action_zjy = (ImageView) findViewById(R.id.action_zjy);

		login.setOnClickListener(this);
		regist.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		action_zjy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Passing isLogin=false makes MainActivity show SelfDrivingFragment instead of the user
		// screens.
		case R.id.action_zjy:
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("isLogin", false);
			startActivity(intent);
			break;
		case R.id.regist:
			doRegist();
			break;
		case R.id.login:
			doLogin();
			break;
		case R.id.forgetpwd:
			doForget();
			break;
		}
	}

	/**
	 * 忘记密码
	 */
	private void doForget() {
		Intent intent = new Intent(mContext, FindPWDActivity.class);
		startActivity(intent);
	}

	/**
	 * 用户注册
	 */
	private void doRegist() {
		Intent intent = new Intent(this, UserRegistActivity.class);
		startActivity(intent);
	}

	/**
	 * 登陆
	 */
	private void doLogin() {
		// Both fields are trimmed before the emptiness check, so input of only spaces reaches it
		// as an empty string.
		username = et_username.getText().toString().trim();
		password = et_pwd.getText().toString().trim();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			ToastUtils.showStringToast(mContext, "请输入用户名或密码");
		} else {
			if (!CommonUtils.hasNetWork(mContext)) {
				ToastUtils.showStringToast(mContext, mContext.getResources().getString(
						R.string.toast_no_network));
			} else {
				// Hidden again by the REQUEST_FINISHED, SUCCESS and FAIL messages.
				showProgressBar();
				new LoginProtocol(username, password, handler).execute();
				// The credentials are saved as soon as the request is started, without waiting for
				// its result.
				Deeper.saveLogin(username, password);
			}
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread building the
	 * activity (the main thread) and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_FINISHED:
				hideProgressBar();
				break;
			case MSG_LOGIN_SUCCESS:
				// The user is read back from UserDao, not from the message, and its car number is
				// copied into Deeper before navigating.
				User user = UserDao.getUser();
				Deeper.carnumber = user.carnumber;
				hideProgressBar();
				Intent intent;
				// Checked in order: empty car number goes to car setup first, then empty obdid
				// goes to OBD binding. For example, carnumber "A1" with obdid "" opens
				// BindOBDActivity. finish() then drops the login screen from the back stack.
				if (user.carnumber == null || user.carnumber.length() == 0) {
					intent = new Intent(mContext, SetCarInfoanotherActivity.class);
				} else if (user.obdid == null || user.obdid.length() == 0) {
					intent = new Intent(mContext, BindOBDActivity.class);
				} else {
					intent = new Intent(mContext, MainActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			case MSG_LOGIN_FAIL:
				hideProgressBar();
				ToastUtils.showStringToast(mContext, "登陆失败,请重新登陆");
				break;
			// These two results only show a toast and leave the progress bar alone.
			case MSG_LOGIN_FAIL_PASSWROD_RONG:
				ToastUtils.showStringToast(mContext, "密码错误,登陆失败");
				break;
			case MSG_LOGIN_FAIL_USER_NOTEXIST:
				ToastUtils.showStringToast(mContext, "用户不存在..");
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().AppExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
