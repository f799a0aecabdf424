/*
 * Loads a bitmap from a URL off the main thread and shows it in an ImageView, dropping the result
 * if the view has since been tagged with a different position. The constructor writes the position
 * as the view's tag, and onPostExecute compares that tag with the position it holds.
 */
package com.belroria.carinternet.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belroria.carinternet.mrocker.util.ImageUtil;

public class MyAsyncTask extends AsyncTask {
    private String picUrl;
    private ImageView image;
    private Bitmap bm = null;
    private int maxSize = 30;
    public static MyAsyncTask myAsyncTask = null;
    private int position;

    public MyAsyncTask(String picUrl, ImageView imageView, int maxSize, int position) {
        this.picUrl = picUrl;
        this.image = imageView;
        this.maxSize = maxSize;
        this.position = position;
        // Setting the tag here means a later task for the same reused view overwrites it, so this
        // task's late result is skipped.
        this.image.setTag(position);
    }

    @Override
    protected Bitmap doInBackground(Object[] params) {
        bm = ImageUtil.convertBitmap(picUrl, maxSize);
        return bm;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Example: a task for position 3 finishes after the view was retagged with 7; since 3
        // differs from 7, the bitmap is discarded.
        final int num = (Integer) this.image.getTag();
        if (position == num) {
            this.image.setImageBitmap((Bitmap) result);
        }
    }
}
