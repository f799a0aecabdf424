/*
 * Bottom input sheet for posting a comment on a SquareHot item. builder() must be called before
 * show(), because it inflates the view and creates the inner dialog; until then show() does
 * nothing. tid defaults to "0" and goes back to "0" on every dismissal. So setTid has to be called
 * again before each show that targets a specific reply.
 */
package com.belroria.square.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.protocol.ChatProtocol;

public class SquareChatDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private EditText square_chat_edit;
	private TextView square_chat_cancel, square_chat_send;
	private SquareHot mSquareHot;
	private Handler mHandler;
	/**
	 * The id sent as the ChatProtocol tid. "0" is the default and is restored by disMiss.
	 */
	private String tid;
	
	public SquareChatDialog(Context context, SquareHot mSquareHot, Handler handler) {
		super(context);
		this.context = context;
		this.mSquareHot = mSquareHot;
		this.mHandler = handler;
		tid = "0";
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public SquareChatDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.square_chat, null);
		
		square_chat_cancel = (TextView) view.findViewById(R.id.square_chat_cancel);
		square_chat_send = (TextView) view.findViewById(R.id.square_chat_send);
		square_chat_edit = (EditText) view.findViewById(R.id.square_chat_edit);
		
		square_chat_cancel.setOnClickListener(this);
		square_chat_send.setOnClickListener(this);
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The sheet's height is a third of the display height, read when builder() runs.
        int height = wm.getDefaultDisplay().getHeight();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = height/3;
        dialogWindow.setAttributes(lp);
		return this;
	}
	
	@Override
	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void disMiss() {
		// Resetting tid here means a later show without setTid sends "0" again.
		tid = "0";
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.square_chat_send: {
			String chat = square_chat_edit.getText().toString();
			// Whitespace-only input shows a toast and keeps the sheet open. Non-blank text is sent
			// as typed, untrimmed.
			if (StringUtils.isEmpty(chat.trim())) {
				ToastUtils.showStringToast(context, context.getString(R.string.square_chat_text));
				return;
			}
			if (CommonUtils.hasNetWork(context)) {
				square_chat_edit.setText("");
				String userid = "" + UserDao.getUser().userid;
				// Runs before disMiss, so the request captures the current tid before it is reset.
				// The user id is turned into a string by concatenation.
				new ChatProtocol(userid, tid, mSquareHot.type, mSquareHot.id, chat, mHandler).execute();
				disMiss();
			} else {
				// When there is no network, the sheet closes but the typed text stays in the field
				// for the next opening.
				disMiss();
				ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
			}
			break;
		}
		case R.id.square_chat_cancel:{
			disMiss();
			break;
		}

		default:
			break;
		}
		
		
	}
}
