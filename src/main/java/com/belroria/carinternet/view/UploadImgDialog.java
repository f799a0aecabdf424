package com.belroria.carinternet.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;

/**
 * 上传图片进度框：builder()创建对话框，setMsg显示进度文字，取消按钮执行传入的监听后关闭对话框
 */
public class UploadImgDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private TextView btn_neg;

	public UploadImgDialog(Context context) {
		this.context = context;
	}

	public UploadImgDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.uploadimgdialog, null);
		txt_msg = (TextView) view.findViewById(R.id.uploadimgdialog_msg);
		btn_neg = (TextView) view.findViewById(R.id.uploadimgdialog_neg);
		dialog = new Dialog(context, R.style.MyProgressDialogStyle);
		dialog.setContentView(view);
		// 上传中只能通过取消按钮关闭
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return this;
	}

	public UploadImgDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public UploadImgDialog setNegativeButton(final View.OnClickListener listener) {
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}

	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
