package com.belroria.square.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.square.adapter.HorizontalListViewAdapter;
import com.belroria.square.adapter.TravelIndexImgAdapter;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.LiveContentEntity;
import com.belroria.square.entity.TravelGalleryEntity;
import com.belroria.square.entity.ZjyIndexDayEntity;
import com.belroria.square.entity.ZjyIndexEntity;
import com.belroria.square.protocol.PlazaMapTravelProtocol;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记相册：封面、名称、起止日期，横排的各天，选中一天显示当天的全部图片，点图片看大图
 */
public class TravelGalleryActivity extends BaseActivityMonitorService implements View.OnClickListener {

	private static final String TAG = "TravelGalleryActivity";
	private static final int DAY_GALLERY = 100013;

	private String zjyid;
	private List<ZjyIndexDayEntity> dayEntities = new ArrayList<ZjyIndexDayEntity>();
	private LinearLayout ll_days;
	private GridView grid_photo;
	private TextView tv_empty;
	private List<LiveContentEntity.PhotoEntity> photos = new ArrayList<LiveContentEntity.PhotoEntity>();
	private int selectDay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_gallery);
		zjyid = getIntent().getStringExtra("zjyid");
		ArrayList<String> dayList = getIntent().getStringArrayListExtra("dayList");

		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView iv_cover = (ImageView) findViewById(R.id.iv_cover);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_duration = (TextView) findViewById(R.id.tv_duration);
		ll_days = (LinearLayout) findViewById(R.id.ll_days);
		grid_photo = (GridView) findViewById(R.id.grid_photo);
		tv_empty = (TextView) findViewById(R.id.tv_empty);

		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
				.showImageOnFail(R.drawable.square_travel_gallery_pic_default)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("thumb"), iv_cover, coverOptions);
		tv_name.setText(getIntent().getStringExtra("name"));
		tv_duration.setText(getIntent().getStringExtra("duration"));

		// 第几天：与游记的天表一致，没有时按第一天算起
		List<ZjyIndexDayEntity> stored = ZjyIndexDao.getDayList();
		if (dayList != null) {
			for (int i = 0; i < dayList.size(); i++) {
				String date = dayList.get(i);
				int cal = i + 1;
				if (stored != null) {
					for (ZjyIndexDayEntity d : stored) {
						if (date.equals(d.date) && d.cal > 0) {
							cal = d.cal;
						}
					}
				}
				dayEntities.add(new ZjyIndexDayEntity(zjyid, date, cal));
			}
		}
		HorizontalListViewAdapter dayAdapter = new HorizontalListViewAdapter(this, handler, dayEntities);
		for (int i = 0; i < dayAdapter.getCount(); i++) {
			ll_days.addView(dayAdapter.getView(i, null, ll_days));
		}

		grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openImage(position);
			}
		});

		if (dayEntities.isEmpty()) {
			tv_empty.setVisibility(View.VISIBLE);
		} else {
			selectDay(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 选中第 position 天，取当天的图片
	 */
	private void selectDay(int position) {
		selectDay = position;
		for (int i = 0; i < ll_days.getChildCount(); i++) {
			ll_days.getChildAt(i).setSelected(i == position);
		}
		if (!CommonUtils.hasNetWork(this)) {
			ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
			photos = new ArrayList<LiveContentEntity.PhotoEntity>();
			grid_photo.setAdapter(new TravelIndexImgAdapter(this, photos));
			tv_empty.setVisibility(View.VISIBLE);
			return;
		}
		progressDialog.show();
		new PlazaMapTravelProtocol(zjyid, dayEntities.get(position), handler).execute();
	}

	private void openImage(int position) {
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> thumbs = new ArrayList<String>();
		for (LiveContentEntity.PhotoEntity photo : photos) {
			urls.add(photo.u);
			thumbs.add(photo.tu);
		}
		// 点赞算在游记上
		ZjyIndexEntity index = ZjyIndexDao.getZjyIndexEntity();
		int pn = index != null ? index.pn : 0;
		boolean like = index != null && index.isLike(this);
		ImageInfoEntity entity = new ImageInfoEntity(urls, thumbs, position, "", zjyid, pn, like);
		entity.ctype = TravelIndexActivity.TYPE_ZJY;
		Intent intent = new Intent(this, ImageInfoActivity.class);
		intent.putExtra("entity", entity);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case HorizontalListViewAdapter.VIEW_CHANGE:
					selectDay(msg.arg1);
					break;
				case DAY_GALLERY:
					TravelGalleryEntity gallery = (TravelGalleryEntity) msg.obj;
					// 只显示当前选中那一天的回复
					if (gallery != null && (selectDay < 0 || gallery.dayIndex != dayEntities.get(selectDay).cal)) {
						break;
					}
					progressDialog.dismiss();
					photos = gallery != null ? gallery.getPhotos() : new ArrayList<LiveContentEntity.PhotoEntity>();
					grid_photo.setAdapter(new TravelIndexImgAdapter(TravelGalleryActivity.this, photos));
					tv_empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
					if (msg.arg1 != PlazaMapTravelProtocol.RESULT_SUCCESS) {
						ToastUtils.showStringToast(TravelGalleryActivity.this, getString(R.string.square_list_no_network));
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
