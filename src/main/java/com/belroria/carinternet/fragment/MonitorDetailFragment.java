/*
 * Shows the details of a car-monitoring event: up to five event tabs, a car picture that slides
 * between a front and a rear camera, a strip of picture thumbnails, video play, save and
 * upload-request controls, and a map with a reverse-geocoded address. Event data is loaded only
 * when the fragment is shown. onHiddenChanged reads the event list from the parent
 * MonitorMainFragment, and setSelected queues an event-info request. Its reply reaches mHandler,
 * which calls setViewData; that parses the event's caminfo JSON into camInfoMap, picks a camera
 * through setCarPosition, and fills the view through parseCamInfo, setVideoView and initNav. An
 * upload request is acknowledged by a local broadcast to GetFileReceiver, which posts to mHandler,
 * and a Timer then polls event info every 5 s until the video is ready. The static current_state
 * and urlSet hold the thumbnail multi-select state shared with the parent's save button.
 */
package com.belroria.carinternet.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.monitor.activity.MonitorGalleryActivity;
import com.belroria.monitor.activity.MonitorVideoPlayerActivity;
import com.belroria.monitor.bean.CamInfo;
import com.belroria.monitor.dao.MonitorEventDao;
import com.belroria.monitor.event.MonitorEvent;
import com.belroria.monitor.net.VideoDownloadAsyncTask;
import com.belroria.monitor.protocol.MonitorEventInfoProtocol;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorDetailFragment extends Fragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, View.OnLongClickListener {

	/**
	 * STATE_NONE and STATE_EDIT are the values of current_state: normal thumbnail browsing, or
	 * picking pictures to save. onLongClick enters STATE_EDIT, and saveCheckedPic or initNav go
	 * back to STATE_NONE.
	 */
	public final static int STATE_NONE = 1;
	public final int STATE_EDIT = 2;
	private static final String TAG = "MonitorDetailFragment";
	/**
	 * NOT_UPLOAD and UPLOADING are stored as the tag of tv_download_cancel so that onClick knows
	 * whether a click asks for an upload or refreshes. Both are above 100, so the tag check at the
	 * end of onClick keeps them away from onClickNavItem.
	 */
	private static final int NOT_UPLOAD = 1001;
	private static final int UPLOADING = 1002;
	private static final int DOWNLOADING = 1003;
	/**
	 * REQUEST_MONITOR_EVENT is posted by MyTimerTask on each poll tick, and GET_EVENT_FILE by
	 * GetFileReceiver when an upload request is acknowledged.
	 */
	private static final int REQUEST_MONITOR_EVENT = 1004;
	private static final int GET_EVENT_FILE = 1005;
	/**
	 * Static, so every instance of this fragment shares it; onClickNavItem and onLongClick branch
	 * on it.
	 */
	public static int current_state;
	private ImageView iv_monitor_front, iv_monitor_back, iv_light_right, iv_light_left, iv_car, iv_point;
	private TextView tv_point_desc, tv_download_desc, tv_date1, tv_date2, tv_date3, tv_date4, tv_date5;
	private TextView tv_week1, tv_week2, tv_week3, tv_week4, tv_week5, tv_download_cancel;
	private TextView tv_location, tv_location_date, tv_location_time;
	private HorizontalScrollView mHorizontalScrollView;
	private GeocodeSearch geocoderSearch;
	/**
	 * Index 0 is the front label and index 1 the rear label; changeCam uses the same index for
	 * arrowsDrawableId.
	 */
	private String[] direction = { "前", "后" };
	private int[] arrowsDrawableId = new int[] { R.drawable.ic_up_monitor, R.drawable.ic_down_monitor }; // {向前箭头ID ，向后箭头ID};
	private int selectPosition;
	/**
	 * Both paths read the car number from UserDao.getUser() once, when the class is initialized,
	 * and they name the same directory. Videos go under monId/eventId/ and saved pictures under
	 * monId/eventId/pic/.
	 */
	public static final String MONITOR_VIDEO_CACHE_DIR = "/mnt/sdcard/carinternet/" + UserDao.getUser().carnumber + "/monitor/";
	public static final String MONITOR_PIC_CACHE_DIR = "/mnt/sdcard/carinternet/" + UserDao.getUser().carnumber + "/monitor/";
	/**
	 * 选择的事件
	 */
	private static MonitorEvent selectedEvent; // 当前选中的事件
	private MapView mapView;
	private AMap amap;
	private ImageView iv_play, iv_save, iv_pic, iv_download;
	/**
	 * Created on each save click and cancelled in onHiddenChanged when the fragment is hidden.
	 */
	private VideoDownloadAsyncTask downloadAsyncTask;
	/**
	 * Picture URLs of the camera on display. A thumbnail's tag is its index in this list.
	 * parseCamInfo replaces the list, and resetDefaultView sets a new empty one.
	 */
	private ArrayList<String> urlList;
	/**
	 * onClickNavItem treats thumbnail tags below this count as the video entry. With a value of 1,
	 * tag 0 shows the video view and tags 1 and up show pictures.
	 */
	private int videoCount; // 为 1 时有视频文件
	private String videoUrl;
	private Drawable defBackground;
	private JSONArray jsonArray;
	private RelativeLayout rl_video_download, layout_front_map, layout_location;
	private List<MonitorEvent> events;
	/**
	 * task and timer are created together by startTimer and cancelled and nulled together by
	 * stopTimer.
	 */
	private MyTimerTask task;
	private Timer timer;
	/**
	 * Non-null while an event-info request is in flight. getEventInfoProtocolTemp holds only the
	 * latest request queued behind it, so an earlier queued request is overwritten and never runs.
	 */
	private MonitorEventInfoProtocol getEventInfoProtocol;// 查询eventInfo指令
	private MonitorEventInfoProtocol getEventInfoProtocolTemp;// 保存请求队列
	private LinearLayout ll_photo;
	private DisplayImageOptions options;
	/**
	 * Message codes handled by mHandler for event-info replies and for a failed upload request.
	 */
	private final static int MSG_GET_EVENT_SUCCESS_HAVE_REFRESH = 1522;
	private final static int MSG_GET_EVENT_SUCCESS_NOT_REFRESH = 1521;
	private final static int MSG_GET_EVENT_SUCCESS_UPDATE = 1523;
	private final static int MSG_REQUEST_UPLOAD_FAIL = 12242;

	/**
	 * The only action GetFileReceiver is registered for, through LocalBroadcastManager, so only
	 * in-process broadcasts reach it.
	 */
	private static final String MONITOR_EVENT_RECEIVER_ACTION = "com.belroria.Monitor.GetEventFile.Received";
	private GetFileReceiver getFileReceiver;
	/**
	 * Assigned here and again in onCreateView, and set to null in onDestroyView after the receiver
	 * is unregistered.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Deeper.context);
	/**
	 * MD5 of the selected eventId followed by camId, taken on the last upload-request click.
	 * GET_EVENT_FILE acts only on an acknowledgement whose msgid equals this value.
	 */
	private String msgId;
	/**
	 * Camera id of the camera on display, taken from CamInfo in parseCamInfo and used in upload
	 * requests and in reqUploadInfo updates.
	 */
	private String camId;
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5;
	private RelativeLayout layout_temp; // 暂时保存layout_photo中被点击的view
	/**
	 * Static set of checked picture URLs, so a URL is counted once however many thumbnails show
	 * it. saveCheckedPic saves and then clears it.
	 */
	private static Set<String> urlSet = new HashSet<String>(); // 保存layouy_photo中被check的view的url
	private int mScreenWidth; // 屏幕的宽度
	/**
	 * Cast in onCreate. It is null when the fragment is not nested, and onHiddenChanged then
	 * returns without loading data.
	 */
	private MonitorMainFragment parentFragment;
	/**
	 * Copied from the parent each time the fragment is shown. An upload request is refused with a
	 * toast while it is false.
	 */
	private boolean isMonitoring;
	/**
	 * Taken from CamInfo and set to true when an upload request is acknowledged. setVideoView and
	 * setRequestTimer use it to pick the "extracting" panel and the polling mode.
	 */
	private boolean isUpload;

	/**
	 * Maps "FRONT-CAMERA-ID" and "REAR-CAMERA-ID" to that camera's JSON. Its size of 0, 1 or 2
	 * picks the branch in setCarPosition and decides whether the camera switch buttons show.
	 */
	private Map<String, JSONObject> camInfoMap = new HashMap<String, JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d(TAG, "onCreate");
		// The cast throws ClassCastException if the parent is any other fragment type.
		parentFragment = (MonitorMainFragment) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_monitoring_detail_copy, null);
		initView(view);
		addListener();
		// The map view needs each lifecycle call forwarded: onCreate here, then onResume, onPause
		// and onDestroy below.
		mapView.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(MONITOR_EVENT_RECEIVER_ACTION);
		// The receiver keeps mHandler. Registration lasts from here until onDestroyView, which
		// matches the view's lifetime.
		getFileReceiver = new GetFileReceiver(mHandler);
		lbm = LocalBroadcastManager.getInstance(Deeper.context);
		lbm.registerReceiver(getFileReceiver, filter);
		return view;
	}

	private void initView(View view) {
		// Every image load in this class uses these options: the same placeholder while loading,
		// for an empty URI and on failure, RGB_565 to use two bytes per pixel, and caching in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_travel_gallery_pic_default).showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default).showImageOnFail(R.drawable.square_travel_gallery_pic_default).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) view.findViewById(R.id.ll_5);
		tv_date1 = (TextView) view.findViewById(R.id.tv_date1);
		tv_date2 = (TextView) view.findViewById(R.id.tv_date2);
		tv_date3 = (TextView) view.findViewById(R.id.tv_date3);
		tv_date4 = (TextView) view.findViewById(R.id.tv_date4);
		tv_date5 = (TextView) view.findViewById(R.id.tv_date5);
		tv_week1 = (TextView) view.findViewById(R.id.tv_week1);
		tv_week2 = (TextView) view.findViewById(R.id.tv_week2);
		tv_week3 = (TextView) view.findViewById(R.id.tv_week3);
		tv_week4 = (TextView) view.findViewById(R.id.tv_week4);
		tv_week5 = (TextView) view.findViewById(R.id.tv_week5);
		ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		/**
		 * car's view
		 */
		iv_monitor_front = (ImageView) view.findViewById(R.id.iv_monitor_front);
		iv_point = (ImageView) view.findViewById(R.id.iv_point);
		iv_monitor_back = (ImageView) view.findViewById(R.id.iv_monitor_back);
		iv_light_right = (ImageView) view.findViewById(R.id.iv_light_right);
		iv_light_left = (ImageView) view.findViewById(R.id.iv_light_left);
		iv_car = (ImageView) view.findViewById(R.id.iv_car);
		// The tag holds the camInfoMap key of the camera on display. It starts at front, is
		// rewritten by the car animations, and is read by setCarPosition.
		iv_car.setTag("FRONT-CAMERA-ID");
		iv_pic = (ImageView) view.findViewById(R.id.iv_img_top);
		iv_play = (ImageView) view.findViewById(R.id.iv_play);
		layout_front_map = (RelativeLayout) view.findViewById(R.id.layout_front_map);
		rl_video_download = (RelativeLayout) view.findViewById(R.id.rl_video_download);
		layout_location = (RelativeLayout) view.findViewById(R.id.layout_location);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		tv_location_date = (TextView) view.findViewById(R.id.tv_location_date);
		tv_location_time = (TextView) view.findViewById(R.id.tv_location_time);
		tv_point_desc = (TextView) view.findViewById(R.id.tv_point_desc);
		iv_save = (ImageView) view.findViewById(R.id.iv_save);
		iv_download = (ImageView) view.findViewById(R.id.iv_download);
		tv_download_desc = (TextView) view.findViewById(R.id.tv_download_desc);
		tv_download_cancel = (TextView) view.findViewById(R.id.tv_download_cancel);
		tv_download_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mapView = (MapView) view.findViewById(R.id.amapview);
		amap = mapView.getMap();
		// The map is display-only: zoom controls, scale and all gestures are turned off.
		amap.getUiSettings().setZoomControlsEnabled(false);
		amap.getUiSettings().setAllGesturesEnabled(false);
		amap.getUiSettings().setScaleControlsEnabled(false);

		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view);
		// Used for the thumbnail width (a quarter of it) and for the rear end point of the car
		// animation.
		mScreenWidth = DeviceUtil.getDisplayWidth(Deeper.context);
		// The left light flashes from the start because iv_car starts tagged as the front camera.
		startFlick(iv_light_left);
	}

	private void addListener() {
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		ll_5.setOnClickListener(this);
		iv_monitor_back.setOnClickListener(this);
		iv_monitor_front.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		tv_download_cancel.setOnClickListener(this);
		rl_video_download.setOnClickListener(this);
		iv_play.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_1:
			// Tab n can be picked only when events has more than n entries; a tap on a tab that is
			// already selected does nothing.
			if (events != null && events.size() > 0) {
				if (!view.isSelected()) {
					setSelected(0);
				}
			} else {
				ToastUtils.showStringToast(Deeper.context, "没有数据");
			}
			break;
		case R.id.ll_2:
			if (events != null && events.size() > 1) {
				if (!view.isSelected()) {
					setSelected(1);
				}
			} else {
				ToastUtils.showStringToast(Deeper.context, "没有数据");
			}
			break;
		case R.id.ll_3:
			if (events != null && events.size() > 2) {
				if (!view.isSelected()) {
					setSelected(2);
				}
			} else {
				ToastUtils.showStringToast(Deeper.context, "没有数据");
			}
			break;
		case R.id.ll_4:
			if (events != null && events.size() > 3) {
				if (!view.isSelected()) {
					setSelected(3);
				}
			} else {
				ToastUtils.showStringToast(Deeper.context, "没有数据");
			}
			break;
		case R.id.ll_5:
			if (events != null && events.size() > 4) {
				if (!view.isSelected()) {
					setSelected(4);
				}
			} else {
				ToastUtils.showStringToast(Deeper.context, "没有数据");
			}
			break;
		case R.id.iv_save:
			// Downloads the current video into the event's folder. Whether the file exists there
			// decides later whether iv_play passes a local path and whether iv_save is shown.
			String dir = MONITOR_VIDEO_CACHE_DIR + selectedEvent.monId + "/" + selectedEvent.eventId + "/";
			downloadAsyncTask = new VideoDownloadAsyncTask(getActivity(), videoUrl, dir, iv_save);
			downloadAsyncTask.execute();
			break;
		case R.id.iv_play:
			// The local file name is the Md5FileNameGenerator hash of the URL followed by the
			// URL's last path segment, so ".../x/v.mp4" becomes "<hash>v.mp4". setVideoView builds
			// the same path to decide whether iv_save shows.
			File file = new File(MONITOR_VIDEO_CACHE_DIR + selectedEvent.monId + "/" + selectedEvent.eventId + "/" + new Md5FileNameGenerator().generate(videoUrl) + videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
			Intent intentVideo = new Intent(getActivity(), MonitorVideoPlayerActivity.class);
			if (file.exists()) {
				iv_save.setVisibility(View.GONE);
				intentVideo.putExtra("video_url_local", file.getAbsolutePath());
				intentVideo.putExtra("video_url", videoUrl);
			} else {
				iv_save.setVisibility(View.VISIBLE);
				intentVideo.putExtra("video_url", videoUrl);
			}
			// The player is always given a cover image. When there are no pictures, a drawable URI
			// is put at index 0, which also adds it to urlList.
			if (urlList.size() == 0) {
				urlList.add(0, "drawable://2130838934");
			}
			intentVideo.putExtra("image_url", urlList.get(0));
			intentVideo.putExtra("gps", selectedEvent.gps);
			intentVideo.putExtra("time", selectedEvent.time);
			startActivity(intentVideo);
			break;
		case R.id.tv_download_cancel:
			if (view.getTag() != null) {
				switch ((Integer) view.getTag()) {
				case NOT_UPLOAD:
					if (!isMonitoring) {
						ToastUtils.showStringToast(Deeper.context, "不在监控状态");
						break;
					}
					// Throttles requests. A click at t is followed by one at t+3000 ms: the
					// difference is under 5000, so only a toast appears. setVideoView, a matching
					// GET_EVENT_FILE and MSG_REQUEST_UPLOAD_FAIL reset the time to -1, so the next
					// click goes through.
					if (DateUtil.getNowTime() - lastClickUploadTime < 5 * 1000) {
						ToastUtils.showStringToast(Deeper.context, "请5s后，再次请求");
						break;
					}
					lastClickUploadTime = DateUtil.getNowTime();
					// The same event and camera always give the same msgId, so GET_EVENT_FILE
					// accepts an acknowledgement of a repeated request.
					msgId = MD5Util.getMD5String(selectedEvent.eventId + camId);// 保证发送的msgid唯一
					PublishBelroriaProtocol publishBelroriaProtocol = new PublishBelroriaProtocol(UserDao.getUser().obdid, "token", "request_event_file", DeviceUtil.getImei(), msgId, selectedEvent.eventId, camId, "0", mHandler);
					publishBelroriaProtocol.execute();
					break;
				case UPLOADING:
					ToastUtils.showStringToast(Deeper.context, "点击刷新");
					// Re-queues the event-info request for the current tab. The reply re-renders
					// the view through setViewData.
					addGetEventInfo(selectPosition);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.iv_monitor_front: // 切换到后摄像头
			resetDefaultView();
			// resetDefaultView clears the pictures at once; the rear camera's data is loaded only
			// when the animation ends, while changeCam updates the arrow and label immediately.
			startCarToRight(iv_car);
			changeCam("REAR-CAMERA-ID");
			break;
		case R.id.iv_monitor_back: // 切换到前摄像头
			resetDefaultView();
			startCarToLeft(iv_car);
			changeCam("FRONT-CAMERA-ID");
			break;
		case R.id.iv_img_top:
			// While the video view is up, a tap on the cover picture does not open the gallery;
			// iv_play handles that case.
			if (iv_play.getVisibility() == View.VISIBLE) {
				return;
			}
			if (urlList != null && urlList.size() > 0) {
				Intent intent = new Intent(Deeper.context, MonitorGalleryActivity.class);
				intent.putStringArrayListExtra("urlList", urlList);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

		// Thumbnails carry their index as tag, and tv_download_cancel carries 1001 or 1002, so
		// this check passes on thumbnail clicks only.
		if (view.getTag() != null && ((Integer) view.getTag()) < 100) {
			onClickNavItem(view);
		}
	}

	/**
	 * In normal mode, a tag of videoCount or more that is not 0 shows that picture full size;
	 * otherwise setVideoView runs. With videoCount 1, tag 0 gives the video and tag 2 gives
	 * urlList[2]. With videoCount 0, tag 0 also goes to setVideoView. In edit mode the tap toggles
	 * the check mark and urlSet, and the parent button reads "取消" when nothing is checked and "保存"
	 * otherwise.
	 */
	public void onClickNavItem(View view) {
		if (current_state == STATE_NONE) {
			if ((Integer) view.getTag() >= videoCount && (Integer) view.getTag() != 0) {
				iv_play.setVisibility(View.GONE);
				iv_save.setVisibility(View.GONE);
				rl_video_download.setVisibility(View.GONE);
				iv_pic.setVisibility(View.VISIBLE);
				iv_pic.setScaleType(ScaleType.FIT_XY);
				ImageViewAware imageAware = new ImageViewAware(iv_pic);
				ImageLoader.getInstance().displayImage(urlList.get((Integer) view.getTag()), imageAware, options);
			} else {
				setVideoView();
			}
			if (layout_temp != null) {
				layout_temp.setSelected(false);
			}
			view.setSelected(true);
			// Thumbnails built by initNav are RelativeLayouts, which is what makes this cast hold.
			layout_temp = (RelativeLayout) view;
		} else if (current_state == STATE_EDIT) {
			ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
			if (iv_check.getVisibility() == View.VISIBLE) {
				iv_check.setVisibility(View.GONE);
				urlSet.remove(urlList.get((Integer) view.getTag()));
			} else {
				iv_check.setVisibility(View.VISIBLE);
				urlSet.add(urlList.get((Integer) view.getTag()));
			}
			if (parentFragment != null) {
				if (urlSet.size() == 0) {
					parentFragment.tv_monitor_save.setText("取消");
				} else {
					parentFragment.tv_monitor_save.setText("保存");
				}
			}
		}
	}

	/**
	 * Keeps at most one event-info request in flight. If one is already running, this request
	 * becomes the pending one, and the success cases in mHandler run it when the current one ends.
	 * index must be below events.size().
	 */
	private void addGetEventInfo(int index) {
		// 请求获取事件信息队列
		if (getEventInfoProtocol == null) {
			getEventInfoProtocol = new MonitorEventInfoProtocol("" + Deeper.curLoginUserId, "token", events.get(index).eventId, true, mHandler);
			getEventInfoProtocol.execute();
		} else {
			getEventInfoProtocolTemp = new MonitorEventInfoProtocol("" + Deeper.curLoginUserId, "token", events.get(index).eventId, true, mHandler);
		}
	}

	/**
	 * Hides both camera switch buttons until setCarPosition decides on them, stops polling for the
	 * previous event, records the new event and queues its info request. The display is then
	 * cleared and only the matching tab is marked; an index above 4 marks none.
	 */
	private void setSelected(int index) {
		iv_monitor_front.setVisibility(View.GONE);
		iv_monitor_back.setVisibility(View.GONE);
		stopTimer();
		selectPosition = index;
		selectedEvent = events.get(index);
		addGetEventInfo(index);
		resetDefaultView();
		ll_1.setSelected(false);
		ll_2.setSelected(false);
		ll_3.setSelected(false);
		ll_4.setSelected(false);
		ll_5.setSelected(false);
		switch (index) {
		case 0:
			ll_1.setSelected(true);
			break;
		case 1:
			ll_2.setSelected(true);
			break;
		case 2:
			ll_3.setSelected(true);
			break;
		case 3:
			ll_4.setSelected(true);
			break;
		case 4:
			ll_5.setSelected(true);
			break;
		default:
			break;
		}
		if (mHorizontalScrollView != null) {
			// Scrolls the thumbnail strip back to its start for the new event.
			mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);
		}

	}

	/**
	 * camInfoMap is cleared inside parseCamArray and on malformed JSON, so setCarPosition never
	 * sees the map from the previous parse.
	 */
	private void setDataFromJson(String jsonString) {
		try {
			jsonArray = new JSONArray(jsonString);
			parseCamArray(jsonArray);
			setCarPosition();
		} catch (JSONException e) {
			camInfoMap.clear();
			// With the map empty, setCarPosition takes its size-0 branch: blank camera info and no
			// switch buttons.
			setCarPosition();
		}
	}

	/**
	 * A one-entry array goes to the rear key only if its camid equals CarCameraDao's rear id, and
	 * to the front key otherwise. With two entries, each is matched against the known ids. An
	 * entry 0 that matches neither takes whichever slot entry 1 leaves: [X, frontId] gives front =
	 * entry 1 and rear = X. Any other array length leaves the map empty.
	 */
	private void parseCamArray(JSONArray jsonArray) {
		camInfoMap.clear();
		if (jsonArray.length() == 1) {
			if (jsonArray.optJSONObject(0) == null || jsonArray.optJSONObject(0).optString("camid") == null) {
				camInfoMap.put("FRONT-CAMERA-ID", jsonArray.optJSONObject(0));
			} else {
				if (CarCameraDao.getRearCarCameraId().equals(jsonArray.optJSONObject(0).optString("camid"))) {
					camInfoMap.put("REAR-CAMERA-ID", jsonArray.optJSONObject(0));
				} else {
					camInfoMap.put("FRONT-CAMERA-ID", jsonArray.optJSONObject(0));
				}
			}
		} else if (jsonArray.length() == 2) {
			// Holds entry 0 when its camid matches neither the front nor the rear id.
			JSONObject jsonTemp = null;
			if (jsonArray.optJSONObject(0) == null || jsonArray.optJSONObject(0).optString("camid") == null) {
				return;
			}
			if (CarCameraDao.getFrontCarCameraId().equals(jsonArray.optJSONObject(0).optString("camid"))) {
				camInfoMap.put("FRONT-CAMERA-ID", jsonArray.optJSONObject(0));
			} else if (CarCameraDao.getRearCarCameraId().equals(jsonArray.optJSONObject(0).optString("camid"))) {
				camInfoMap.put("REAR-CAMERA-ID", jsonArray.optJSONObject(0));
			} else {
				jsonTemp = jsonArray.optJSONObject(0);
			}
			// Returning here keeps whatever entry 0 was stored under, so the map may hold one
			// camera.
			if (jsonArray.optJSONObject(1) == null || jsonArray.optJSONObject(1).optString("camid") == null) {
				return;
			}
			if (CarCameraDao.getFrontCarCameraId().equals(jsonArray.optJSONObject(1).optString("camid"))) {
				camInfoMap.put("FRONT-CAMERA-ID", jsonArray.optJSONObject(1));
				if (jsonTemp != null)
					camInfoMap.put("REAR-CAMERA-ID", jsonTemp);
			} else {
				camInfoMap.put("REAR-CAMERA-ID", jsonArray.optJSONObject(1));
				if (jsonTemp != null)
					camInfoMap.put("FRONT-CAMERA-ID", jsonTemp);
			}
		}
	}

	/**
	 * Clears the old camera data first, then fills pictures, video count and URL, camera id and
	 * upload state from CamInfo, using the selected event's reqUploadInfo, and redraws through
	 * setVideoView.
	 */
	private void parseCamInfo(JSONObject jsonObject) {
		urlList = null;
		videoUrl = null;
		videoCount = 0;
		CamInfo camInfo = CamInfo.fromJsonObject(jsonObject, selectedEvent.reqUploadInfo);

		urlList = camInfo.picUrlList;
		videoCount = camInfo.videoCount;
		videoUrl = camInfo.videoUrl;
		camId = camInfo.camId;
		isUpload = camInfo.isUpload;
		setVideoView();
	}

	/**
	 * Picks one of four panels. With videoCount 1, a play button over the first picture, with save
	 * shown only if the file is not cached. With noticeTypeMa 1, "extracting" with refresh,
	 * polling unless flag is 1. With an upload already requested, "extracting" plus
	 * setRequestTimer. Otherwise a NOT_UPLOAD prompt to request the video. The upload throttle is
	 * reset each time.
	 */
	private void setVideoView() {
		lastClickUploadTime = -1;
		if (videoCount == 1) {
			rl_video_download.setVisibility(View.GONE);
			iv_play.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(urlList.get(0), iv_pic, options);
			File file = new File(MONITOR_VIDEO_CACHE_DIR + selectedEvent.monId + "/" + selectedEvent.eventId + "/" + new Md5FileNameGenerator().generate(videoUrl) + videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
			if (file.exists()) {
				iv_save.setVisibility(View.GONE);
			} else {
				iv_save.setVisibility(View.VISIBLE);
			}
		} else {
			iv_play.setVisibility(View.GONE);
			iv_save.setVisibility(View.GONE);
			if (selectedEvent.noticeTypeMa == 1) {
				rl_video_download.setVisibility(View.VISIBLE);
				iv_download.setBackgroundResource(R.drawable.iv_cloudupload);
				tv_download_desc.setVisibility(View.VISIBLE);
				tv_download_desc.setText("正在提取视频");
				tv_download_cancel.setText("点击刷新");
				tv_download_cancel.setTag(UPLOADING);
				iv_pic.setVisibility(View.VISIBLE);
				iv_pic.setScaleType(ScaleType.FIT_XY);
				if (urlList.size() > 0) {
					ImageViewAware imageAware = new ImageViewAware(iv_pic);
					ImageLoader.getInstance().displayImage(urlList.get(0), imageAware, options);
				} else {
					iv_pic.setBackgroundResource(R.drawable.square_travel_gallery_pic_default);
				}
				if (selectedEvent.flag != 1) {
					startTimer();
				}
			} else {
				if (isUpload) {
					rl_video_download.setVisibility(View.VISIBLE);
					iv_download.setBackgroundResource(R.drawable.iv_cloudupload);
					tv_download_desc.setVisibility(View.VISIBLE);
					tv_download_desc.setText("正在提取视频");
					tv_download_cancel.setText("点击刷新");
					tv_download_cancel.setTag(UPLOADING);
					iv_pic.setVisibility(View.VISIBLE);
					iv_pic.setScaleType(ScaleType.FIT_XY);
					if (urlList.size() > 0) {
						ImageViewAware imageAware = new ImageViewAware(iv_pic);
						ImageLoader.getInstance().displayImage(urlList.get(0), imageAware, options);
					} else {
						iv_pic.setBackgroundResource(R.drawable.square_travel_gallery_pic_default);
					}
					setRequestTimer();
				} else {
					rl_video_download.setVisibility(View.VISIBLE);
					iv_download.setBackgroundResource(R.drawable.iv_video);
					tv_download_desc.setVisibility(View.GONE);
					tv_download_cancel.setText("点击提取视频");
					tv_download_cancel.setTag(NOT_UPLOAD);
					iv_pic.setVisibility(View.VISIBLE);
					iv_pic.setScaleType(ScaleType.FIT_XY);
					if (urlList.size() > 0) {
						ImageViewAware imageAware = new ImageViewAware(iv_pic);
						ImageLoader.getInstance().displayImage(urlList.get(0), imageAware, options);
					} else {
						iv_pic.setBackgroundResource(R.drawable.square_travel_gallery_pic_default);
					}

				}
			}

		}
	}

	/**
	 * 视频仍在提取时定时轮询事件信息，否则只查询一次
	 */
	private void setRequestTimer() {
		// Polls while noticeTypeMa is 1 and flag is 0, or while noticeTypeMa is 0, an upload was
		// requested and CamInfo does not yet report this camera's video as complete.
		if (selectedEvent.noticeTypeMa == 1 && selectedEvent.flag == 0) {
			startTimer();
		} else if (selectedEvent.noticeTypeMa == 0 && isUpload && !CamInfo.isUploadVideoComplete(selectedEvent.caminfo, camId)) {
			startTimer();
		} else {
			new MonitorEventInfoProtocol("" + Deeper.curLoginUserId, "token", selectedEvent.eventId, false, mHandler).execute();
		}
	}

	/**
	 * Android needs a public no-argument constructor to re-create a fragment.
	 */
	public MonitorDetailFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.d(TAG, "onResume isHidden:" + isHidden() + ",Parent isHidden():" + getParentFragment().isHidden());
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.d(TAG, "onPause");
		mapView.onPause();
	}

	/**
	 * Hiding stops polling and cancels any video download. Showing reads events, position and
	 * monitoring state from the parent and rebuilds the view. setSelected calls events.get on that
	 * position, so the parent's position must index into its list.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		MyLog.d(TAG, "onHiddenChanged:" + hidden);
		if (hidden) {
			stopTimer();
			if (downloadAsyncTask != null) {
				downloadAsyncTask.cancel(true);
			}
		} else {
			if (parentFragment == null) {
				return;
			}
			events = parentFragment.getEvents();
			selectPosition = parentFragment.getSelectedPosition();
			isMonitoring = parentFragment.getMonitorState();
			setSelected(selectPosition);
			setDate();
			resetDefaultView();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Puts the placeholder on the main picture, hides the download panel, sets a new empty picture
	 * list and removes all thumbnails. ll_photo is not null-checked, so the view must already
	 * exist.
	 */
	private void resetDefaultView() {
		if (iv_pic != null) {
			iv_pic.setVisibility(View.VISIBLE);
			iv_pic.setImageResource(R.drawable.square_travel_gallery_pic_default);
		}
		if (rl_video_download != null)
			rl_video_download.setVisibility(View.GONE);
		urlList = new ArrayList<String>();
		ll_photo.removeAllViews();
	}

	/**
	 * Leaves edit mode and builds one thumbnail per picture URL, about a quarter of the screen
	 * wide (1080 px gives 270), tagged with its index and with the play overlay on the first only.
	 * The main picture is refreshed only while it is on screen.
	 */
	private void initNav() {
		current_state = STATE_NONE;
		parentFragment.tv_monitor_save.setVisibility(View.GONE);
		ll_photo.removeAllViews();
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		for (int i = 0; i < urlList.size(); i++) {
			RelativeLayout layout = (RelativeLayout) View.inflate(Deeper.context, R.layout.item_gridview, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (mScreenWidth / 4 + 0.5f), RelativeLayout.LayoutParams.MATCH_PARENT);
			ll_photo.addView(layout, params);
			layout.setOnClickListener(this);
			layout.setOnLongClickListener(this);
			layout.setTag(i);
			ImageView iv_pic_nav = (ImageView) layout.findViewById(R.id.iv_pic);
			if (i == 0) {
				layout.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.iv_play).setVisibility(View.GONE);
			}
			iv_pic_nav.setScaleType(ScaleType.FIT_XY);
			ImageViewAware imageAware = new ImageViewAware(iv_pic_nav, true);
			ImageLoader.getInstance().displayImage(urlList.get(i), imageAware, options);
		}
		if (iv_pic.isShown()) {
			iv_pic.setScaleType(ScaleType.FIT_XY);

			if (urlList.size() > 0) {
				ImageViewAware imageAware = new ImageViewAware(iv_pic);
				ImageLoader.getInstance().displayImage(urlList.get(0), imageAware, options);
			} else {
				iv_pic.setBackgroundResource(R.drawable.square_travel_gallery_pic_default);
			}
		}
	}

	/***
	 * 开始闪烁
	 * 
	 * @param view
	 */
	private void startFlick(View view) {
		if (null == view) {
			return;
		}
		// Loads car_light_alpha and runs it on the view; stopFlick ends it with clearAnimation.
		Animation mAnimation = AnimationUtils.loadAnimation(Deeper.context, R.anim.car_light_alpha);
		view.startAnimation(mAnimation);
	}

	/**
	 * 停止闪烁
	 * 
	 * @param view
	 */
	private void stopFlick(View view) {
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}

	/**
	 * 车向左移动 当前车在右边 到达左边后，左灯转动，显示前摄像头视频
	 */
	private void startCarToLeft(View view) {
		// Moves the car to 80 dp from the left over 500 ms. At the start it hides the rear
		// controls, retags the car as front and stops polling. At the end it shows the switch
		// button only when both cameras exist, flashes the left light, loads the front camera and
		// rebuilds the thumbnails. Data therefore changes only after the animation.
		Animator anim = ObjectAnimator.ofFloat(view, "X", new float[] { view.getX(), DensityUtil.dip2px(Deeper.context, 80) });
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				iv_monitor_back.setVisibility(View.GONE);
				iv_light_right.setVisibility(View.GONE);
				iv_car.setTag("FRONT-CAMERA-ID");
				stopTimer();
				stopFlick(iv_light_right);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (camInfoMap.size() == 2) {
					iv_monitor_front.setVisibility(View.VISIBLE);
				}
				iv_light_left.setVisibility(View.VISIBLE);
				startFlick(iv_light_left);
				parseCamInfo(camInfoMap.get("FRONT-CAMERA-ID"));
				initNav();// 初始化缩略图
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.setDuration(500);
		anim.start();
	}

	/**
	 * 车向右移动 当前车在左边 到达右边后，右灯转动，显示后摄像头视频
	 */
	private void startCarToRight(View view) {
		// The rear end point is screen width minus 190 dp; a 1080 px screen at density 3 gives
		// 1080 - 570 = 510 px.
		Animator anim = ObjectAnimator.ofFloat(view, "X", new float[] { view.getX(), mScreenWidth - DensityUtil.dip2px(Deeper.context, 190) });
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				iv_monitor_front.setVisibility(View.GONE);
				iv_light_left.setVisibility(View.GONE);
				iv_car.setTag("REAR-CAMERA-ID");
				stopTimer();
				stopFlick(iv_light_left);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (camInfoMap.size() == 2) {
					iv_monitor_back.setVisibility(View.VISIBLE);
				}
				iv_light_right.setVisibility(View.VISIBLE);
				parseCamInfo(camInfoMap.get("REAR-CAMERA-ID"));
				startFlick(iv_light_right);
				initNav();// 初始化缩略图
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.setDuration(500);
		anim.start();
	}

	/**
	 * Fills each of the five tabs with the month-day and Chinese weekday of the event at that
	 * index, and blanks the tabs past the end of the list.
	 */
	public void setDate() {
		if (events.size() > 4) {
			tv_date5.setText(DateUtil.getMDString(events.get(4).time));
			tv_week5.setText(DateUtil.getWeekCn(DateUtil.getYEARMONTHDATE(events.get(4).time)));
		} else {
			tv_date5.setText("");
			tv_week5.setText("");
		}
		if (events.size() > 3) {
			tv_date4.setText(DateUtil.getMDString(events.get(3).time));
			tv_week4.setText(DateUtil.getWeekCn(DateUtil.getYEARMONTHDATE(events.get(3).time)));
		} else {
			tv_date4.setText("");
			tv_week4.setText("");
		}
		if (events.size() > 2) {
			tv_date3.setText(DateUtil.getMDString(events.get(2).time));
			tv_week3.setText(DateUtil.getWeekCn(DateUtil.getYEARMONTHDATE(events.get(2).time)));
		} else {
			tv_date3.setText("");
			tv_week3.setText("");
		}
		if (events.size() > 1) {
			tv_date2.setText(DateUtil.getMDString(events.get(1).time));
			tv_week2.setText(DateUtil.getWeekCn(DateUtil.getYEARMONTHDATE(events.get(1).time)));
		} else {
			tv_date2.setText("");
			tv_week2.setText("");
		}
		if (events.size() > 0) {
			tv_date1.setText(DateUtil.getMDString(events.get(0).time));
			tv_week1.setText(DateUtil.getWeekCn(DateUtil.getYEARMONTHDATE(events.get(0).time)));
		} else {
			tv_date1.setText("");
			tv_week1.setText("");
		}
	}

	/**
	 * Camera data is parsed before initNav so the thumbnails use the new urlList. When
	 * setCarPosition starts an animation instead, initNav here sees the empty list, and the
	 * animation end builds the thumbnails again.
	 */
	private void setViewData(MonitorEvent event) {
		setDataFromJson(event.caminfo);
		initNav();
		setMapInfo(event.gps);
		tv_location_date.setText(DateUtil.getYMDString(event.time));
		tv_location_time.setText(DateUtil.getHms(event.time));
	}

	/**
	 * 根据arr 判断连接的终端 判断根据iv_car的tag判断那个终端显示
	 */
	private void setCarPosition() {
		// With one camera, the one the car's tag names is loaded directly; otherwise the car is
		// animated to the camera that exists, and the animation end loads it. A tag of front with
		// only a rear entry calls startCarToRight. Switch buttons are hidden for 0 or 1 camera and
		// shown for 2.
		if (camInfoMap.size() == 0) {
			parseCamInfo(new JSONObject());
			iv_monitor_front.setVisibility(View.GONE);
			iv_monitor_back.setVisibility(View.GONE);
		} else if (camInfoMap.size() == 1) {
			if (camInfoMap.containsKey(iv_car.getTag())) {
				parseCamInfo(camInfoMap.get(iv_car.getTag()));
			} else if (camInfoMap.containsKey("REAR-CAMERA-ID")) {
				startCarToRight(iv_car);
			} else if (camInfoMap.containsKey("FRONT-CAMERA-ID")) {
				startCarToLeft(iv_car);
			}
			iv_monitor_front.setVisibility(View.GONE);
			iv_monitor_back.setVisibility(View.GONE);
		} else if (camInfoMap.size() == 2) {
			parseCamInfo(camInfoMap.get(iv_car.getTag()));
			if ("REAR-CAMERA-ID".equals(iv_car.getTag())) {
				iv_monitor_back.setVisibility(View.VISIBLE);
			} else if ("FRONT-CAMERA-ID".equals(iv_car.getTag())) {
				iv_monitor_front.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据 gps 信息显示地图
	 * 
	 * @param gps
	 */
	private void setMapInfo(String gps) {
		// A gps value that is blank, has fewer than two comma-separated parts, reads as 0 (parsed
		// with a default of 0), or is "4.9E-324" (how Java prints Double.MIN_VALUE) clears the
		// address and returns. A valid value moves the map to zoom 13 at that point and starts an
		// asynchronous reverse geocode with radius 200, answered in onRegeocodeSearched.
		MyLog.d(TAG, "Gps:" + gps);
		if (!StringUtils.isValid(gps) || mapView == null) {
			tv_location.setText("");
			layout_front_map.setVisibility(View.VISIBLE);
			layout_location.setVisibility(View.VISIBLE);
			return;
		}

		String[] gpsArr = gps.split(",");
		if (gpsArr.length < 2 || NumberUtil.parseDouble(gpsArr[0], 0d) == 0 || NumberUtil.parseDouble(gpsArr[1], 0d) == 0 || gpsArr[0].trim().equals("4.9E-324") || gpsArr[1].trim().equals("4.9E-324")) {
			tv_location.setText("");
			layout_front_map.setVisibility(View.VISIBLE);
			layout_location.setVisibility(View.VISIBLE);
			return;
		}

		LatLng latLng = new LatLng(NumberUtil.parseDouble(gpsArr[0], 116.397428), NumberUtil.parseDouble(gpsArr[1], 39.90923));
		LatLonPoint latLonPoint = new LatLonPoint(NumberUtil.parseDouble(gpsArr[0], 116.397428), NumberUtil.parseDouble(gpsArr[1], 39.90923));
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 13.0f);
		if (amap == null) {
			amap = mapView.getMap();
		}
		amap.moveCamera(cameraUpdate);
		layout_front_map.setVisibility(View.VISIBLE);
		layout_location.setVisibility(View.VISIBLE);
		geocoderSearch = new GeocodeSearch(Deeper.context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Shows the formatted address of the reverse-geocode result; rCode is not read.
		String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
		tv_location.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	/**
	 * "FRONT-CAMERA-ID" selects index 0 in both arrays, and any other flag selects index 1.
	 */
	private void changeCam(String flag) {
		iv_point.setImageResource(arrowsDrawableId[flag.equals("FRONT-CAMERA-ID") ? 0 : 1]);
		tv_point_desc.setText(direction[!flag.equals("FRONT-CAMERA-ID") ? 1 : 0]);
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * fragment; the receiver and the timer post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MonitorEvent event;
			String eventid;
			switch (msg.what) {
			// Only an acknowledgement matching the last msgId stores the current time for camId in
			// reqUploadInfo, both in the database and in selectedEvent, marks isUpload and
			// switches to the "extracting" panel. setRequestTimer runs for every acknowledgement,
			// matching or not.
			case GET_EVENT_FILE:
				if (msgId != null && msgId.equals(msg.obj)) {
					MonitorEvent upDatamonitorEvent = MonitorEventDao.getMonitorByid("" + Deeper.curLoginUserId, selectedEvent.eventId);
					upDatamonitorEvent.reqUploadInfo = updateReqUploadInfo(upDatamonitorEvent.reqUploadInfo, camId);
					MonitorEventDao.updateMonitorEvent(upDatamonitorEvent);
					lastClickUploadTime = -1;
					isUpload = true;
					selectedEvent.reqUploadInfo = updateReqUploadInfo(selectedEvent.reqUploadInfo, camId);
					rl_video_download.setVisibility(View.VISIBLE);
					iv_download.setBackgroundResource(R.drawable.iv_cloudupload);
					tv_download_desc.setVisibility(View.VISIBLE);
					tv_download_desc.setText("正在提取视频");
					tv_download_cancel.setText("点击刷新");
					tv_download_cancel.setTag(UPLOADING);
					iv_pic.setVisibility(View.VISIBLE);
					iv_pic.setScaleType(ScaleType.FIT_XY);
					if (urlList.size() > 0) {
						ImageViewAware imageAware = new ImageViewAware(iv_pic);
						ImageLoader.getInstance().displayImage(urlList.get(0), imageAware, options);
					} else {
						iv_pic.setBackgroundResource(R.drawable.image_no_pic);
					}
				}
				setRequestTimer();
				break;
			// Each timer tick sends a one-off event-info query with refresh false, outside the
			// single in-flight queue of addGetEventInfo.
			case REQUEST_MONITOR_EVENT:
				MyLog.d(TAG, "REQUEST_MONITOR_EVENT");
				new MonitorEventInfoProtocol("" + Deeper.curLoginUserId, "token", selectedEvent.eventId, false, mHandler).execute();
				break;
			// The in-flight request has finished. If another was queued meanwhile, the selection
			// has moved on, so that request runs and this reply is not rendered; otherwise
			// selectedEvent is drawn.
			case MSG_GET_EVENT_SUCCESS_HAVE_REFRESH:
				getEventInfoProtocol = null;
				if (getEventInfoProtocolTemp != null) {
					getEventInfoProtocol = getEventInfoProtocolTemp;
					getEventInfoProtocolTemp = null;
					getEventInfoProtocol.execute();
				} else {
					setViewData(selectedEvent);
				}
				break;
			case MSG_REQUEST_UPLOAD_FAIL:
				// Resetting the throttle lets the user retry at once instead of waiting 5 s.
				lastClickUploadTime = -1;
				ToastUtils.showStringToast(getActivity(), "请求上传视频失败,请重试...");
				break;
			// Poll reply. It is applied only if it belongs to the selected event, and each field
			// keeps its old value when its key is missing. Completion posts
			// MSG_GET_EVENT_SUCCESS_UPDATE with the same JSON and stops the timer. The two
			// completion tests need different noticeTypeMa values, so at most one update is posted
			// per reply.
			case MSG_GET_EVENT_SUCCESS_NOT_REFRESH:
				MyLog.d(TAG, "MSG_GET_EVENT_SUCCESS_NOT_REFRESH:  " + msg.obj.toString());
				String eventid1 = ((JSONObject) msg.obj).optString("eventid", "");
				if (selectedEvent.eventId.equals(eventid1)) {
					selectedEvent.caminfo = ((JSONObject) msg.obj).optString("caminfo", selectedEvent.caminfo);
					selectedEvent.flag = ((JSONObject) msg.obj).optInt("flag", selectedEvent.flag);
					selectedEvent.noticeTypeMa = ((JSONObject) msg.obj).optInt("noticetypema", selectedEvent.noticeTypeMa);
					if (selectedEvent.noticeTypeMa == 1 && selectedEvent.flag == 1) {
						Message message = Message.obtain();
						message.what = MSG_GET_EVENT_SUCCESS_UPDATE;
						message.obj = msg.obj;
						mHandler.sendMessage(message);
						stopTimer();
					}
					MyLog.d("MonitorDetailFragmentEventInfo", "selectedEvent.noticeTypeMa:" + selectedEvent.noticeTypeMa + "    selectedEvent.caminfo:" + selectedEvent.caminfo + "   camId:" + camId);
					if (selectedEvent.noticeTypeMa == 0 && CamInfo.isUploadVideoComplete(selectedEvent.caminfo, camId)) {
						Message message = Message.obtain();
						message.what = MSG_GET_EVENT_SUCCESS_UPDATE;
						message.obj = msg.obj;
						mHandler.sendMessage(message);
						stopTimer();
					}
				}
				break;
			// Frees the in-flight slot and starts any queued request, then saves the reply's
			// caminfo, flag and noticetypema to the stored event. The view is re-rendered only if
			// that event is still selected.
			case MSG_GET_EVENT_SUCCESS_UPDATE:
				getEventInfoProtocol = null;
				if (getEventInfoProtocolTemp != null) {
					getEventInfoProtocol = getEventInfoProtocolTemp;
					getEventInfoProtocolTemp = null;
					getEventInfoProtocol.execute();
				}
				MyLog.d(TAG, "更新了数据库");
				eventid = ((JSONObject) msg.obj).optString("eventid", "");
				event = MonitorEventDao.getMonitorByid("" + Deeper.curLoginUserId, eventid);
				event.caminfo = ((JSONObject) msg.obj).optString("caminfo", event.caminfo);
				event.flag = ((JSONObject) msg.obj).optInt("flag", event.flag);
				event.noticeTypeMa = ((JSONObject) msg.obj).optInt("noticetypema", event.noticeTypeMa);
				MonitorEventDao.updateMonitorEvent(event);
				if (selectedEvent.eventId.equals(event.eventId)) {
					MyLog.d(TAG, "更新了数据");
					selectedEvent.caminfo = event.caminfo;
					selectedEvent.flag = event.flag;
					selectedEvent.noticeTypeMa = event.noticeTypeMa;
					setViewData(event);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns a JSON object that maps each camId to the time of its last upload request, replacing
	 * this camId's old entry. {"A":100} with camId "B" at 200 gives {"A":100,"B":200}. If
	 * reqUploadInfo is not valid JSON, jsonObject stays null and the result holds only this
	 * camId's entry.
	 */
	private String updateReqUploadInfo(String reqUploadInfo, String camId) {
		JSONObject jsonObject = null;
		try {
			if (reqUploadInfo != null) {
				jsonObject = new JSONObject(reqUploadInfo);
				if (jsonObject.has(camId)) {
					jsonObject.remove(camId);
				}

			} else {
				jsonObject = new JSONObject();
			}
			jsonObject.put(camId, DateUtil.getNowTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject == null ? ("{\"" + camId + "\":" + DateUtil.getNowTime() + "}") : jsonObject.toString();
	}

	/**
	 * -1 means no upload request is waiting out the 5 s limit checked in onClick.
	 */
	private long lastClickUploadTime = -1; // 请求上传提取视频的时间限制5s

	/**
	 * Switches a thumbnail long-press into edit mode: every thumbnail shows its selection
	 * background, and the parent's save button appears labelled "取消". It returns true so the press
	 * is consumed and no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (current_state == STATE_NONE) {
			parentFragment.tv_monitor_save.setText("取消");
			for (int i = 0; i < ll_photo.getChildCount(); i++) {
				ll_photo.getChildAt(i).findViewById(R.id.rl_select_bg).setVisibility(View.VISIBLE);
			}
			parentFragment.tv_monitor_save.setVisibility(View.VISIBLE);
			current_state = STATE_EDIT;
		}
		return true;
	}

	/**
	 * Each checked URL is saved by its own task on Deeper.exec. Each task keeps its own string, so
	 * clearing urlSet afterwards does not affect queued saves. Check marks and backgrounds are
	 * then hidden and the mode returns to STATE_NONE.
	 */
	public void saveCheckedPic() {
		Iterator<String> iterator = urlSet.iterator();
		while (iterator.hasNext()) {
			final String next = iterator.next();
			Deeper.exec.execute(new Runnable() {

				@Override
				public void run() {
					savePic(next);
				}
			});

		}
		parentFragment.tv_monitor_save.setVisibility(View.GONE);
		for (int i = 0; i < ll_photo.getChildCount(); i++) {
			ll_photo.getChildAt(i).findViewById(R.id.iv_check).setVisibility(View.GONE);
			(ll_photo.getChildAt(i).findViewById(R.id.rl_select_bg)).setVisibility(View.GONE);
		}
		urlSet.clear();
		current_state = STATE_NONE;
	}

	/**
	 * Loads the bitmap for path, creates the event's pic/ folder if needed, and writes it as the
	 * MD5 of path plus ".jpg". An existing file is not overwritten, and a null bitmap writes
	 * nothing.
	 */
	private void savePic(String path) {

		Bitmap bitmap = BitmapUtil.getBitMap(path);
		String imgDir = MONITOR_PIC_CACHE_DIR + selectedEvent.monId + "/" + selectedEvent.eventId + "/pic/";
		if (!FileDownloadUtil.isFileExist(imgDir)) {
			FileUtils.makeDir(imgDir);
		}
		File file = new File(MONITOR_PIC_CACHE_DIR + selectedEvent.monId + "/" + selectedEvent.eventId + "/pic/" + MD5Util.getMD5String(path) + ".jpg");
		if (!file.exists() && bitmap != null) {
			BitmapUtil.saveBitmap(bitmap, file);
		}

	}

	/**
	 * Runs on the Timer's thread and only posts REQUEST_MONITOR_EVENT, so the query is started on
	 * mHandler's thread.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// onDestroyView cancels the task and removes any poll already posted by a late tick.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(REQUEST_MONITOR_EVENT);
			}
		}

	}

	/**
	 * Cancels any earlier timer first, so one poll loop runs at a time: first tick after 1 s, then
	 * every 5 s. A TimerTask cannot be scheduled again once scheduled or cancelled, so fresh
	 * objects are built after stopTimer nulls the old ones.
	 */
	private void startTimer() {
		MyLog.d(TAG, "startTimer");
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new MyTimerTask();
		}
		timer.schedule(task, 1000, 5000);
	}

	/**
	 * Does nothing when no timer exists, which is why setSelected, onHiddenChanged and the
	 * animations call it freely.
	 */
	private void stopTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Turns a "cmd" JSON broadcast into UI feedback. Result 0 hands the msgid to the handler, and
	 * the 1001–1007 codes only show a toast. The handler is captured at construction.
	 */
	private class GetFileReceiver extends BroadcastReceiver {
		private final Handler handler;

		public GetFileReceiver(Handler mhandler) {
			handler = mhandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// When cmd cannot be parsed as JSON, the broadcast is dropped without feedback.
			String cmd = intent.getStringExtra("cmd");
			JSONObject object = null;
			try {
				object = new JSONObject(cmd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (object == null) {
				return;
			}
			// A missing result reads as -1 and falls to the default branch, which only logs.
			final int result = object.optInt("result", -1);
			final String msgid = object.optString("msgid", "");
			MyLog.d(TAG, "result:" + result);
			switch (result) {
			case 0: // 表示收到

				Message msg = Message.obtain();
				msg.obj = msgid;
				msg.what = GET_EVENT_FILE;
				handler.sendMessage(msg);
				break;
			case 1001: // 无相应的事件
				ToastUtils.showStringToast(Deeper.context, "无相应的震动事件");
				break;
			case 1002: // type参数类型不匹配
				ToastUtils.showStringToast(Deeper.context, "type类型参数不匹配");
				break;
			case 1003: // camid不存在
				ToastUtils.showStringToast(Deeper.context, "camid不存在");
				break;
			case 1004: // 文件类型不匹配
				ToastUtils.showStringToast(Deeper.context, "震动事件的文件类型不匹配");
				break;
			case 1005: // 监控文件的请求已经处理过
				ToastUtils.showStringToast(Deeper.context, "震动事件的请求已经处理过");
				break;
			case 1006: // 无摄像头在线
				ToastUtils.showStringToast(Deeper.context, "无摄像头在线");
				break;
			case 1007: // 程序异常
				ToastUtils.showStringToast(Deeper.context, "程序异常");
				break;
			default:
				MyLog.d(TAG, "result:" + result);
				break;
			}
		}
	}

	/**
	 * The receiver is unregistered before lbm is dropped. Polls already posted by MyTimerTask are
	 * removed last.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLog.d(TAG, "onDestroyView");
		lbm.unregisterReceiver(getFileReceiver);
		getFileReceiver = null;
		lbm = null;
		stopTimer();
		// The map's overlays are cleared here; the MapView itself is destroyed in onDestroy.
		amap.clear();
		amap = null;
		// Detaching listeners drops the views' references to this fragment.
		ll_1.setOnClickListener(null);
		ll_2.setOnClickListener(null);
		ll_3.setOnClickListener(null);
		ll_4.setOnClickListener(null);
		ll_5.setOnClickListener(null);
		for (int i = 0; i < ll_photo.getChildCount(); i++) {
			ll_photo.getChildAt(i).setOnClickListener(null);
			ll_photo.getChildAt(i).setOnLongClickListener(null);
		}
		ll_photo.removeAllViews();
		iv_monitor_back.setOnClickListener(null);
		iv_monitor_front.setOnClickListener(null);
		iv_pic.setOnClickListener(null);
		iv_save.setOnClickListener(null);
		tv_download_cancel.setOnClickListener(null);
		rl_video_download.setOnClickListener(null);
		iv_play.setOnClickListener(null);
		mHandler.removeMessages(REQUEST_MONITOR_EVENT);
	}

	@Override
	public void onDestroy() {
		// Removes every pending message and callback, including queued updates, and forwards the
		// last lifecycle call to the map view.
		super.onDestroy();
		MyLog.d(TAG, "onDestroy");
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = null;
	}
}
