/*
 * Last step of a password reset. The phone number and verification code arrive as intent extras,
 * and the user types the new password twice. If the two entries match, the three values are posted
 * as JSON. A "result" of 0 in the reply finishes the activities tracked by AppManager and opens
 * the login screen; a non-zero result or a failed request shows a failure toast and leaves the
 * user here.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPWDActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ResetPWDActivity";
	private Context mContext;
	private EditText et_passwrod1;
	private EditText et_password2;
	private Button bt_finish;
	private String mobile;
	private String yzm;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		mContext = this;
		// Both extras go unchanged into the request body; they are not checked here.
		mobile = getIntent().getStringExtra("mobile");
		yzm = getIntent().getStringExtra("yzm");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_passwrod1 = (EditText) findViewById(R.id.et_passwrod1);
		et_password2 = (EditText) findViewById(R.id.et_passwrod2);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		bt_finish.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_finish:
			String firPwd = et_passwrod1.getText().toString().trim();
			String secPwd = et_password2.getText().toString().trim();
			// Both fields must be non-empty after trimming and then equal. Each failed check shows
			// its own toast and sends nothing.
			if (firPwd != null && !"".equals(firPwd) && secPwd != null
					&& !"".equals(secPwd)) {
				if (firPwd.equals(secPwd)) {
					AsyncHttpClient httpClient = new AsyncHttpClient();
					HttpEntity entity = null;
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("mobile", mobile);
						jsonObject.put("verify_code", yzm);
						// secPwd is sent as the password; at this point it equals firPwd.
						jsonObject.put("password", secPwd);
						// Serialises the JSON as the request body. The content type is supplied
						// separately as "application/json" in the post call below.
						entity = new StringEntityWithoutContentType(
								jsonObject.toString());
					} catch (JSONException e) {
						MyLog.printStackTrace(e);
					} catch (UnsupportedEncodingException e) {
						MyLog.printStackTrace(e);
					} 
					// The progress dialog is shown in onStart and dismissed in onFinish, which the
					// handler calls after both success and failure.
					httpClient.post(mContext, Constant.RESETPWD, entity,
							"application/json",
							new JsonHttpResponseHandler() {
								@Override
								public void onStart() {
									super.onStart();
									progressDialog.setMessage("正在重置密码");
									progressDialog.show();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									// A null or empty reply produces no toast; only the dialog is
									// dismissed.
									if (response != null
											&& !"".equals(response.toString())) {
										int result = response
												.optInt("result");
										if (result == 0) {
											// Tracked activities are finished first, and then
											// LoginActivity is started as the next screen.
											AppManager.getAppManager()
													.finishAllActivity();
											ToastUtils.showStringToast(
													mContext, "密码重置成功");
											Intent intent = new Intent(mContext,
													LoginActivity.class);
											startActivity(intent);
											ResetPWDActivity.this.finish();
										} else {
											ToastUtils.showStringToast(
													mContext, "密码重置失败");
										}
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable throwable) {
									ToastUtils.showStringToast(mContext, "密码重置失败");
								}

								@Override
								public void onFinish() {
									super.onFinish();
									if (progressDialog.isShowing())
										progressDialog.dismiss();
								}
							});
				} else {
					ToastUtils.showStringToast(mContext, "两次输入的密码不一致");
				}
			} else {
				ToastUtils.showStringToast(mContext, "密码不能为空");
			}
			break;
		}
	}
}
