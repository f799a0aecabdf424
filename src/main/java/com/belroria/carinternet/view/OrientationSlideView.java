/*
 * Builds a horizontally paged strip of captured-video thumbnails, five tiles per page, with a row
 * of page-indicator dots beneath it. The constructor and refreshView each put a placeholder entry
 * at index 0 ahead of the captures. Then calculate works out the page count and clears the host
 * layouts, and initView builds the pages, dots and click handlers and installs this pager into
 * parentLayout. Tile 0 leads back to the live view, and every other tile opens the local player.
 * The page listener and the dots share previousPosition to track which dot is lit.
 */
package com.belroria.carinternet.view;

import android.app.Activity;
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
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.VideoPlayerLocalVodActivity;
import com.belroria.carinternet.adapter.PagerAdapter;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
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


public class OrientationSlideView extends ViewPager {

    private static final String TAG = OrientationSlideView.class.getSimpleName();

    /**
     * parentLayout hosts the pager and supplies the tile height; linlay_point receives one
     * indicator dot per page.
     */
    private LinearLayout parentLayout, linlay_point;
    private Context context;
    /**
     * One horizontal LinearLayout per page, in page order, handed to PagerAdapter; calculate
     * empties it before each rebuild.
     */
    List<View> layouts = new ArrayList<>();
    /**
     * Holds the placeholder at index 0 followed by the caller's captures, so a tile's global index
     * j is also its index here.
     */
    List<CaptureVideo> mCaptureVideos;

    /**
     * size is the page count, pageSize the number of full pages, pageNum the tile count of the
     * last page, and previousPosition the page whose dot is enabled.
     */
    private int size, pageSize, pageNum, previousPosition;

    /**
     * Static, so the value from the latest constructor call is shared by every instance.
     */
    public static int screenWidthPixels;
    public static int screenHeightPixels;

    public OrientationSlideView(Context context) {
        super(context);
    }

    public OrientationSlideView(Context context, List<CaptureVideo> captureVideos, LinearLayout parentLayout, LinearLayout linlay_point) {
        super(context);
        this.context = context;
        this.parentLayout = parentLayout;
        this.linlay_point = linlay_point;

        // 首项为占位，用作返回直播页的入口
        CaptureVideo cv = new CaptureVideo();
        cv.startTime = "1000";
        cv.endTime = "2000";

        mCaptureVideos = new ArrayList<>();
        mCaptureVideos.add(0, cv);
        mCaptureVideos.addAll(captureVideos);

        // Taking the min and max makes the width the short side and the height the long side,
        // whichever orientation displayMetrics was read in.
        screenWidthPixels = Math.min(Deeper.displayMetrics.widthPixels, Deeper.displayMetrics.heightPixels);
        screenHeightPixels = Math.max(Deeper.displayMetrics.widthPixels, Deeper.displayMetrics.heightPixels);

        MyLog.d("OrientationSlideView_222", "screenWidthPixels | screenHeightPixels = " + screenWidthPixels + " " + screenHeightPixels);

        // With no captures nothing is built, even though the list already holds the placeholder;
        // refreshView has no such check, so an empty list there yields one page with only the
        // placeholder tile.
        if (captureVideos == null || captureVideos.size() <= 0) {
        } else {
            calculate();
            initView();
        }
    }

    /**
     * Rebuilds every page and dot from the new data; captureVideos must be non-null, since its
     * size is logged and it is added to the new list.
     */
    public void refreshView(List<CaptureVideo> captureVideos) {
        MyLog.d(TAG, "refreshView(): captureVideos = " + captureVideos.size());
        CaptureVideo cv = new CaptureVideo();
        cv.startTime = "1000";
        cv.endTime = "2000";

        mCaptureVideos = new ArrayList<>();
        mCaptureVideos.add(0, cv);
        mCaptureVideos.addAll(captureVideos);

        calculate();
        initView();
    }

