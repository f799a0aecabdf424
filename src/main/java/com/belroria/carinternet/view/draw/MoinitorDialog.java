/*
 * Shows a bottom-anchored dialog with a title, three icon-and-text rows and a dismiss image, whose
 * contents are chosen by a status code. builder() must be called first: it inflates the layout,
 * caches the views and creates an inner Dialog. show(), disMiss() and setResource() all work on
 * that inner dialog and those cached views, not on this Dialog itself.
 */
package com.belroria.carinternet.view.draw;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;

public class MoinitorDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * This inner dialog is what actually appears on screen. It stays null until builder() runs, so
     * show() and disMiss() do nothing before then.
     */
    private Dialog dialog;
    private ImageView mImg, icon1, icon2, icon3;
    private TextView tv1, tv2, tv3, title;

    public MoinitorDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns this so calls can be chained, e.g. new MoinitorDialog(ctx).builder().show().
     */
    public MoinitorDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        mImg = (ImageView) view.findViewById(R.id.know);
        icon1 = (ImageView) view.findViewById(R.id.icon1);
        icon2 = (ImageView) view.findViewById(R.id.icon2);
        icon3 = (ImageView) view.findViewById(R.id.icon3);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        title = (TextView) view.findViewById(R.id.title);

        mImg.setOnClickListener(this);
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // With BOTTOM gravity, lp.y = 40 lifts the window 40 pixels above the bottom edge, and
        // lp.x = 0 adds no horizontal offset.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 40;
        dialogWindow.setAttributes(lp);

        return this;
    }

    @Override
    public void show() {
        // The isShowing checks make repeated show or dismiss calls no-ops.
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
        // Only the know image is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.know:
                disMiss();
                break;
        }
    }

    /**
     * Fills the title and rows from fixed resources: status 2 and status 3 each select one set,
     * and any other value leaves the views unchanged. builder() must run first, because the views
     * are assigned there.
     */
    public void setResource(int status) {
        switch (status) {
            case 2:
                title.setText(R.string.title_protection);
                icon1.setImageResource(R.drawable.mointor_shut_down);
                icon2.setImageResource(R.drawable.mointor_car);
                icon3.setImageResource(R.drawable.mointor_stop);
                tv1.setText(R.string.protection_shut);
                tv2.setText(R.string.protection_car);
                tv3.setText(R.string.protection_stop);
                break;
            case 3:
                title.setText(R.string.title_undercharge);
                icon1.setImageResource(R.drawable.monitor_battery);
                icon2.setImageResource(R.drawable.mointor_clock);
                icon3.setImageResource(R.drawable.monitor_set_1);
                tv1.setText(R.string.undercharge_battery);
                tv2.setText(R.string.undercharge_clock);
                tv3.setText(R.string.undercharge_set);
                break;
        }
    }
}
