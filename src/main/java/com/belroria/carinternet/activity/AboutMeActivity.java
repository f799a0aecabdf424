package com.belroria.carinternet.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

/**
 * 关于我们：应用名称和版本
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AboutMeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		iv_back.setOnClickListener(this);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.printStackTrace(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
