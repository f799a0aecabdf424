package com.belroria.carinternet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belroria.carinternet.R;

/**
 * 对话框：提示框(tv_title、tv_content、tv_ok、tv_cancel)和自定义View的对话框
 */
public class DialogUtil {
    /*客服电话*/
    private static final String SERVICE_PHONE = "400-000-0000";

    /**
     * 以view为内容、无标题的对话框(未显示)
     */
    public static Dialog showDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public static Dialog getDialog(Context context, View view) {
        return showDialog(context, view);
    }

    /**
     * 提示框。cancelText为null时只有确定按钮
     */
    private static Dialog createRemindDialog(Context context, String title, String content, String okText, String cancelText) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_util_remind, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        ((TextView) view.findViewById(R.id.tv_ok)).setText(okText);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        if (cancelText == null) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancelText);
        }
        return showDialog(context, view);
    }

    /**
     * 确定(tv_ok)和取消(tv_cancel)都交给listener处理，对话框由调用者显示和关闭
     */
    public static Dialog showRemindDialog(Context context, String title, String content, View.OnClickListener listener) {
        Dialog dialog = createRemindDialog(context, title, content, "确定", "取消");
        dialog.findViewById(R.id.tv_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showRemindDialogView(Context context, String title, String content, View.OnClickListener okListener) {
        return showRemindDialogView(context, title, content, "确定", "取消", okListener);
    }

    /**
     * 显示提示框：点确定先关闭对话框再调用okListener，点取消只关闭
     */
    public static Dialog showRemindDialogView(Context context, String title, String content, String okText, String cancelText,
                                              final View.OnClickListener okListener) {
        final Dialog dialog = createRemindDialog(context, title, content, okText, cancelText);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 无标题的确认框(未显示)：确定交给listener，取消关闭对话框
     */
    public static Dialog getDialogUnTitle(Context context, String content, String okText, String cancelText, View.OnClickListener listener) {
        final Dialog dialog = createRemindDialog(context, null, content, okText, cancelText);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 只有确定按钮的提示框(未显示)，确定交给listener
     */
    public static Dialog showDialog(Context context, String title, String content, View.OnClickListener listener) {
        Dialog dialog = createRemindDialog(context, title, content, "确定", null);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showToastDialog(Context context, String content, View.OnClickListener listener) {
        return showDialog(context, null, content, listener);
    }

    /**
     * 显示只有确定按钮的提示框，点确定关闭
     */
    public static Dialog showToastDialog(Context context, String title, String content) {
        final Dialog dialog = createRemindDialog(context, title, content, "确定", null);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showTipDialog(Context context, String title, String content) {
        return showToastDialog(context, title, content);
    }

    public static Dialog showBlueToothDialog(Context context, String title, String content) {
        return showToastDialog(context, title, content);
    }

    /**
     * 显示删除确认框(未显示)：确定和取消都交给listener
     */
    public static Dialog showDeleteDialog(Context context, View.OnClickListener listener) {
        return showRemindDialog(context, "删除", "确定要删除吗？", listener);
    }

    /**
     * 显示拨打客服电话的确认框，确定后打开拨号界面
     */
    public static Dialog showCallDialog(final Activity activity) {
        return showRemindDialogView(activity, "客服电话", "拨打客服电话 " + SERVICE_PHONE + "？", "拨打", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
            }
        });
    }
}
