/*
 * Bottom sheet for reporting content. It extends Dialog but keeps and displays its own inner
 * Dialog, and show and disMiss act only on that inner one. Picking one of four reasons records a
 * type code (1–4) and a localized description. It then closes the sheet and opens a confirmation
 * AlertDialog. Only on confirmation, and with a network available, is a ReportProtocol run with
 * the handler from the constructor.
 */
package com.belroria.square.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.protocol.ReportProtocol;

public class ReportDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	/**
	 * The window actually shown. It uses the Translucent_NoTitle style, is bottom-aligned and
	 * spans the full width.
	 */
	private Dialog dialog;
	private TextView tv_content1, tv_content2, tv_content3, tv_content4, tv_cancle;

	private int type;//举报类型
	private String cid;//内容id
	private int ctype;//举报的内容类型
	private String desc;//举报描述
	private Handler mHandler;
	
	public ReportDialog(Context context, int ctype, String cid, Handler handler) {
		super(context);
		this.mContext = context;
		this.ctype = ctype;
		this.cid = cid;
		this.mHandler = handler;
		
		View view = LayoutInflater.from(context).inflate(R.layout.report_dialog, null);
		
		tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
		tv_content3 = (TextView) view.findViewById(R.id.tv_content3);
		tv_content4 = (TextView) view.findViewById(R.id.tv_content4);
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		
		tv_content1.setOnClickListener(this);
		tv_content2.setOnClickListener(this);
		tv_content3.setOnClickListener(this);
		tv_content4.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        // Touching outside does not close the sheet; only the cancel row or choosing a reason
        // does.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(lp);
	}
	
	@Override
	public void show() {
		// Guarded so that a second show while the sheet is visible does nothing.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void disMiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content1:{
			type = 1;
			desc = mContext.getString(R.string.publish_report_content1);
			// type and desc are fields, so the confirm listener reads the most recent choice when
			// it is clicked.
			showDialog();
			break;
		}
		case R.id.tv_content2:{
			type = 2;
			desc = mContext.getString(R.string.publish_report_content2);
			showDialog();
			break;
		}
		case R.id.tv_content3:{
			type = 3;
			desc = mContext.getString(R.string.publish_report_content3);
			showDialog();
			break;
		}
		case R.id.tv_content4:{
			type = 4;
			desc = mContext.getString(R.string.publish_report_content4);
			showDialog();
			break;
		}
		case R.id.tv_cancle:{
			disMiss();
			break;
		}

		default:
			break;
		}
	}
	
	private void showDialog(){
		// Closes the reason sheet first, so only the confirmation dialog stays on screen. Pressing
		// the negative button just closes the confirmation, and nothing is sent.
		disMiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle(mContext.getString(R.string.publish_report));
		builder.setMessage(mContext.getString(R.string.publish_report_message));
		builder.setNegativeButton(mContext.getString(R.string.publish_report_no), null);
		builder.setPositiveButton(mContext.getString(R.string.publish_report_yes),  new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int which) {
            	if (CommonUtils.hasNetWork(mContext)) {
            		// Sends the chosen reason, the content type and id from the constructor, and
            		// the handler. Without a network, only a toast appears.
            		new ReportProtocol(type, ctype, cid, desc, mHandler).execute();
				}else {
					ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
				}
            }
        });
		builder.create().show();
	}
}
