/*
 * Shows a list of image paths full screen, one swipeable page each, starting at the "position"
 * extra. Local paths are loaded as file URIs through Universal Image Loader. When "type" is
 * "TAKE_PIC", a bottom bar lets the user delete the shown picture or confirm. A delete removes the
 * path both from mPicList and from the matching category in pictureTypeList. back() then returns
 * both lists to the caller with result code 1. The field position tracks the shown page through
 * the page listener and the arrow buttons, and the arrows are hidden at the two ends.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.photoview.HackyViewPager;
import com.belroria.carinternet.photoview.PhotoView;
import com.belroria.carinternet.photoview.PhotoViewAttacher;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.PictureTypeEntity;

import java.util.ArrayList;

/**
 *
 *Activity 放大显示图片
 */
public class ShowLargerPictureActivity extends BaseActivityMonitorService implements
        View.OnClickListener {
    private static final String TAG = ShowLargerPictureActivity.class.getSimpleName();
    /**
     * Static so the static adapter can reach it. It is rebuilt in each onCreate.
     */
    private static DisplayImageOptions options;
    private TextView tv_pageNum, tv_del, tv_confirm;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private RelativeLayout layout_viewPager;
    private ArrayList<String> mPicList;
    private int position = 0;
    private LinearLayout bottom;
    private String type;
    private ImageView iv_left, iv_right;
    /**
     * Categories, each with its own picture list and count. remove keeps the two in step.
     */
    private ArrayList<PictureTypeEntity> pictureTypeList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        position = getIntent().getIntExtra("position", 0);
        // Must not be null: initView reads its size right away.
        mPicList = getIntent().getStringArrayListExtra("path");
        type = getIntent().getStringExtra("type");
        pictureTypeList = (ArrayList<PictureTypeEntity>) getIntent().getSerializableExtra("data");
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_error)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // back() runs after this. In "TAKE_PIC" mode it calls setResult(1, …) again, and that
        // later result replaces this RESULT_OK one.
        intent.putExtra("position", position);
        setResult(RESULT_OK,intent);
        back();
        super.onBackPressed();
    }

    private void initView() {
        layout_viewPager = (RelativeLayout) findViewById(R.id.layout_viewPager);
        viewPager = (HackyViewPager) findViewById(R.id.img_viewPager);
        tv_pageNum = (TextView) findViewById(R.id.tv_pageNum);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_del.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // The bar stays visible only when type is exactly "TAKE_PIC". An invalid type or any other
        // value hides it.
        if (StringUtils.isValid(type)){
            if(!type.equals("TAKE_PIC")){
                bottom.setVisibility(View.GONE);
            }
        }else{
            bottom.setVisibility(View.GONE);
        }
        if (position == 0) {
            iv_left.setVisibility(View.INVISIBLE);
        }
        // With a single picture, both this and the check above hide the arrows.
        if (position == mPicList.size() - 1) {
            iv_right.setVisibility(View.INVISIBLE);
        }
        layout_viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new MyPagerAdapter(this,
                mPicList);
        viewPager.setAdapter(pagerAdapter);
        // The label is 1-based. Starting at position 2 of 5 shows "3 / 5".
        tv_pageNum.setText((position + 1) + " / " + mPicList.size());
        viewPager.setOnPageChangeListener(new MyPagerListener());
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                back();
                break;
            case R.id.iv_left:
                // Step back and show the page. If that passes index 0, the step is undone and the
                // arrow hidden. setCurrentItem also fires onPageSelected, which sets position and
                // the arrows again.
                position--;
                iv_right.setVisibility(View.VISIBLE);
                if (position >= 0) {
                    viewPager.setCurrentItem(position);
                } else {
                    position++;
                    iv_left.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.iv_right:
                position++;
                iv_left.setVisibility(View.VISIBLE);
                if (position < mPicList.size()) {
                    viewPager.setCurrentItem(position);
                } else {
                    position--;
                    iv_right.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.tv_del:
                // The path is taken before it leaves mPicList, because remove needs it to find the
                // category entry.
                if (position < mPicList.size()) {
                    int size = mPicList.size();
                    String path = mPicList.get(position);
                    remove(path);
                    mPicList.remove(position);
                    // The ViewPager gets a new adapter over the shrunken list so that its pages
                    // are rebuilt. If the deleted picture was the only one, back() closes the
                    // screen and returns the now empty list.
                    if (size > 1) {
                        pagerAdapter = new MyPagerAdapter(this,
                                mPicList);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(position);
                        // After deleting the last picture, position equals the new size until it is
                        // moved back below. Example: 3 pictures, delete index 2, label "2 / 2".
                        if (position == mPicList.size()) {
                            tv_pageNum.setText(position + " / " + mPicList.size());
                            position--;
                        } else {
                            tv_pageNum.setText(position + 1 + " / " + mPicList.size());
                        }
                    } else {
                        back();
                    }
                }
                break;
        }
    }

    private void back() {
        // Only "TAKE_PIC" mode sets result code 1 with both lists. Other modes just finish.
        if (StringUtils.isValid(type)){
            if(type.equals("TAKE_PIC")){
                Intent intent = new Intent(this, TakePictureActivity.class);
                intent. putExtra("data", mPicList);
                intent.putExtra("list", pictureTypeList);
                setResult(1, intent);
            }
        }

        finish();
    }

    /**
     * Removes only the first match across all categories, then stops. setNum keeps the count equal
     * to that list's new size.
     */
    private void remove(String path) {
        for (int i = 0; i < pictureTypeList.size(); i++) {
            ArrayList<String> picList = pictureTypeList.get(i).getPicList();
            if (picList.size() > 0) {
                for (int j = 0; j < picList.size(); j++) {
                    if (path.equals(picList.get(j))) {
                        picList.remove(j);
                        pictureTypeList.get(i).setPicList(picList);
                        pictureTypeList.get(i).setNum(picList.size());
                        return;
                    }
                }
            }
        }
    }


    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int status) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The parameter hides the field, so the outer instance is named explicitly.
            ShowLargerPictureActivity.this.position = position;
            tv_pageNum.setText((ShowLargerPictureActivity.this.position + 1) + " / "
                    + mPicList.size());
            if (position == 0) {
                iv_left.setVisibility(View.INVISIBLE);
            } else {
                iv_left.setVisibility(View.VISIBLE);
            }
            if (position == mPicList.size() - 1) {
                iv_right.setVisibility(View.INVISIBLE);
            } else {
                iv_right.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Holds the activity so that a tap on a photo can call back().
     */
    static class MyPagerAdapter extends PagerAdapter {

        private ArrayList<String> imageList;
        private ShowLargerPictureActivity activity;

        public MyPagerAdapter(ShowLargerPictureActivity activity,
                              ArrayList<String> imageList) {
            this.activity = activity;
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    activity.back();
                }
            });
            String url = imageList.get(position);
            if (!url.contains("http")) {
                url = "file://" + url;
            }
            ImageLoader.getInstance().displayImage(url, photoView,
                    options);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView itself, as returned by instantiateItem.
            return view == object;
        }
    }


}
