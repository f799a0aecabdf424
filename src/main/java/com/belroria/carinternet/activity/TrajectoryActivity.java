/*
 * Shows one recorded car trip: a map with the driven track and a marker, a grid pager of photo
 * thumbnails in pages of eight, and a footer pager with one full-size photo per page. The photo
 * list comes from SynchronPicDao, looked up either by trip id or by the trip's time window, and
 * both pagers are built from it. When the footer moves, the grid jumps to the matching page and
 * cell; when the grid moves, the footer jumps to that page's first photo. Tapping the map or a
 * thumbnail moves a marker to the matching track point, using the point times delivered through
 * the handler. Edit mode collects a selection that can be shared, saved to the system gallery or
 * locked, and each of these actions rebuilds both pagers.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.ExpressionAdapter;
import com.belroria.carinternet.adapter.TrajectoryGridAdapter;
import com.belroria.carinternet.adapter.TrajectoryPagerAdapter;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPicData;
import com.belroria.carinternet.protocol.InitDataProtocol;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.TwoWayAdapterView;
import com.belroria.carinternet.view.TwoWayGridView;
import com.belroria.carinternet.wxapi.TrajectoryShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrajectoryActivity extends BaseActivityMonitorService implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = TrajectoryActivity.class.getSimpleName();
    /**
     * Cleared by the lock, save and share-return paths, but never filled in the code shown.
     */
    private List<BaseAdapter> baseAdapterList = new ArrayList<BaseAdapter>();
    /**
     * Placeholder image views for the footer pager, at most 30; loadImage reuses them by taking
     * the photo index modulo the list size.
     */
    private List<View> imgList = new ArrayList<View>();
    /**
     * True while the grid is in multi-select mode; onClick and onItemClick check it to choose
     * between selecting photos and moving the highlight.
     */
    private boolean isEdit = false;
    private Dialog dialog, delDialog;
    /**
     * Photos picked in edit mode, kept in the order they were tapped; the share, save and lock
     * actions all read this list.
     */
    private ArrayList<SynchronPicData> selectSynchronPic = new ArrayList<>();
    private RelativeLayout linlay_edit;

    private TextView tv_edit, tv_title;
    /**
     * gridPageSize is the index of the current grid page and viewPagerSize the index of the
     * current full-size photo; the page-change listener keeps them consistent, so for example
     * photo 19 gives grid page 2.
     */
    private int gridPageSize = 0, viewPagerSize = 0;
    private AlphaImageView iv_back;
    /**
     * iv_oldImg holds the highlight view of the last thumbnail chosen outside edit mode, so the
     * next choice can hide it.
     */
    private ImageView iv_oldImg, iv_download, iv_lock, iv_shareWay, iv_music;
    private LinearLayout layout_null;
    private Animation mAnimation;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private boolean isCamera = false;
    /**
     * Set when the trip has no id; photos are then looked up by time range and the map track is
     * not requested.
     */
    private boolean isTimeWindowLocus = false;
    private MapView aMapView;
    private CarLocus locusData;
    private List<SynchronPicData> synchroneousImageList;
    private ViewPager gridViewPager, viewPager;
    private TrajectoryFragmentPagerAdapter viewPagerFragmentAdapter;
    private Context mContext;
    /**
     * page_num_set is the number of thumbnails per grid page; pageNum is the count on the last
     * page; viewPagerNum is the number of grid pages; distance is the map-tap radius in meters.
     */
    private int page_num_set = 8, pageNum, viewPagerNum, distance = 100;
    /**
     * One-based index of the expression picked in the share dialog; it is sent to the share screen
     * as "mid".
     */
    private int mid = 1;
    private ExpressionAdapter expressionAdapter;
    private ImageView iv_share_photo;
    private List<LatLng> latLngList;
    private List<String> dateList;
    private String startStr, endStr;
    private Marker historyMarker;
    private long startTime, endTime;
    private int imgList_max_size = 0;
    /**
     * Set in onDestroy so the fragment adapter stops committing page updates after the activity is
     * torn down.
     */
    private boolean ondestory_flag = false;
    /**
     * Cleared while the footer listener moves the grid, so the grid listener does not send the
     * footer back to the first photo of the page.
     */
    private boolean isPagerSyncing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null so the base class is given no saved state to restore; the real bundle is
        // still read below and handed to the map view.
        super.onCreate(null);
        setContentView(R.layout.activity_trajectory);
        mContext = this;
        if (savedInstanceState == null) {
            // The trip arrives as a serializable extra on first launch and comes back from
            // onSaveInstanceState after recreation; the code reads locusData without a null check.
            locusData = (CarLocus) getIntent().getSerializableExtra("carLocus");
        } else {
            locusData = (CarLocus) savedInstanceState.getSerializable("carLocus");
        }
        startTime = locusData.l_start_time;
        endTime = locusData.l_end_time;
        // Spaces are replaced by underscores in the start and end time strings.
        startStr = DateUtil.getString(startTime).replace(" ", "_");
        endStr = DateUtil.getString(endTime).replace(" ", "_");
        aMapView = (MapView) findViewById(R.id.amapView);
        AMapUtil.hideZoomView(aMapView);
        iv_back = (AlphaImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        gridViewPager = (ViewPager) findViewById(R.id.pagerCenter);
        viewPager = (ViewPager) findViewById(R.id.pagerFooter);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        linlay_edit = (RelativeLayout) findViewById(R.id.linlay_edit);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_shareWay = (ImageView) findViewById(R.id.iv_shareWay);
        iv_lock = (ImageView) findViewById(R.id.iv_lock);
        layout_null = (LinearLayout) findViewById(R.id.layout_null);
        iv_share_photo = (ImageView) findViewById(R.id.iv_share_photo);
        iv_music = (ImageView) findViewById(R.id.iv_music);
        iv_share_photo.setOnClickListener(this);
        iv_music.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_shareWay.setOnClickListener(this);
        iv_lock.setOnClickListener(this);

        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.img_zw)
                // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.img_zw)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory()
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        layout_null.setVisibility(View.GONE);
        tv_edit.setVisibility(View.VISIBLE);
        // A trip without an id is marked "0"; later checks compare against "0" to keep the share
        // button disabled for such trips.
        if (locusData.l_id == null || locusData.l_id.length() == 0) {
            locusData.l_id = "0";
            isTimeWindowLocus = true;
            // Trip times are scaled by 1000 for the query, the same factor used elsewhere when
            // photo times are divided by 1000 to compare with track times.
            synchroneousImageList = SynchronPicDao.getInstance().getAllSynchronPicByTime(locusData.l_start_time * 1000L, locusData.l_end_time * 1000L);
        } else {
            // Asks for the track points in the background; the result comes back through handler
            // as MSG_REQUEST_SUCCESS and is drawn there.
            new InitDataProtocol(locusData.l_id, handler).execute();
            synchroneousImageList = SynchronPicDao.getInstance().getSynchronPicList(locusData.l_id);
        }

        // The pager listeners are only attached when there are photos; with none, the empty-state
        // layout is shown and the editing and sharing controls are hidden.
        if (synchroneousImageList != null && synchroneousImageList.size() > 0) {
            initPicView();
            gridViewPager.setOnPageChangeListener(new myPagerListener(gridViewPager));
            viewPager.setOnPageChangeListener(new myPagerListener(viewPager));
        } else {
            tv_edit.setVisibility(View.GONE);
            iv_share_photo.setVisibility(View.GONE);
            iv_music.setVisibility(View.GONE);
            layout_null.setVisibility(View.VISIBLE);
        }
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.music_alpha);
        // The map view is given the real saved bundle, unlike super.onCreate above.
        aMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("carLocus", locusData);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, and builds a new delete dialog each time with this
        // activity as its click listener.
        delDialog = DialogUtil.showDeleteDialog(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (!isEdit) {
                    // Entering edit mode preselects the first thumbnail of the current grid page,
                    // whose photo index is gridPageSize * page_num_set (page 2 gives photo 16),
                    // and enables the action buttons.
                    tv_edit.setText("取消");
                    linlay_edit.setVisibility(View.VISIBLE);
                    iv_share_photo.setVisibility(View.GONE);
                    iv_music.startAnimation(mAnimation);
                    // instantiateItem returns the fragment already attached for that page, so its
                    // live GridView can be reached.
                    TrajectoryViewPagerFragment tf = (TrajectoryViewPagerFragment) viewPagerFragmentAdapter.instantiateItem(gridViewPager, gridPageSize);
                    View selected_view = tf.getGridView().getChildAt(0);
                    if (selected_view != null) {
                        ImageView iv_select = (ImageView) selected_view.findViewById(R.id.iv_select);
                        iv_select.setVisibility(View.VISIBLE);
                        SynchronPicData resource = synchroneousImageList.get(gridPageSize * page_num_set);
                        selectSynchronPic.add(resource);
                        // Sharing stays disabled for trips built from a time window, whose id was
                        // set to "0" in onCreate.
                        if (!locusData.l_id.equals("0")) {
                            iv_shareWay.getBackground().setAlpha(255);
                            iv_shareWay.setEnabled(true);
                        }
                        iv_download.setEnabled(true);
                        iv_lock.setEnabled(true);
                        iv_download.getBackground().setAlpha(255);
                        iv_lock.getBackground().setAlpha(255);
                        // The single-photo highlight is hidden when edit mode starts, so only the
                        // selection marks stay visible.
                        if (iv_oldImg != null) {
                            iv_oldImg.setVisibility(View.GONE);
                            iv_oldImg = null;
                        }
                    }

                } else {
                    // Leaving edit mode hides every selection mark on the pages that are loaded
                    // and clears the selection.
                    tv_edit.setText("路书分享");
                    iv_share_photo.setVisibility(View.VISIBLE);
                    iv_music.clearAnimation();
                    linlay_edit.setVisibility(View.GONE);
                    clearSelectState();
                    selectSynchronPic.clear();
                }
                isEdit = !isEdit;
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_share_photo://单照片分享
                // Shares only the photo on the current footer page, and only if its file is
                // already on the device.
                if (isPicDownloadOk(synchroneousImageList.get(viewPagerSize))) {
                    shareIntent(false);
                } else {
                    ToastUtils.showStringToast(this, "此图片还未同步到手机上。");
                }

                break;
            case R.id.iv_shareWay://开启分享界面
                // Every selected photo must be downloaded before the share dialog opens; an empty
                // selection also shows the toast.
                if (isPicDownloadOk(selectSynchronPic)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_share_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final AlertDialog dialog_input = builder.create();
                    dialog_input.setView(view, 0, 0, 0, 0);
                    dialog_input.show();
                    final EditText et_share_content = (EditText) view.findViewById(R.id.et_share_content);
                    final TextView tv_ok_share = (TextView) view.findViewById(R.id.tv_ok_share);
                    TextView tv_cancle_share = (TextView) view.findViewById(R.id.tv_cancle_share);
                    TwoWayGridView gridView = (TwoWayGridView) view.findViewById(R.id.gridview_two);

                    String[] expression_str = getResources().getStringArray(R.array.expression_str);
                    expressionAdapter = new ExpressionAdapter(expression_str, this);
                    gridView.setAdapter(expressionAdapter);
                    gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                            // Stores the expression as a one-based number and redraws the grid to
                            // mark the choice.
                            mid = position + 1;
                            expressionAdapter.refresh(position);
                        }
                    });
                    tv_ok_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = et_share_content.getText().toString().trim();
                            dialog_input.dismiss();
                            // Calls the two-argument shareIntent, which starts the share screen
                            // with request code 100.
                            shareIntent(true, content);
                        }
                    });
                    tv_cancle_share.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog_input.dismiss();
                        }
                    });
                } else {
                    ToastUtils.showStringToast(TrajectoryActivity.this, "您选择的图片有一些还未同步到手机上，暂时无法分享。");
                }
                break;
            case R.id.iv_download://相册保存
                removePic();
                break;
            case R.id.iv_lock://加锁
                // Writes the lock state for the selected photos, then queries the list again the
                // same way onCreate did, so the rebuilt pagers show the new state.
                SynchronPicDao.getInstance().updateSyncPicLock(selectSynchronPic);
                if (isTimeWindowLocus) {
                    synchroneousImageList = SynchronPicDao.getInstance().getAllSynchronPicByTime(locusData.l_start_time * 1000L, locusData.l_end_time * 1000L);
                } else {
                    synchroneousImageList = SynchronPicDao.getInstance().getSynchronPicList(locusData.l_id);
                }
                baseAdapterList.clear();
                selectSynchronPic.clear();
                initPicView();
                // initPicView makes a new adapter that starts at page 0, so the grid is sent back
                // to the page the user was on.
                gridViewPager.setCurrentItem(gridPageSize);
                tv_edit.setText("路书分享");
                iv_share_photo.setVisibility(View.VISIBLE);
                iv_music.clearAnimation();
                linlay_edit.setVisibility(View.GONE);
                isEdit = false;
                break;
            case R.id.iv_music:
                Intent intent = new Intent(mContext, LocusMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_ok:
                // Closes the "saved" dialog created in removePic, which uses this activity as its
                // click listener.
                dialog.dismiss();
                break;
        }
    }

    //当不处于选择状态的时候，清理所有共享选择状态（前一个，当前，后一个三个Fragment）
    private void clearSelectState() {
        // Works out the current page and the pages kept alive on each side of it, because only
        // those fragments have child views with selection marks to hide.
        int curPosition = gridViewPager.getCurrentItem();//当前gridView对应的page
        // With a limit of 1 and current page 3, the pages visited are 2, 3 and 4; pages below 0
        // are skipped.
        int offscreenPageLimit = gridViewPager.getOffscreenPageLimit();//默认是1（预加载一个Page）
        ArrayList<Integer> pages = new ArrayList<>();
        pages.add(curPosition);
        int pos;
        for (int i = 0; i < offscreenPageLimit; i++) {//往前预加载几个
            pos = curPosition - i - 1;
            if (pos >= 0) {
                pages.add(pos);
            }
        }
        for (int i = 0; i < offscreenPageLimit; i++) {//往后预加载几个
            pos = curPosition + i + 1;
            if (pos >= 0) {
                pages.add(pos);
            }

        }
        //sort
        Collections.sort(pages);
        for (Integer itg : pages) {
            pos = itg;
            // Pages are looked up by the adapter's fragment tag; pages that have no fragment, or
            // whose grid has no view yet, are skipped.
            TrajectoryViewPagerFragment fragment = (TrajectoryViewPagerFragment) viewPagerFragmentAdapter.getFragment(pos);
            if (fragment != null) {
                GridView gv = fragment.getGridView();
                if (gv != null) {
                    int count = gv.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ImageView select = (ImageView) gv.getChildAt(i).findViewById(R.id.iv_select);
                        select.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    /**
     * 判断该图片是否被选择
     *
     * @param picIdentity 图片的唯一标识
     * @return 是否被选择
     */
    public boolean isPicSelected(long picIdentity) {
        // Linear scan of the selection, comparing only the identity field; an empty selection
        // returns false straight away.
        if (selectSynchronPic.size() > 0) {
            for (SynchronPicData pic : selectSynchronPic) {
                if (picIdentity == pic.identity) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 判断该图片是否已经下载在本地
     */
    private boolean isPicDownloadOk(SynchronPicData pic) {
        // A photo counts as downloaded only when isDone is 1, its path is not empty and the file
        // exists on disk.
        if (pic == null || pic.isDone != 1 || StringUtils.isEmpty(pic.img_filepath) || !FileUtils.isExist(pic.img_filepath)) {
            return false;
        }
        return true;
    }

    /**
     * 判断该列表中的图片是否全已经下载在本地
     *
     * @param synchronPicList 需要判断的图片s
     * @return 是否全已经下载
     */
    private boolean isPicDownloadOk(List<SynchronPicData> synchronPicList) {
        // Null or empty input returns false, so an empty selection cannot be shared; otherwise
        // every photo must pass the single-photo check.
        if (synchronPicList == null || synchronPicList.size() == 0) {
            return false;
        }
        for (SynchronPicData pic : synchronPicList) {
            if (!isPicDownloadOk(pic)) {
                return false;
            }
        }
        return true;
    }

    private void shareIntent(boolean flag) {
        Intent intentPic = new Intent(getApplicationContext(),
                TrajectoryShareActivity.class);
        // Sends the file path of the photo on the current footer page; flag false is passed as the
        // "position" extra.
        intentPic.putExtra("url",
                synchroneousImageList.get(viewPagerSize).img_filepath);
        intentPic.putExtra("position", flag);
        intentPic.putExtra("l_id", locusData.l_id);
        linlay_edit.setVisibility(View.GONE);
        startActivity(intentPic);
    }

    private void shareIntent(boolean flag, String content) {
        if (selectSynchronPic.size() > 0) {
            linlay_edit.setVisibility(View.GONE);
            Intent intentPic = new Intent(getApplicationContext(),
                    TrajectoryShareActivity.class);
            // Sends the number of selected photos along with their times and paths joined by ';',
            // in selection order.
            intentPic.putExtra("imgNum", selectSynchronPic.size());
            intentPic.putExtra("imgTime", makeString_imgTime(selectSynchronPic));
            intentPic.putExtra("imgPath", makeString_imgPath(selectSynchronPic));
            intentPic.putExtra("position", flag);
            intentPic.putExtra("l_id", locusData.l_id);
            intentPic.putExtra("content", content);
            intentPic.putExtra("mid", mid);
            // Request code 100 makes onActivityResult leave edit mode when the share screen
            // returns.
            startActivityForResult(intentPic, 100);
        } else {
            ToastUtils.showStringToast(this, "请选择分享的图片");
        }
    }

    /**
     * Joins image times with ';'; each value is prefixed with ';' and the first character is
     * dropped, so [5, 7] becomes ";5;7" and then "5;7".
     */
    private String makeString_imgTime(ArrayList<SynchronPicData> data) {
        if (data == null || data.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (SynchronPicData pic : data) {
            builder.append(";");
            builder.append(pic.imgae_time);
        }
        return builder.substring(1);
    }

    /**
     * Joins file paths the same way as the times, so the two strings list their entries in the
     * same order.
     */
    private String makeString_imgPath(ArrayList<SynchronPicData> data) {
        if (data == null || data.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (SynchronPicData pic : data) {
            builder.append(";");
            builder.append(pic.img_filepath);
        }
        return builder.substring(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ImageView iv = (ImageView) view.findViewById(R.id.item_img);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        ImageView iv_selectBg = (ImageView) view.findViewById(R.id.iv_selectBg);
        // A thumbnail whose image view carries a tag is ignored entirely.
        if (iv.getTag() != null) {
            return;
        }

        // Turns the cell position on the current grid page into a list index: page 2, cell 3 is
        // photo 19.
        SynchronPicData resource = synchroneousImageList.get(gridPageSize * page_num_set + position);
        if (isEdit) {
            //如果包含资源则取消选择，并把这个资源排除在集合中
            if (selectSynchronPic.contains(resource)) {
                iv_select.setVisibility(View.GONE);
                selectSynchronPic.remove(resource);
            } else {
                iv_select.setVisibility(View.VISIBLE);
                selectSynchronPic.add(resource);
            }
            //如果没有照片被选中，则屏蔽按钮
            if (selectSynchronPic.size() > 0) {
                if (!locusData.l_id.equals("0")) {
                    iv_shareWay.getBackground().setAlpha(255);
                    iv_shareWay.setEnabled(true);
                }
                iv_download.setEnabled(true);
                iv_lock.setEnabled(true);
                iv_download.getBackground().setAlpha(255);
                iv_lock.getBackground().setAlpha(255);
            } else if (selectSynchronPic.size() == 0) {
                iv_shareWay.setEnabled(false);
                iv_download.setEnabled(false);
                iv_lock.setEnabled(false);
                iv_shareWay.getBackground().setAlpha(100);
                iv_download.getBackground().setAlpha(100);
                iv_lock.getBackground().setAlpha(100);

            }
        } else {
            // Outside edit mode, tapping a thumbnail that is not already highlighted moves the
            // highlight to it, shows the same photo in the footer pager and moves the map marker
            // to the photo's time.
            if (iv_oldImg == null || iv_oldImg != iv_selectBg) {
                iv_selectBg.setVisibility(View.VISIBLE);
                if (iv_oldImg != null) {
                    iv_oldImg.setVisibility(View.GONE);
                }
                viewPager.setCurrentItem(gridPageSize * page_num_set + position);
                iv_oldImg = iv_selectBg;
                // The marker is only moved once the track times have arrived from the handler.
                if (dateList != null && dateList.size() > 0) {
                    setMapTag(resource.imgae_time);
                }
            }
        }
    }

    /**
     * 选中该位置的图片
     *
     * @param position 在当前gridview中的位置
     */
    @TargetApi(16)
    private void selectView(int position) {
        // Highlights the cell at position on the current grid page; it is called from the footer
        // listener after the grid has been moved to the right page.
        TrajectoryViewPagerFragment tf = (TrajectoryViewPagerFragment) viewPagerFragmentAdapter.
                instantiateItem(gridViewPager, gridPageSize);
        if (tf != null) {
            GridView gridView = tf.getGridView();
            if (gridView != null) {
                // getChildAt returns null when the grid has not laid out its cells yet; nothing is
                // highlighted in that case.
                View view = gridView.getChildAt(position);
                if (view != null) {
                    ImageView iv_selectBg = (ImageView) view.findViewById(R.id.iv_selectBg);
                    iv_selectBg.setVisibility(View.VISIBLE);
                    if (iv_oldImg != null) {
                        iv_oldImg.setVisibility(View.GONE);
                    }
                    iv_oldImg = iv_selectBg;
                    // Uses the same page-and-cell index arithmetic as onItemClick, so the
                    // highlight, the footer and the marker all refer to the same photo.
                    SynchronPicData resource = synchroneousImageList.get(gridPageSize * page_num_set + position);
                    if (dateList != null && dateList.size() > 0) {
                        setMapTag(resource.imgae_time);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both pagers from synchroneousImageList; it runs at start-up and after lock, save
     * and share, and resets viewPagerSize to 0.
     */
    private void initPicView() {
        imgList.clear();
        // Up to 30 placeholder views are made and reused by index modulo their count, so photo 31
        // reuses view 1 when there are 30 views.
        imgList_max_size = Math.min(synchroneousImageList.size(), 30);
        for (int i = 0; i < imgList_max_size; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            iv.setImageResource(R.drawable.img_zw);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            imgList.add(iv);
        }
        loadImage(0);
        // With 19 photos: 2 full pages, 3 on the last page, 3 pages in all. With 16 photos the
        // remainder is 0, so the last page holds 8 and there are 2 pages.
        int pageSize = synchroneousImageList.size() / page_num_set;
        pageNum = synchroneousImageList.size() % page_num_set;//最后一页的数量
        viewPagerNum = pageSize;
        if (pageNum != 0) {
            viewPagerNum = pageSize + 1;
        } else {
            pageNum = page_num_set;
        }
        // The grid adapter reads viewPagerNum and page_num_set from this activity, so both must be
        // set before it is created.
        viewPagerFragmentAdapter = new TrajectoryFragmentPagerAdapter(this, pageNum, synchroneousImageList);
        gridViewPager.setAdapter(viewPagerFragmentAdapter);
        viewPager.setAdapter(new TrajectoryPagerAdapter(
                TrajectoryActivity.this, imgList,
                synchroneousImageList, isCamera));
        viewPagerSize = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Returning from the multi-photo share ends edit mode and rebuilds the pagers on the
            // same grid page.
            if (isEdit) {
                isEdit = false;
                baseAdapterList.clear();
                selectSynchronPic.clear();
                initPicView();
                gridViewPager.setCurrentItem(gridPageSize);
                tv_edit.setText("路书分享");
                iv_share_photo.setVisibility(View.VISIBLE);
                linlay_edit.setVisibility(View.GONE);
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Another screen returns a photo index under "position", and the footer pager jumps to
            // it.
            int pos = data.getIntExtra("position", 0);
            viewPager.setCurrentItem(pos);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after super.onDestroy so later finishUpdate calls from the fragment adapter do
        // nothing.
        ondestory_flag = true;
        if (synchroneousImageList != null) {
            synchroneousImageList.clear();
            synchroneousImageList = null;
        }
        // Both pagers lose their adapters and child views, and each placeholder image is emptied,
        // so the photo bitmaps are released.
        if (gridViewPager != null) {
            gridViewPager.setAdapter(null);
            gridViewPager.removeAllViews();
            gridViewPager = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }
        //释放图片内存占用
        if (imgList != null && imgList.size() > 0) {
            for (View v : imgList) {
                ImageView iv = (ImageView) v;
                if (iv.getDrawable() != null) {
                    iv.setImageDrawable(null);
                }
            }
            imgList.clear();
            imgList = null;
        }
        // Clears both the memory and disk caches of the shared ImageLoader, not just the images
        // for this trip.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        System.gc();

        aMapView.onDestroy();
    }

    /**
     * Loads the photo at position from its local file into a reused placeholder view; placeholders
     * are indexed modulo their count.
     */
    private void loadImage(int position) {
        String filePath = synchroneousImageList.get(position).img_filepath;
        imageLoader.displayImage("file://" + filePath,
                (ImageView) imgList.get(position % imgList.size()), options);
    }

    private void removePic() {
        // Each selected photo is copied into the system gallery with its image time as the title,
        // then a media scan is broadcast for the file; a missing file is logged and the loop
        // carries on.
        for (SynchronPicData synchronPic : selectSynchronPic) {
            File file = new File(synchronPic.img_filepath);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), synchronPic.imgae_time + "",
                        null);
            } catch (FileNotFoundException e) {
                MyLog.printStackTrace(e);
            }
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + synchronPic.img_filepath)));
        }
        tv_edit.setText("路书分享");
        iv_share_photo.setVisibility(View.VISIBLE);
        iv_music.clearAnimation();
        linlay_edit.setVisibility(View.GONE);
        // The success dialog is shown even if some files could not be inserted; its OK button is
        // handled by onClick under R.id.tv_ok.
        dialog = DialogUtil.showDialog(this, "保存成功", "照片已保存至系统相册", this);
        dialog.show();
        baseAdapterList.clear();
        selectSynchronPic.clear();
        initPicView();
        gridViewPager.setCurrentItem(gridPageSize);
        isEdit = false;
    }

    /**
     * 根据照片触发的时间，推算出相对应的位置，并将标志移到该位置
     *
     * @param time 照片触发的时间
     */
    private void setMapTag(long time) {
        // Does nothing until the handler has stored the track points and their times.
        if (dateList == null || latLngList == null) {
            return;
        }
        /*标识出第一个晚于图片时间前60秒的点*/
        for (int i = 0; i < dateList.size(); i++) {
            String date = dateList.get(i);
            if (date != null && date.length() > 0 && (time / 1000 - Integer.parseInt(date)) < 60) {
                LatLng latlng = latLngList.get(i);
                MarkerOptions markerOptions = new MarkerOptions().position(latlng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.detail_tag));
                // Only one tag marker is kept on the map; the old one is removed before the new
                // one is added.
                if (historyMarker != null) {
                    historyMarker.remove();
                }
                historyMarker = aMapView.getMap().addMarker(markerOptions);
                return;
            }
        }
    }

    /**
     * Last grid page moved to by the footer listener, so the grid only changes page when the
     * footer crosses a page boundary.
     */
    private int historyGridViewPagerSize;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Only the success message is handled. An empty coordinate list skips drawing,
                // because the start and end markers need the first and last points.
                case InitDataProtocol.MSG_REQUEST_SUCCESS:
                    CarLocus child = (CarLocus) msg.obj;
                    if (child != null && !child.locusCoordinateList.isEmpty()) {
                        // Points and times are kept as parallel lists; index k of latLngList
                        // matches index k of dateList, which setMapTag and the map click rely on.
                        latLngList = child.locusCoordinateList;
                        dateList = child.datetimeList;
                        PolylineOptions mPolylineOptions = new PolylineOptions().addAll(child.locusCoordinateList).color(0xAA006ECB).width(16);
                        startTime = child.l_start_time;
                        endTime = child.l_end_time;
                        aMapView.getMap().addPolyline(mPolylineOptions);
                        BitmapDescriptor aMapMarka = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                        BitmapDescriptor aMapMarkb = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                        MarkerOptions markerOptionsStart = new MarkerOptions().position(child.locusCoordinateList.get(0)).icon(aMapMarka);
                        aMapView.getMap().addMarker(markerOptionsStart);
                        MarkerOptions markerOptionsEnd = new MarkerOptions().position(child.locusCoordinateList.get(child.locusCoordinateList.size() - 1)).icon(aMapMarkb);
                        aMapView.getMap().addMarker(markerOptionsEnd);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng m : child.locusCoordinateList) {
                            //把所有的边界的经纬度都存到builder里面
                            //包含所有latlng的最小矩形区域
                            builder.include(m);
                        }
                        // Fits the camera to the smallest box that holds the whole track, with 90
                        // pixels of padding.
                        aMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 90));
                        //添加地图的点击事件
                        aMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                // Takes the first track point closer than distance (100 m) to the
                                // tap, moves the tag marker there and stops looking.
                                for (int k = 0; k < latLngList.size(); k++) {
                                    LatLng latLng1 = latLngList.get(k);
                                    //计算地图上两个点的距离
                                    int pointDistance = (int) AMapUtils.calculateLineDistance(latLng, latLng1);
                                    if (pointDistance < distance) {
                                        MarkerOptions markerOptions = new MarkerOptions().position(latLng1)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.detail_tag));
                                        if (historyMarker != null) {
                                            historyMarker.remove();
                                        }
                                        historyMarker = aMapView.getMap().addMarker(markerOptions);
                                        // The point's time in seconds is compared with each photo
                                        // time in milliseconds divided by 1000.
                                        long datetime = Long.parseLong(dateList.get(k));
                                        /*滚动到拍摄时间早于该点30至60秒的图片*/
                                        for (int n = 0; n < synchroneousImageList.size(); n++) {
                                            // Scrolls the footer to the first photo taken between
                                            // 30 and 60 seconds before the point, both bounds
                                            // excluded: a point at 1,000,100 s matches a photo at
                                            // 1,000,050 s (a gap of 50). If no photo matches, the
                                            // pager does not move.
                                            if ((datetime - (synchroneousImageList.get(n).imgae_time / 1000)) > 30 &&
                                                    (datetime - (synchroneousImageList.get(n).imgae_time / 1000)) < 60) {
                                                viewPager.setCurrentItem(n);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                        break;
                    }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    /**
     * Holds one grid page: its page index and the photos for that page are stored in plain fields
     * by newInstance rather than in an arguments bundle, and the GridView built in onCreateView
     * reports taps to the hosting TrajectoryActivity.
     */
    public static class TrajectoryViewPagerFragment extends Fragment {
        private int curPageNum;
        private List<SynchronPicData> synchroneousImageList;
        private GridView gridView;

        public static TrajectoryViewPagerFragment newInstance(int num, List<SynchronPicData> files) {
            TrajectoryViewPagerFragment mTrajectoryViewPagerFragment = new TrajectoryViewPagerFragment();
            mTrajectoryViewPagerFragment.curPageNum = num;
            mTrajectoryViewPagerFragment.synchroneousImageList = files;
            return mTrajectoryViewPagerFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_traject_viewpager, container, false);
            gridView = (GridView) v.findViewById(R.id.gridview);
            gridView.setAdapter(new TrajectoryGridAdapter(getActivity(), synchroneousImageList));
            // Assumes the host is a TrajectoryActivity; the cast fails with any other activity.
            gridView.setOnItemClickListener((TrajectoryActivity) getActivity());
            return v;
        }

        public GridView getGridView() {
            return gridView;
        }
    }

    /**
     * Splits the photo list into pages of page_num_set for the grid pager; the page count and page
     * size are read from the enclosing activity, so the adapter has to be rebuilt whenever the
     * list changes.
     */
    public class TrajectoryFragmentPagerAdapter extends FragmentPagerAdapter {
        private int pageNum;// 最后一页的数量
        private FragmentActivity mContext;
        private List<SynchronPicData> synchroneousImageList;

        public TrajectoryFragmentPagerAdapter(FragmentActivity context, int pageNum,
                                              List<SynchronPicData> files) {
            super(context.getSupportFragmentManager());
            mContext = context;
            this.pageNum = pageNum;
            this.synchroneousImageList = files;
        }

        @Override
        public int getCount() {
            return viewPagerNum;
        }

        @Override
        public Fragment getItem(int pageIndex) {
            List<SynchronPicData> files = new ArrayList<>();
            // Works out the end index of the page slice. With 19 photos, page 2 would end at 24
            // but, as the last page, ends at 16 + 3 = 19, so it holds photos 16 to 18.
            int m = page_num_set * pageIndex + page_num_set;
            if (pageIndex == viewPagerNum - 1) {
                m = page_num_set * pageIndex + pageNum;
            }
            for (int k = pageIndex * page_num_set; k < m; k++) {
                files.add(synchroneousImageList.get(k));
            }
            return TrajectoryViewPagerFragment.newInstance(
                    pageIndex, files);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the fragment is detached, its cells are reset to the placeholder image and
            // removed from the grid, releasing the thumbnail bitmaps.
            super.destroyItem(container, position, object);
            TrajectoryViewPagerFragment fragment = (TrajectoryViewPagerFragment) object;
            GridView gv = fragment.getGridView();
            if (gv != null) {
                int count = gv.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView view = (ImageView) gv.getChildAt(i).findViewById(R.id.item_img);
                    view.setImageResource(R.drawable.img_zw);
                }
                gv.removeViews(0, count);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Once onDestroy has set the flag, pending fragment transactions are no longer
            // committed.
            if (!ondestory_flag)
                super.finishUpdate(container);
        }

        /**
         * 根据position查找Fragment
         *
         * @param position 页的位置
         * @return 找到的Fragment
         */
        public Fragment getFragment(int position) {
            // Finds an already attached page fragment by tag; returns null for pages that have not
            // been created.
            return mContext.getSupportFragmentManager().findFragmentByTag(makeFragmentName(position));
        }

        private String makeFragmentName(int position) {
            int viewId = gridViewPager.getId();
            long id = getItemId(position);
            // Builds the same "android:switcher:<viewId>:<itemId>" tag that FragmentPagerAdapter
            // gives the fragments it adds, so findFragmentByTag can find them.
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    private class myPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Both pagers share this class; the stored pager decides which side of the sync runs.
         */
        private View pager;

        private myPagerListener(View pager) {
            this.pager = pager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int selected) {
            // Footer page changed: loads that photo, then works out the grid page and cell, for
            // example photo 19 gives page 2 and cell 3.
            if (pager == viewPager) {
                viewPagerSize = selected;//标记ViewPager滚动到哪一个
                loadImage(viewPagerSize);
                gridPageSize = viewPagerSize / page_num_set;//标记gridview滚动到哪一页
                int position = viewPagerSize % page_num_set;
                // The sync flag is cleared around the grid jump so the grid listener leaves the
                // footer alone, then set again.
                isPagerSyncing = false;
                if (historyGridViewPagerSize != gridPageSize) {
                    historyGridViewPagerSize = gridPageSize;
                    gridViewPager.setCurrentItem(gridPageSize);//gridViewPager跳到所在页
                }
                // Runs on every footer change, even when the grid page stayed the same, so the
                // highlight follows the footer.
                selectView(position);
                isPagerSyncing = true;
            } else {
                // Grid page changed: while syncing, the footer moves to the page's first photo,
                // which runs the footer branch and highlights cell 0.
                gridPageSize = selected;
                if (isPagerSyncing) {
                    viewPager.setCurrentItem(gridPageSize * page_num_set);
                }

            }

        }
    }
}
