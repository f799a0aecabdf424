/*
 * Runs a camera screen that captures claim photos, sorts them into picture categories and returns
 * the categories that hold photos to the caller. The back camera is opened in onResume and
 * previews on a SurfaceView; a shutter tap decodes the JPEG, scales it to width 640, may rotate it
 * and watermark it, and saveBitmap writes it under an Insurance folder on external storage. Each
 * saved path goes both into picList, the list of the category selected in the left ListView, and
 * into allPicList, shown in the horizontal RecyclerView; the selection then moves to the next
 * category that isPassed reports as open. The fields bitmap, picList and lastPosition tie these
 * steps together: bitmap must be set before saveBitmap runs, and picList must be written back into
 * its category before another one is selected or the result is built.
 */
package com.belroria.insuranceclaims.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.PictureTypeAdapter;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.adapter.PictureListAdapter;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.GetPicStatusProtocol;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, surface and touch listener, so camera, button and preview events all
 * reach the methods below and share the fields declared here.
 */
public class TakePictureActivity extends BaseActivityMonitorService implements View.OnClickListener, SurfaceHolder.Callback, View.OnTouchListener {
    private static final String TAG = "TakePictureActivity";

    /**
     * Opened in onResume and released and nulled in onPause, so it is null whenever the activity
     * is not in the foreground or preview failed to start.
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private RelativeLayout rl_picture;
    private ImageView iv;
    /**
     * Set by the orientation listener: true when the device is held near upright or upside down,
     * which makes onPictureTaken rotate the captured frame by 90 degrees.
     */
    private Boolean mCurrentOrientation = false;
    private ImageView mTakePhoto;
    private TextView tv_pic_determine;
    private TextView tv_pic_cancel;
    private OrientationEventListener mOrEventListener;
    /**
     * Holds the paths of the selected category only; selectByPosition replaces it with that
     * category's own list, so it usually refers to the same object the entity holds.
     */
    private ArrayList<String> picList = new ArrayList<String>();
    private boolean isFirst = true;
    /**
     * Stays 0 when UserDao has no user; sent with the picture status request.
     */
    private int userid = 0;
    /**
     * Taken from the intent, then overwritten by the claim's getSt value in initModeList; the
     * value 1 swaps the drawables of several categories.
     */
    private int status = 0;
    /**
     * Chosen by the "type" extra with default 1003; 1004 builds the shorter category list, any
     * other value builds the seven-entry list.
     */
    private int type;
    private TextView tv_photo;
    private TextView tv_determine;
    private String[] tip;//查勘拍照提示
    // 拍照界面左侧allist
    private ListView list_mode;
    // 相机type list
    private ArrayList<PictureTypeEntity> typeEntityList;
    private PictureTypeAdapter pictureTypeAdapter;
    private PictureListAdapter pictureListAdapter;
    private RecyclerView recycler;
    /**
     * Every saved path across all categories; both the shutter and the album import stop at 8
     * entries.
     */
    private ArrayList<String> allPicList;
    /**
     * When true, photos are saved without a watermark, and with type 1004 only two categories are
     * listed.
     */
    private boolean onlyProfile = false;//仅仅只需要头像
    /**
     * 查勘拍照提示数组
     */
    public String[][] array = new String[][]{
            //查勘提示数组
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整", "斜45度角拍照，请您尽量将碰撞位置拍摄完整"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整", "斜45度角拍照，请您尽量将碰撞位置拍摄清楚"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整", "斜45度角拍照，请您尽量将车身损坏细节拍摄清楚"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整", "车架号一般在风挡右下角"},
            {"请您在保证自身安全下拍摄", "请您尽量将道路标线拍摄完整", "被保险人和当事司机及车的合影，请清楚拍摄车牌"},
    };
    /**
     * May be null; only then are status and socid left at their intent or default values and no
     * status request is sent.
     */
    private ClaimsEntity claimsEntity;
    /**
     * Case id of the claim, passed into every PictureTypeEntity and into the status request; stays
     * 0 without a claim.
     */
    private int socid;

    /**
     * 快门
     */
    private Camera.ShutterCallback mShutter = new Camera.ShutterCallback() {
        // Does nothing; the captured image is handled only by the JPEG callback mJpeg.
        @Override
        public void onShutter() {
        }
    };

    /**
     * 图片回调
     */
    private Camera.PictureCallback mJpeg = new Camera.PictureCallback() {

        // Builds the pending bitmap from the JPEG bytes, saves it and restarts the preview,
        // because taking a picture stops the camera preview.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Matrix matrix = new Matrix();
            Bitmap oldBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (mCurrentOrientation) {
                matrix.setRotate(90);
            }
            // 缩放到宽度640
            float num = ((float) (oldBitmap.getWidth()) / 640);
            MyLog.d(TAG, "getWidth:" + oldBitmap.getWidth() + ",getHeight:" + oldBitmap.getHeight());
            // Both factors reduce to 640 / width, so the aspect ratio is kept; for a 3264 x 2448
            // frame num is 5.1 and the result is 640 x 480.
            float widthNum = ((float) oldBitmap.getWidth() / num) / oldBitmap.getWidth();
            float heightNum = ((float) oldBitmap.getHeight() / num) / oldBitmap.getHeight();
            // postScale runs after setRotate, so the frame is turned first and then shrunk by the
            // same factor on both axes.
            matrix.postScale(widthNum, heightNum);
            final Bitmap smallBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
            // Profile photos keep the scaled image as is; all others get the current date and time
            // plus Deeper.curAddress drawn on them.
            if (onlyProfile) {//头像
                bitmap = smallBitmap;
            } else {
                bitmap = BitmapUtil.watermarkBitmap(smallBitmap, null, DateUtil.getNowYMD_HM() + "\n" + Deeper.curAddress);
            }
            oldBitmap.recycle();
            // In the profile case bitmap is the same object as smallBitmap, so it is recycled only
            // when watermarking returned a new bitmap.
            if (bitmap != smallBitmap) {
                smallBitmap.recycle();
            }
            saveBitmap();
            mCamera.startPreview();
        }

    };
    /**
     * Index of the selected category; starts at 0 even before any row has been selected.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera);
        // Asks for storage and camera permissions with request code 1; the camera is opened in
        // onResume regardless of the answer.
        requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid;
        }
        claimsEntity = ClamisDao.getClaimsEntity();
        // The completed-category list is static, so it is cleared here to keep results of an
        // earlier claim from marking rows of this one.
        PictureTypeEntity.completePicList.clear();
        type = getIntent().getIntExtra("type", 1003);
        status = getIntent().getIntExtra("status", 0);
        this.onlyProfile = getIntent().getBooleanExtra("onlyProfile", false);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        rl_picture = (RelativeLayout) findViewById(R.id.rl_picture);
        iv = (ImageView) findViewById(R.id.iv);
        mTakePhoto = (ImageView) findViewById(R.id.tv_takePic);
        tv_pic_determine = (TextView) findViewById(R.id.tv_pic_determine);
        tv_pic_cancel = (TextView) findViewById(R.id.tv_pic_cancel);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_determine = (TextView) findViewById(R.id.tv_determine);
        // 拍照界面左侧allist
        list_mode = (ListView) findViewById(R.id.list_mode);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        // The picture adapter keeps this list object, so later adds followed by
        // notifyDataSetChanged show up, while replacing the list needs setList as in
        // onActivityResult.
        allPicList = new ArrayList<>();
        picList = new ArrayList<>();
        pictureListAdapter = new PictureListAdapter(this, allPicList);
        recycler.setAdapter(pictureListAdapter);

        // The listener is enabled here and again in onResume, and disabled in onPause.
        startOrientationChangeListener();
        SurfaceHolder holder = mSurfaceView.getHolder();// 取得holder
        // Push-buffer type is what older platform versions need for a camera preview surface;
        // newer versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface callbacks bind and size the preview once the surface exists, which is after
        // onResume has opened the camera.
        holder.addCallback(this); // holder加入回调接口
        mTakePhoto.setOnClickListener(this);
        tv_pic_determine.setOnClickListener(this);
        tv_pic_cancel.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_determine.setOnClickListener(this);
        mSurfaceView.setOnTouchListener(this);
        // 拍照界面左侧allist
        initModeList();
        list_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Rows already passed ignore taps, so their picture lists cannot be changed from
                // here.
                if (typeEntityList.get(position).isPassed()) {
                    return;
                }
                selectByPosition(position);
            }
        });
        // Opens the large preview of the tapped picture with request code 1, sending all paths and
        // categories so the viewer can return edited copies.
        pictureListAdapter.setOnItemClickListener(new PictureListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TakePictureActivity.this, ShowLargerPictureActivity.class);
                intent.putExtra("type", "TAKE_PIC");
                intent.putExtra("position", position);
                intent.putExtra("path", allPicList);
                intent.putExtra("data", typeEntityList);
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Switches the current category: stores picList into the old row, moves the select flag, for
     * type 1003 restarts the tip cycle with the row of array at the same index, and rebinds
     * picList to the new row's list.
     */
    public void selectByPosition(int position) {
        // Without this write-back the photos taken for the previous category would be lost when
        // picList is replaced below.
        typeEntityList.get(lastPosition).setPicList(picList);
        typeEntityList.get(lastPosition).setSelect(false);
        typeEntityList.get(position).setSelect(true);
        if (type == 1003) {//查勘时根据索引循环显示提示
            tip = array[position];
            tipIndex = 0;
            // Removing pending posts first keeps only one tip cycle running; otherwise each switch
            // would add another chain ticking every 2.5 seconds.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
        lastPosition = position;
        picList = typeEntityList.get(position).getPicList();
        // A new list created here is stored into the entity only at the next switch or at confirm.
        if (picList == null) {
            picList = new ArrayList<>();
        }
        pictureTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化左侧typelist
     */
    private void initModeList() {
        // With a claim, status and case id come from it and the completed categories are fetched
        // asynchronously; the answer reaches mHandler after the list below is already built.
        if (claimsEntity != null) {
            status = claimsEntity.getSt();
            socid = claimsEntity.getCaseid();
            if (CommonUtils.hasNetWork(this)) {
                showProgress(getResources().getString(R.string.claims_get_data));
                new GetPicStatusProtocol(userid, socid + "", mHandler).execute();
            } else {
                // Without network, no request is sent and the progress dialog is never shown, so
                // this only makes sure none remains and warns the user.
                closeProgress();
                ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
            }
        }
        typeEntityList = new ArrayList<PictureTypeEntity>();
        // Status 1 chooses other drawables for the first three and the last two entries; all
        // entries start unselected and share the case id.
        PictureTypeEntity type1 = new PictureTypeEntity(1 == status ? R.drawable.tp_type15 : R.drawable.tp_type2, 1, false, 0, socid);
        PictureTypeEntity type2 = new PictureTypeEntity(1 == status ? R.drawable.tp_type13 : R.drawable.tp_type1, 0, false, 0, socid);
        PictureTypeEntity type3 = new PictureTypeEntity(1 == status ? R.drawable.tp_type14 : R.drawable.tp_type3, 2, false, 0, socid);
        PictureTypeEntity type4 = new PictureTypeEntity(R.drawable.tp_type4, 3, false, 0, socid);
        PictureTypeEntity type5 = new PictureTypeEntity(R.drawable.tp_type5, 4, false, 0, socid);
        PictureTypeEntity type6 = new PictureTypeEntity(R.drawable.tp_type6, 5, true, 0, socid);
        PictureTypeEntity type7 = new PictureTypeEntity(R.drawable.tp_type7, 6, false, 0, socid);
        PictureTypeEntity type8 = new PictureTypeEntity(R.drawable.tp_type8, 7, false, 0, socid);
        PictureTypeEntity type9 = new PictureTypeEntity(R.drawable.tp_type9, 8, false, 0, socid);
        PictureTypeEntity type10 = new PictureTypeEntity(R.drawable.tp_type10, 9, false, 0, socid);
        PictureTypeEntity type11 = new PictureTypeEntity(R.drawable.tp_type12, 10, false, 0, socid);
        PictureTypeEntity type12 = new PictureTypeEntity(R.drawable.tp_type11, 11, false, 0, socid);
        PictureTypeEntity type13 = new PictureTypeEntity(1 == status ? R.drawable.tp_type18 : R.drawable.tp_type16, 12, false, 0, socid);
        PictureTypeEntity type14 = new PictureTypeEntity(1 == status ? R.drawable.tp_type19 : R.drawable.tp_type17, 13, false, 0, socid);

        // Type 1004 lists entries type6 and type7, plus five more unless only a profile photo is
        // needed; no tip row is set, so no tips are shown.
        if (type == 1004) {
            typeEntityList.add(type6);
            typeEntityList.add(type7);
            if (!onlyProfile) {
                typeEntityList.add(type8);
                typeEntityList.add(type9);
                typeEntityList.add(type10);
                typeEntityList.add(type11);
                typeEntityList.add(type12);
            }
        } else {//其他
            // The seven rows are added in this order, which matches the seven rows of array used
            // for tips by position.
            typeEntityList.add(type1);
            typeEntityList.add(type2);
            typeEntityList.add(type14);
            typeEntityList.add(type13);
            typeEntityList.add(type3);
            typeEntityList.add(type4);
            typeEntityList.add(type5);
            // Row 0 of array is shown until a category is selected.
            tip = array[0];
            handler.post(runnable);
        }
        pictureTypeAdapter = new PictureTypeAdapter(this, typeEntityList);
        list_mode.setAdapter(pictureTypeAdapter);
    }

    /**
     * Receives the picture status answer on the main thread and hides the progress dialog on
     * success and failure alike.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetPicStatusProtocol.MSG_REQUEST_FAIL:
                    closeProgress();
                    break;
                case GetPicStatusProtocol.MSG_REQUEST_SUCCESS:
                    closeProgress();
                    // On success the payload is a list of integers; each is added to the static
                    // completed list that the entities consult.
                    ArrayList<Integer> entity = (ArrayList<Integer>) msg.obj;
                    if (entity != null && entity.size() > 0) {
                        PictureTypeEntity.completePicList.addAll(entity);
                        pictureTypeAdapter.notifyDataSetChanged();
                        // Selects the first row not yet passed; if all are passed or the list is
                        // empty, nothing is selected and lastPosition stays 0.
                        for (int i = 0; i < typeEntityList.size(); i++) {
                            if (!typeEntityList.get(i).isPassed()) {
                                selectByPosition(i);
                                break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Uses the progressDialog field of the base activity.
     */
    public void showProgress(String text) {
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void closeProgress() {
        // Dismisses only a dialog that exists and is showing, so calling it when nothing is shown,
        // as in the no-network branch, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reports the sensor angle in degrees; -1, the unknown value reported when the device lies
     * flat, matches neither branch and keeps the previous orientation.
     */
    private final void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // For example 30 or 180 degrees counts as upright, while 90 or 270 degrees counts
                // as sideways.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315)
                        || ((rotation >= 135) && (rotation <= 225))) {
                    mCurrentOrientation = true;
                } else if (((rotation > 45) && (rotation < 135))
                        || ((rotation > 225) && (rotation < 315))) {
                    mCurrentOrientation = false;
                }
            }
        };
        mOrEventListener.enable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo:
                // Opens the album with request code 101; the chosen images come back through a
                // static list handled in onActivityResult.
                startActivityForResult(new Intent(this, AlbumActivity.class), 101);
                break;
            case R.id.tv_determine:
                ArrayList<PictureTypeEntity> allPics = new ArrayList<PictureTypeEntity>();
                // The current category's pictures are still only in picList, so they must be
                // written back before categories are collected.
                typeEntityList.get(lastPosition).setPicList(picList);
                for (int i = 0; i < typeEntityList.size(); i++) {
                    // Only categories holding at least one path are returned, as a serializable
                    // list under "pic".
                    if (typeEntityList.get(i) != null && typeEntityList.get(i).getPicList() != null
                            && typeEntityList.get(i).getPicList().size() > 0) {
                        allPics.add(typeEntityList.get(i));
                    }
                }
                MyLog.d(TAG, "size:" + allPics.size());
                Intent intent = new Intent();
                intent.putExtra("pic", allPics);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_takePic:
                // Ignores taps less than 1000 ms apart and taps while the camera is closed;
                // lastTime starts at 0, so the first tap always passes.
                if (mCamera != null && System.currentTimeMillis() - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis();
                    // The limit counts photos of all categories, including album imports.
                    if (allPicList.size() >= 8) {
                        ToastUtils.showStringToast(this, "一次最多上传8张照片!");
                        return;
                    }
                    mCamera.takePicture(mShutter, null, mJpeg);
                }
                break;
            case R.id.tv_pic_cancel:
                // Drops the pending image and resumes preview without saving anything.
                bitmap.recycle();
                iv.setImageDrawable(null);
                mCamera.startPreview();
                rl_picture.setVisibility(View.GONE);
                break;
            case R.id.tv_pic_determine:
                // Saves the pending image, which also advances the selection, and resumes preview.
                saveBitmap();
                mCamera.startPreview();
                rl_picture.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen without setResult, so the caller gets RESULT_CANCELED and
        // no pictures; other keys go to the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    MyLog.d(TAG, "back");
                    finish();
                    return ret;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Precondition: bitmap holds a live image; it is written as JPEG named by the current time,
     * recycled, and its path added to both lists.
     */
    public void saveBitmap() {
        // 图片保存目录
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insurance";
        // The folder is created and announced to the media scanner only the first time.
        if (!FileUtils.isExist(saveDir)) {
            FileUtils.makeDir(saveDir);
            scanFile(new File(saveDir));
        }
        String filename = saveDir + "/" + DateUtil.getNowTime() + ".jpg"; // 用当前时间作为文件名
        BitmapUtil.saveBitmap(bitmap, filename);// 保存图片
        // After this the bitmap field refers to a recycled image until a capture or album import
        // sets a new one.
        bitmap.recycle();
        picList.add(filename);
        allPicList.add(filename);

        pictureListAdapter.notifyDataSetChanged();
        // Updates the photo count shown on the current row.
        setTv_num();
        // 自动切换到下一个未通过的类型
        if (lastPosition < typeEntityList.size() - 1) {
            for (int i = lastPosition + 1; i < typeEntityList.size(); i++) {
                if (!typeEntityList.get(i).isPassed()) {
                    selectByPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * 扫描文件
     */
    public void scanFile(File file) {
        // Asks the media scanner to index the given path so it becomes visible to gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    private void setTv_num() {
        // An empty list leaves the row's count untouched.
        if (picList.size() != 0) {
            typeEntityList.get(lastPosition).setNum(picList.size());
            pictureTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 实现surfaceChanged方法
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Chooses the largest preview size and the largest picture size independently, then turns
        // on continuous picture focus before starting preview.
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = getBestSupportedSize(params.getSupportedPreviewSizes());
            params.setPreviewSize(size.width, size.height);
            size = getBestSupportedSize(params.getSupportedPictureSizes());
            params.setPictureSize(size.width, size.height);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(params);
            // If preview cannot start, the camera is released and nulled, so later taps and
            // touches are ignored until the next onResume.
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                // 释放资源
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }
    }

    /**
     * 实现surfaceCreated方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binds the preview only when onResume already opened the camera; a binding failure is
        // just logged.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 实现surfaceDestroyed方法
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is stopped when the surface goes away; the camera itself is released in onPause.
        if (null != mCamera) {
            mCamera.stopPreview();
        }
    }

    /**
     * Activity的onResume状态方法
     */
    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        // Opens camera id 0 where the id-based open exists, otherwise the default camera; onPause
        // releases it so other apps can use it.
        super.onResume();
        if (Build.VERSION.SDK_INT>=9) {
            mCamera = Camera.open(0);
        } else {
            mCamera = Camera.open();
        }
        mOrEventListener.enable();
        // tip stays null for type 1004, so the tip cycle restarts only for the other category
        // list.
        if (tip != null) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    /**
     * Activity的onPause状态方法
     */
    @Override
    public void onPause() {
        super.onPause();

        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
        // Frees any pending image, which is not saved once the activity is paused.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Stops the tip cycle; it is restarted by onResume or a later category switch.
        handler.removeCallbacks(runnable);
        mOrEventListener.disable();
    }

    /**
     * 选择面积最大的Size
     *
     * @param sizes
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        // Expects a non-empty list; ties keep the earlier size, so of 1920 x 1080 (2073600) and
        // 1280 x 960 (1228800) the first is returned.
        Camera.Size bestSize = sizes.get(0);
        int largestArea = sizes.get(0).height * sizes.get(0).width;
        for (Camera.Size s : sizes) {
            int area = s.width * s.height;
            if (area > largestArea) {
                bestSize = s;
                largestArea = area;
            }
        }
        return bestSize;
    }

    /**
     * Consumes every touch on the preview and uses it to focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.d(TAG, "onTouch");
        focusOnTouch(event);
        return true;
    }

    /**
     * Focuses and meters on the touched spot: focus uses a 300-unit square, metering a 450-unit
     * square, both in camera area coordinates.
     */
    public void focusOnTouch(MotionEvent event) {
        if (mCamera == null) {
            return;
        }
        Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(),
                1f);
        Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(),
                1.5f);
        Camera.Parameters parameters = mCamera.getParameters();
        // Auto mode is needed for the single autoFocus call below; continuous mode is restored
        // once focusing succeeds.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Focus and metering areas are set only where the device supports at least one of each;
        // 1000 is the highest area weight the camera API accepts.
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas
                    .add(new Camera.Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(
                    meteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        mCamera.setParameters(parameters);
        // A successful focus cancels the autofocus run and returns to continuous picture focus,
        // except on one device model that is kept in auto mode.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.cancelAutoFocus();
                    if (!Build.MODEL.equals("KORIDY H30")) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters);
                    } else {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(parameters);
                    }
                }
            }
        });

    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     *
     * @param touchX        x position in pixels, midpoint of the touch area
     * @param touchY        y position in pixels, midpoint of the touch area
     * @param coefficient   scale factor for the area size
     * @return A Rect with -1000:-1000 to 1000:1000
     * coordinate system
     */
    private Rect calculateTapArea(float touchX, float touchY,
                                  float coefficient) {
        // Maps screen pixels to the camera range -1000..1000; on a 1080 x 1920 display a touch at
        // (540, 480) gives center (0, -500) and, with size 300, left -150, top -650, right 150,
        // bottom -350.
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(
                focusAreaSize * coefficient).intValue();

        int centerX = (int) (touchX / DeviceUtil.getDisplayWidth(this) * 2000 - 1000);
        int centerY = (int) (touchY / DeviceUtil.getDisplayHeight(this) * 2000 - 1000);

        // Each edge is clamped separately, so near a border the area shrinks: a touch at x 1080
        // gives center 1000, left 850, right 1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns x limited to the closed range [min, max].
     */
    private int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles album imports (101) and the return from the large picture preview (1).
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Each selected image is scaled down to fit 640 x 360 and saved like a capture, so
            // each import also moves the selection to the next open category.
            if (CalleryAdapter.mSelectedImage != null) {
                for (int i = 0; i < CalleryAdapter.mSelectedImage.size(); i++) {
                    if (allPicList.size() >= 8) {
                        ToastUtils.showStringToast(this, "一次最多上传8张照片!");
                        break;
                    }
                    bitmap = BitmapUtil.getSmallBitmap(
                            CalleryAdapter.mSelectedImage.get(i), 640, 360);
                    saveBitmap();
                }
                // The static selection is cleared so the next album visit starts empty.
                CalleryAdapter.mSelectedImage.clear();
            } else {
                MyLog.d(TAG, "null");
            }
        } else if (requestCode == 1) {
            // Re-selecting the current row writes picList back and, for type 1003, restarts the
            // tips before the lists are replaced with the copies returned as "data" and "list".
            selectByPosition(lastPosition);
            allPicList = data.getStringArrayListExtra("data");
            typeEntityList = (ArrayList<PictureTypeEntity>) data.getSerializableExtra("list");
            // picList must point into the new entity list, or later saves would go into a row that
            // is no longer shown.
            picList = typeEntityList.get(lastPosition).getPicList();
            if (picList == null) {
                picList = new ArrayList<>();
            }
            // Both adapters still hold the old lists, so they get the new ones before refreshing.
            pictureTypeAdapter.setList(typeEntityList);
            pictureTypeAdapter.notifyDataSetChanged();
            pictureListAdapter.setList(allPicList);
            pictureListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Time of the last accepted shutter tap, used for the one-second spacing.
     */
    private long lastTime;
    /**
     * Pending image between capture or album decode and saveBitmap; shared by the camera callback,
     * the buttons and onActivityResult.
     */
    private Bitmap bitmap;

    // 每2.5秒轮换一条提示
    Runnable runnable = new Runnable() {

        // Shows the next tip, tinting the third one with the claims_tip color; after the last tip
        // one tick only resets the index, so three tips appear at 0, 2.5 and 5 seconds, and the
        // first returns at 10.
        @Override
        public void run() {
            try {
                if (tipIndex < tip.length) {
                    tv_tip.setTextColor(getResources().getColor(R.color.white));
                    tv_tip.setText(tip[tipIndex]);
                    if (tipIndex == 2) {
                        tv_tip.setTextColor(getResources().getColor(R.color.claims_tip));
                    }
                    tipIndex++;
                } else {
                    tipIndex = 0;
                }
                // Reposts itself each time, so the cycle runs until removeCallbacks is called in
                // onPause, onResume or selectByPosition.
                handler.postDelayed(this, 2500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Index of the next tip to show; reset to 0 whenever a new tip row is chosen.
     */
    int tipIndex = 0;
    private TextView tv_tip;
    /**
     * Created while the activity is built on the main thread, so the tip runnable can update
     * tv_tip directly.
     */
    Handler handler = new Handler();
    public static final String KEY_FILENAME = "filename";
}
