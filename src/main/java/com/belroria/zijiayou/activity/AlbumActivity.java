/*
 * Lets the user pick photos from the device's folders for the record identified by zjyid. onCreate
 * empties the static selection set CalleryAdapter.mSelectedImage, listens for GalleryActivity's
 * data-changed broadcast and starts a background MediaStore scan. The scan groups images by parent
 * folder, counts the .jpg/.png/.jpeg files in each and keeps the fullest folder in mImgDir.
 * mHandler then binds that folder to the grid and builds the folder popup, whose selection rebinds
 * the grid through selected(). Tapping a thumbnail toggles its path in the shared set. 完成 either
 * returns RESULT_OK to a caller that expects a result or opens AddImagesActivity.
 */
package com.belroria.zijiayou.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.photo.ImageFloder;
import com.belroria.zijiayou.view.ListImageDirPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AlbumActivity extends BaseActivity implements
        ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener {
    public static final String TAG = "AlbumActivity";
    /**
     * Folder currently shown in the grid; it stays null until the scan finds a folder with at
     * least one matching file, and dataView reports no images in that case.
     */
    private File mImgDir;
    /**
     * File names (not full paths) of the images in mImgDir; the adapter gets the folder path
     * separately.
     */
    private List<String> mImgs;

    private GridView gridGallery;
    private CalleryAdapter mAdapter;

    /**
     * Window height in pixels, used only to size the folder popup.
     */
    private int mScreenHeight;

    private ProgressDialog mProgressDialog;

    /**
     * One entry per distinct parent folder; the scan thread fills it and the popup reads it after
     * mHandler runs.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    private TextView tv_choose_dir;
    private RelativeLayout mBottomLy;

    private TextView mChooseDir;
    /**
     * Largest per-folder image count seen so far; it starts at 0, so a folder needs at least one
     * matching file to become mImgDir.
     */
    private int mPicsSize;

    private TextView tv_complete;
    private TextView image_preview;
    private AlphaImageView iv_back;

    /**
     * Folders already scanned, so each parent folder is counted once however many images the
     * cursor returns for it.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Passed on unchanged as the "zjyid" extra to AddImagesActivity and GalleryActivity.
     */
    private String zjyId;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            // 为View绑定数据
            dataView();
            // 初始化展示文件夹的popupWindw
            initListDirPopupWindw();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_grid);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // The set is static and outlives the activity, so a new session has to start with no
        // picks.
        CalleryAdapter.mSelectedImage.clear();
        IntentFilter filter = new IntentFilter(GalleryActivity.ACTION_DATA_CHANGED);
        // Lets GalleryActivity trigger a grid redraw after changing the selection; unregistered in
        // onDestroy.
        registerReceiver(broadcastReceiver, filter);
        zjyId = getIntent().getStringExtra("zjyid");
        initView();
        // getImages returns without scanning when external storage is not mounted; mHandler then
        // never runs, the grid stays empty and the popup stays null.
        getImages();
        initEvent();

    }

    /**
     * 初始化View
     */
    private void initView() {

        mChooseDir = (TextView) findViewById(R.id.tv_choose_dir);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        tv_choose_dir = (TextView) findViewById(R.id.tv_choose_dir);
        mBottomLy = (RelativeLayout) findViewById(R.id.bottom_layout);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        image_preview = (TextView) findViewById(R.id.image_preview);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);

        tv_complete.setText("完成");
        image_preview.setText("预览");

        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        image_preview.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Recomputes both labels from the shared set, which the preview screen may have changed;
        // e.g. 3 picks give "完成(3)" and "预览(3)" with the enabled background.
        super.onResume();
        if (CalleryAdapter.mSelectedImage.size() > 0) {
            tv_complete.setText("完成" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
            tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
            image_preview.setText("预览" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
            image_preview.setTextColor(Color.WHITE);
        } else {
            tv_complete.setText("完成");
            tv_complete.setBackgroundResource(R.drawable.picture_uncomp_bg);
            image_preview.setText("预览");
            image_preview.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back from the title bar discards all picks before closing.
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    CalleryAdapter.mSelectedImage.clear();
                }
                this.finish();
                break;
            case R.id.tv_complete:
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    // Opened for a result (photo pickers): the picks stay in mSelectedImage and
                    // the caller reads them from there.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
                    // Without a waiting caller, the picks go to AddImagesActivity; this screen
                    // finishes so it is not returned to.
                    Intent intent = new Intent(AlbumActivity.this, AddImagesActivity.class);
                    intent.putExtra("zjyid",zjyId);
                    startActivity(intent);
                    this.finish();
                } else {
                    ToastUtils.showStringToast(this, "请选择您要添加的相片。");
                }
                break;
            case R.id.image_preview:
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    // The preview's 完成 for a picker comes back in onActivityResult. onResume
                    // refreshes the labels.
                    AppManager.getAppManager().addActivity(AlbumActivity.this);
                    Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                    intent.putExtra("zjyid",zjyId);
                    startActivityForResult(intent, 0);
                } else {
                    ToastUtils.showStringToast(this, "您并没有添加相片，请选择添加的相片");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the preview reuses the 完成 path, so a picker caller gets RESULT_OK and
        // any other flow moves on to AddImagesActivity; other results leave the screen as is.
        if (resultCode == RESULT_OK) {
            onClick(tv_complete);
        }
    }

    /**
     * 为View绑定数据
     */
    private void dataView() {
        // Null when no scanned folder had a matching file.
        if (mImgDir == null) {
            ToastUtils.showStringToast(this, "没有找到图片资源");
            return;
        }
        // Like selected(), this keeps only the .jpg, .png and .jpeg files of the folder.
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg")) return true;
                return false;
            }
        }));

        // A new adapter is made for each folder, so the item listener has to be attached again
        // afterwards.
        mAdapter = new CalleryAdapter(getApplicationContext(), mImgs,
                R.layout.gallery_item, mImgDir.getAbsolutePath());
        gridGallery.setAdapter(mAdapter);

        // 初始化点击事件
        initListener();
    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        tv_choose_dir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup exists only after the scan has finished, so taps before then do
                // nothing.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0); // 背景变暗

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window to 30% while the popup is shown; onDismiss puts it back to 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 通过内容提供者加载手机里面的所有图片，放到list里面去（子线程）
     */
    public void getImages() {
        // Without mounted external storage there is no scan and no progress dialog.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.showStringToast(this, "暂无外部存储");
            return;
        }

        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The query runs off the main thread; mImageFloders, mImgDir and mPicsSize are written
        // here and read only after the message reaches mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = AlbumActivity.this
                        .getContentResolver();
                // Only the _data column is read. Rows come in ascending path order, so each
                // folder's first row becomes its cover image. BMP rows match this query, but the
                // folder count below only counts .jpg/.png/.jpeg files.
                Cursor mCursor = mContentResolver.query(mImageUri,
                        new String[]{"_id", "_data"},
                        "mime_type=? or mime_type=? or mime_type=?",
                        new String[]{"image/jpeg", "image/bmp", "image/png"},
                        "_data asc");

                // 从cursor里面读取数据
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex("_data"));

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent directory cannot be grouped, so its row is skipped.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    // ImageFloder 为一个文件夹，存放一个文件夹的信息
                    ImageFloder imageFloder = null;

                    // 利用一个HashSet防止多次扫描统一文件夹
                    if (mDirPaths.contains(dirPath)) {
                        // The folder was already counted from an earlier row.
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder

                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // 查询文件下的图片数量
                    String[] picNames = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // 返回true或者false，是根据条件来返回
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    // list() returns null when the folder cannot be listed; the folder is then
                    // left out, but its path stays in mDirPaths.
                    if (picNames == null) {
                        continue;
                    }
                    int picSize = picNames.length;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);
                    // Keeps the fullest folder; e.g. counts 5, 12 and 8 leave mImgDir on the
                    // 12-image folder, and a tie keeps the earlier folder because the test is a
                    // strict >.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                mCursor.close();

                // The set is only needed during the scan.
                mDirPaths = null;

                // 结束扫描
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // The popup spans the full width and 72% of the screen height, e.g. (int)(1920 * 0.72) =
        // 1382 px.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.72),
                mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_dir, null));

        // 监听撤销popupWindow
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // alpha恢复正常状态
                WindowManager.LayoutParams lp = AlbumActivity.this.getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                AlbumActivity.this.getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹后的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(ImageFloder floder) {
        // Rebinds the grid to the chosen folder with the same name filter; mSelectedImage is not
        // touched, so picks from other folders stay selected.
        mImgDir = new File(floder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg")) return true;
                return false;
            }
        }));

        mAdapter = new CalleryAdapter(getApplicationContext(), mImgs,
                R.layout.gallery_item, mImgDir.getAbsolutePath());
        gridGallery.setAdapter(mAdapter);
        // Shows the folder name without its first character.
        mChooseDir.setText(floder.getName().substring(1));
        mListImageDirPopupWindow.dismiss();
        // 初始化点击事件
        initListener();
    }

    private void initListener() {
        // Each tap toggles the path in the shared set, updates the checkbox and dark overlay on
        // that cell, and recomputes the labels from the new set size.
        mAdapter.setOnItemClickListener(new CalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageView mSelect, ImageView mImageView, String filePath) {
                if (CalleryAdapter.mSelectedImage.contains(filePath)) {
                    CalleryAdapter.mSelectedImage.remove(filePath);
                    mSelect.setImageResource(R.drawable.checkbox_up);
                    mImageView.setColorFilter(null);
                    // Enabled labels with counts while picks remain, plain grey labels once the
                    // last one is removed.
                    if (CalleryAdapter.mSelectedImage.size() > 0) {
                        tv_complete.setText("完成" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
                        tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
                        image_preview.setText("预览" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
                        image_preview.setTextColor(Color.WHITE);
                    } else {
                        tv_complete.setText("完成");
                        tv_complete.setBackgroundResource(R.drawable.picture_uncomp_bg);
                        image_preview.setText("预览");
                        image_preview.setTextColor(Color.GRAY);
                    }
                } else {
                    CalleryAdapter.mSelectedImage.add(filePath);
                    mSelect.setImageResource(R.drawable.checkbox_selected);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                    tv_complete.setText("完成" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
                    tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
                    image_preview.setText("预览" + "(" + CalleryAdapter.mSelectedImage.size() + ")");
                    image_preview.setTextColor(Color.WHITE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also discards the picks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CalleryAdapter.mSelectedImage.size() > 0) {
                CalleryAdapter.mSelectedImage.clear();
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the grid so the cells show the current shared selection.
            mAdapter.notifyDataSetChanged();
        }
    };

}
