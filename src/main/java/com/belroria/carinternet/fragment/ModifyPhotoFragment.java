/*
 * Shows a pull-to-refresh timeline of stored trips with their photos and videos, under a header
 * that counts finished screenshot videos and previews the newest one. Rows come from a paged DAO
 * query keyed by a start time, with 0L for the first page and the last row's start time for each
 * later page. When ObdService.times is positive, mHandler builds an extra in-progress trip from
 * media recorded since that moment and puts it at the top. A polling-timer listener keeps the
 * camera icon and isCameraOnline current, and a broadcast receiver drops deleted trips from the
 * list; onCreateView registers both only when the user has a bound device id.
 */
package com.belroria.carinternet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.GetPicActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.adapter.ModifyPhoneAdapter;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CorrelationDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.misc.PollingGlobalVariableTimer;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.utils.CollectionUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and as the XListView refresh and load-more listener, so every
 * user-triggered reload enters through onClick, onRefresh or onLoadMore.
 */
public class ModifyPhotoFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private static final String TAG = "ModifyPhotoFragment";
	/**
	 * Set in onCreate by casting getActivity(), so the host must be a MainActivity; it also
	 * supplies the sliding menu and the receiver registration.
	 */
	private MainActivity mContext;

	private ImageView iv_left_menu;
	private ImageView iv_camera;
	/**
	 * Only firstLoadData and mHandler create this. listviewRefreshLoadData and the delete receiver
	 * call it without a null check, so they rely on one of those having run first.
	 */
	private ModifyPhoneAdapter modifyPhoneAdapter;

	private ImageView iv_rl_bg;
	private LinearLayout ll_journey_bg_header, layout_null_odb,
			layout_null_odbNum;
	private RelativeLayout rl_takePhoto_header;
	private TextView tv_headercount_header, tv_refresh;
	private ImageView iv_add_odb;

	/** 数据集合 */
	private List<CarLocus> listCarLocus;
	/** "拍照"headerView */
	private View listHeaderView;
	/**
	 * Re-read from getDownSuccessAllData on create, resume and every refresh; its last element
	 * gives the header preview image.
	 */
	private List<CaptureVideo> captureVideoHeaderList;

	/** 判斷截圖總數是否大於0 */
	private int captureSize = 0;
	/** 绑定obd保存到本地的数据 */
	private String odbId;
	/** 登录用户id */
	private String userid;
	/** 列表 */
	private XListView lv_photo;
	/** 当前行程结束时间 */
	private long current_endTime;
	/** 当前行程开始时间 */
	private long current_startTime;

	/**
	 * The cast here fixes mContext before onCreateView, which registers the receiver on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
	}

	/**
	 * Built in onCreateView; an empty URI or a failed load shows the default camera drawable, and
	 * RGB_565 stores two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view takes no layout params from the container.
		View view = inflater.inflate(R.layout.fragment_photo, null);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.takecamera_default)
				.showImageOnFail(R.drawable.takecamera_default).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		captureVideoHeaderList = CaptureVideoDao.getInstance()
				.getDownSuccessAllData();
		// With no stored user the query runs for userid "0", and odbId stays null, which selects
		// the empty layout below.
		User user = UserDao.getUser();
		if (user != null) {
			userid = user.userid + "";
			odbId = user.obdid;
		} else {
			userid = "0";
		}
		// 0L asks for the newest page; onLoadMore passes a row's start time to get the next page.
		listCarLocus = CorrelationDao.getCarlocusPhototAndVideoFifteenData(
				userid, 0L);

		// Must run before the checks below, which use layout_null_odb, tv_headercount_header and
		// lv_photo that initView looks up.
		initView(view);
		// Without a bound device only the empty layout is shown, and neither the camera listener
		// nor the receiver is registered; receiverDelTrip then stays null, which onDestroyView
		// checks.
		if (odbId == null || odbId.length() == 0) {
			layout_null_odb.setVisibility(View.VISIBLE);
		} else {
			layout_null_odb.setVisibility(View.GONE);
			// 头部显示已完成的截图视频
			tv_headercount_header.setText(captureVideoHeaderList.size() + "个");

			if (captureVideoHeaderList != null
					&& captureVideoHeaderList.size() > 0) {
				captureSize = captureVideoHeaderList.size();
				// Added as a non-selectable header; captureSize records that it was added, so a
				// later refresh knows to remove it before adding it again.
				lv_photo.addHeaderView(listHeaderView, null, false);
				ImageLoader.getInstance().displayImage(
						"file://"
								+ captureVideoHeaderList.get(
										captureVideoHeaderList.size() - 1).image_filepath,
						iv_rl_bg, options);
			} else {
				lv_photo.removeHeaderView(listHeaderView);
			}
			// Registered here once and then switched on and off by onHiddenChanged as the fragment
			// is hidden or shown.
			PollingGlobalVariableTimer.getInstance().registerListener(
					PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA,
					cameraListener);
			// 注册删除本地行程广播
			receiverDelTrip = new ReceiverDelTrip();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.DEL_TRIP);
			// Registered on the activity rather than the fragment, so it must be unregistered on
			// the same context in onDestroyView.
			mContext.registerReceiver(receiverDelTrip, intentFilter);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters even when onCreateView skipped registration because no device was bound.
		PollingGlobalVariableTimer.getInstance().unregisterListener(
				PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA,
				cameraListener);
		if (receiverDelTrip != null)
			mContext.unregisterReceiver(receiverDelTrip);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// While hidden the fragment stops receiving camera-status changes; showing it registers
		// the listener again.
		if (!hidden) {
			PollingGlobalVariableTimer.getInstance().registerListener(
					PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA,
					cameraListener);
		} else {
			PollingGlobalVariableTimer.getInstance().unregisterListener(
					PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA,
					cameraListener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// sendMessage only queues the message, so the 33000 case runs after this method returns.
		// Either path ends with an adapter on lv_photo before the user can refresh.
		if (ObdService.times > 0) {
			Message msg = Message.obtain();
			msg.what = 33000;
			msg.obj = ObdService.times;
			mHandler.sendMessage(msg);
		} else {
			firstLoadData();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Only the header count text is refreshed on resume; the preview image and the trip list
		// wait for the next refresh.
		captureVideoHeaderList = CaptureVideoDao.getInstance()
				.getDownSuccessAllData();
		tv_headercount_header.setText(captureVideoHeaderList.size() + "个");
		super.onResume();
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Besides looking up views, this sets the starting camera icon, inflates the list header
		// and turns on both pull-refresh and load-more.
		layout_null_odb = (LinearLayout) view.findViewById(R.id.layout_null_odb);
		layout_null_odbNum = (LinearLayout) view
				.findViewById(R.id.layout_null_odbNum);

		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		iv_add_odb = (ImageView) view.findViewById(R.id.iv_add_odb);
		iv_add_odb.setOnClickListener(this);

		iv_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);
		iv_left_menu.setOnClickListener(this);

		iv_camera = (ImageView) view.findViewById(R.id.iv_img_camera);
		iv_camera.setOnClickListener(this);
		// The camera state is read right away so the icon is correct before the first timer
		// callback.
		if (ObdEntity.getStatues()) {
			isCameraOnline = true;
			iv_camera.setImageResource(R.drawable.icon_img_msg);
		} else {
			isCameraOnline = false;
			iv_camera.setImageResource(R.drawable.bf_top_camer);

		}

		// 初始化headerView
		listHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.phone_list_header, null);
		// 拍照
		rl_takePhoto_header = (RelativeLayout) listHeaderView
				.findViewById(R.id.rl_takePhoto);
		// The header's views are kept in fields, so they can still be updated while the header is
		// detached from lv_photo.
		rl_takePhoto_header.setOnClickListener(this);
		iv_rl_bg = (ImageView) listHeaderView.findViewById(R.id.iv_rl_bg);
		tv_headercount_header = (TextView) listHeaderView
				.findViewById(R.id.tv_headercount);
		ll_journey_bg_header = (LinearLayout) listHeaderView
				.findViewById(R.id.ll_journey_bg);

		// ListView
		lv_photo = (XListView) view.findViewById(R.id.lv_photo);
		// Pulling down calls onRefresh and scrolling to the footer calls onLoadMore.
		lv_photo.setPullRefreshEnable(true);
		lv_photo.setXListViewListener(this);
		lv_photo.setPullLoadEnable(true);
		lv_photo.setRefreshTime(DateUtil.getRefreshTime(System
				.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 侧边栏 */
		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;

		case R.id.tv_refresh:
			// Same branching as onRefresh: with a positive times the 33002 case rebuilds the
			// current trip, otherwise only local data is reloaded.
			if (ObdService.times > 0) {
				Message msg = Message.obtain();
				msg.what = 33002;
				msg.obj = ObdService.times;
				mHandler.sendMessage(msg);
			} else {
				listviewRefreshLoadData();
			}
			break;
		case R.id.iv_add_odb:
			Intent intent1 = new Intent(mContext, BindOBDActivity.class);
			startActivity(intent1);
			break;
		/** 小拍 */
		case R.id.iv_img_camera:
			// Request code 100 is the one onActivityResult checks for the return from the
			// live-video screen.
			if (isCameraOnline) {
				Intent intent = new Intent(mContext, VideoLiveActivity.class);
				startActivityForResult(intent, 100);
			} else {
				ToastUtils.showStringToast(mContext, "请连接智能盒子");
			}
			break;
		/** 拍照 */
		case R.id.rl_takePhoto:
			Intent intent = new Intent(mContext, GetPicActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Public entry so other classes can start the same refresh a pull gesture starts.
	 */
	public void doRefreshing() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The current time is read when the message is handled, so the live trip's end time is the
		// moment of the refresh.
		if (ObdService.times > 0) {
			Message msg = Message.obtain();
			msg.what = 33002;
			msg.obj = ObdService.times;
			mHandler.sendMessage(msg);
		} else {
			listviewRefreshLoadData();
		}
	}

	@Override
	public void onLoadMore() {
		// Pages by the last shown row: with 15 rows in the adapter, the next query passes
		// listCarLocus.get(14).l_start_time. No adapter or an empty one means nothing is loaded.
		if (modifyPhoneAdapter != null && modifyPhoneAdapter.getCount() > 0) {
			List<CarLocus> listCarLocusmore = CorrelationDao
					.getCarlocusPhototAndVideoFifteenData(
							userid,
							listCarLocus.get(modifyPhoneAdapter.getCount() - 1).l_start_time);
			if (listCarLocusmore != null && listCarLocusmore.size() > 0) {
				// addData appends the page below the existing rows.
				modifyPhoneAdapter.addData(listCarLocusmore);
				modifyPhoneAdapter.notifyDataSetChanged();
				lv_photo.stopLoadMore();
			} else {
				lv_photo.stopLoadMore();
				// An empty page ends paging: the footer is removed, so no further load-more is
				// offered.
				lv_photo.removeFootView();
				ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
			}
		}
	}

	/**
	 * Re-reads the first page and the header list, swaps the header so its count and preview match
	 * the new data, then reloads the adapter; an empty result instead rebinds through
	 * firstLoadData and shows a toast.
	 */
	public void listviewRefreshLoadData() {
		lv_photo.setRefreshTime(DateUtil.getRefreshTime(System
				.currentTimeMillis()));
		listCarLocus = CorrelationDao.getCarlocusPhototAndVideoFifteenData(
				userid, 0L);
		captureVideoHeaderList = CaptureVideoDao.getInstance()
				.getDownSuccessAllData();

		// 移除背景
		if (captureSize > 0) {
			// captureSize greater than 0 means the header was added before; removing it first
			// keeps the add below from stacking a second copy.
			lv_photo.removeHeaderView(listHeaderView);
		}
		// 加载最新的背景
		if (captureVideoHeaderList != null
				&& captureVideoHeaderList.size() > 0) {
			captureSize = captureVideoHeaderList.size();
			tv_headercount_header.setText(captureVideoHeaderList.size() + "个");
			ImageLoader.getInstance().displayImage(
					"file://"
							+ captureVideoHeaderList.get(
									captureVideoHeaderList.size() - 1).image_filepath,
					iv_rl_bg, options);
			lv_photo.addHeaderView(listHeaderView, null, false);
		} else {
			lv_photo.removeHeaderView(listHeaderView);
		}
		// 加载最新的行程timeline
		if (listCarLocus != null && listCarLocus.size() > 0) {
			// reloadData replaces the adapter's rows instead of appending them as onLoadMore does.
			modifyPhoneAdapter.reloadData(listCarLocus);
			modifyPhoneAdapter.notifyDataSetChanged();
			lv_photo.stopRefresh();
		} else {
			firstLoadData();
			lv_photo.stopRefresh();
			ToastUtils.showStringToast(mContext, "无数据内容");
		}
	}

	/** 加载截图，行车记录数据 */
	private void firstLoadData() {
		// Whether or not rows came back, a new adapter wraps listCarLocus and is set on lv_photo,
		// so later reloadData and addData calls always have a target.
		if (listCarLocus != null && listCarLocus.size() > 0) {
			modifyPhoneAdapter = new ModifyPhoneAdapter(mContext, listCarLocus);
			lv_photo.setAdapter(modifyPhoneAdapter);
		} else {
			modifyPhoneAdapter = new ModifyPhoneAdapter(mContext, listCarLocus);
			lv_photo.setAdapter(modifyPhoneAdapter);
		}
	}

	/**
	 * The empty-data layout shows only when both the trip list and the finished-capture list are
	 * null or empty; one non-empty list is enough to hide it.
	 */
	private void NumLayoutVisibility() {
		if ((listCarLocus == null || listCarLocus.size() <= 0)
				&& (captureVideoHeaderList == null || captureVideoHeaderList
						.size() <= 0)) {
			layout_null_odbNum.setVisibility(View.VISIBLE);
		} else {
			layout_null_odbNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 33000 is the first load with a current trip, 33001 a plain bind, 33002 a refresh with a
	 * current trip, and 33003 a plain refresh; 33000 and 33002 expect msg.obj to hold a Long.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 33000:
				// The cast works because senders box ObdService.times, a long value, into msg.obj.
				Long times = (Long) msg.obj;
				MyLog.d(TAG, "TIMES--------" + times);
				if (times > 0) {
					current_endTime = System.currentTimeMillis();
					CarLocus maxIDCarLocus = CarLocusDao.getMaxIDCarLocus();
					// With no stored trip at all, nothing is prepended and the empty-state check
					// is skipped; the (empty) list still gets its adapter for later refreshes.
					if (maxIDCarLocus == null) {
						firstLoadData();
						break;
					}
					// times is in milliseconds and l_end_time in seconds, hence the *1000. If the
					// newest stored trip ended at 1000 s (1,000,000 ms) and times is 1,200,000, a
					// live trip from times to now is built; otherwise the zero-length trip from
					// getFalseCarLocus is used.
					if ((maxIDCarLocus.l_end_time * 1000) < times) {
						current_startTime = times;
						CarLocus carLocus = new CarLocus();
						carLocus.l_start_time = current_startTime / 1000;
						carLocus.l_end_time = current_endTime / 1000;
						// The picture query takes the millisecond bounds, while the two video
						// queries get the second values stored on carLocus.
						List<SynchronPic> synchronPicList = SynchronPicDao
								.getInstance().getCurrentPhotoPic(
										current_startTime, current_endTime,
										"0");
						List<CaptureVideo> captureVideoList = CaptureVideoDao
								.getInstance().getCurrentCaptureVideo(
										carLocus.l_start_time,
										carLocus.l_end_time, "0");
						List<CuttingVideo> cuttingVideoList = CuttingVideoDao
								.getInstance().getCurrentPhotoCutVideo(
										carLocus.l_start_time,
										carLocus.l_end_time, "0");

						carLocus.setSynchronPics(synchronPicList);
						carLocus.setCaptureVideoList(captureVideoList);
						carLocus.setCuttingVideoList(cuttingVideoList);

						int currentInum = 0;// 已完成图片数量
						int currentcdDoneNum = 0;// 已完成截屏视频数量
						if (synchronPicList != null && synchronPicList.size() > 0) {
							for (int i = 0; i < synchronPicList.size(); i++) {
								if (synchronPicList.get(i).isDone == 1) {
									currentInum++;
									// The first finished picture becomes the cover; later finished
									// ones only raise the count.
									if (carLocus.iImage == null
											|| "".equals(carLocus.iImage)) {
										carLocus.iImage = synchronPicList
												.get(i).img_filepath;
									}
								}
							}
							// totalNum counts every picture in the range, while inum counts only
							// the finished ones.
							carLocus.totalNum = synchronPicList.size();
						} else {
							carLocus.totalNum = 0;
						}
						carLocus.l_start_addr = "当前行程";
						carLocus.l_end_addr = "当前行程";
						if (captureVideoList != null
								&& captureVideoList.size() > 0) {
							for (int i = 0; i < captureVideoList.size(); i++) {
								if (captureVideoList.get(i).isdone == 1) {
									currentcdDoneNum++;
								}
							}
							carLocus.cdnum = captureVideoList.size();
						} else {
							carLocus.cdnum = 0;
						}
						if (cuttingVideoList != null
								&& cuttingVideoList.size() > 0) {
							carLocus.vnum = cuttingVideoList.size();
						} else {
							carLocus.vnum = 0;
						}
						carLocus.cdDoneNum = currentcdDoneNum;
						carLocus.inum = currentInum;
						// Duration in whole seconds as text: a current time of 1,260,000 ms and a
						// times of 1,200,000 give "60".
						carLocus.l_use_time = ((current_endTime - times) / 1000)
								+ "";

						// The live trip is put at the top only when stored rows exist; an empty
						// list gets an adapter with no current trip. Both branches replace the
						// adapter.
						if (listCarLocus != null && listCarLocus.size() > 0) {
							listCarLocus.add(0, carLocus);
							modifyPhoneAdapter = new ModifyPhoneAdapter(
									mContext, listCarLocus);
							lv_photo.setAdapter(modifyPhoneAdapter);
						} else {
							modifyPhoneAdapter = new ModifyPhoneAdapter(
									mContext, listCarLocus);
							lv_photo.setAdapter(modifyPhoneAdapter);
						}
					} else {
						// A zero-length trip at the current time still puts a "current trip" row
						// at the top.
						CarLocus carLocus = getFalseCarLocus(current_endTime);
						if (listCarLocus != null && listCarLocus.size() > 0) {
							listCarLocus.add(0, carLocus);
							modifyPhoneAdapter = new ModifyPhoneAdapter(
									mContext, listCarLocus);
							lv_photo.setAdapter(modifyPhoneAdapter);
						} else {
							modifyPhoneAdapter = new ModifyPhoneAdapter(
									mContext, listCarLocus);
							lv_photo.setAdapter(modifyPhoneAdapter);
						}
					}
				} else {
					firstLoadData();
				}
				NumLayoutVisibility();
				break;
			case 33001:
				// 加载最新的行程timeline
				firstLoadData();
				break;
			// Like 33000, but it first re-reads the first page and the header list, then puts the
			// live trip at the top and reloads the existing adapter instead of creating one.
			case 33002:
				Long times1 = (Long) msg.obj;
				if (times1 > 0) {
					current_endTime = System.currentTimeMillis();
					CarLocus maxIDCarLocus = CarLocusDao.getMaxIDCarLocus();
					// With no stored trip at all, the spinner stops and the case exits before
					// NumLayoutVisibility runs.
					if (maxIDCarLocus == null) {
						lv_photo.stopRefresh();
						break;
					}
					lv_photo.setRefreshTime(DateUtil.getRefreshTime(System
							.currentTimeMillis()));
					if ((maxIDCarLocus.l_end_time * 1000) < times1) {
						current_startTime = times1;
						CarLocus carLocus = new CarLocus();
						carLocus.l_start_time = current_startTime / 1000;
						carLocus.l_end_time = current_endTime / 1000;
						List<SynchronPic> synchronPicList = SynchronPicDao
								.getInstance().getCurrentPhotoPic(
										current_startTime, current_endTime,
										"0");
						List<CaptureVideo> captureVideoList = CaptureVideoDao
								.getInstance().getCurrentCaptureVideo(
										carLocus.l_start_time,
										carLocus.l_end_time, "0");
						List<CuttingVideo> cuttingVideoList = CuttingVideoDao
								.getInstance().getCurrentPhotoCutVideo(
										carLocus.l_start_time,
										carLocus.l_end_time, "0");

						carLocus.setSynchronPics(synchronPicList);
						carLocus.setCaptureVideoList(captureVideoList);
						carLocus.setCuttingVideoList(cuttingVideoList);

						int currentInum = 0;// 已完成图片数量
						int currentcdDoneNum = 0;// 已完成截屏视频数量
						if (synchronPicList != null && synchronPicList.size() > 0) {
							for (int i = 0; i < synchronPicList.size(); i++) {
								if (synchronPicList.get(i).isDone == 1) {
									currentInum++;
									if (carLocus.iImage == null
											|| "".equals(carLocus.iImage)) {
										carLocus.iImage = synchronPicList
												.get(i).img_filepath;
									}
								}
							}
							carLocus.totalNum = synchronPicList.size();
						} else {
							carLocus.totalNum = 0;
						}
						carLocus.l_start_addr = "当前行程";
						carLocus.l_end_addr = "当前行程";
						if (captureVideoList != null
								&& captureVideoList.size() > 0) {
							for (int i = 0; i < captureVideoList.size(); i++) {
								if (captureVideoList.get(i).isdone == 1) {
									currentcdDoneNum++;
								}
							}
							carLocus.cdnum = captureVideoList.size();
						} else {
							carLocus.cdnum = 0;
						}
						if (cuttingVideoList != null
								&& cuttingVideoList.size() > 0) {
							carLocus.vnum = cuttingVideoList.size();
						} else {
							carLocus.vnum = 0;
						}
						carLocus.cdDoneNum = currentcdDoneNum;
						carLocus.inum = currentInum;
						carLocus.l_use_time = ((current_endTime - times1) / 1000)
								+ "";
						// The list is re-read after carLocus is built, so the live trip goes on
						// top of a fresh first page and not on the previous one.
						listCarLocus = CorrelationDao
								.getCarlocusPhototAndVideoFifteenData(userid, 0L);
						captureVideoHeaderList = CaptureVideoDao.getInstance()
								.getDownSuccessAllData();

						// 移除背景
						if (captureSize > 0) {
							lv_photo.removeHeaderView(listHeaderView);
						}
						// 加载最新的背景
						if (captureVideoHeaderList != null
								&& captureVideoHeaderList.size() > 0) {
							captureSize = captureVideoHeaderList.size();
							tv_headercount_header.setText(captureVideoHeaderList
									.size() + "个");
							ImageLoader.getInstance().displayImage(
									"file://"
											+ captureVideoHeaderList.get(
													captureVideoHeaderList.size() - 1).image_filepath,
									iv_rl_bg, options);
							lv_photo.addHeaderView(listHeaderView, null, false);
						} else {
							lv_photo.removeHeaderView(listHeaderView);
						}
						// If the fresh page is empty, the built live trip is dropped and the list
						// is rebound empty with a toast.
						if (listCarLocus != null && listCarLocus.size() > 0) {
							listCarLocus.add(0, carLocus);
							modifyPhoneAdapter.reloadData(listCarLocus);
							modifyPhoneAdapter.notifyDataSetChanged();
							lv_photo.stopRefresh();
						} else {
							firstLoadData();
							lv_photo.stopRefresh();
							ToastUtils.showStringToast(mContext, "无数据内容");
						}
					} else {
						// Zero-length trip, used when the newest stored trip ended at or after
						// times.
						CarLocus carLocus = getFalseCarLocus(current_endTime);

						listCarLocus = CorrelationDao
								.getCarlocusPhototAndVideoFifteenData(userid, 0L);
						captureVideoHeaderList = CaptureVideoDao.getInstance()
								.getDownSuccessAllData();

						// 移除背景
						if (captureSize > 0) {
							lv_photo.removeHeaderView(listHeaderView);
						}
						// 加载最新的背景
						if (captureVideoHeaderList != null
								&& captureVideoHeaderList.size() > 0) {
							captureSize = captureVideoHeaderList.size();
							tv_headercount_header.setText(captureVideoHeaderList
									.size() + "个");
							ImageLoader.getInstance().displayImage(
									"file://"
											+ captureVideoHeaderList.get(
													captureVideoHeaderList.size() - 1).image_filepath,
									iv_rl_bg, options);
							lv_photo.addHeaderView(listHeaderView, null, false);
						} else {
							lv_photo.removeHeaderView(listHeaderView);
						}
						if (listCarLocus != null && listCarLocus.size() > 0) {
							listCarLocus.add(0, carLocus);
							modifyPhoneAdapter.reloadData(listCarLocus);
							modifyPhoneAdapter.notifyDataSetChanged();
							lv_photo.stopRefresh();
						} else {
							firstLoadData();
							lv_photo.stopRefresh();
							ToastUtils.showStringToast(mContext, "无数据内容");
						}
					}
				} else {
					listviewRefreshLoadData();// 没读到小盒子的数据就刷新本地数据
				}
				NumLayoutVisibility();
				break;
			case 33003:
				listviewRefreshLoadData();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Written by initView and cameraListener; onClick opens live video only while it is true.
	 */
	private boolean isCameraOnline = false;

	/** 删除本地行程广播，从列表中移除对应行程 */
	private class ReceiverDelTrip extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the instance held in MenuFragment.modifyPhotoFragment acts, so other registered
			// instances ignore the broadcast.
			if (ModifyPhotoFragment.this == MenuFragment.modifyPhotoFragment) {
				// A missing extra reads as 0, which is ignored like an empty list.
				final int trip_id = intent.getIntExtra("trip_id", 0);
				if (trip_id != 0 && listCarLocus != null
						&& listCarLocus.size() != 0) {
					int deleteCount = CollectionUtil.delete(listCarLocus,
							new CollectionUtil.DeleteCondition() {
								@Override
								public boolean isSatisfy(Object obj) {
									// Rows with an empty l_id never match; a non-numeric l_id
									// makes Integer.parseInt throw.
									String lId = ((CarLocus) obj).l_id;
									return (!StringUtils.isEmpty(lId) && trip_id == Integer
											.parseInt(lId));
								}
							});
					// The adapter is notified only when at least one row was removed.
					if (deleteCount > 0) {
						modifyPhoneAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	/**
	 * Called by the polling timer for STATUS_CHANGE_CAMERA; it updates isCameraOnline and the icon
	 * together, the same way initView does at start-up.
	 */
	private PollingGlobalVariableTimer.StatusChangeListener cameraListener = new PollingGlobalVariableTimer.StatusChangeListener() {
		@Override
		public void onStatusChanged() {
			boolean status = ObdEntity.getStatues();
			MyLog.d(TAG, "onStatusChanged(): camera = " + status);
			if (status) {
				isCameraOnline = true;
				iv_camera.setImageResource(R.drawable.icon_img_msg);
			} else {
				isCameraOnline = false;
				iv_camera.setImageResource(R.drawable.bf_top_camer);
			}

		}
	};
	/**
	 * Stays null when no device is bound, which onDestroyView uses to skip unregistering.
	 */
	private ReceiverDelTrip receiverDelTrip;

	/**
	 * Builds a trip with start and end both at endTimeMillis in seconds, empty media lists, zero
	 * counts, an empty cover and duration "0". For example, 1,200,500 ms gives 1200 for both
	 * times, because integer division drops the 500 ms.
	 */
	private CarLocus getFalseCarLocus(long endTimeMillis) {
		CarLocus carLocus;
		carLocus = new CarLocus();
		carLocus.l_start_time = endTimeMillis / 1000;
		carLocus.l_end_time = endTimeMillis / 1000;
		List<SynchronPic> synchronPicList = new ArrayList<SynchronPic>();
		List<CaptureVideo> captureVideoList = new ArrayList<CaptureVideo>();
		List<CuttingVideo> cuttingVideoList = new ArrayList<CuttingVideo>();

		carLocus.setSynchronPics(synchronPicList);
		carLocus.setCaptureVideoList(captureVideoList);
		carLocus.setCuttingVideoList(cuttingVideoList);

		int currentInum = 0;// 已完成图片数量
		int currentcdDoneNum = 0;// 已完成截屏视频数量

		carLocus.iImage = "";
		carLocus.totalNum = synchronPicList.size();
		carLocus.l_start_addr = "当前行程";
		carLocus.l_end_addr = "当前行程";
		carLocus.cdnum = captureVideoList.size();
		carLocus.vnum = cuttingVideoList.size();
		carLocus.cdDoneNum = currentcdDoneNum;
		carLocus.inum = currentInum;
		carLocus.l_use_time = 0 + "";
		return carLocus;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the live-video screen. When that screen also returns 100, the menu
		// switches to the navigation tab.
		if (requestCode == 100 && resultCode == 100) {
			// Looks up the fragment tagged "MENU" in the activity's support fragment manager and
			// casts it to MenuFragment.
			MenuFragment fragment = (MenuFragment) getActivity()
					.getSupportFragmentManager()
					.findFragmentByTag("MENU");
			fragment.onTabSelected(MenuFragment.NAVIGATION);
		}
	}

}
