/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, opening
 * at a given index. onCreate reads the "position" and "urlList" extras and builds the shared
 * display options. initView then attaches the adapter and page listener and shows an "n / total"
 * counter. The adapter creates one zoomable PhotoView per page, loads its URL through ImageLoader
 * with those options, and finishes the activity when the photo is tapped. The listener keeps the
 * counter in step with the selected page.
 */
package com.belroria.monitor.activity;

import android.app.Activity;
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
import com.belroria.carinternet.photoview.HackyViewPager;
import com.belroria.carinternet.photoview.PhotoView;
import com.belroria.carinternet.photoview.PhotoViewAttacher;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class MonitorGalleryActivity extends BaseActivityMonitorService {

    private static final String TAG = MonitorGalleryActivity.class.getSimpleName();
    private ImageView iv;
    private int position = 0;
    private RelativeLayout layout_viewPager;
    private ViewPager viewPager;
    private ArrayList<String> mPicList;
    private TextView tv_pageNum;
    /**
     * Static so that the static adapter can read it; it must be built before initView installs the
     * adapter.
     */
    private static DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectort_img);

        // Defaults to the first image when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        mPicList = getIntent().getStringArrayListExtra("urlList");

        //配置图片加载及显示选项（还可以配置图片的编码、大小、loadding,fail时候的图片，监听队列等，更多功能参考api）
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_no_pic)		//url爲空會显示该图片
                .showImageOnFail(R.drawable.image_no_pic)			//加载失败显示的图片
                .cacheInMemory()						//缓存至内存
                .cacheOnDisc()							//缓存至sd卡
                .bitmapConfig(Bitmap.Config.RGB_565)	//设置最佳性能的编码
                .build();

        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void initView() {

        iv = (ImageView) findViewById(R.id.iv_one);
        layout_viewPager = (RelativeLayout) findViewById(R.id.layout_viewPager);
        viewPager = (HackyViewPager) findViewById(R.id.img_viewPager);
        tv_pageNum = (TextView) findViewById(R.id.tv_pageNum);
        layout_viewPager.setVisibility(View.VISIBLE);

        viewPager.setAdapter(new MyPagerAdapter(this, mPicList));
        viewPager.setOnPageChangeListener(new MyPagerListener());
        // Called after the adapter is attached, so the pager already has pages to move to.
        viewPager.setCurrentItem(position);
        // The integer addition runs before the string concatenation, so index 2 of 5 pictures
        // shows "3 / 5" rather than "21 / 5".
        tv_pageNum.setText(position + 1 + " / " + mPicList.size());

    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int index) {
            // Keeps position in step with the page the user swiped to.
            position = index;
            tv_pageNum.setText(position + 1 + " / " + mPicList.size());
        }
    }

    /**
     * Static, so it keeps its own reference to the activity for the tap-to-close callback.
     */
    static class MyPagerAdapter extends PagerAdapter {

        private ArrayList<String> picList;
        private Activity activity;

        public MyPagerAdapter(Activity activity, ArrayList<String> picList) {
            this.activity = activity;
            this.picList = picList;
        }

        @Override
        public int getCount() {
            // A missing list gives zero pages instead of throwing.
            return picList != null ? picList.size() : 0;
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView added to the container at full size. It is also
            // returned as the page key, which isViewFromObject compares by identity and
            // destroyItem removes from the container.
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    activity.finish();
                }
            });
            //显示图片（url，imageview，options）
            ImageLoader.getInstance().displayImage(picList.get(position), photoView, options);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
