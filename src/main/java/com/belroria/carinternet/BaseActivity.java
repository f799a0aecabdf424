package com.belroria.carinternet;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.belroria.carinternet.view.LoadingDialog;
import com.belroria.carinternet.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：加入AppManager的Activity栈，提供加载框和权限申请
 */
public class BaseActivity extends FragmentActivity {

	/** 子类直接使用的加载框，onCreate后即可用 */
	protected ProgressDialog progressDialog;

	/** showDialog()/hideDialog()使用的加载框 */
	protected LoadingDialog dialog;

	/** showProgressBar()和showProgressMsgDialog()使用的进度框 */
	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
	}

	@Override
	protected void onDestroy() {
		// 关闭仍在显示的加载框，避免窗口泄漏
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		hideDialog();
		hideProgressBar();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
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

	/**
	 * 显示加载框（不可取消，由请求回调关闭）
	 */
	protected void showDialog() {
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示进度框
	 */
	public void showProgressBar() {
		showProgressMsgDialog("正在加载...");
	}

	public void hideProgressBar() {
		hideProgressMsgDialog();
	}

	/**
	 * 显示带文字的进度框
	 */
	public void showProgressMsgDialog(String msg) {
		if (myProgressDialog == null) {
			myProgressDialog = MyProgressDialog.createDialog(this);
			myProgressDialog.setCancelable(false);
		}
		myProgressDialog.setMessage(msg);
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 更新进度框的文字，进度框未显示时显示它
	 */
	public void updateProgressMsgDialog(String msg) {
		showProgressMsgDialog(msg);
	}

	public void hideProgressMsgDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
}
