/*
 * Builds a ViewPager of video thumbnails, five tiles per page, with one indicator dot per page,
 * using the given captures directly and with no placeholder tile. The constructor or refreshView
 * stores the list, calculate sizes the pages and clears the host layouts, and initView builds
 * tiles, dots and click handlers, then installs this pager into parentLayout. A click on a
 * downloaded recording opens the local player. previousPosition links the page listener to the lit
 * dot.
 */
package com.belroria.carinternet.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.VideoPlayerLocalVodActivity;
import com.belroria.carinternet.adapter.PagerAdapter;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的view
 */


public class OrientationSlideViewGen extends ViewPager {

    /**
     * parentLayout hosts the pager and gives the tile height; linlay_point receives one dot per
     * page.
     */
    private LinearLayout parentLayout, linlay_point;
    private Context context;
    /**
     * One horizontal LinearLayout per page, passed to PagerAdapter and cleared before each
     * rebuild.
     */
    List<View> layouts = new ArrayList<View>();
    /**
     * Holds the caller's list reference itself, so click handlers read whatever that list contains
     * when the click happens.
     */
    List<CaptureVideo> captureVideos;
    /**
     * size is the page count, pageSize the number of full pages, and pageNum the tile count of the
     * last page.
     */
    private int size, pageSize, pageNum;
    private int previousPosition;

    public OrientationSlideViewGen(Context context) {
        super(context);
    }

    public OrientationSlideViewGen(Context context, List<CaptureVideo> captureVideos, LinearLayout parentLayout, LinearLayout linlay_point) {
        super(context);
        this.context = context;
        this.captureVideos = captureVideos;
        this.parentLayout = parentLayout;
        this.linlay_point = linlay_point;
        // Nothing is built for a null or empty list; refreshView skips this check, and calculate
        // would then read size() of the list.
        if (captureVideos == null || captureVideos.size() <= 0) {
        } else {
            calculate();
            initView();
        }
    }

    public void refreshView(List<CaptureVideo> captureVideos) {
        this.captureVideos = captureVideos;
        calculate();
        initView();
    }

    /**
     * Example: 7 captures give pageSize 1 and pageNum 2, so size 2; 5 captures give pageNum 0,
     * which becomes 5, so size 1.
     */
    private void calculate() {
        pageSize = captureVideos.size() / 5;
        pageNum = captureVideos.size() % 5;
        size = pageSize;
        if (pageNum != 0) {
            size += 1;
        } else {
            pageNum = 5;
        }
        // Clearing the host layouts and layouts stops a rebuild from stacking old views, and
        // previousPosition returns to the first page.
        if (parentLayout != null) parentLayout.removeAllViews();
        if (linlay_point != null) linlay_point.removeAllViews();
        layouts.clear();
        previousPosition = 0;
    }

    private void initView() {
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // m is one past the last index on page i; the last page stops at i*5+pageNum, so with
            // 7 captures page 1 covers indices 5 and 6.
            int m = i * 5 + 5;
            if (i == size - 1)
                m = i * 5 + pageNum;
            for (int j = i * 5; j < m; j++) {
                RelativeLayout relativeLayout = new RelativeLayout(context);
                int height = parentLayout.getLayoutParams().height;
                // Uses the raw display width, unlike a short-side measure, so tile width follows
                // the current orientation: (width - 5dp) / 5.
                int width = (Deeper.displayMetrics.widthPixels - CommonUtils.dip2px(context, 5.0f)) / 5;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // j is the global index, so only the first tile overall has no 5-pixel left
                // margin.
                if (j != 0) {
                    params.leftMargin = 5;
                }
                relativeLayout.setLayoutParams(params);
                ImageView image = new ImageView(context);
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                image.setLayoutParams(mLayoutParams);

                image.setImageResource(R.drawable.takecamera_default);
                // A missing thumbnail file is logged and the default image remains; when the file
                // opens, the inner finally closes the stream even if decoding throws.
                try {
                    String path = captureVideos.get(j).image_filepath;
                    if(path==null || path.length()==0){
                        image.setImageResource(R.drawable.takecamera_default);
                    }else {
                        FileInputStream in = new FileInputStream(path);
                        try {
                            image.setImageBitmap(BitmapFactory.decodeStream(in));
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                MyLog.printStackTrace(e);
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    MyLog.printStackTrace(e);
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int finalJ = j;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Identity 0 marks a recording still downloading, so a toast is shown;
                        // otherwise the player opens with the identity under "LOCAL-RESOURCE-ID",
                        // with no check that the file exists.
                        if (0 == captureVideos.get(finalJ).identity) {
                            ToastUtils.showStringToast(context, "下载中无法播放");
                        } else {
                            Bundle bundle;
                            Intent intent;
                            bundle = new Bundle();
                            bundle.putLong("LOCAL-RESOURCE-ID", captureVideos.get(finalJ).identity);
                            intent = new Intent(context, VideoPlayerLocalVodActivity.class);
                            intent.putExtra("name", context.getClass().getSimpleName());
                            intent.putExtras(bundle);
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
                TextView textView = new TextView(context);

                // startTime must contain an underscore, because the label is element 1 of the
                // split, the text after the first underscore.
                String time = captureVideos.get(j).startTime;
                textView.setText(time.split("_")[1]);
                textView.setTextSize(12);
                textView.setTextColor(0xFFFFFFFF);
                RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                textView.setLayoutParams(mLayoutParams2);
                relativeLayout.addView(image);
                relativeLayout.addView(textView);
                layout.addView(relativeLayout);
            }
            // Each page gets one 10x10 disabled dot with an 8-pixel margin; enabling one
            // highlights it through square_background.
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.leftMargin = 8;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.square_background);

            view.setEnabled(false);
            linlay_point.addView(view);
            layouts.add(layout);
        }
        // The adapter is set after all pages are built; then the first dot is enabled and the
        // pager replaces anything in parentLayout.
        OrientationSlideViewGen.this.setAdapter(new PagerAdapter(context, layouts));
        linlay_point.getChildAt(previousPosition)
                .setEnabled(true);
        parentLayout.removeAllViews();
        parentLayout.addView(OrientationSlideViewGen.this);


        // Each rebuild replaces the earlier listener; on a page change the listener moves the
        // enabled state from the previous dot to the new one and records the position.
        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                linlay_point.getChildAt(previousPosition)
                        .setEnabled(false);
                linlay_point.getChildAt(position)
                        .setEnabled(true);
                previousPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
}
