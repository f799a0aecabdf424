package com.belroria.insurance.activity;

import android.os.Bundle;

import com.belroria.carinternet.BaseActivity;
import com.belroria.insurance.utils.FloatUtil;

/**
 * 带悬浮窗的投保流程页面基类：页面可见时显示悬浮按钮，不可见时隐藏
 */
public class InsuranceFloatingViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FloatUtil.getInstance().addActivity(this);// 添加悬浮窗指定activity
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatUtil.getInstance().showFloatView(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FloatUtil.getInstance().hideFloatView(this);
	}

	@Override
	protected void onDestroy() {
		FloatUtil.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
