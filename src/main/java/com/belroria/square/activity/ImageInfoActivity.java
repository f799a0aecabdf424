/*
 * Full-screen image viewer. It pages through the images passed in an ImageInfoEntity, shows their
 * caption and like count, and can save or share the current image through WeChat. onCreate reads
 * the entity, initView binds the views, and initData builds one PhotoView page per image URI. Save
 * and share both run savePic on Deeper.exec; the share path reaches file_path only through
 * setSharePath on the UI thread, and the WeChat buttons read file_path. Leaving through the back
 * button or back key returns the like state to the caller.
 */
package com.belroria.square.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.wxapi.SNSManager;
import com.belroria.square.adapter.ImageInfoPagerAdapter;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.zijiayou.photo.PhotoViewAttacher;
import com.belroria.zijiayou.photo.ViewPagerFixed;
import com.belroria.zijiayou.view.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoActivity extends BaseActivityMonitorService implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

	private RelativeLayout rl_save, rl_share, rl_share_wx, rl_share_moments, rl_trip_like, rl_share_bg;
	private TextView tv_position, tv_content, tv_like;
	private ViewPagerFixed pager;// vp图片容器
	private ImageInfoPagerAdapter adapter;
	private LinearLayout ll_bottom, ll_bottom_button;
	private ArrayList<View> listViews = null;// 图片列表
	private Button btn_cancel;
	private ImageView iv_back;
	/**
	 * position is the index of the current page in uris, pn is the displayed like count, and ctype
	 * is passed to InteractionProtocol.
	 */
	private int position, pn, ctype;// position当前图片的位置

	ImageInfoEntity infoEntity;

	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	public static final int REQUEST = 1000;
	private static final String TAG = "ImageInfoActivity";

	/**
	 * On SUCCESS, only messages whose arg1 is 2 switch the icon to "liked", add one to pn and set
	 * islike; on FAIL a no-network toast is shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case InteractionProtocol.SUCCESS:
				if (msg.arg1 == 2) {
					Drawable drawable = getResources().getDrawable(R.drawable.square_like_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_like.setCompoundDrawables(drawable, null, null, null);
					pn++;
					tv_like.setText(pn + "");
					islike = true;
				}
				break;
			case InteractionProtocol.FAIL:
				ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
				break;
			}
		}
	};

	/**
	 * Blocks a second like request and is returned to the caller under "like".
	 */
	private boolean islike;

	/**
	 * 加载图像的options
	 */
	private DisplayImageOptions options;

	/**
	 * Full-size image URIs; thumbList holds the matching thumbnails at the same index.
	 */
	private List<String> uris;
	private List<String> thumbList;

	/**
	 * 1 means a WeChat chat and 2 means Moments; the click handlers set it before intoShare reads
	 * it.
	 */
	private int shareType;
	private Context context;
	/**
	 * Local path of the current page's saved image. It is null until a save for that page finishes
	 * and is cleared on every page change.
	 */
	private String file_path;
	private String userid;
	private String contId;
	private String cont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_image);
		// Storage permissions are requested with code 1, because savePic writes image files to
		// external storage.
		requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		context = ImageInfoActivity.this;
		if (UserDao.getUser() != null) {
			userid = "" + UserDao.getUser().userid;
		} else {
			userid = "0";
		}
		infoEntity = (ImageInfoEntity) getIntent().getSerializableExtra("entity");
		// Without an entity, no views are bound and no listeners are set.
		if (infoEntity != null) {
			position = infoEntity.position;
			cont = infoEntity.cont;
			uris = infoEntity.imgList;
			thumbList = infoEntity.thumbList;
			pn = infoEntity.pn;
			contId = infoEntity.contId;
			islike = infoEntity.isLike;
			ctype = infoEntity.getCtype();
			initView();
		}
	}

	private void initView() {
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		rl_trip_like = (RelativeLayout) findViewById(R.id.rl_trip_like);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_share_bg = (RelativeLayout) findViewById(R.id.rl_share_bg);
		rl_share_wx = (RelativeLayout) findViewById(R.id.rl_share_wx);
		rl_share_moments = (RelativeLayout) findViewById(R.id.rl_share_moments);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_content = (TextView) findViewById(R.id.tv_desc);
		tv_like = (TextView) findViewById(R.id.tv_like);
		pager = (ViewPagerFixed) findViewById(R.id.ViewPagerFixed);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
		// Lets a long caption scroll inside its text view.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_save.setOnClickListener(this);
		rl_trip_like.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_share_bg.setOnClickListener(this);
		rl_share_moments.setOnClickListener(this);
		rl_share_wx.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		initData();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int location) {
			// 改变滑动下标的位置
			position = location;
			// Clearing the path stops a share from sending the previous page's image; setSharePath
			// ignores a save that finishes for a page that is no longer shown.
			file_path = null;
			// Shown one-based, e.g. the third of five images reads "3/5".
			tv_position.setText((position + 1) + "/" + uris.size());
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	public void initData() {
		pager.addOnPageChangeListener(pageChangeListener);

		// uris and thumbList are read by the same index, so thumbList needs at least as many
		// entries as uris. Only thumbnails already in the memory cache are used as placeholders.
		for (int i = 0; i < uris.size(); i++) {
			List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(thumbList.get(i), ImageLoader.getInstance().getMemoryCache());
			Drawable drawable = cached.isEmpty() ? null : new BitmapDrawable(cached.get(0));
			// The options field is rebuilt on each pass because initListViews reads it, so every
			// page gets its own placeholder; when no thumbnail is cached the drawable is null and
			// no placeholder is shown.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(drawable)
					.showImageOnFail(drawable)
					.showImageForEmptyUri(drawable)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			initListViews(uris.get(i));
		}
		ImageInfoPagerAdapter adapter = new ImageInfoPagerAdapter(listViews);
		pager.setAdapter(adapter);
		// Must follow setAdapter so the pager opens on the page chosen by the caller.
		pager.setCurrentItem(position);
		// Adds a 10dp gap between pages, converted to pixels.
		pager.setPageMargin(DensityUtil.dip2px(ImageInfoActivity.this, 10));
		if (islike) {
			Drawable drawable = getResources().getDrawable(R.drawable.square_like_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_like.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.trip_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_like.setCompoundDrawables(drawable, null, null, null);
		}
		tv_position.setText((position + 1) + "/" + uris.size());
		tv_like.setText(pn + "");
		// cont must be non-null here; the caption is set only when it has non-blank text.
		if (!StringUtils.isEmpty(cont.trim())) {
			tv_content.setText(cont);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			outActivity();
			break;
		case R.id.rl_save:
			// Saves the current page's image with isShare false, so a toast reports the result.
			savePic(uris.get(position), false);
			break;

		case R.id.rl_trip_like:// 点赞
			if (islike) {
				ToastUtils.showStringToast(context, context.getString(R.string.square_hot_is_like));
			} else {
				// The request is sent only while a network is available.
				if (CommonUtils.hasNetWork(ImageInfoActivity.this)) {
					MyLog.d(TAG, "conId:" + contId + ",userid:" + userid);
					new InteractionProtocol(userid, ctype, 2, contId, handler).execute();
				}else{
					ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));	
				}
			}
			break;
		case R.id.rl_share:
			// The save runs in the background while the share panel opens at once; until the save
			// finishes, file_path is null and the WeChat buttons show square_share_toast.
			savePic(uris.get(position), true);
			rl_share_bg.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_share_wx:// 微信
			shareType = 1;
			intoShare(shareType);
			break;
		case R.id.rl_share_moments:// 朋友圈
			shareType = 2;
			intoShare(shareType);
			break;
		case R.id.btn_cancel:// 取消分享
			rl_share_bg.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 描述:加载图片
	 * 
	 * @param uri 图片地址
	 */
	private void initListViews(String uri) {
		// One page is appended per call in URI order, so a page index equals its index in uris.
		if (listViews == null)
			listViews = new ArrayList<View>();

		PhotoView img = new PhotoView(this);
		img.setBackgroundColor(0xff000000);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The load is asynchronous and uses the options built for this URI in initData.
		ImageLoader.getInstance().displayImage(uri, img, options);
		img.setOnPhotoTapListener(this);
		listViews.add(img);
	}

	/**
	 * Both share types require the WeChat client to be installed; any other value is only logged.
	 */
	private void intoShare(int sharemedia) {
		switch (sharemedia) {
		case 1:
		case 2:
			if (!SNSManager.getInstance().isWXAppInstalled()) {
				Toast.makeText(getApplicationContext(), "您未安装微信客户端，请先下载安装客户端。", Toast.LENGTH_LONG).show();
				return;
			}
			shareActionUrl();
			break;
		default:
			MyLog.d(TAG, "shareType 是 非法值：" + shareType);
			break;
		}

	}

	private void shareActionUrl() {
		// Any shareType other than 1 or 2 keeps the default of 0.
		int share_type = 0;
		switch (shareType) {
		case 1:
			share_type = 0;// 微信会话
			break;
		case 2:
			share_type = 1;// 朋友圈
			break;
		}

		if (file_path != null) {
			SNSManager.getInstance().shareImage(file_path, "jpg", share_type);
		} else {
			ToastUtils.showStringToast(this, getString(R.string.square_share_toast));
		}
	}

	/**
	 * The file name is the MD5 of the image URI under a fixed directory, so saving the same URI
	 * again finds the existing file instead of writing a new one.
	 */
	private void savePic(final String path, final boolean isShare) {
		Runnable savePic = new Runnable() {
			@Override
			public void run() {
				// loadImageSync blocks until the image loads, so this code runs on Deeper.exec and
				// not on the UI thread; the bitmap is loaded even when the file already exists.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
				String imgDir = "/mnt/sdcard/carinternet/pic/";
				if (!FileDownloadUtil.isFileExist(imgDir)) {
					FileUtils.makeDir(imgDir);
				}
				File file = new File("/mnt/sdcard/carinternet/pic/" + MD5Util.getMD5String(path) + ".jpg");
				// For an existing file, a save only reports that it was already downloaded, while
				// a share reuses the existing path without rewriting the file.
				if (file.exists()) {
					if(!isShare){
						showToastOnThread(ImageInfoActivity.this, "图片已经下载！");
					}else{
						setSharePath(path, file.getAbsolutePath());
					}
				} else if (bitmap == null) {
					showToastOnThread(ImageInfoActivity.this, "图片下载失败！");
				} else {
					// After writing, the image is added to MediaStore and a media-scan broadcast
					// is sent. If insertImage throws FileNotFoundException, setSharePath is
					// skipped, but the broadcast and the success toast still happen.
					if (BitmapUtil.saveBitmap(bitmap, file)) {
						try {
							MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "/mnt/sdcard/carinternet/pic/" + MD5Util.getMD5String(path) + ".jpg", null);
							setSharePath(path, file.getAbsolutePath());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
						if(!isShare)
							showToastOnThread(ImageInfoActivity.this, "图片下载成功！");
					} else {
						showToastOnThread(ImageInfoActivity.this, "图片下载失败！");
					}
				}
			}

		};
		Deeper.exec.submit(savePic);
	}

	/**
	 * Runs on the UI thread so file_path is only changed there, and stores the path only if the
	 * saved URI is still the current page's URI.
	 */
	private void setSharePath(final String path, final String savedPath) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (path.equals(uris.get(position))) {
					file_path = savedPath;
				}
			}
		});
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		tabPhoto();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back-key down the like result is set and the activity finishes; the event is still
		// passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			outActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showToastOnThread(final Context context, final String showString) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.showStringToast(context, showString);
			}
		});
	}

	/**
	 * Returns islike under "like" inside a bundle stored as the "data" extra.
	 */
	private void outActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("like", islike);
		intent.putExtra("data", bundle);
		setResult(REQUEST, intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The button row is hidden in landscape and shown in portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MyLog.d(TAG, "横屏================");
			ll_bottom_button.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyLog.d(TAG, "竖屏=====================");
			ll_bottom_button.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Toggles the caption and bottom bar on each photo tap; when they are shown again, the button
	 * row follows the current orientation in the same way as onConfigurationChanged.
	 */
	private void tabPhoto() {

		if (tv_content.getVisibility() != View.VISIBLE) {
			ll_bottom.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.VISIBLE);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				MyLog.d(TAG, "横屏================");
				ll_bottom_button.setVisibility(View.GONE);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				MyLog.d(TAG, "竖屏=====================");
				ll_bottom_button.setVisibility(View.VISIBLE);
			}
		} else {
			tv_content.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
	}
}
