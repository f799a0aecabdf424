/*
 * First step of password recovery. The screen collects a phone number, prefilled from the SIM when
 * one can be read, checks its format, and starts WriteYZMActivity with it as the "number" extra.
 * This screen is not finished, so back from the next step returns here.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.SIMCardUtil;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPWDActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FindPWDActivity.class.getSimpleName();
	private EditText et_phonenum;
	private Button bt_next;
	private ImageView iv_back;
	private Context mContext;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		mContext = this;
		initView();
		setPhoneNum();
	}

	private void initView() {
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);

		bt_next = (Button) findViewById(R.id.bt_next);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_next.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.bt_next:

			phoneNum = et_phonenum.getText().toString().trim();
			// Whitespace-only input trims to "" and gets the enter-a-number toast.
			if (phoneNum == null || "".equals(phoneNum)) {
				ToastUtils.showStringToast(mContext, "请输入手机号码");
				return;
			}
			if (isMobileNO(phoneNum)) {
				Intent intent = new Intent(mContext, WriteYZMActivity.class);
				intent.putExtra("number", phoneNum);
				startActivity(intent);
			} else {
				ToastUtils.showStringToast(mContext, "请输入正确格式的手机号码");
			}
			break;
		}
	}

	/**
	 * 自动读取手机号码
	 */
	private void setPhoneNum() {
		SIMCardUtil siminfo = new SIMCardUtil(mContext);
		String phone = siminfo.getNativePhoneNumber();
		if (phone != null) {
			// The "+86" country prefix is removed so that an 11-digit local number is left for the
			// format check.
			if (phone.startsWith("+86")) {
				phone = phone.replace("+86", "");
			}
			et_phonenum.setText(phone);
		}

	}

	/**
	 * 判断是否为正确格式的手机号码
	 */
	public boolean isMobileNO(String mobiles) {
		// The pattern must match the whole string: a three- or four-digit prefix, then exactly
		// seven digits. For example, in "13812345678", "1381" matches 13[0-9]{2} and "2345678"
		// fills \d{7}. A "15" prefix accepts any third digit except 4. The pattern is compiled
		// again on every call.
		Pattern p = Pattern
				.compile("^((13[0-9]{2})|(15[^4\\D][0-9])|(18[0-9]{2})|(17[6|7|8][0-9])|(170[0|5|9]))\\d{7}$");

		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
