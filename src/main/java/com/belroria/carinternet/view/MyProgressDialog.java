package com.belroria.carinternet.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;

/**
 * 带文字的进度框：createDialog创建，setMessage可在显示前后设置文字
 */
public class MyProgressDialog extends Dialog {

	private TextView tv_message;

	public MyProgressDialog(Context context) {
		super(context, R.style.MyProgressDialogStyle);
		setContentView(R.layout.myprogressdialog);
		tv_message = (TextView) findViewById(R.id.myprogressdialog_message);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 设置提示文字，空文字时不显示文字
	 */
	public void setMessage(String message) {
		tv_message.setText(message);
		tv_message.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
