/*
 * Static helpers for dp/px conversion, picking a picture and saving a fixed-size crop of it,
 * loading a bitmap from a file, and showing dialogs and toasts. In the picture flow, getPicLocal
 * or getPicCamera starts an activity with request code 1007 or 1008, and the caller hands the
 * result to onGetPic. onGetPic finds the image file and passes it to genTempPicWH, which decodes
 * it at a reduced sample size, centre-crops it with getCropBitmap and writes PICTMP.jpg to a fixed
 * external-storage folder. onGetPic then sends that path, or null, to an Event. The dialog helpers
 * report button presses through a string resource id.
 */
package altalin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belroria.carinternet.R;
import com.belroria.navigation.imp.Event;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * UI工具类
 *
 */

public class UIHelper {
    private final static String TAG = UIHelper.class.getSimpleName();

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest value instead of truncating: 7dp at
        // density 1.5 is 10.5, which gives 11 rather than 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Same rounding in reverse: 16px at density 1.5 is about 10.67, which gives 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void getPicLocal(Activity act) {
        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // onGetPic treats 1007 as a gallery result, so this code must match it.
        act.startActivityForResult(intent, 1007);
    }

    public static void getPicCamera(Activity act) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        // The camera writes to this fixed file, which onGetPic rereads for request 1008 without
        // looking at the returned Intent.
        File out = new File(sDir, "TCAMERA" + ".jpg");
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        act.startActivityForResult(intent, 1008);
    }


    /**
     * Centre-crops the source to the target aspect ratio and scales that region into a new
     * corpWith by corpHeight ARGB_8888 bitmap; the source bitmap is not recycled here.
     */
    private static Bitmap getCropBitmap(Bitmap bitmap, int corpWith, int corpHeight) {
        int left_x = 0, top_y = 0;
        int right_x = 0, bottom_y = 0;

        int picw = bitmap.getWidth();
        int pich = bitmap.getHeight();
        int width = picw;
        int height = pich;

        Bitmap output = Bitmap.createBitmap(corpWith,
                corpHeight, Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        float dst_wh = (float) corpWith / corpHeight;
        float src_wh = (float) picw / pich;

        // A relatively wider or equal target keeps the full width and trims top and bottom evenly;
        // otherwise the full height is kept and the sides are trimmed. For example, 1000x1000 to
        // 200x100 gives dst_wh 2.0 ≥ 1.0, so height is 500 and top_y is 250, and rows 250 to 750
        // fill the output.
        if (dst_wh >= src_wh) {
            height = (int) (width / dst_wh);
            top_y = (pich - height) / 2;
        } else {
            width = (int) (height * dst_wh);
            left_x = (picw - width) / 2;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // right_x and bottom_y stay 0, so the destination is the whole output bitmap.
        Rect dstrc = new Rect(right_x, bottom_y, right_x + corpWith, bottom_y + corpHeight);
        Rect srcrc = new Rect(left_x, top_y, left_x + width, top_y + height);
        canvas.drawBitmap(bitmap, srcrc, dstrc, paint);
        return output;
    }

    /**
     * 功能 : 图片文件临时裁剪
     *
     * @param path  路径
     * @param pic_w 宽度
     * @param pic_h 高度
     * @return 裁剪后的文件路径
     */
    private static String genTempPicWH(String path, int pic_w, int pic_h) {
        // Both overloads write to the same fixed PICTMP file, so each call replaces the previous
        // result; either returns null when decoding or writing fails.
        String newfile = null;
        String done = null;

        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        newfile = sDir + "PICTMP" + ".jpg";

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This decode reads only the size into options and returns no pixels; bitmap is
            // replaced by the real decode below.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;
            float be_wh;
            float dst_wh = (float) pic_w / pic_h;
            float src_wh = (float) options.outWidth / options.outHeight;

            // The sample size comes from the side that getCropBitmap keeps whole, so that side is
            // decoded at about the target size or larger. For example, 4000x3000 to 400x200 gives
            // dst_wh 2.0 ≥ 1.33, so be_wh is 4000/400 = 10.
            if (dst_wh >= src_wh) {
                be_wh = (float) options.outWidth / pic_w;
            } else {
                be_wh = (float) options.outHeight / pic_h;
            }

            int be = (int) be_wh;
            // A source smaller than the target gives 0 here; 1 decodes at full size, and
            // getCropBitmap then scales the image up.
            if (be <= 0) be = 1;
            MyLog.i(TAG, "UIDemo:: bitmap options w:" + options.outWidth + " h:" + options.outHeight);
            options.inSampleSize = be;//设置缩放比例
            bitmap = BitmapFactory.decodeFile(path, options);

            // If the file cannot be decoded, bitmap is null, getCropBitmap throws, and the outer
            // catch leaves done null.
            Bitmap bitmap_crop = getCropBitmap(bitmap, pic_w, pic_h);

            File file = new File(newfile);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // done becomes the path only after compress succeeds and the stream is closed; any
                // failure before that returns null.
                if (bitmap_crop.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    out.close();
                    done = newfile;
                }

                // Both bitmaps are recycled once the file is written, since neither is returned.
                if (null != bitmap_crop) {
                    if (!bitmap_crop.isRecycled()) {
                        bitmap_crop.recycle();
                    }
                }

                if (null != bitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return done;
    }

    /**
     * 功能 : 图片文件临时裁剪
     *
     * @param bitmap 图片
     * @param pic_w  宽度
     * @param pic_h  高度
     * @return 裁剪后的文件路径
     */
    private static String genTempPicWH(Bitmap bitmap, int pic_w, int pic_h) {
        // Works like the path overload but skips decoding: the crop is taken straight from the
        // given bitmap.
        String newfile = null;
        String done = null;

        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        newfile = sDir + "PICTMP" + ".jpg";

        try {
            Bitmap bitmap_crop = getCropBitmap(bitmap, pic_w, pic_h);

            File file = new File(newfile);
            try {
                FileOutputStream out = new FileOutputStream(file);
                if (bitmap_crop.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    out.close();
                    done = newfile;
                }

                if (null != bitmap_crop) {
                    if (!bitmap_crop.isRecycled()) {
                        bitmap_crop.recycle();
                    }
                }

                // The caller's bitmap is recycled here, so the caller must not draw or reuse it
                // after this call.
                if (null != bitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return done;
    }


    /**
     * Handles results of getPicLocal (1007, gallery) and getPicCamera (1008, fixed camera file);
     * other request codes are ignored. evt receives the request code and the cropped file path,
     * or null when the picture could not be decoded or written.
     */
    public static void onGetPic(Context context, int req_code, Intent data, Event evt, int pic_w, int pic_h) {
        if (1007 == req_code) {
            // data must be non-null here. The content Uri is resolved to a file path through the
            // MediaStore DATA column.
            Uri uri = data.getData();
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                // 获取照片路径
                int column_index;
                try {
                    // A provider without the DATA column throws; -1 sends the flow to the toast
                    // branch, and evt is not called.
                    column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                } catch (java.lang.IllegalArgumentException e) {
                    column_index = -1;
                    e.printStackTrace();
                }
                if (column_index >= 0) {
                    String path = c.getString(column_index);
                    MyLog.i(TAG, "UIDemo:: Image:" + path);

                    String new_path = genTempPicWH(path, pic_w, pic_h);
                    evt.onEvent(null, req_code, new_path);
                } else {
                    MyLog.e(TAG, "UIDemo:: Err : Cursor column_index -1!");
                    Toast(context, "无法获取图片路径!");
                }
            } else {
                // A null or empty cursor is only logged, with no toast and no evt call.
                MyLog.e(TAG, "UIDemo:: Err : Cursor count 0!");
            }
            if (null != c) {
                c.close();
            }
        } else if (1008 == req_code) {
            // The same fixed file that getPicCamera handed to the camera; data is not read for
            // this request.
            String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
            String path = sDir + "TCAMERA" + ".jpg";
            // genTempPicWH catches its own exceptions, so this catch only sees exceptions thrown
            // by evt.onEvent.
            try {
                String new_path = genTempPicWH(path, pic_w, pic_h);
                evt.onEvent(null, req_code, new_path);
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(TAG, "Exception" + e.getMessage(), e);
            }
        }
    }

    /**
     * 根据文件路径引入Bitmap
     */
    public static Bitmap getLocalBitmap(String url) {
        // Returns null when the file is missing, and decodeStream also gives null for data it
        // cannot decode; the stream is closed in finally either way.
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Resolves the message resource and delegates to the String overload.
     */
    public static void showDialog(Context context, int caption, int message) {
        String str = context.getResources().getString(message);
        showDialog(context, caption, str);
    }

    public static void showDialog(Context context, int caption, String message) {
        // OK only dismisses the dialog; nothing is reported back to the caller.
        new AlertDialog.Builder(context)
                .setTitle(caption)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * <pre>
     *      支持YES/NO的对话框。
     * </pre>
     */
    public static void AlterYN(Context context, final Event evt, int text, int caption) {
        String str = context.getResources().getString(text);
        AlterYN(context, evt, str, caption);
    }

    /**
     * <pre>
     *      支持OK的对话框。
     * </pre>
     */
    public static void AlterOK(Context context, final Event evt, int text, int caption) {
        String str = context.getResources().getString(text);
        AlterOK(context, evt, str, caption);
    }


    /**
     * <pre>
     *      支持YES/NO的对话框。
     * </pre>
     */
    public static void AlterYN(Context context, final Event evt, String text, int caption) {
        // evt receives R.string.yes or R.string.no as its second argument, so the handler tells
        // the buttons apart by that resource id; evt may be null for a dialog with no callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setTitle(caption);

        OnClickListener listener_yes = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 事件处理
                if (null != evt)
                    evt.onEvent(null, R.string.yes, null);
            }
        };
        builder.setPositiveButton(R.string.yes, listener_yes);

        OnClickListener listener_no = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 事件处理
                if (null != evt)
                    evt.onEvent(null, R.string.no, null);
            }
        };
        builder.setNegativeButton(R.string.no, listener_no);
        // Cancelling with the back key calls neither listener, so evt may never be called.
        builder.create().show();
    }

    /**
     * <pre>
     *      支持OK的对话框。
     * </pre>
     */
    public static void AlterOK(Context context, final Event evt, String text, int caption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setTitle(caption);

        OnClickListener listener_ok = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 事件处理
                if (null != evt)
                    evt.onEvent(null, R.string.ok, null);
            }
        };
        // OK sits in the neutral slot and reports R.string.ok to evt when evt is set.
        builder.setNeutralButton(R.string.ok, listener_ok);
        builder.create().show();
    }

    public static void Toast(Context context, int text) {
        // The application context keeps the toast from holding the caller's Activity; both
        // overloads show the toast for LENGTH_LONG.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void Toast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

}
