/*
 * Shows trajectory pictures full screen in one of two modes, chosen by the intent's "type" extra.
 * Mode 1 loads one image from the "path" string into a zoomable ImageView. Mode 2 pages through a
 * parcelable list of SynchronPicData in a HackyViewPager, starting at the "position" extra.
 * onCreate reads the extras and builds the shared display options before initView picks which
 * layout to show. In mode 2 the page listener keeps position and the "n / total" label in step,
 * and onBackPressed hands that position back to the caller; a tap on any image closes the screen.
 */
package com.belroria.carinternet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.SynchronPicData;
import com.belroria.carinternet.photoview.HackyViewPager;
import com.belroria.carinternet.photoview.PhotoView;
import com.belroria.carinternet.photoview.PhotoViewAttacher;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;

public class TrajectoryImgActivity extends BaseActivityMonitorService {
    private static final String TAG = "TrajectoryImgActivity";

    private ImageView iv;

    private RelativeLayout layout_viewPager;
    private ViewPager viewPager;
    private TextView tv_pageNum;

    /**
     * Only 1 and 2 select a mode; the default 0 and any other value are logged as invalid and
     * leave both layouts hidden.
     */
    private int type = 0;
    private String path;
    private ArrayList<SynchronPicData> mPicList;
    /**
     * Index of the page shown in mode 2: seeded from the intent, updated by MyPagerListener, and
     * returned to the caller on back press.
     */
    private int position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectort_img);

        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            path = getIntent().getStringExtra("path");
        } else if (type == 2) {
            position = getIntent().getIntExtra("position", 0);
            // The list arrives under the same "path" key that mode 1 uses for a single string, but
            // read as a parcelable list.
            mPicList = getIntent().getParcelableArrayListExtra("path");
        } else {
            MyLog.e(TAG, "type值无效。");
        }

        // Built before initView because both modes display through these options; RGB_565 uses 2
        // bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_error).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        initView();
    }

    @Override
    public void onBackPressed() {
        // Only the paging mode returns a result, so the caller learns the last page viewed, e.g. 3
        // after swiping to the fourth picture.
        if (type > 1) {
            Intent i = new Intent();
            i.putExtra("position", position);
            setResult(RESULT_OK, i);
        }
        super.onBackPressed();
    }

    /**
     * Static so the static displayLocalImage helper, used by the static adapter, can reach it;
     * each onCreate overwrites it.
     */
    private static DisplayImageOptions options;

    private void initView() {
        iv = (ImageView) findViewById(R.id.iv_one);
        layout_viewPager = (RelativeLayout) findViewById(R.id.layout_viewPager);
        viewPager = (HackyViewPager) findViewById(R.id.img_viewPager);
        tv_pageNum = (TextView) findViewById(R.id.tv_pageNum);

        if (type == 1) {
            iv.setVisibility(View.VISIBLE);
            PhotoViewAttacher attacher = new PhotoViewAttacher(iv);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            ImageLoader.getInstance().displayImage(path, iv, options);
        } else if (type == 2) {
            layout_viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new MyPagerAdapter(this, mPicList));
            viewPager.setOnPageChangeListener(new MyPagerListener());
            // Set after setAdapter so the index falls within the adapter's count; the label is
            // written directly rather than waiting on the listener, e.g. position 2 of 5 shows "3
            // / 5".
            viewPager.setCurrentItem(position);
            tv_pageNum.setText((position + 1) + " / " + mPicList.size());
        } else {
            MyLog.e(TAG, "type值无效。");
        }
    }

    private static void displayLocalImage(ImageView iv, String path) {
        ImageLoader.getInstance().displayImage("file://" + path, iv, options);
    }

    /**
     * A picture counts as ready only if it is non-null, isDone equals 1, its path is non-empty and
     * the file exists; short-circuiting means the disk check runs only on a non-empty path.
     */
    private static boolean isPicDownloadOk(SynchronPicData pic) {
        return (pic != null && pic.isDone == 1 && !StringUtils
                .isEmpty(pic.img_filepath)) && FileUtils.isExist(pic.img_filepath);
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The parameter shadows the field, hence the qualified this.
            TrajectoryImgActivity.this.position = position;
            tv_pageNum.setText((TrajectoryImgActivity.this.position + 1)
                    + " / " + mPicList.size());
        }
    }

    /**
     * Each page is a fresh PhotoView added to the container and returned as its own key, so
     * isViewFromObject compares by identity and destroyItem removes that same view. The activity
     * is passed in explicitly so a tap can finish it.
     */
    static class MyPagerAdapter extends PagerAdapter {

        private Activity activity;
        private ArrayList<SynchronPicData> picList;

        public MyPagerAdapter(Activity activity,
                              ArrayList<SynchronPicData> picList) {
            super();
            this.activity = activity;
            this.picList = picList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return picList != null ? picList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    activity.finish();
                }
            });
            // Pictures not yet downloaded show a fixed placeholder resource instead of going
            // through ImageLoader.
            if (isPicDownloadOk(picList.get(position))) {
                displayLocalImage(photoView, picList.get(position).img_filepath);
            } else {
                photoView.setImageResource(R.drawable.img_zw);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
