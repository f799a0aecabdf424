/*
 * Balance-menu dialog with two links, one to the account screen and one to the income and expense
 * records. It extends Dialog but shows a separate inner translucent Dialog built in the
 * constructor, and show and disMiss act only on that inner dialog. A click on either link replaces
 * any open copy of its target screen and then closes the cash transfer, style and order screens.
 */
package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.R;
import com.belroria.insurance.activity.CashOrderActivity;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insurance.activity.CashTransferActivity;
import com.belroria.insurance.activity.CashTransferDetailActivity;
import com.belroria.insurance.activity.DrawCashDetailsActivity;
import com.belroria.insurance.activity.MyAccontActivity;
import com.belroria.insurance.activity.ZHIncomeAndExpenseActivity;

/**
 * 求保险
 * 余额
 */
public class CashDialog extends Dialog implements View.OnClickListener {
    private TextView tv_account, tv_record;
    private Context context;
    /**
     * The dialog that is actually displayed; this class's own show never displays the outer Dialog
     * it extends.
     */
    private Dialog dialog;

    public CashDialog(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_insurance, null);
        tv_record = (TextView) view.findViewById(R.id.tv_record);
        tv_account = (TextView) view.findViewById(R.id.tv_account);

        dialog = new Dialog(context, R.style.Translucent_NoTitle);

        dialog.setContentView(view);
        // Taps outside do not close the dialog, so the links are the on-screen way to leave it.
        dialog.setCanceledOnTouchOutside(false);

        tv_account.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        
    }

    @Override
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_account:
                // The target screen is passed to findFinishActivity before a new one is started.
                AppManager.getAppManager().findFinishActivity(MyAccontActivity.class);
                context.startActivity(new Intent(context, MyAccontActivity.class));
                disMiss();
                break;

            case R.id.tv_record:
                // Both the cash detail screen and the record screen are passed to
                // findFinishActivity before the record screen is started.
                AppManager.getAppManager().findFinishActivity(DrawCashDetailsActivity.class);
                AppManager.getAppManager().findFinishActivity(ZHIncomeAndExpenseActivity.class);
                context.startActivity(new Intent(context, ZHIncomeAndExpenseActivity.class));
                disMiss();
                break;
            default:
                break;
        }
        // These calls run for every click, including ids that match no case.
        AppManager.getAppManager().finishActivity(CashTransferDetailActivity.class);
        AppManager.getAppManager().finishActivity(CashTransferActivity.class);
        AppManager.getAppManager().finishActivity(CashStyleActivity.class);
        AppManager.getAppManager().finishActivity(CashOrderActivity.class);
    }
}
