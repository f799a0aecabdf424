/*
 * An alert dialog that shows a loading layout, by default view_loading_dialog, with an optional
 * message line.
 */
package com.belroria.carinternet.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;

/**
 * 全局加载框
 */
public class LoadingDialog extends android.app.AlertDialog {

    private int layoutResId = R.layout.view_loading_dialog;
    private String message = null;
    private TextView tips_loading_msg;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Layout and message are read only here, when the dialog is first created, so setLayoutResId
     * and setMessage must be called before the first show. A replacement layout must contain a
     * tips_loading_msg text view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        // The message line stays hidden unless StringUtils.isValid accepts the message.
        if (StringUtils.isValid(message)) {
            tips_loading_msg.setVisibility(View.VISIBLE);
            tips_loading_msg.setText(message);
        } else {
            tips_loading_msg.setVisibility(View.GONE);
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
