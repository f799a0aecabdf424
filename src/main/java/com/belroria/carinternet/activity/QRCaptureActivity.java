package com.belroria.carinternet.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：相机预览的画面或从相册选的图片，用zxing解码，
 * 解出后 setResult(RESULT_OK) 并带回 extra "result"（OBD序列号）
 */
public class QRCaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final String TAG = "QRCaptureActivity";
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;

	private SurfaceView capture_preview;
	private Camera camera;
	private MultiFormatReader reader;
	/** 解码在后台线程，一次只解一帧 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mainHandler = new Handler();
	private boolean hasSurface;
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_photo = (TextView) findViewById(R.id.tv_photo);
		iv_back.setOnClickListener(this);
		tv_photo.setOnClickListener(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader = new MultiFormatReader();
		reader.setHints(hints);

		requestPermission(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("qr-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		SurfaceHolder holder = capture_preview.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		decodeThread.quit();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION && hasSurface && camera == null) {
			openCamera(capture_preview.getHolder());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				ToastUtils.showStringToast(this, "无法打开相机，请从相册选择二维码图片");
				return;
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			MyLog.e(TAG, "open camera failed", e);
			closeCamera();
			ToastUtils.showStringToast(this, "无法打开相机，请从相册选择二维码图片");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览的一帧（NV21，前面是亮度）交给后台线程解码，解不出再要下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (data == null || cam == null || finished) {
			return;
		}
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
						size.width, size.height, false));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							returnResult(text);
						} else if (camera != null && !finished) {
							camera.setOneShotPreviewCallback(QRCaptureActivity.this);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = null;
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					text = decode(bitmap);
				}
			} catch (Exception e) {
				MyLog.e(TAG, "read image failed", e);
			} catch (OutOfMemoryError e) {
				MyLog.e(TAG, "image too large", e);
			}
			if (text != null) {
				returnResult(text);
			} else {
				ToastUtils.showStringToast(this, "未识别到二维码");
			}
		}
	}

	/**
	 * 解码图片中的二维码，没有时返回null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(new RGBLuminanceSource(width, height, pixels));
	}

	private synchronized String decode(LuminanceSource source) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void returnResult(String text) {
		if (finished) {
			return;
		}
		finished = true;
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
