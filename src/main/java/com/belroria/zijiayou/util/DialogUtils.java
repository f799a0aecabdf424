/*
 * Shows a login prompt that can't be canceled, with a message chosen by the action type.
 * Confirming starts LoginActivity from the given context, and either button dismisses the dialog.
 */
package com.belroria.zijiayou.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.zijiayou.constant.ActionConstant;

public class DialogUtils {

    // type: 3 collect, 4 manage, 5 share, 6 general login prompt
    public static void loginRemind(final Context mContext, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext,
                        android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle("登录提示");
        // A type that matches no case leaves the dialog with only its title and buttons.
        switch (type) {
            case ActionConstant.COLLECT:
                builder.setMessage("收藏自驾游活动需要您登录自驾宝\n 应用，点击'确定'注册或登录。");
                break;
            case ActionConstant.MANAGER:
                builder.setMessage("管理自驾游活动需要您登录自驾宝\n 应用，点击'确定'注册或登录。");
                break;
            case ActionConstant.SHARE:
                builder.setMessage("分享自驾游活动需要您登录自驾宝\n 应用，点击'确定'注册或登录。");
                break;
            case 6:
                builder.setMessage("请您登录自驾宝应用体验，点击'确定'注册或登录。");
                break;
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without FLAG_ACTIVITY_NEW_TASK, this startActivity call needs mContext to be an
                // Activity context.
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        // Back presses can't close it, so the user must choose a button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


}
