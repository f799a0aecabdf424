package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.carinternet.R;

import java.text.DecimalFormat;

/**
 * 提现确认：显示提现渠道、账户和金额；关闭(iv_close)和确认提现(btn_transfer)交给调用方的监听处理
 */
public class WithdrawDialog {

    /** 渠道：1 支付宝，2 银行卡 */
    public static final int CHANNEL_ALIPAY = 1;
    public static final int CHANNEL_BANK = 2;

    private Dialog dialog;
    private TextView tv_channel;
    private TextView tv_account;
    private TextView tv_money;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public WithdrawDialog(Context context, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.insurance_dialog_withdraw, null);
        tv_channel = (TextView) view.findViewById(R.id.tv_channel);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        view.findViewById(R.id.iv_close).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_transfer).setOnClickListener(onClickListener);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setText(int channel, String account, float money) {
        tv_channel.setText(channel == CHANNEL_ALIPAY ? R.string.insurance_cash_tranf_zfb : R.string.insurance_cash_tranf_bank);
        tv_account.setText(account);
        tv_money.setText(decimalFormat.format(money) + "元");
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
