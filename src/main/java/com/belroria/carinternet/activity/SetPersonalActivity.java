/*
 * Shows the current user's mobile number and username, read once from UserDao in onCreate. Back
 * closes the screen, and the change-password row opens SetPersonalPswActivity.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.AlphaImageView;

public class SetPersonalActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private RelativeLayout rl_username, rl_psw;
	private AlphaImageView iv_back;
	private TextView tv_mobile, tv_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_personal);

		iv_back = (AlphaImageView) findViewById(R.id.back);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_username = (TextView) findViewById(R.id.tv_username);
		rl_username = (RelativeLayout) findViewById(R.id.rl_username);
		rl_psw = (RelativeLayout) findViewById(R.id.rl_change_psw);

		// Filled only in onCreate, so the labels show the user as stored when this screen was
		// created.
		User user = UserDao.getUser();
		tv_mobile.setText(user.mobile);
		tv_username.setText(user.username);

		iv_back.setOnClickListener(this);
		rl_psw.setOnClickListener(this);
		rl_username.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens the password screen without finishing this one, so back returns here.
		case R.id.rl_change_psw:
			Intent intentPsw = new Intent(getApplicationContext(), SetPersonalPswActivity.class);
			startActivity(intentPsw);
			break;
		}
	}
}
