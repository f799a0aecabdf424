package com.belroria.carinternet.view.draw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.belroria.carinternet.R;

/**
 * 从屏幕底部弹出、占满宽度的白底对话框，内容由调用方 setContentView 传入（如车牌简称、民族的选择网格）。
 * 点外部可关闭。
 */
public class CarNumDialog extends Dialog {

    public CarNumDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
