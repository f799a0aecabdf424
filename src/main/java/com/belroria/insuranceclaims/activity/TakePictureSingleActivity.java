package com.belroria.insuranceclaims.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.IOException;
import java.util.List;

/**
 * 单张拍照：拍一张，预览确认后保存到 /sdcard/Insurance/<当前时间>.jpg，
 * 以 RESULT_OK 返回，Intent 带 "path"（保存的文件）。
 * 现场照片加日期和地址水印；extra "isIcCard" 为 true（身份证/证件照）时不加水印。
 */
public class TakePictureSingleActivity extends BaseActivityMonitorService implements View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "TakePictureSingleActivity";

    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private RelativeLayout rl_picture;
    private ImageView iv;
    private ImageView mTakePhoto;
    private TextView tv_pic_determine;
    private TextView tv_pic_cancel;
    private OrientationEventListener mOrEventListener;
    /** 竖着拿手机时为 true，照片需转 90 度 */
    private boolean mCurrentOrientation = true;
    private boolean isIcCard = false;
    private Bitmap bitmap;
    private long lastTime;

    /**
     * 照片缩放到宽 640，现场照片加水印，显示出来等待确认
     */
    private Camera.PictureCallback mJpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap oldBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (oldBitmap == null) {
                MyLog.e(TAG, "picture decode fail");
                camera.startPreview();
                return;
            }
            Matrix matrix = new Matrix();
            if (mCurrentOrientation) {
                matrix.setRotate(90);
            }
            float scale = 640f / oldBitmap.getWidth();
            matrix.postScale(scale, scale);
            Bitmap smallBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
            if (isIcCard) {
                bitmap = smallBitmap;
            } else {
                bitmap = BitmapUtil.watermarkBitmap(smallBitmap, null, DateUtil.getNowYMD_HM() + "\n" + Deeper.curAddress);
                if (smallBitmap != bitmap) {
                    smallBitmap.recycle();
                }
            }
            if (oldBitmap != bitmap) {
                oldBitmap.recycle();
            }
            iv.setImageBitmap(bitmap);
            rl_picture.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera_single);
        requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
        isIcCard = getIntent().getBooleanExtra("isIcCard", false);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        rl_picture = (RelativeLayout) findViewById(R.id.rl_picture);
        iv = (ImageView) findViewById(R.id.iv);
        mTakePhoto = (ImageView) findViewById(R.id.tv_takePic);
        tv_pic_determine = (TextView) findViewById(R.id.tv_pic_determine);
        tv_pic_cancel = (TextView) findViewById(R.id.tv_pic_cancel);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        mTakePhoto.setOnClickListener(this);
        tv_pic_determine.setOnClickListener(this);
        tv_pic_cancel.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        startOrientationChangeListener();
    }

    private void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_takePic:
                // 1秒内的重复点击不处理
                if (mCamera != null && rl_picture.getVisibility() != View.VISIBLE
                        && System.currentTimeMillis() - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis();
                    mCamera.takePicture(null, null, mJpeg);
                }
                break;
            case R.id.tv_pic_cancel:
                rl_picture.setVisibility(View.GONE);
                iv.setImageDrawable(null);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                break;
            case R.id.tv_pic_determine:
                if (bitmap != null) {
                    String path = saveBitmap();
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 保存照片，返回文件路径；保存失败返回空串
     */
    private String saveBitmap() {
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insurance";
        if (!FileUtils.isExist(saveDir)) {
            FileUtils.makeDir(saveDir);
        }
        String filename = saveDir + "/" + DateUtil.getNowTime() + ".jpg";
        boolean saved = BitmapUtil.saveBitmap(bitmap, filename);
        iv.setImageDrawable(null);
        bitmap.recycle();
        bitmap = null;
        return saved ? filename : "";
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                Camera.Size size = getBestSupportedSize(params.getSupportedPreviewSizes());
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                }
                size = getBestSupportedSize(params.getSupportedPictureSizes());
                if (size != null) {
                    params.setPictureSize(size.width, size.height);
                }
                mCamera.setParameters(params);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                MyLog.e(TAG, "startPreview fail", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * 面积最大的尺寸；列表为空时返回 null
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (bestSize == null || s.width * s.height > bestSize.width * bestSize.height) {
                    bestSize = s;
                }
            }
        }
        return bestSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open(0);
            // 界面还在(如从对话框返回)时预览面已存在，不会再回调 surfaceCreated
            SurfaceHolder holder = mSurfaceView.getHolder();
            if (mCamera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            MyLog.e(TAG, "open camera fail", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
    }
}
