package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belroria.carinternet.R;

/**
 * 获取图片方式选择：相册(tv_photo)、拍照(tv_take_pic)、取消(tv_cancel)，点击交给调用方的监听处理
 */
public class TransferDialog {

    private Dialog dialog;

    public TransferDialog(Context context, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.insurance_dialog_transfer, null);
        view.findViewById(R.id.tv_photo).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_take_pic).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void disMiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