    /**
     * Example: 12 entries give pageSize 2 and pageNum 2, so size 3 with two tiles on the last
     * page; 10 entries give pageNum 0, which becomes 5, so size 2 with a full last page.
     */
    private void calculate() {
        pageSize = mCaptureVideos.size() / 5;
        pageNum = mCaptureVideos.size() % 5;
        size = pageSize;
        if (pageNum != 0) {
            size += 1;
        } else {
            pageNum = 5;
        }
        // Clearing here keeps old tiles and dots from piling up on a rebuild, and resetting
        // previousPosition matches the first dot that initView enables.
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
            // m is one past the last index on page i; with 12 entries the last page (i = 2) stops
            // at 2*5+2 = 12, covering indices 10 and 11.
            int m = i * 5 + 5;
            if (i == size - 1)
                m = i * 5 + pageNum;

            for (int j = i * 5; j < m; j++) {
                RelativeLayout relativeLayout = new RelativeLayout(context);

                // parentLayout must be non-null with layout params set, because every tile takes
                // its height from them.
                int height = parentLayout.getLayoutParams().height;
                // Five tiles share the short screen side minus 5dp; for example, 1080 px with 5dp
                // = 15 px gives (1080 - 15) / 5 = 213 px per tile.
                int width = (screenWidthPixels - CommonUtils.dip2px(context, 5.0f)) / 5;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // j counts across all pages, so only the very first tile of the first page lacks
                // the 5-pixel left margin.
                if (j != 0) {
                    params.leftMargin = 5;
                }
                relativeLayout.setLayoutParams(params);
                ImageView image = new ImageView(context);
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                image.setLayoutParams(mLayoutParams);

                // This default stays if the thumbnail file cannot be opened.
                image.setImageResource(R.drawable.takecamera_default);

                // Index 0 is the placeholder: it always shows the camera icon, and its own fields
                // are never read here.
                if (j == 0) {
                    image.setImageResource(R.drawable.camera_goto_photo_2x);
                } else {

                    String path = mCaptureVideos.get(j).image_filepath;
                    if (path != null && path.length() != 0) {
                        // The file is decoded on the calling thread; a missing file is only
                        // logged, and the stream is closed in finally, ignoring any failure to
                        // close.
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(path);
                            image.setImageBitmap(BitmapFactory.decodeStream(fis));
                        } catch (FileNotFoundException ex) {
                            MyLog.printStackTrace(ex);
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    } else {
                        image.setImageResource(R.drawable.takecamera_default);
                    }
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (j == 0) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The placeholder tile opens MainActivity with name
                            // "VideoLiveActivity" and then finishes context, which must therefore
                            // be an Activity.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("name", "VideoLiveActivity");
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    });
                } else {
                    final int finalJ = j;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyLog.d(TAG, "mCaptureVideos: " + finalJ + " " + mCaptureVideos.get(finalJ).identity);
                            // An identity of 0 marks a recording that is still downloading, so a
                            // toast is shown instead of the player.
                            if (0 == mCaptureVideos.get(finalJ).identity) {
                                ToastUtils.showStringToast(context, "下载中，无法播放。");
                            } else {
                                MyLog.d(TAG, "mCaptureVideos: " + finalJ + " " + mCaptureVideos.get(finalJ).video_filepath);
                                // The video file must exist on disk before the player starts; the
                                // player gets the identity under "LOCAL-RESOURCE-ID" and the
                                // caller's class name under "name".
                                boolean isVideoFileExist = FileUtils.isExist(mCaptureVideos.get(finalJ).video_filepath);
                                if (!isVideoFileExist) {
                                    ToastUtils.showStringToast(context, "视频文件不存在，无法播放。");
                                } else {
                                    Bundle bundle;
                                    Intent intent;
                                    bundle = new Bundle();
                                    bundle.putLong("LOCAL-RESOURCE-ID", mCaptureVideos.get(finalJ).identity);
                                    intent = new Intent(context, VideoPlayerLocalVodActivity.class);
                                    intent.putExtra("name", context.getClass().getSimpleName());
                                    intent.putExtras(bundle);
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when
                                    // context is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                }
                TextView textView = new TextView(context);
                if (j > 0) {
                    // date is multiplied by 1000L, so it is treated as seconds and the product is
                    // computed as a long; the label shows the part after the first underscore of
                    // the formatted string.
                    String time = DateUtil.getStringYMD_HMS(mCaptureVideos.get(j).date * 1000L);
                    textView.setText(time.split("_")[1]);
                    textView.setTextSize(12);
                    textView.setTextColor(0xFFFFFFFF);
                    RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    textView.setLayoutParams(mLayoutParams2);
                }
                relativeLayout.addView(image);
                if (j > 0) {
                    relativeLayout.addView(textView);
                }
                layout.addView(relativeLayout);
            }
            // Each page gets one 10x10 dot with an 8-pixel left margin, starting disabled;
            // square_background draws it differently once it is enabled.
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.leftMargin = 8;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.square_background);
            view.setEnabled(false);
            linlay_point.addView(view);
            layouts.add(layout);
        }
        // The adapter is set only after all pages exist; then the first dot is lit and the pager
        // replaces whatever parentLayout held.
        OrientationSlideView.this.setAdapter(new PagerAdapter(context, layouts));
        linlay_point.getChildAt(previousPosition)
                .setEnabled(true);
        parentLayout.removeAllViews();
        parentLayout.addView(OrientationSlideView.this);


        // Each rebuild replaces the earlier listener; on a page change the listener unlights the
        // old dot, lights the new one and stores the position.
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
