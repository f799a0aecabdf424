package com.belroria.carinternet.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用Intent
 */
public class IntentUtils {

    /**
     * 从系统相册选一张图片
     */
    public static Intent getSysGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 是否有应用能处理这个Intent
     */
    public static boolean isValidIntent(Intent intent, Context context) {
        return intent != null && context != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void sendInstallApkIntent(Context context, String apkPath) {
        if (context == null || apkPath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
