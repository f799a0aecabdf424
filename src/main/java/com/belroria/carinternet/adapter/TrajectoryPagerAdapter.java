package com.belroria.carinternet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.TrajectoryImgActivity;
import com.belroria.carinternet.entity.SynchronPicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路书大图 ViewPager：每张照片一页，页面重复使用 views 里的 View（第 n 页用 n % views.size()）。
 * isCamera 为真时显示摄像头上的地址 img_down_url，否则显示已同步到手机的文件。
 * 点击大图打开 TrajectoryImgActivity（type 2，带全部照片和当前位置，requestCode 200，返回所看的位置）。
 */
public class TrajectoryPagerAdapter extends android.support.v4.view.PagerAdapter {
    public static final int REQUEST_IMG = 200;

    private Activity mActivity;
    private List<View> mViews;
    private List<SynchronPicData> mList;
    private boolean isCamera;
    private DisplayImageOptions options;
    private Map<View, Integer> mViewPositions = new HashMap<View, Integer>();

    public TrajectoryPagerAdapter(Activity activity, List<View> views, List<SynchronPicData> list, boolean isCamera) {
        mActivity = activity;
        mViews = views;
        mList = list;
        this.isCamera = isCamera;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_zw)
                .showImageOnFail(R.drawable.img_zw).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mViews == null || mViews.isEmpty() || mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mViews.get(position % mViews.size());
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        mViewPositions.put(view, position);
        SynchronPicData pic = mList.get(position);
        if (view instanceof ImageView) {
            String uri = isCamera ? pic.img_down_url
                    : (pic.img_filepath != null && pic.img_filepath.length() > 0 ? "file://" + pic.img_filepath : null);
            ImageLoader.getInstance().displayImage(uri, (ImageView) view, options);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TrajectoryImgActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("path", new ArrayList<SynchronPicData>(mList));
                mActivity.startActivityForResult(intent, REQUEST_IMG);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // 同一个 View 可能已被后面的页重新使用
        Integer owner = mViewPositions.get(view);
        if (view.getParent() == container && (owner == null || owner.intValue() == position)) {
            container.removeView(view);
            mViewPositions.remove(view);
        }
    }
}
