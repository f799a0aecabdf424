package com.belroria.zijiayou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.photo.ImageLoader;
import com.belroria.zijiayou.photo.ViewPagerFixed;
import com.belroria.zijiayou.view.PhotoView;

import java.util.List;

/**
 * 预览已选的相片(CalleryAdapter.mSelectedImage)：左右翻页，可删除当前相片；
 * 从相册(AlbumActivity，带zjyid)进来时"完成"直接去添加相片页并关闭相册，不带zjyid(相册为选相片打开)时把RESULT_OK交回相册；
 * 带"preview"进来时只看不改
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    /** 相片选择变化后发出，相册页收到后刷新 */
    public static final String ACTION_DATA_CHANGED = "data.broadcast.action";

    private ImageView iv_back;
    private TextView tv_gallery_title;
    private TextView tv_gallery_del;
    private TextView tv_gallery_complete;
    private ViewPagerFixed pager;
    private GalleryPagerAdapter adapter;

    private List<String> mImages;
    private String zjyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        zjyId = getIntent().getStringExtra("zjyid");
        boolean previewOnly = getIntent().getStringExtra("preview") != null;
        mImages = CalleryAdapter.mSelectedImage;

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_gallery_title = (TextView) findViewById(R.id.tv_gallery_title);
        tv_gallery_del = (TextView) findViewById(R.id.tv_gallery_del);
        tv_gallery_complete = (TextView) findViewById(R.id.tv_gallery_complete);
        pager = (ViewPagerFixed) findViewById(R.id.gallery_viewpager);

        iv_back.setOnClickListener(this);
        tv_gallery_del.setOnClickListener(this);
        tv_gallery_complete.setOnClickListener(this);
        if (previewOnly) {
            tv_gallery_del.setVisibility(View.GONE);
            tv_gallery_complete.setVisibility(View.GONE);
        }

        adapter = new GalleryPagerAdapter();
        pager.setAdapter(adapter);
        pager.setPageMargin(10);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        int size = mImages.size();
        tv_gallery_title.setText(size == 0 ? "0/0" : (pager.getCurrentItem() + 1) + "/" + size);
        tv_gallery_complete.setText("完成" + "(" + size + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_gallery_del:
                if (mImages.size() > 0) {
                    mImages.remove(pager.getCurrentItem());
                    sendBroadcast(new Intent(ACTION_DATA_CHANGED));
                    if (mImages.size() == 0) {
                        finish();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    updateTitle();
                }
                break;
            case R.id.tv_gallery_complete:
                if (mImages.size() > 0 && zjyId == null) {
                    setResult(RESULT_OK);
                } else if (mImages.size() > 0) {
                    Intent intent = new Intent(this, AddImagesActivity.class);
                    intent.putExtra("zjyid", zjyId);
                    startActivity(intent);
                    AppManager.getAppManager().findFinishActivity(AlbumActivity.class);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageResource(R.drawable.no_media);
            ImageLoader.getInstance().loadImage(mImages.get(position), photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除相片后重建所有页
            return POSITION_NONE;
        }
    }
}
