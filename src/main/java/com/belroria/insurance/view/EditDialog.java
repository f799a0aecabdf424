/*
 * Input dialog that shows a text field with OK and cancel buttons in an inner Dialog built in the
 * constructor; show and disMiss act on that inner dialog. Cancel closes the dialog on its own,
 * while the caller's listener handles OK and reads the input through getEditText.
 */
package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;

public class EditDialog extends Dialog {

    private Dialog dialog_edit;
    private EditText et_content;

    public EditDialog(Context context, int width, View.OnClickListener onClickListener) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        dialog_edit = new Dialog(context, R.style.dialog);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        et_content = (EditText) view.findViewById(R.id.et_content);

        // Nothing here closes the dialog on OK; the caller's listener decides when to call
        // disMiss.
        tv_ok.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_edit.dismiss();
            }
        });

        dialog_edit.setContentView(view);
        Window window = dialog_edit.getWindow();
        window.setGravity(Gravity.NO_GRAVITY);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams p = window.getAttributes();
        // The passed width is scaled to 80 percent, so 1080 gives 864.
        p.width = (int) (width * 0.8);    //宽度可设置
        window.setAttributes(p);
        dialog_edit.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (dialog_edit != null && !dialog_edit.isShowing()) {
            dialog_edit.show();
        }
    }

    public void disMiss() {
        if (dialog_edit != null && dialog_edit.isShowing()) {
            dialog_edit.dismiss();
        }
    }

    /**
     * Input is trimmed and upper-cased with the default locale, so " ab12 " returns "AB12".
     */
    public String getEditText() {
        return et_content.getText().toString().trim().toUpperCase();
    }

}
