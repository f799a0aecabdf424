package com.belroria.carinternet;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belroria.carinternet.view.MyProgressDialog;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带侧滑菜单的Activity基类：加入AppManager的Activity栈，提供进度框和权限申请
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		hideProgressBar();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 创建进度框
	 */
	protected void initProgressBar() {
		if (myProgressDialog == null) {
			myProgressDialog = MyProgressDialog.createDialog(this);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("正在加载...");
		}
	}

	public void showProgressBar() {
		initProgressBar();
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	public void hideProgressBar() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 申请未获得的权限
	 */
	public void requestPermission(String[] permissions, int requestCode) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.size() > 0) {
			ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
		}
	}
}
