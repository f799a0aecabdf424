package com.belroria.carinternet;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计Activity基类：在onResume/onPause中统计页面时长
 */
public class UmengAnalyticsBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
