/*
 * Shows a set of insurance photos full screen in a pager, with the day and time of the current
 * photo, and lets the user delete it on the server. onCreate reads an InsurancePicEntity extra.
 * Its listUrl gives one PhotoView page per URL, its listImage gives the entity for each page, and
 * its position picks the starting page. Swiping updates position and picEntity, tapping a photo
 * toggles the delete bar, and confirming a delete sends the current photo's pid through
 * AddUserPhotoPrtotocol, whose reply arrives on mHandler. On success the activity returns
 * RESULT_OK with the page index.
 */
package com.belroria.insurance.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.insurance.entity.InsurancePicEntity;
import com.belroria.insurance.protocol.AddUserPhotoPrtotocol;
import com.belroria.square.adapter.ImageInfoPagerAdapter;
import com.belroria.zijiayou.photo.PhotoViewAttacher;
import com.belroria.zijiayou.photo.ViewPagerFixed;
import com.belroria.zijiayou.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车险拍照查看图片界面
 * 
 */

public class InsuranceImageActivity extends BaseActivityMonitorService implements
		View.OnClickListener,PhotoViewAttacher.OnPhotoTapListener{
	private static final String TAG = InsuranceImageActivity.class.getSimpleName();
	private TextView tv_day;
	private TextView tv_time;
	private ViewPagerFixed pager;
	private ImageInfoPagerAdapter adapter;
	private ArrayList<View> listViews = null;
	private ImageView iv_back;
	private ImageView iv_delete;
	private AlertDialog dialogDelete = null;
	private LinearLayout li_delete;
	private InsurancePicEntity picEntity;
	/**
	 * Index of the page on screen. It starts from the extra, follows onPageSelected, and is sent
	 * back in the result after a delete.
	 */
	private int  position;
	private List<InsurancePicEntity> listImage;
	private DisplayImageOptions options;
	private Context context;
	private List<Integer> listDelete;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_insurance_image);
		context = this;
		userId = UserDao.getUser().userid + "";
		picEntity = (InsurancePicEntity) getIntent().getSerializableExtra("listImage");
		initView();
		// Without the extra nothing is loaded, so the pager stays empty and the day and time
		// labels stay blank.
		if (picEntity != null) {
			initData();
		}
	}

	private void initView() {
		iv_back = (AlphaImageView) findViewById(R.id.back);
		pager = (ViewPagerFixed)findViewById(R.id.ViewPagerFixed);
		li_delete = (LinearLayout) findViewById(R.id.li_delete);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_back.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_delete:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}
	private List<String> uris;
	private String userId;
	public void initData() {
		uris = picEntity.listUrl;
		position = picEntity.position;
		listImage = picEntity.listImage;
		tv_day.setText(picEntity.getDay());
		tv_time.setText(picEntity.getTime());
		pager.addOnPageChangeListener(pageChangeListener);
		// options must be set before initListViews, which passes it to ImageLoader. Pages are
		// added in URL order, so page i shows listUrl entry i.
		for (int i = 0; i < uris.size(); i++) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(null).showImageOnFail(null)
			.showImageForEmptyUri(null).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			initListViews(uris.get(i));
		}
		adapter = new ImageInfoPagerAdapter(listViews);
		pager.setAdapter(adapter);
		// This is called after setAdapter so the pager has pages to move to; for example, a
		// position of 2 opens on the third URL.
		pager.setCurrentItem(position);
		pager.setPageMargin(DensityUtil.dip2px(this, 10));
	}




	private void initListViews(String uri) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		PhotoView img = new PhotoView(this);// 构造PhotoView对象
		img.setBackgroundColor(Color.BLACK);
		img.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// ImageLoader loads the image into the view and caches it in memory and on disk, as
		// options specifies.
		ImageLoader.getInstance().displayImage(uri, img, options);
		img.setOnPhotoTapListener(this);
		listViews.add(img);// 添加view
	}
	private String contId;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure only the progress dialog is closed; the activity stays open and no result
			// is set.
			case AddUserPhotoPrtotocol.FAIL:
				progressDialog.dismiss();
				break;
			case AddUserPhotoPrtotocol.SUCCESS:
				progressDialog.dismiss();
				ToastUtils.showStringToast(context, "删除成功！");
				Intent intent = new Intent();
				// The caller reads the index of the deleted page from the result Intent under the
				// key "position".
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onPhotoTap(View view, float x, float y) {
		tabPhoto();
	}

	private void tabPhoto(){
		// The delete bar can only be shown in portrait; once shown, a tap hides it in either
		// orientation.
		if (li_delete.getVisibility() != View.VISIBLE) {
			if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				MyLog.d(TAG, "竖屏=====================");
				li_delete.setVisibility(View.VISIBLE);
			}
		} else {
			li_delete.setVisibility(View.GONE);
		}
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int location) {
			position = location;
			// listImage is indexed like listUrl, so the entity at the selected index supplies the
			// labels and the pid that deleteImage will send.
			picEntity = listImage.get(location);
			tv_day.setText(picEntity.getDay());
			tv_time.setText(picEntity.getTime());
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller is not told of any deletion.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showDeleteDialog(){
		dialogDelete = new AlertDialog.Builder(this)
				.setTitle("操作提示")
				.setMessage("您确定要删除这张图片吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteImage();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialogDelete.show();
	}

	private void deleteImage() {
		if (listDelete == null) 
			listDelete = new ArrayList<Integer>();
		// The list is reused across deletes and cleared each time, so each request carries exactly
		// one pid: that of the photo on screen.
		listDelete.clear();
		listDelete.add(picEntity.getPid());
		progressDialog.setMessage("删除中。。。");
		progressDialog.show();
		new AddUserPhotoPrtotocol(userId, listDelete,AddUserPhotoPrtotocol.DELETE, mHandler).execute();
	}
}
