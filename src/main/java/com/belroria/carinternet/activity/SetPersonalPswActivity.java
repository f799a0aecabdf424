/*
 * Lets the signed-in user change their password. onCreate wires the back control and the save
 * control to onClick. On save, onClick checks the new password locally and then calls setPsw,
 * which posts the stored user's mobile number with the old and new passwords as JSON to the host's
 * changepwd endpoint. The numeric result in the reply decides the outcome: 0 closes the screen, 1
 * reports a wrong old password, and any other code reports a server error. The inherited
 * progressDialog is shown while the request runs.
 */
package com.belroria.carinternet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人密码界面
 *
 */
public class SetPersonalPswActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private String TAG = "SetPersonalPswActivity";
	private AlphaImageView iv_back;
	private EditText et_oldPsw;
	private EditText et_newPsw;
	private EditText et_newPswAgain;
	private TextView tv_preserve;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_psw);
		iv_back = (AlphaImageView) findViewById(R.id.back);
		et_oldPsw = (EditText) findViewById(R.id.et_oldPsw);
		et_newPsw  = (EditText) findViewById(R.id.et_newPsw);
		et_newPswAgain  = (EditText) findViewById(R.id.et_newPswAgain);
		tv_preserve = (TextView) findViewById(R.id.tv_preserve);
		iv_back.setOnClickListener(this);
		tv_preserve.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_preserve:
			// Only the new password and its confirmation are compared here. The old password is
			// checked by the server (result 1). An empty new password is rejected before this
			// check.
			if(et_newPsw.getText().toString().isEmpty()){
				ToastUtils.showStringToast(this, "新密码不能为空");
			}else if(et_newPsw.getText().toString().equals(et_newPswAgain.getText().toString())){
				setPsw();
			}else{
				ToastUtils.showStringToast(this, "新密码两次输入不一致");
			}
			break;
		}
	}
	
	private void setPsw(){
		// A new client is built for each save, and the request runs asynchronously with its
		// results delivered to the handler below.
		AsyncHttpClient client = new AsyncHttpClient();
		HttpEntity http_entity = null;
		User user=UserDao.getUser();
		try {
			JSONObject requestJson = new JSONObject();
			// The account is identified by the stored user's mobile number, not by an id.
			requestJson.put("mobile", user.mobile);
			requestJson.put("oldpwd", et_oldPsw.getText().toString());
			requestJson.put("newpwd", et_newPsw.getText().toString());
			http_entity = new StringEntityWithoutContentType(requestJson.toString(), "utf-8");
		} catch (JSONException e) {
			// Failures while building the JSON body or encoding it as UTF-8 are only logged.
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		// The JSON content type is given here on the post call, not taken from the entity.
		client.post(SetPersonalPswActivity.this, Deeper.host + "changepwd", http_entity,
				"application/json", new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.setMessage("正在修改...");
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The isShowing guard skips the dismiss call when the dialog is no longer visible.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This overload handles failures whose body arrives as plain text; the status code
				// and body are not examined.
				ToastUtils.showStringToast(SetPersonalPswActivity.this, "请检查您的网络连接");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// getInt throws if result is missing or not numeric; that case is only logged,
					// so no toast appears and the screen stays open.
					int result = response.getInt("result");
					if (result == 0) {//成功
						ToastUtils.showStringToast(SetPersonalPswActivity.this, "修改成功");
						// The screen closes only on code 0, so the typed fields remain for a retry
						// after any other result.
						finish();
					}else if(result == 1){
						ToastUtils.showStringToast(SetPersonalPswActivity.this, "原密码错误");
					}else{
						ToastUtils.showStringToast(SetPersonalPswActivity.this, "访问云端服务器失败,请稍后重试");
					}
				} catch (JSONException e) {
					MyLog.printStackTrace(e);
				}
			}
		});
	}
}
