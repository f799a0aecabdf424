/*
 * Plays a trip video and lets the user pick a 15-second window of it to share. The seek bar counts
 * seconds from the trip start, taken from the PhotoBean's start and end. Once the player is
 * prepared, a runnable grows a selection rectangle over the bar and labels mark the window edges.
 * A horizontal swipe relaunches the activity with the window moved by up to 30 s. Sharing is a
 * chain on mHandler: confirming the dialog requests an upload address, its arrival starts
 * LocalDownloader to cut the clip, a successful cut calls getShareUrl to upload it, and a
 * successful reply opens VideoShareActivity.
 */
package com.belroria.carinternet.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.MP4Tools;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.ExpressionAdapter;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.media.widget.VideoViewShare;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ScreenShotUtil;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.TwoWayAdapterView;
import com.belroria.carinternet.view.TwoWayGridView;
import com.belroria.carinternet.view.draw.MyDrawRect;
import com.belroria.carinternet.view.draw.MyDrawText;
import com.belroria.carinternet.view.draw.ShareCircleProgress;
import com.belroria.carinternet.wxapi.VideoShareActivity;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放分享视频
 * 
 */
public class VideoPlayerShareActivity extends ProgressbarBaseActivity {
	private final static String TAG = VideoPlayerShareActivity.class
			.getSimpleName();
	/**
	 * Message codes that the cut thread and the upload callbacks post to mHandler; UPDATE_PROGRESS
	 * carries no payload and the handler reads the percentage from count.
	 */
	private final int CUT_SUCCESS = 3, CUT_ERROR = -3, UPDATE_PROGRESS = 200,
			SHARE_ERROR = -200;
	private Context context = null;
	/**
	 * While true, the music stream is muted for the length of a seek-bar drag.
	 */
	private boolean mInstantSeeking=true;
	/**
	 * GPS toggle from the share dialog, sent to the server as gpsflag 1 or 0.
	 */
	private boolean isSelect = false;
	/**
	 * Cut bounds in milliseconds from the clip start, set on the share click and read by
	 * LocalDownloader for the cut and the output file name.
	 */
	int time_begin = 0;
	int time_end = 0;
	/**
	 * Window bounds in the same units as start and end, sent as starttime and endtime.
	 */
	long start_time = 0;
	long end_time = 0;
	/**
	 * True from the dialog's OK until the share succeeds, fails or is cancelled; an upload address
	 * that arrives while it is false is dropped.
	 */
	private boolean isShare=false;
	/**
	 * 1-based position of the expression picked in the dialog grid, sent as mid; stays 1 if
	 * nothing is picked.
	 */
	private int mid=1;
	private TextView mCurrentTime;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Loads the clip and jumps to the window start, which is in seconds, hence the
				// factor 1000.
				mVideoView.setVideoPath(fullUrl);
				mVideoView.seekTo(endSeek * 1000);
				mVideoView.start();
				break;
			case 2:
				hideProgress();
				ToastUtils.showStringToast(context, 3000, "不能获取播放视频mp4!");
				break;
			case CUT_SUCCESS:
				// The cut has finished and destUrl names the clip file, so the upload can start.
				getShareUrl();
				break;
			case CUT_ERROR:
				layout_share.setVisibility(View.GONE);
				ToastUtils.showStringToast(context, "视频剪切失败");
				sharebut.setVisibility(View.VISIBLE);
				isShare=false;
				break;
			case UPDATE_PROGRESS:
				tv_progress.setText(count + "%");
				circleProgress.setMainProgress(count);
				break;
			case SHARE_ERROR:
				String error = (String) msg.obj;
				if (error != null) {
					ToastUtils.showStringToast(getApplicationContext(), error);
				} else {
					ToastUtils.showStringToast(getApplicationContext(), "分享失败");
				}
				layout_share.setVisibility(View.GONE);
				sharebut.setVisibility(View.VISIBLE);
				isShare=false;
				break;
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
				// A cancel before the address arrived cleared isShare, so the cut is not started.
				if (!isShare)
					break;
				uploadUrl = (String) msg.obj;
				new LocalDownloader().start();
				break;
			case GetServerUrlProtocol.MSG_REQUEST_FAIL:
				ToastUtils.showStringToast(getApplicationContext(), "获取上传地址失败");
				layout_share.setVisibility(View.GONE);
				sharebut.setVisibility(View.VISIBLE);
				isShare=false;
				break;
			default:
				break;
			}
		}
	};
	private RelativeLayout seekSetLayout, showTimeD;
	private TextView tv_progress, sharebut, cancel, numStr;
	private VideoViewShare mVideoView;
	private TextView mEndTime;
	private SeekBar seekBar;
	/**
	 * endSeek is the window start in seconds from the clip start, max the clip length in seconds,
	 * count the upload percentage.
	 */
	private int endSeek, max, count;
	private int seek_height_y;
	/**
	 * Trip bounds from the PhotoBean, treated as seconds: their difference is the bar maximum and
	 * is formatted via generateTime(max * 1000).
	 */
	private long start, end;
	private String fullUrl;
	private String uploadUrl;
	private Dialog dialog;
	private EditText et_content;
	private ImageView iv_select, arrButton;
	private LinearLayout layout_share;
	private ShareCircleProgress circleProgress;
	private int screenWidth;
	private AsyncHttpClient httpClient;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_playershare);
		// Without extras an empty bundle is used, so endSeek reads 0 and the window starts at the
		// clip start.
		Bundle bundle = getIntent().getExtras() == null ? new Bundle()
				: getIntent().getExtras();
		photoBean = (PhotoBean) getIntent().getSerializableExtra("photoBean");
		// The PhotoBean extra must be present; its trip id decides whether the GPS toggle in the
		// share dialog is enabled.
		trip_id=photoBean.getTrip_id();
		start = photoBean.getL_starttime();
		end = photoBean.getL_endtime();
		fullUrl = photoBean.getFile_videopath();
		endSeek = bundle.getInt("endSeek");
		// initView must run before initProgressView, which adds the progress circle to
		// layout_share that initView looks up, and before initAction, which uses max.
		initView();
		initProgressView();
		initShareDialogView();
		showProgress();
		mVideoView = (VideoViewShare) findViewById(R.id.video_view);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mVideoView.setmDuration(end - start);
		initAction();
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		// Overlay positions depend on the seek bar's on-screen placement, so they are measured
		// only once the player is ready and the layout has been drawn.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				hideProgress();
				initComuter();
				initText();
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}
		});

		// The clip is loaded only for a local video path; otherwise the loading indicator stays
		// shown.
		if (fullUrl != null && UrlUtils.isLocalVideo(fullUrl))
			mHandler.sendEmptyMessage(1);
	}

	/**
	 * Computes the clip length and sets the fixed labels; an end minus start of 300 shows "/05:00"
	 * as the total time.
	 */
	public void initView() {
		super.initView();
		max = (int) (end - start);
		arrButton = (ImageView) findViewById(R.id.arrButton);
		sharebut = (TextView) findViewById(R.id.sharebut);
		cancel = (TextView) findViewById(R.id.cancel);
		numStr = (TextView) findViewById(R.id.numStr);
		mEndTime = (TextView) findViewById(R.id.timeer);
		mEndTime.setText("/" + generateTime(max * 1000));
		mCurrentTime = (TextView) findViewById(R.id.curtimeer);
		mCurrentTime.setText(generateTime(endSeek * 1000));
		seekSetLayout = (RelativeLayout) findViewById(R.id.seekSetLayout);
		showTimeD = (RelativeLayout) findViewById(R.id.showTimeD);
		layout_share=(LinearLayout)findViewById(R.id.layout_share);
	}

	/**
	 * The bar runs from 0 to max seconds and starts at endSeek, so its progress is always the
	 * window start.
	 */
	private void initAction() {
		seekBar.setMax(max);
		seekBar.setProgress(endSeek);
		seekBar.setThumbOffset(0);
		seekBar.setOnSeekBarChangeListener(mSeekListener);
		cancel.setOnClickListener(this);
		sharebut.setOnClickListener(this);
		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private MyDrawText beforeDrawText;
	private MyDrawText afterDrawText;
	private MyDrawRect myDrawRect;
	private int seek_width_x, seek_thum_width_x;
	private AudioManager mAM;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initComuter() {
		int[] location = new int[2];
		seekBar.getLocationOnScreen(location);
		seek_width_x = location[0];
		seek_height_y = location[1];
		seek_thum_width_x = seekBar.getThumb().getIntrinsicWidth();
	}

	/**
	 * Replaces the two time labels that flank the thumb: the left one shows the window start, the
	 * right one the start plus 15 s.
	 */
	private void initText() {
		if (beforeDrawText != null)
			seekSetLayout.removeView(beforeDrawText);
		if (afterDrawText != null)
			seekSetLayout.removeView(afterDrawText);
		// Horizontal offset of the thumb: progress 30 of max 120 on an 800 px bar gives 200 px,
		// less 10 px (a quarter of a 40 px thumb) as thumdd.
		int seekdd = (int) (1.0f * seekBar.getProgress() / seekBar.getMax()
				* seekBar.getWidth());
		int thumdd = (int) (1.0f * seekBar.getProgress() / seekBar.getMax()
				* seek_thum_width_x);
		beforeDrawText = new MyDrawText(context, null, seek_width_x + seekdd
				- thumdd
				- DensityUtil.dip2px(context, 33.78f * DensityUtil.getBiLv(context)),
				seek_height_y + seekBar.getHeight(),
				generateTime(seekBar.getProgress() * 1000), true);
		seekSetLayout.addView(beforeDrawText);
		afterDrawText = new MyDrawText(context, null, seek_width_x + seekdd
				+ seek_thum_width_x - thumdd,
				seek_height_y + seekBar.getHeight(),
				generateTime((seekBar.getProgress() + 15) * 1000), false);
		seekSetLayout.addView(afterDrawText);
	}

	/**
	 * resume_set is true on the first resume, when onPrepared starts the runnable; later resumes
	 * restart playback and the runnable themselves.
	 */
	public void onResume() {
		super.onResume();
		if (resume_set) {
			resume_set = false;
		} else {
			handler.postDelayed(runnable, 1000);
			mVideoView.start();
		}
	}

	/**
	 * Stops the rectangle growth and playback while the activity is hidden.
	 */
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
		mVideoView.pause();
	}

	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss from one hour on; 125000 gives "02:05" and
	 * 3725000 gives "01:02:05".
	 */
	private static String generateTime(long position) {
		int totalSeconds = (int) (position / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours,
				minutes, seconds).toString() : String.format(Locale.US,
				"%02d:%02d", minutes, seconds).toString();
	}

	private String trip_id;
	private PhotoBean photoBean;

	/**
	 * Builds the share dialog: remark text, GPS toggle and an expression grid whose pick is stored
	 * in mid.
	 */
	private void initShareDialogView() {
		View share_view = LayoutInflater.from(this).inflate(
				R.layout.layout_share_dialog, null);
		dialog = DialogUtil.showDialog(this, share_view);
		et_content=(EditText)share_view.findViewById(R.id.et_share_content);
		iv_select = (ImageView) share_view.findViewById(R.id.iv_select);
		TextView tv_ok = (TextView) share_view.findViewById(R.id.tv_ok_share);
		TextView tv_cancel = (TextView)share_view.findViewById(R.id.tv_cancle_share);
		LinearLayout layout_location = (LinearLayout)share_view.findViewById(R.id.layout_location);
		TwoWayGridView gridView=(TwoWayGridView)share_view.findViewById(R.id.gridview_two);
		layout_location.setVisibility(View.VISIBLE);
		tv_ok.setText("确定");
		tv_cancel.setText("取消");
		String[] expression_str=getResources().getStringArray(R.array.expression_str);
		expressionAdapter=new ExpressionAdapter(expression_str, this);
		gridView.setAdapter(expressionAdapter);
		gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position,
					long id) {
				mid=position+1;
				expressionAdapter.refresh(position);
			}
		});
		// Without a usable trip id (null, empty or "0") the GPS toggle is disabled and greyed.
		if (trip_id == null || trip_id.equals("") || trip_id.equals("0")) {
			iv_select.setEnabled(false);
			iv_select.setImageResource(R.drawable.share_view_pray);
		}
		et_content.setSelection(et_content.getText().length());
		iv_select.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}
	ExpressionAdapter expressionAdapter;
	
	/**
	 * Inflates the circular upload indicator, range 0 to 100, into layout_share, which stays
	 * hidden until a share starts.
	 */
	private void initProgressView() {
		View progressView = LayoutInflater.from(this).inflate(
				R.layout.layout_circle_progress, null);
		circleProgress = (ShareCircleProgress) progressView
				.findViewById(R.id.progress_share);
		tv_progress = (TextView) progressView.findViewById(R.id.tv_progress);
		circleProgress.initView(0, 100, null);
		layout_share.addView(progressView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.heightPixels;
		// Only these three pixel counts resize the circle; any other keeps its default size.
		if (540 == screenWidth)
			circleProgress.changeSize(125, 105);
		else if (1080 == screenWidth)
			circleProgress.changeSize(225, 200);
		else if (1440 == screenWidth)
			circleProgress.changeSize(280, 250);
	}

	private String share_title, share_content, image_path;

	/**
	 * Uploads the cut clip and a thumbnail as a multipart POST to uploadUrl, with user, car,
	 * remark, title, GPS flag, window times, expression and trip id.
	 */
	private void getShareUrl() {
		httpClient = new AsyncHttpClient();
		httpClient.getHttpClient().getParams()
				.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		httpClient.setConnectTimeout(10 * 1000);
		RequestParams params1 = new RequestParams();
		params1.put("http.protocol.allow-circular-redirects", false);
		params1.put("userid", UserDao.getUser().userid);
		params1.put("plate_no", UserDao.getUser().carnumber);
		share_content = getResources().getString(R.string.share_content);
		// The typed remark replaces the default share text only when it is not empty.
		if(et_content.getText().toString()!=null&&et_content.getText().toString().length()>0)
			share_content=et_content.getText().toString();
		params1.put("remark", share_content);
		share_title = ShareUtil.getShareTitle(3);
		params1.put("title", share_title);
		int flag = 0;
		if (isSelect)
			flag = 1;
		params1.put("gpsflag", flag);
		params1.put("starttime", start_time);
		params1.put("endtime", end_time);
		params1.put("token", "token");
		params1.put("cid", 1);
		params1.put("mid", mid);
		params1.put("lid", trip_id);
		File file = new File(destUrl);
		// Upload parts are keyed by file name, each file paired with an MD5 entry under the same
		// name.
		String file_name = destUrl.substring(destUrl.lastIndexOf('/') + 1);
		// Takes a thumbnail from the cut clip; when none is produced the trip's stored image is
		// used.
		image_path=ScreenShotUtil.getVideoThumbnailAtTime(destUrl, seekBar.getProgress());
		if(image_path==null)
			image_path=photoBean.getFile_imagepath();
		String image_name = image_path.substring(image_path.lastIndexOf('/') + 1);
		try {
			params1.put(file_name + "_file", file);
			params1.put(file_name + ".md5",
					MD5Util.getFileMD5String(file));
			File image_file=new File(image_path);
			params1.put(image_name + "_file", image_file);
			params1.put(image_name + ".md5",
					MD5Util.getFileMD5String(image_file));
		} catch (IOException e) {
			MyLog.printStackTrace(e);
		}
		httpClient.post(this, uploadUrl, params1,
				new JsonHttpResponseHandler() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Percentage of bytes sent; 512000 of 2048000 gives 25.
						count = (int) (1.0 * bytesWritten / totalSize * 100);
						if (count <= 100) {
							mHandler.sendEmptyMessage(UPDATE_PROGRESS);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						MyLog.d(TAG, "onSuccess--" + response.toString());
						try {
							// A result of 0 means success: the local clip is deleted and the
							// returned link is handed to VideoShareActivity with the title, remark
							// and thumbnail.
							if (response.getInt("result") == 0) {
								File file = new File(destUrl);
								if (file.exists())
									file.delete();
								Intent intent = new Intent(context,
										VideoShareActivity.class);
								intent.putExtra("url", response.getString("url"));
								intent.putExtra("title", share_title);
								intent.putExtra("content", share_content);
								intent.putExtra("image", image_path);
								layout_share.setVisibility(View.GONE);
								startActivity(intent);
								isShare=false;
							} else {
								Message message = new Message();
								message.what = SHARE_ERROR;
								// A missing server msg throws; the catch below then reports the
								// failure without obj, so the handler shows the generic failure text.
								if (response.getString("msg") != null)
									message.obj = response.getString("msg");
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							MyLog.printStackTrace(e);
							mHandler.sendEmptyMessage(SHARE_ERROR);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Any transport or HTTP failure is reported as SHARE_ERROR without text,
						// so the generic failure toast is shown.
						if (throwable != null)
							MyLog.e(TAG, "onFailure--" + throwable.toString());
						mHandler.sendEmptyMessage(SHARE_ERROR);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Schedules the selection runnable; kept apart from mHandler, which only carries share and
	 * load messages.
	 */
	private Handler handler = new Handler();
	boolean resume_set = true;

	/**
	 * The share button fixes the window and opens the dialog; the dialog's OK starts the share
	 * chain, its cancel resumes playback.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
			Cancel();
			break;
		case R.id.sharebut:
			// The seconds played from the window's start: progress 45, self_position 15 and start
			// 1000 give start_time 1045 and end_time 1060. Both are clamped into [start, end], and
			// the cut is 45000-60000 ms.
			time_begin=seekBar.getProgress() * 1000;
			start_time = time_begin / 1000;
			end_time = time_begin / 1000 + self_position;
			start_time = start+start_time;
			end_time = start+end_time;
			if(start_time < start){
				start_time = start;
			}
			if(end_time > end){
				end_time = end;
			}
			// The cut covers the same window, in ms from the clip start.
			time_begin = (int) (start_time - start) * 1000;
			time_end = (int) (end_time - start) * 1000;
			// Playback and rectangle growth pause while the dialog is open.
			if(!dialog.isShowing()){
				dialog.show();
				
			}
			mVideoView.pause();
			handler.removeCallbacks(runnable);
			break;
		case R.id.iv_select:
			iv_select.setSelected(!isSelect);
			isSelect = isSelect ? false : true;
			break;
		case R.id.tv_ok_share:
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// Requests the upload address; the reply arrives on mHandler and continues the chain
			// there.
			new GetServerUrlProtocol(4, mHandler).execute();
			layout_share.setVisibility(View.VISIBLE);
			count=0;
			tv_progress.setText(count+"%");
			circleProgress.setMainProgress(count);
			isShare=true;
			sharebut.setVisibility(View.GONE);
			break;
		case R.id.tv_cancle_share:
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// Resumes growth at once from the current self_position rather than restarting it.
			mVideoView.start();
			handler.post(runnable);
			isShare=false;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches above 70% of the display height count as swipes, leaving the controls below
		// free.
		if (event.getY() < (0.7)
				* DeviceUtil.getDisplayHeight(CarApplication.context)) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				showTimeD.setVisibility(View.VISIBLE);
				begin_x = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				end_x = event.getX();
				if (begin_x != end_x) {
					if (end_x > begin_x) {
						arrButton.setImageResource(R.drawable.u_arrow);
						// A right swipe scales the distance moved against the space to the right
						// edge up to 30 s; starting at 480 px on a 1080 px screen and moving 300
						// px gives +15.
						int _add = (int) (((end_x - begin_x) / (com.belroria.carinternet.mrocker.util.DeviceUtil
								.getWidth() - begin_x)) * 30);
						numStr.setText("+" + _add);
					} else {
						arrButton.setImageResource(R.drawable.u_arrow_small);
						// A left swipe scales the distance against the start x; starting at 600 px
						// and moving 300 px gives -15.
						int _min = (int) (((begin_x - end_x) / (begin_x)) * 30);
						numStr.setText("-" + _min);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				end_x = event.getX();
				showTimeD.setVisibility(View.INVISIBLE);
				if (begin_x != end_x) {
					// The new instance reads photoBean and endSeek, so the window moves by the
					// swipe amount and this instance finishes.
					Bundle bundle = new Bundle();
					bundle.putLong("start", start);
					bundle.putLong("end", end);
					bundle.putString("fullUrl", fullUrl);
					bundle.putSerializable("photoBean", photoBean);
					Intent intent = new Intent(context,
							VideoPlayerShareActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (end_x > begin_x) {
						int _add = (int) (((end_x - begin_x) / (com.belroria.carinternet.mrocker.util.DeviceUtil
								.getWidth() - begin_x)) * 30);
						// Forward moves that leave less than 15 s before the bar maximum are
						// rejected.
						if ((seekBar.getProgress() + _add + 15) > seekBar.getMax()) {
							ToastUtils.showStringToast(context, 2000,
									"分享的不够15秒,请重新选择时间!");
						} else {
							bundle.putInt("endSeek",
									seekBar.getProgress() + _add);
							intent.putExtras(bundle);
							context.startActivity(intent);
							finish();
						}

					} else {
						int _min = (int) (((begin_x - end_x) / begin_x) * 30);
						// Backward moves that leave the window start below 15 s are rejected;
						// progress 20 with a 10 s move gives 10 and shows the toast.
						if ((seekBar.getProgress() - _min) < 15) {
							ToastUtils.showStringToast(context, 2000,
									"分享的不够15秒,请重新选择时间!");
						} else {
							bundle.putInt("endSeek",
									seekBar.getProgress() - _min);
							intent.putExtras(bundle);
							context.startActivity(intent);
							finish();
						}
					}
				}
				break;
			}
		}
		return true;
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Dragging stops the rectangle growth until the thumb is released.
			time_begin = bar.getProgress();
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
			handler.removeCallbacks(runnable);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Only user drags clear the rectangle and move the time labels; programmatic changes
			// leave them alone.
			if (fromuser) {
				if (myDrawRect != null) {
					seekSetLayout.removeView(myDrawRect);
				}
				long newposition = progress * 1000;
				String time = generateTime(newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(time);
				initText();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			// A window that would end past the bar maximum is refused: the player does not seek
			// and the rectangle is not redrawn.
			if ((bar.getProgress() + 15) > bar.getMax()) {
				ToastUtils.showStringToast(context, 2000, "分享的不够15秒,请重新选择时间!");
			} else {
				mVideoView.seekTo(seekBar.getProgress() * 1000);
				// Resetting self_position restarts the 15 s growth from the new window start.
				self_position = 0;
				handler.post(runnable);
			}
		}
	};
	/**
	 * Removes pending ticks so the runnable does not run against a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	};

	/**
	 * Seconds of the selection drawn so far, 0 to 15; also added to the window start for the
	 * current-time label.
	 */
	private long self_position = 0;
	// Draws the growing 15-second selection rectangle over the seek bar, one step per second
	private Runnable runnable = new Runnable() {
		public void run() {
			self_position = self_position + 1;
			int seekdd = (int) (1.0f * seekBar.getProgress()
					/ seekBar.getMax() * seekBar.getWidth());
			int thumdd = (int) (1.0f * seekBar.getProgress()
					/ seekBar.getMax() * seek_thum_width_x);
			// The rectangle widens by a fifteenth of the thumb width each second; with a 45 px
			// thumb, second 5 gives 15 px.
			int addw = (int) (1.0 * self_position / 15 * seek_thum_width_x);
			if (myDrawRect != null) {
				seekSetLayout.removeView(myDrawRect);
			}
			Rect rect = new Rect(seek_width_x + seekdd - thumdd, seek_height_y,
					seek_width_x + seekdd - thumdd + addw, seek_height_y
							+ seekBar.getHeight());
			myDrawRect = new MyDrawRect(context, rect);
			seekSetLayout.addView(myDrawRect);
			if (mCurrentTime != null)
				mCurrentTime
						.setText(generateTime((seekBar.getProgress() + self_position) * 1000));
			// After the 15th tick no further tick is scheduled, so the rectangle stays at full
			// width.
			if (self_position < 15)
				handler.postDelayed(this, 1000);
		}
	};
	/**
	 * Touch x where the swipe began and the latest x, compared to decide direction and size.
	 */
	float begin_x = 0;
	float end_x = 0;

	/**
	 * While sharing, aborts the upload and restores the share button; otherwise returns to the
	 * local player with the same PhotoBean and finishes.
	 */
	private void Cancel() {
		if(isShare){
			if (httpClient != null) {
				httpClient.cancelAllRequests(true);
			}
			layout_share.setVisibility(View.GONE);
			sharebut.setVisibility(View.VISIBLE);
			// isShare is true in this branch, so the toggle clears it.
			isShare=isShare?false:true;
		}else{
			Intent intent = new Intent(this,VideoPlayerLocalVodActivity.class);
			intent.putExtra("photoBean",getIntent().getSerializableExtra("photoBean"));
			startActivity(intent);
			finish();
		}
	}	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while sharing only cancels the share and consumes the key; otherwise Cancel has
		// already opened the local player before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean sharing = isShare;
			Cancel();
			if (sharing)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	/**
	 * Path of the cut clip, written by LocalDownloader before it posts CUT_SUCCESS and read by
	 * getShareUrl after that message.
	 */
	String destUrl;
	/**
	 * Cuts the selected window from fullUrl into a new file on a worker thread and reports the
	 * outcome to mHandler.
	 */
	private class LocalDownloader extends Thread {
		@Override
		public void run() {
			try {
				int startIndex = fullUrl.lastIndexOf("/");
				int endIndex = fullUrl.lastIndexOf(".");
				String titleUrl = fullUrl.substring(0, startIndex + 1);
				String tailUrl = fullUrl.substring(endIndex);
				String srcName = fullUrl.substring(startIndex + 1, endIndex);
				// The output sits next to the source, named by the cut bounds: "/v/trip.mp4" cut
				// 45000 to 60000 becomes "/v/trip-45000-60000.mp4".
				String currName = srcName + "-" + time_begin + "-" + time_end;
				destUrl = titleUrl + currName + tailUrl;
				if (FileUtils.isExist(destUrl)) {
					FileUtils.deleteQuietly(new File(destUrl));
				}
				MP4Tools tools = new MP4Tools();
				int silence;
				// Users without the voice option get a muted clip, with silence set to 1.
				if(UserDao.getUser().has_voice)
					silence=0;
				else
					silence=1;
				int result = tools.mergeMP4Files(new String[] { fullUrl },
						new int[] { time_begin }, new int[] { time_end }, destUrl,silence);
				// Only a return of 0 counts as a successful cut; any other value reports
				// CUT_ERROR, and exceptions are logged.
				if (result == 0)
					mHandler.sendEmptyMessage(CUT_SUCCESS);
				else
					mHandler.sendEmptyMessage(CUT_ERROR);
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}
		}
	}
}
