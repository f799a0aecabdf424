package com.belroria.insurance.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.CheckCidProtocol;
import com.belroria.insurance.view.TransferDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 推广-扫描门店推广码：拍下或从相册选取二维码图片，识别出门店编号(cid)，
 * 服务器验证可用后进入完善店铺信息
 */
public class PromotionQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PromotionQrCodeActivity";

    private static final int REQUEST_TAKE_PIC = 1;
    private static final int REQUEST_PICK = 2;
    /** 解码前把图片缩到不超过这个边长 */
    private static final int MAX_SIDE = 1024;

    private Context mContext;
    private TransferDialog transferDialog;
    private File takePhotoFile;
    private int cid;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CheckCidProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(mContext, PromotionAddStoreActivity.class);
                    intent.putExtra("cid", cid);
                    startActivity(intent);
                    finish();
                    break;
                case CheckCidProtocol.FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(mContext, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activity_qr_code);
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        mContext = this;
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_scan).setOnClickListener(this);
        transferDialog = new TransferDialog(mContext, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_scan:
                transferDialog.show();
                break;
            case R.id.tv_photo://本地图片库
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, REQUEST_PICK);
                transferDialog.disMiss();
                break;
            case R.id.tv_take_pic://拍照
                transferDialog.disMiss();
                if (!FileUtils.isExternalStorageAvailable()) {
                    ToastUtils.showStringToast(mContext, getString(R.string.square_photo_sd));
                    break;
                }
                File savePath = new File(Constant.PIC_IMAGE);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                takePhotoFile = new File(savePath, System.currentTimeMillis() + ".jpg");
                try {
                    takePhotoFile.createNewFile();
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                    ToastUtils.showStringToast(mContext, getString(R.string.square_photo_error));
                    break;
                }
                Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                startActivityForResult(takePicIntent, REQUEST_TAKE_PIC);
                break;
            case R.id.tv_cancel://取消
                transferDialog.disMiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_TAKE_PIC && takePhotoFile != null && takePhotoFile.length() > 0) {
            uri = Uri.fromFile(takePhotoFile);
        } else if (requestCode == REQUEST_PICK && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            ToastUtils.showStringToast(mContext, getString(R.string.promotion_baseinfo_pic_error));
            return;
        }
        String text = decodeQrCode(uri);
        MyLog.d(TAG, "qr code: " + text);
        int scanned = parseCid(text);
        if (scanned <= 0) {
            ToastUtils.showStringToast(mContext, "未识别，请重新扫描！");
            return;
        }
        if (!CommonUtils.hasNetWork(mContext)) {
            ToastUtils.showStringToast(mContext, getString(R.string.square_list_no_network));
            return;
        }
        cid = scanned;
        progressDialog.setMessage("正在验证推广码...");
        progressDialog.show();
        new CheckCidProtocol(cid, mHandler).execute();
    }

    /**
     * 识别图片中的二维码，识别不出返回null
     */
    private String decodeQrCode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sample = 1;
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 推广码内容为门店编号，或带 cid 参数的地址
     */
    private static int parseCid(String text) {
        if (text == null) {
            return 0;
        }
        try {
            text = text.trim();
            if (!text.matches("\\d+")) {
                text = Uri.parse(text).getQueryParameter("cid");
                if (text == null || !text.matches("\\d+")) {
                    return 0;
                }
            }
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            // 非层级地址取不到参数，数字过长
            return 0;
        }
    }
}
