/*
 * Plays one locally stored trip video, either a capture or a cut clip, and lets the user step
 * through the other videos in its list, mark a start and end on the seek bar to cut a segment,
 * save a still frame, and share or store the clip with optional background music. onCreate picks
 * the record and its list, then initView, initVideoView, initProgressView and initShareDialogView
 * run in that order, because each later step reads views or sizes that an earlier one set. Worker
 * threads report back only through the main-thread handler's message codes, and those codes drive
 * the share chain: fetch the upload URL, strip or merge audio, then uploadVideoFile. Fields such
 * as videoUrl, share_url, start_time, end_time and isShare are shared between the UI callbacks and
 * those threads.
 */
package com.belroria.carinternet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennerel.merge;
import com.belroria.MP4Tools;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.ExpressionAdapterForVideoShare;
import com.belroria.carinternet.adapter.MusicAdapterForVideoShare;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.media.widget.VideoViewLocal;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.thread.LocalDownloaderThread;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ScreenShotUtil;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyProgressDialog;
import com.belroria.carinternet.view.draw.MyDrawImage;
import com.belroria.carinternet.view.draw.MyDrawRect;
import com.belroria.carinternet.view.draw.MyDrawText;
import com.belroria.carinternet.view.draw.ShareCircleProgress;
import com.belroria.carinternet.wxapi.VideoShareActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class VideoPlayerLocalVodActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private static final String TAG = VideoPlayerLocalVodActivity.class.getSimpleName();
    /**
     * Intent extra key that onCreate reads only when no photoBean extra is present; its long value
     * is the identity of a capture video record, and it defaults to -1 when absent.
     */
    public static final String INTENT_KEY_RES_ID = "LOCAL-RESOURCE-ID";
    private VideoViewLocal mVideoView;
    private RelativeLayout seekSetLayout, layout_top, layout_showTime;
    private FrameLayout showTimeFrame, huizhiFrame;
    /**
     * seek_width_x and seek_height_y hold the seek bar's on-screen origin, captured in
     * onWindowFocusChanged and used to place the cut markers; screenWidth is set in
     * initProgressView from the display metrics and sizes the share popup.
     */
    private int screenWidth, seek_width_x, seek_height_y;
    private ImageView iv_arrStart, iv_arrEnd, arr, leftarr, rightarr, bfarr, iv_arrButton;
    private TextView cutbut, sharebut, cancel, mEndTime, mCurrentTime, tv_name,
            tv_capture, tv_num, tv_progress;
    private EditText et_content;
    private MyDrawImage afterDrawImage, beforeDrawImage;
    /**
     * video_type is 0 for a capture and 1 for a cut clip and is passed to LocalDownloaderThread;
     * count is the latest upload percentage; index is the current record's position in its list,
     * moved by the arrow buttons.
     */
    private int video_type, count, index;
    private CaptureVideo captureVideo;
    private CuttingVideo cuttingVideo;
    private CaptureVideoDao captureVideoDao;
    private List<CaptureVideo> captureVideoList;
    private CuttingVideoDao cuttingVideoDao;
    private List<CuttingVideo> cuttingVideoList;
    private Rect rect_big;
    private MyDrawText rectDesc, jinduDesc;
    private MyDrawRect bigRect, jinduRect;
    private Activity context = null;
    private LinearLayout layout_share;
    /**
     * isPlay keeps the playback state across onStop; isShare is true while the share popup or an
     * upload is active and decides what the share button does; isSelect is the location toggle,
     * sent as gpsflag.
     */
    private boolean isPlay, isShare = false, isSelect = false;
    private String videoUrl, start_time, end_time, image_path, musicPath,
            share_title, share_content;
    /**
     * Path of the file produced for sharing or storing. null means the original videoUrl is
     * uploaded as is. The worker threads write it and the main thread reads it.
     */
    String share_url = null;
    private int mid = 1;// 心情id
    private String bmid = "0";// 背景id
    private String bmurl = "";// 背景下载的url
    private PopupWindow popWindow;
    ExpressionAdapterForVideoShare expressionAdapter;
    MusicAdapterForVideoShare musicAdapter;
    private ImageView iv_select;
    /**
     * Screen positions of the start and end arrow icons, filled by getLocationOnScreen in
     * onWindowFocusChanged; every overlay drawn in huizhiFrame is laid out between these two
     * points.
     */
    private int[] start_location = new int[2];
    private int[] end_location = new int[2];
    private String trip_id;
    private AsyncHttpClient httpClient;
    /**
     * time_begin and time_end are the chosen cut bounds in milliseconds from the video start (seek
     * seconds × 1000); l_start and l_end are the record's own values, whose difference is checked
     * against 90 before sharing and which are sent as starttime and endtime.
     */
    private long identity, time_begin = 0, time_end = 0, l_start = 0, l_end = 0;
    private boolean isShow = true, isCut = false;
    /**
     * progress holds the seek position in seconds, saved in onStop so that onPrepared can restore
     * it; maxDown is the full scale of the cut progress bar drawn by dlProgressDraw.
     */
    private int progress, maxDown = 100;
    /**
     * Video length in milliseconds (end_time minus start_time). It sets the seek bar range in
     * seconds and is the point at which the polling runnable stops.
     */
    private long max;
    /**
     * uploadUrl is fetched by GetServerUrlProtocol and reused for later shares while httpClient
     * exists; file_path is the file actually posted.
     */
    private String uploadUrl, file_path = "";
    private ShareCircleProgress circleProgress;
    private Dialog toast_dialog;
    private PhotoBean photoBean;
    private static final int UPDATE_PROGRESS = 200;
    private MyProgressDialog myProgressDialog;

    /**
     * Main-thread dispatcher for every worker result. The cut messages animate progress, a request
     * success starts the share chain, 300 uploads and 301 reloads the stored file. The negative
     * codes, 0 and a request failure each reset the share UI by hiding layout_share, restoring the
     * button text and clearing isShare.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LocalDownloaderThread.MSG_LOCAL_DL_FINISH:// 下载更新
                    // The handler animates the cut progress itself: each message draws the bar at
                    // arg1 + 10, labelled with arg1, and reposts itself 200 ms later carrying the
                    // new value. For example, arg1 = 90 draws a full-width bar (size 100) labelled
                    // 90%, and the next message, 100, ends the loop. At arg1 = 0 dlProgressDraw
                    // draws nothing.
                    int d_progress = msg.arg1;
                    if (d_progress < 100) {
                        int update_progress = d_progress + 10;
                        dlProgressDraw(update_progress, d_progress);
                        Message msgUpdate = handler.obtainMessage();
                        msgUpdate.what = LocalDownloaderThread.MSG_LOCAL_DL_FINISH;
                        msgUpdate.arg1 = update_progress;
                        handler.sendMessageDelayed(msgUpdate, 200);
                    } else {
                        // When 100 is reached, seek polling, which was removed when the cut began,
                        // restarts and initDownView resets the cut controls.
                        ToastUtils.showStringToast(context, "剪切成功");
                        handlerSeekBar.postDelayed(runnableSeekBar, 100);
                        initDownView();
                    }
                    break;
                case LocalDownloaderThread.MSG_LOCAL_DL_ERROR:// 剪切失败
                    ToastUtils.showStringToast(context, "剪切失败");
                    handlerSeekBar.postDelayed(runnableSeekBar, 100);
                    initDownView();
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:// 第一步：获取上传链接成功
                    // If the user's has_voice flag is set and no music is chosen, the original
                    // file is sent unchanged, because a null share_url makes uploadVideoFile post
                    // videoUrl. Otherwise a merge thread builds a new file first and replies with
                    // 300.
                    uploadUrl = (String) msg.obj;
                    if (UserDao.getUser().has_voice && StringUtils.isEmpty(musicPath)) {
                        share_url = null;
                        uploadVideoFile();
                    } else {
                        new MergeVideoAndMusic(UPLOAD, UserDao.getUser().has_voice,
                                musicPath).start();
                    }
                    break;
                case 300:// 合并完成，上传视频
                    uploadVideoFile();
                    break;
                case 301:// 保存合成视频
                    // The stored result has replaced the file at videoUrl on disk, so the player
                    // is pointed at the same path again to load its new content.
                    stopProgressDialog();
                    mVideoView.setVideoPath(videoUrl);
                    mVideoView.start();
                    ToastUtils.showStringToast(Deeper.context, "保存合成视频文件成功。");
                    break;
                case UPDATE_PROGRESS:
                    // count was written by the upload progress callback before this message was
                    // sent; this case only copies it to the label and the circle.
                    tv_progress.setText(count + "%");
                    circleProgress.setMainProgress(count);
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:// 第一步：获取上传链接失败
                    ToastUtils.showStringToast(getApplicationContext(), "获取上传地址失败");
                    layout_share.setVisibility(View.GONE);
                    sharebut.setText("分享");
                    isShare = false;
                    break;
                case -301:// 抽取视频失败
                    stopProgressDialog();
                    ToastUtils.showStringToast(getApplicationContext(), "去除音频失败");
                    layout_share.setVisibility(View.GONE);
                    sharebut.setText("分享");
                    isShare = false;
                    break;
                case -302:// 合成背景音乐失败
                    stopProgressDialog();
                    ToastUtils.showStringToast(getApplicationContext(), "合成背景音乐失败");
                    layout_share.setVisibility(View.GONE);
                    sharebut.setText("分享");
                    isShare = false;
                    break;
                case 0:// 文件上传失败
                    ToastUtils.showStringToast(getApplicationContext(), "分享失败");
                    layout_share.setVisibility(View.GONE);
                    sharebut.setText("分享");
                    isShare = false;
                    break;
                default:
                    break;
            }

        }

    };
    private SeekBar seekBar;
    /**
     * Seek bar units are whole seconds while the video view works in milliseconds, hence the ×
     * 1000 conversions; for example, releasing at progress 25 seeks to 25000 ms.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //去掉更新ui的回调函数，不然用户操作的时候会被进度条更新冲突，出现混乱的情况
            handlerSeekBar.removeCallbacks(runnableSeekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            mVideoView.seekTo(seekBar.getProgress() * 1000);
            VideoPlayerLocalVodActivity.this.seekBar.setProgress(seekBar.getProgress());
            //重新设置回调函数，每1000毫秒轮询更新进度条
            handlerSeekBar.postDelayed(runnableSeekBar, 1000L);

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags update the label here; runnableSeekBar sets the label itself during
            // playback.
            if (fromUser) {
                long newPosition = progress * 1000;
                String time = DateUtil.generateTime(newPosition);

                if (mCurrentTime != null)
                    mCurrentTime.setText(time);
            }
        }
    };
    /**
     * Runs runnableSeekBar on the main thread; callers remove the runnable from it or post it
     * again to pause or resume polling.
     */
    private Handler handlerSeekBar = new Handler();

    private Runnable runnableSeekBar = new Runnable() {
        // Polls the player once per second and copies its position into the time label and the
        // seek bar (milliseconds / 1000 gives seconds). It stops reposting itself once the
        // position reaches max, and stays stopped until another caller posts it.
        @Override
        public void run() {
            if (mCurrentTime != null) {
                mCurrentTime.setText(DateUtil.generateTime(mVideoView.getCurrentPosition()));
            }

            seekBar.setProgress(mVideoView.getCurrentPosition() / 1000);
            if (mVideoView.getCurrentPosition() < max) {
                handlerSeekBar.postDelayed(this, 1000L);
            } else {
                handlerSeekBar.removeCallbacks(runnableSeekBar);
            }
        }
    };


    /**
     * Redraws the cut progress overlay between the two arrow icons: a text label at the middle
     * showing progress and a filled rect whose width is size/maxDown of the span. The old
     * description, label and rect are removed first, so only one of each stays in huizhiFrame.
     * Nothing is drawn when progress is 0.
     */
    private void dlProgressDraw(int size, int progress) {
        if (progress > 0) {
            if (rectDesc != null)
                huizhiFrame.removeView(rectDesc);
            if (jinduDesc != null)
                huizhiFrame.removeView(jinduDesc);
            // The label x is the centre of the start icon plus half the distance between the two
            // icons.
            jinduDesc = new MyDrawText(context, null, start_location[0]
                    + iv_arrStart.getWidth() / 2
                    + (end_location[0] - start_location[0]) * 0.5F,
                    start_location[1] + iv_arrEnd.getHeight() / 3 * 2,
                    progress + "%", true);
            huizhiFrame.addView(jinduDesc);

            if (jinduRect != null)
                huizhiFrame.removeView(jinduRect);
            // Example: a 600 px span with size 50 and maxDown 100 gives add_r = 600 × 50 / 100 =
            // 300 px.
            int add_r = (int) ((end_location[0] - start_location[0]) * 1F * size / maxDown);

            Rect rect = new Rect(start_location[0] + iv_arrStart.getWidth() / 2,
                    start_location[1], start_location[0] + iv_arrStart.getWidth() / 2
                    + add_r,
                    start_location[1] + iv_arrStart.getHeight());
            jinduRect = new MyDrawRect(context, rect, 66, 123, 189);
            huizhiFrame.addView(jinduRect);
        }
    }

    /**
     * Action codes for MergeVideoAndMusic: STORE replaces the original file and replies 301, while
     * UPLOAD keeps a separate file and replies 300.
     */
    private final int STORE = 1;// 保存
    private final int UPLOAD = 2;// 上传

    /**
     * Background thread that builds the file to share or store. It removes the audio track when
     * hasVoice is false, adds musicPath as background audio when one is set, and reports the
     * outcome to handler by message code.
     */
    private class MergeVideoAndMusic extends Thread {
        private int action;
        private boolean hasVoice;
        private String musicPath;

        public MergeVideoAndMusic(int action, boolean hasVoice, String musicPath) {
            this.action = action;
            this.hasVoice = hasVoice;
            this.musicPath = musicPath;
        }

        @Override
        public void run() {

            try {
                String tmpPath = null;
                // Clip length in milliseconds, passed as the single duration for the one-file
                // mergeMP4Files call.
                int[] video_time = new int[1];
                video_time[0] = (int) (DateUtil.getLongFromYMD_HMS(end_time) - DateUtil
                        .getLongFromYMD_HMS(start_time));
                // The output lives in the same folder with the same extension, named after the
                // base name plus "-0-" and the length; for example, /a/b/clip.mp4 lasting 30000 ms
                // gives /a/b/clip-0-30000.mp4.
                int index1 = videoUrl.lastIndexOf("/");
                int index2 = videoUrl.lastIndexOf(".");
                String titleUrl = videoUrl.substring(0, index1 + 1);
                String tailUrl = videoUrl.substring(index2);
                String name = videoUrl.substring(index1 + 1, index2);
                name = name + "-0-" + video_time[0];
                share_url = titleUrl + name + tailUrl;
                // An earlier output with the same name is removed so the tools write a fresh file.
                if (FileUtils.isExist(share_url)) {
                    FileUtils.deleteQuietly(new File(share_url));
                }
                // With sound kept, the original file is the input. Otherwise mergeMP4Files
                // rewrites the whole length from offset 0 into share_url + "_tmp", and any nonzero
                // result sends -301 and ends the thread.
                if (hasVoice) {// 有声
                    tmpPath = videoUrl;
                } else {// 无声
                    tmpPath = share_url + "_tmp";
                    MP4Tools tools = new MP4Tools();
                    int result = tools.mergeMP4Files(new String[]{videoUrl}, new int[]{0}, video_time,
                            tmpPath, 1);
                    if (result != 0) {
                        handler.sendEmptyMessage(-301);
                        return;
                    }
                }
                // No music: either share_url is set to the original file, or the stripped temp
                // file is renamed to share_url.
                if (StringUtils.isEmpty(musicPath)) {// 没有背景音乐
                    if (tmpPath.equals(videoUrl)) {
                        share_url = videoUrl;
                    } else {
                        new File(tmpPath).renameTo(new File(share_url));
                    }
                } else {// 合成背景音乐
                    // Music: ffmpeg_av_merge combines musicPath with tmpPath into share_url. The
                    // temp file is deleted before the result is checked, so it is removed on
                    // failure too, and the original file is never deleted here.
                    merge ffmpeg = new merge();
                    int result = ffmpeg.ffmpeg_av_merge(musicPath, tmpPath,
                            share_url);
                    if (!tmpPath.equals(videoUrl))
                        new File(tmpPath).delete();
                    if (result != 0) {
                        handler.sendEmptyMessage(-302);
                        return;
                    }
                }
                // When storing, the result replaces the original file under the same path. After
                // this share_url equals videoUrl, and later playback and uploads use the new content.
                if (action == STORE && !share_url.equals(videoUrl)) {
                    new File(videoUrl).delete();
                    new File(share_url).renameTo(new File(videoUrl));
                    share_url = videoUrl;
                }
                // The reply code chooses the next step on the main thread: 300 uploads and 301
                // reloads the stored file.
                if (action == UPLOAD) {
                    handler.sendEmptyMessage(300);
                } else if (action == STORE) {
                    handler.sendEmptyMessage(301);
                }

            } catch (Exception e) {
                // Exceptions are only logged and no handler message follows.
                MyLog.printStackTrace(e);
            }
        }
    }

    /**
     * Thread that trims videoUrl into the same "-0-<length>" file name used by MergeVideoAndMusic
     * by calling mergeMP4Files directly. It then sends 300 to upload on success or -301 on a
     * nonzero result.
     */
    private class LocalDownloader extends Thread {
        public void run() {
            try {
                int[] video_time = new int[1];
                video_time[0] = (int) (DateUtil.getLongFromYMD_HMS(end_time) - DateUtil
                        .getLongFromYMD_HMS(start_time));
                int index1 = videoUrl.lastIndexOf("/");
                int index2 = videoUrl.lastIndexOf(".");
                String titleUrl = videoUrl.substring(0, index1 + 1);
                String tailUrl = videoUrl.substring(index2);
                String name = videoUrl.substring(index1 + 1, index2);
                name = name + "-0-" + video_time[0];
                share_url = titleUrl + name + tailUrl;
                if (FileUtils.isExist(share_url)) {
                    FileUtils.deleteQuietly(new File(share_url));
                }
                MP4Tools tools = new MP4Tools();
                int result = tools.mergeMP4Files(new String[]{videoUrl},
                        new int[]{0}, video_time, share_url, 1);
                if (result == 0) {
                    handler.sendEmptyMessage(300);
                } else {
                    handler.sendEmptyMessage(-301);
                }

            } catch (Exception e) {
                MyLog.printStackTrace(e);
            }
        }
    }

    /**
     * Chooses the record to play. With a photoBean extra, type 1 selects a capture video and any
     * other type selects a cut video, each listed by trip id; without it, INTENT_KEY_RES_ID picks
     * a capture video from the full list. index is then found by scanning that list for the
     * record's identity. Views, player and popup are set up only when the chosen record has a
     * non-empty file path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerlocal);
        context = this;
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        mVideoView = (VideoViewLocal) findViewById(R.id.video_view);
        captureVideoDao = CaptureVideoDao.getInstance();
        cuttingVideoDao = CuttingVideoDao.getInstance();
        Intent intent = getIntent();
        photoBean = (PhotoBean) getIntent().getSerializableExtra("photoBean");
        if (photoBean != null) {
            identity = photoBean.getIdentity();
            if (photoBean.getType() == 1) {// 抓拍
                captureVideoList = captureVideoDao.getCaptureVideoById(photoBean.getTrip_id());
                captureVideo = captureVideoDao.getCaptureVideo(identity);
            } else {// 剪切
                cuttingVideoList = cuttingVideoDao.getPhotoCutVideoById(photoBean.getTrip_id());
                cuttingVideo = cuttingVideoDao.getCuttingVideo(identity);
            }
            trip_id = photoBean.getTrip_id();
        } else {
            identity = intent.getLongExtra(INTENT_KEY_RES_ID, -1);
            captureVideoList = captureVideoDao.getAllCaptureVideo();
            captureVideo = captureVideoDao.getCaptureVideo(identity);
            // trip_id here comes from the capture record's l_id; it is sent as lid on upload and
            // passed to the cut thread.
            trip_id = captureVideo.l_id + "";
        }
        // Linear scan: index stops at the position of the matching identity, and if no entry
        // matches it ends equal to the list size.
        if (captureVideo != null) {
            for (CaptureVideo capture : captureVideoList) {
                if (capture.identity == identity) {
                    break;
                }
                index++;
            }
        } else {
            for (CuttingVideo cutting : cuttingVideoList) {
                if (cutting.identity == identity) {
                    break;
                }
                index++;
            }
        }
        if ((captureVideo != null && !StringUtils.isEmpty(captureVideo.video_filepath))
                || (cuttingVideo != null && !StringUtils.isEmpty(cuttingVideo.video_path))) {
            initView();
            initVideoView();
            initProgressView();
            initShareDialogView();
        }

    }

    /**
     * Binds the layout's views and sends every clickable one to onClick; cutbut is forced visible.
     */
    private void initView() {
        seekSetLayout = (RelativeLayout) findViewById(R.id.seekSetLayout);
        showTimeFrame = (FrameLayout) findViewById(R.id.showTimeFrame);
        huizhiFrame = (FrameLayout) findViewById(R.id.showhuizhiFrame);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        iv_arrStart = (ImageView) findViewById(R.id.arrStart);
        iv_arrEnd = (ImageView) findViewById(R.id.arrEnd);
        cutbut = (TextView) findViewById(R.id.cutbut);
        sharebut = (TextView) findViewById(R.id.sharebut);
        cancel = (TextView) findViewById(R.id.cancel);
        arr = (ImageView) findViewById(R.id.arr);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mEndTime = (TextView) findViewById(R.id.timeer);
        mCurrentTime = (TextView) findViewById(R.id.curtimeer);
        tv_name = (TextView) findViewById(R.id.tv_name);
        leftarr = (ImageView) findViewById(R.id.leftarr);
        bfarr = (ImageView) findViewById(R.id.bfarr);
        rightarr = (ImageView) findViewById(R.id.rightarr);
        tv_capture = (TextView) findViewById(R.id.tv_capture);
        layout_showTime = (RelativeLayout) findViewById(R.id.layout_showTime);
        iv_arrButton = (ImageView) findViewById(R.id.iv_arrButton);
        tv_num = (TextView) findViewById(R.id.tv_time);
        tv_capture.setOnClickListener(this);

        leftarr.setOnClickListener(this);
        bfarr.setOnClickListener(this);
        rightarr.setOnClickListener(this);
        arr.setOnClickListener(this);

        sharebut.setOnClickListener(this);
        cancel.setOnClickListener(this);
        iv_arrStart.setOnClickListener(this);
        iv_arrEnd.setOnClickListener(this);
        cutbut.setOnClickListener(this);
        cutbut.setVisibility(View.VISIBLE);

    }

    /**
     * Copies the current captureVideo or cuttingVideo into the shared fields (a capture takes
     * priority when both are set), resets share_url so the next share starts from the original
     * file, and restarts the seek bar and player. The arrow buttons call it again after changing
     * the record.
     */
    private void initVideoView() {
        share_url = null;
        if (captureVideo != null) {
            videoUrl = captureVideo.video_filepath;
            start_time = captureVideo.startTime;
            end_time = captureVideo.endTime;
            image_path = captureVideo.image_filepath;
            l_end = captureVideo.l_endtime;
            l_start = captureVideo.l_starttime;
            share_title = ShareUtil.getShareTitle(2);
            video_type = 0;
        } else {
            videoUrl = cuttingVideo.video_path;
            start_time = cuttingVideo.startTime;
            end_time = cuttingVideo.endTime;
            image_path = cuttingVideo.image_filepath;
            l_end = cuttingVideo.l_endtime;
            l_start = cuttingVideo.l_starttime;
            share_title = ShareUtil.getShareTitle(3);
            video_type = 1;
        }

        // Example: a 95500 ms video gives a seek bar max of 95 seconds.
        max = DateUtil.getLongFromYMD_HMS(end_time) - DateUtil.getLongFromYMD_HMS(start_time);
        seekBar.setMax((int) max / 1000);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        mEndTime.setText("/" + DateUtil.generateTime(max));
        mCurrentTime.setText(DateUtil.generateTime(0));
        long s = DateUtil.getLongFromYMD_HMS(start_time);
        long e = DateUtil.getLongFromYMD_HMS(end_time);
        String day = DateUtil.getMonthAndDate(s);
        String start = DateUtil.getHms(s);
        String end = DateUtil.getHms(e);
        // The title shows the month and day followed by the start and end clock times.
        tv_name.setText(day + " " + start + "-" + end);
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // After onStop saved a paused state with a nonzero position, the player seeks back to
            // that second and stays paused. In every case any pending poll is removed and polling
            // restarts after 1 s, so only one loop runs.
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!isPlay && progress > 0) {
                    mVideoView.seekTo(progress * 1000);
                    mVideoView.pause();
                }
                bfarr.setImageResource(R.drawable.u_play);
                handlerSeekBar.removeCallbacks(runnableSeekBar);
                handlerSeekBar.postDelayed(runnableSeekBar, 1000L);
            }
        });
    }

    /**
     * Measures screen positions that exist only after layout: the seek bar origin and both arrow
     * icons. rect_big spans from the centre of the start icon to the centre of the end icon across
     * the icon height, and bigRect paints it into huizhiFrame; both overlay frames are then hidden
     * until cut mode opens. A null seekBar means initView did not run, so nothing is measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (seekBar == null) {
            return;
        }

        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);

        if (location != null) {
            seek_width_x = location[0];
            seek_height_y = location[1];
        }
        iv_arrStart.getLocationOnScreen(start_location);
        iv_arrEnd.getLocationOnScreen(end_location);
        rect_big = new Rect(start_location[0] + iv_arrStart.getWidth() / 2,
                start_location[1],
                end_location[0] + iv_arrEnd.getWidth() / 2, end_location[1]
                + iv_arrEnd.getHeight());
        bigRect = new MyDrawRect(this, rect_big, 34, 62, 94);
        huizhiFrame.addView(bigRect);
        showTimeFrame.setVisibility(View.GONE);
        huizhiFrame.setVisibility(View.GONE);
    }

    /**
     * Saves the seek position in seconds and whether the video was playing, then stops playback;
     * onPrepared uses these values when the video is prepared again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (seekBar == null) {
            return;
        }
        progress = seekBar.getProgress();
        isPlay = mVideoView.isPlaying();
        mVideoView.stopPlayback();
    }

    /**
     * Posts the share file and its cover image as multipart data to uploadUrl, each with an MD5
     * field named after the file (name_file and name.md5). The text is the edit box content, or
     * the default share string when the box is empty. Progress goes through count and
     * UPDATE_PROGRESS. A result of 0 opens VideoShareActivity with the returned url; anything else
     * sends 0 to reset the share UI. httpClient must already exist.
     */
    private void uploadVideoFile() {
        // The same client is reused across shares, so the redirect and timeout settings are
        // applied again on each upload.
        httpClient.getHttpClient().getParams()
                .setParameter("http.protocol.allow-circular-redirects", true);
        httpClient.setConnectTimeout(10000);
        httpClient.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("userid", UserDao.getUser().userid);
        params.put("plate_no", UserDao.getUser().carnumber);
        share_content = getResources().getString(R.string.share_content);
        if (et_content.getText().toString() != null
                && et_content.getText().toString().length() > 0) {
            share_content = et_content.getText().toString();
        }

        params.put("remark", share_content);
        params.put("title", share_title);
        int flag = 0;
        if (isSelect) {
            flag = 1;
        }
        params.put("gpsflag", flag);
        params.put("starttime", l_start);
        params.put("endtime", l_end);
        params.put("token", "token");

        params.put("cid", 1);
        params.put("mid", mid);
        params.put("lid", trip_id);
        // bmid is "0" for no music or the chosen MusicData's bmid; it is sent as an int, so it
        // must parse as a number.
        params.put("bmid", Integer.parseInt(bmid));
        params.put("bmurl", bmurl);

        String file_name = "";
        // A null share_url means no new file was produced, so the original video is posted.
        if (share_url != null) {
            file_path = share_url;
        } else {
            file_path = videoUrl;
        }

        file_name = file_path.substring(file_path.lastIndexOf('/') + 1);
        String image_name = image_path.substring(image_path.lastIndexOf('/') + 1);
        File file = new File(file_path);
        // An IOException while reading either file for its MD5 stops the upload and resets the
        // share UI through message 0.
        try {
            params.put(file_name + "_file", file);
            params.put(file_name + ".md5", MD5Util.getFileMD5String(file));
            File image_file = new File(image_path);
            params.put(image_name + "_file", image_file);
            params.put(image_name + ".md5", MD5Util.getFileMD5String(image_file));
        } catch (IOException e) {
            MyLog.printStackTrace(e);
            handler.sendEmptyMessage(0);
            return;
        }

        // Marks the body as repeatable so the client can send the same entity again.
        params.setHttpEntityIsRepeatable(true);
        httpClient.post(this, uploadUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                count = (int) (1.00 * bytesWritten / totalSize * 100);
                if (count <= 100)
                    handler.sendEmptyMessage(UPDATE_PROGRESS);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    if (response.getInt("result") == 0) {
                        // Deletes only a separate output file. After a store, share_url
                        // equals videoUrl, so nothing is deleted.
                        if (StringUtils.isValid(share_url) && !share_url.equals(videoUrl)) {
                            File file = new File(share_url);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        Intent intent = new Intent(context, VideoShareActivity.class);
                        intent.putExtra("url",
                                response.getString("url"));
                        intent.putExtra("title", share_title);
                        intent.putExtra("content", share_content);
                        intent.putExtra("image", image_path);
                        layout_share.setVisibility(View.GONE);
                        isShare = false;
                        sharebut.setText("分享");
                        startActivity(intent);// 跳转分享
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    MyLog.printStackTrace(e);
                }
            }

            // Both failure overloads send 0, which resets the share UI.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Inflates the circular upload progress view into layout_share. screenWidth is taken from the
     * display metrics' heightPixels, and the circle is resized for 540, 1080 and 1440 (for
     * example, 1080 gives changeSize(225, 200)); any other value keeps the default size.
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
        if (540 == screenWidth) {
            circleProgress.changeSize(125, 105);
        } else if (1080 == screenWidth) {
            circleProgress.changeSize(225, 200);
        } else if (1440 == screenWidth) {
            circleProgress.changeSize(280, 250);
        }

    }

    /**
     * Builds the share popup once: full width, focusable, closable by outside touches, with its
     * height derived from screenWidth in dp. It holds the text box, the location toggle, the
     * publish, cancel and store buttons, a music list and an expression list. Dismissing it clears
     * isShare, stops the music preview and resumes playback.
     */
    private void initShareDialogView() {
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_share_popwindow,
                null);
        popWindow = new PopupWindow(Deeper.context);
        popWindow.setContentView(convertView);
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int widthDpi = CommonUtils.px2dip(Deeper.context, screenWidth);
        // Height is the width in dp minus 90 below 360 dp, otherwise minus 101; for example, 300
        // dp gives 210 dp and 400 dp gives 299 dp.
        if (widthDpi < 360) {
            popWindow.setHeight(CommonUtils.dip2px(Deeper.context, widthDpi - 90));
        } else {
            popWindow.setHeight(CommonUtils.dip2px(Deeper.context, widthDpi - 101));
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.update();
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isShare = false;
                musicAdapter.stopMusic();
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                }
            }
        });
        RelativeLayout layout_location = (RelativeLayout) convertView
                .findViewById(R.id.layout_location);
        et_content = (EditText) convertView.findViewById(R.id.et_share_content);
        iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
        TextView tv_ok = (TextView) convertView.findViewById(R.id.tv_ok_share);
        TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancle_share);
        TextView tv_store = (TextView) convertView.findViewById(R.id.tv_store);
        et_content.setSelection(et_content.getText().length());
        layout_location.setVisibility(View.VISIBLE);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_store.setOnClickListener(this);
        iv_select.setOnClickListener(this);

        ListView listMusic = (ListView) convertView.findViewById(R.id.lv_music);
        List<MusicData> musicDataList = MusicDataDao.getMusicDataListSort();
        // A "none" entry is inserted at position 0 and marked default only when no stored music is
        // flagged default "1"; choosing position 0 clears bmid, bmurl and musicPath.
        MusicData aMusic = new MusicData();
        aMusic.bmid = "";
        aMusic.name = "无";
        aMusic.path = "";
        aMusic.isDefault = MusicDataDao.getMusicDataByDef("1") == null ? 1 : 0;
        musicDataList.add(0, aMusic);
        musicAdapter = new MusicAdapterForVideoShare(this, musicDataList);
        listMusic.setAdapter(musicAdapter);
        listMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                musicAdapter.setSelectedIndex(position);
                if (position == 0) {
                    bmid = "0";
                    bmurl = "";
                    musicPath = "";
                } else {
                    bmid = musicAdapter.getItem(position).bmid;
                    bmurl = musicAdapter.getItem(position).url;
                    musicPath = musicAdapter.getItem(position).path;
                }
            }
        });
        ListView lv_emotion = (ListView) convertView.findViewById(R.id.lv_emotion);
        final String[] expressionStr = getResources().getStringArray(R.array.expression_str);
        expressionAdapter = new ExpressionAdapterForVideoShare(expressionStr, this);
        lv_emotion.setAdapter(expressionAdapter);
        lv_emotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mid = position + 1;// 心情ID是从1开始
                expressionAdapter.refresh(position);
            }
        });
        // A capture record with an l_id of 0 or less cannot send a location, so the toggle is
        // greyed out and disabled.
        if (captureVideo != null && captureVideo.l_id <= 0) {
            iv_select.setImageResource(R.drawable.share_view_pray);
            iv_select.setEnabled(false);
        }
    }

    /**
     * Single dispatcher for every clickable view in the layout, the popup and the length dialog,
     * keyed by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.arr:
                finish();
                break;
            case R.id.cutbut:
                // Two-click flow: the first click (isCut false) opens cut mode by showing the
                // overlays and swapping share for cancel; the second click runs the cut when the
                // end lies after the begin, and otherwise shows a message. isCut flips on both
                // paths, so after an invalid range the next click reopens cut mode.
                if (isCut) {
                    if (time_end - time_begin > 0) {
                        // Navigation, play, cut and marker buttons stay disabled until the
                        // handler's finish or error message calls initDownView.
                        leftarr.setEnabled(false);
                        rightarr.setEnabled(false);
                        bfarr.setEnabled(false);
                        cutbut.setEnabled(false);
                        ToastUtils.showStringToast(context, "正在剪切视频，请稍候 ...");
                        iv_arrStart.setImageResource(R.drawable.u_start_e);
                        iv_arrEnd.setImageResource(R.drawable.u_end);
                        iv_arrStart.setEnabled(false);
                        iv_arrEnd.setEnabled(false);
                        // Bounds go from milliseconds to seconds before snapping, and alignToFourSeconds
                        // hands back milliseconds for the cut thread.
                        time_begin = alignToFourSeconds(time_begin / 1000, true);
                        time_end = alignToFourSeconds(time_end / 1000, false);
                        // The thread reports through handler with MSG_LOCAL_DL_FINISH or
                        // MSG_LOCAL_DL_ERROR; playback and seek polling are paused meanwhile.
                        new LocalDownloaderThread(video_type, videoUrl, trip_id, start_time,
                                time_begin, time_end, handler).start();
                        mVideoView.pause();
                        handlerSeekBar.removeCallbacks(runnableSeekBar);
                    } else {
                        ToastUtils.showStringToast(context, "剪切区间不符合要求，请重新选择");
                    }
                } else {
                    showTimeFrame.setVisibility(View.VISIBLE);
                    huizhiFrame.setVisibility(View.VISIBLE);
                    sharebut.setVisibility(View.GONE);
                    cancel.setVisibility(View.VISIBLE);

                }
                isCut = !isCut;
                break;
            case R.id.cancel:
                // Leaves cut mode and re-enables the controls without clearing time_begin,
                // time_end or the drawn markers.
                cutbut.setEnabled(true);
                leftarr.setEnabled(true);
                rightarr.setEnabled(true);
                bfarr.setEnabled(true);
                sharebut.setVisibility(View.VISIBLE);
                showTimeFrame.setVisibility(View.GONE);
                huizhiFrame.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                isCut = false;
                break;
            case R.id.leftarr:
                // Steps to the previous record in the current list. At the first entry the index
                // is restored and a message is shown. For cut records the cut overlays are also
                // closed before initVideoView reloads the player.
                index--;
                if (captureVideo != null && index >= 0) {
                    captureVideo = captureVideoList.get(index);
                    initVideoView();
                } else if (cuttingVideo != null && index >= 0) {
                    cuttingVideo = cuttingVideoList.get(index);
                    sharebut.setVisibility(View.VISIBLE);
                    showTimeFrame.setVisibility(View.GONE);
                    huizhiFrame.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    isCut = false;
                    initVideoView();
                } else {
                    ToastUtils.showStringToast(context, "当前视频已经是第一个视频");
                    index++;
                }
                break;
            case R.id.bfarr:
                // Toggles playback and swaps the button icon to match.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    bfarr.setImageResource(R.drawable.u_pause);
                } else {
                    mVideoView.start();
                    bfarr.setImageResource(R.drawable.u_play);
                }
                break;
            case R.id.rightarr:
                // Steps to the next record, with the same rules as leftarr; at the last entry the
                // index is restored.
                index++;
                if (captureVideo != null && index < captureVideoList.size()) {
                    captureVideo = captureVideoList.get(index);
                    initVideoView();
                } else if (cuttingVideo != null && index < cuttingVideoList.size()) {
                    cuttingVideo = cuttingVideoList.get(index);
                    sharebut.setVisibility(View.VISIBLE);
                    showTimeFrame.setVisibility(View.GONE);
                    huizhiFrame.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    isCut = false;
                    initVideoView();
                } else {
                    ToastUtils.showStringToast(context, "当前视频已经最后一个视频");
                    index--;
                }
                break;
            case R.id.arrStart:
                // Marks the cut start at the current seek second, stored in milliseconds, and
                // draws a start marker over the seek bar at the matching x. The end marker and the
                // range description are removed so a new range begins. Example for seek_w: second
                // 30 of 120 on an 800 px bar gives 200 px from seek_width_x.
                iv_arrStart.setImageResource(R.drawable.u_start_e);
                iv_arrEnd.setImageResource(R.drawable.u_end_e);
                time_begin = seekBar.getProgress() * 1000;
                if (afterDrawImage != null)
                    seekSetLayout.removeView(afterDrawImage);
                if (rectDesc != null) {
                    huizhiFrame.removeView(rectDesc);
                }
                if (beforeDrawImage != null)
                    seekSetLayout.removeView(beforeDrawImage);
                int seek_w = (int) (1F * seekBar.getProgress() / seekBar.getMax() * seekBar
                        .getWidth());
                beforeDrawImage = new MyDrawImage(context, seek_width_x + seek_w,
                        seek_height_y, seekBar.getHeight(), 1);
                seekSetLayout.addView(beforeDrawImage);
                break;
            case R.id.arrEnd:
                // Marks the cut end and draws the end marker the same way, reusing the seek_w
                // local declared in the arrStart case (one switch block shares one scope), then
                // draws the range description.
                iv_arrStart.setImageResource(R.drawable.u_start);
                iv_arrEnd.setImageResource(R.drawable.u_end);
                time_end = seekBar.getProgress() * 1000;
                if (afterDrawImage != null)
                    seekSetLayout.removeView(afterDrawImage);
                seek_w = (int) (1F * seekBar.getProgress() / seekBar.getMax() * seekBar.getWidth());
                afterDrawImage = new MyDrawImage(context, seek_width_x + seek_w, seek_height_y,
                        seekBar.getHeight(), 2);
                seekSetLayout.addView(afterDrawImage);
                if (rectDesc != null) {
                    huizhiFrame.removeView(rectDesc);
                }

                // Cut length in seconds. Above 180 the message text changes, and time_end
                // is moved to 180 seconds after the start.
                long time = (time_end - time_begin) / 1000;
                // Example: a begin of 20000 and an end of 260000 give 240 s, so time_end becomes
                // 200000 and the message reports the adjustment.
                String toast = DateUtil.getHSM(start_time, time_begin) + "-"
                        + DateUtil.getHSM(start_time, time_end)
                        + " 剪切时长" + time + "秒";
                if (time > 180) {
                    time_end = time_begin + 180 * 1000;
                    toast = "开始【" + DateUtil.getHSM(start_time, time_begin)
                            + "】 时间长已超过180秒，调整为180秒";
                }
                // The description starts a quarter of the icon span to the right of the start
                // icon's centre.
                rectDesc = new MyDrawText(context, rect_big, start_location[0]
                        + iv_arrStart.getWidth() / 2
                        + (end_location[0] - start_location[0]) * 0.25F,
                        start_location[1] + iv_arrEnd.getHeight() / 3 * 2,
                        toast, true);
                huizhiFrame.addView(rectDesc);
                break;
            case R.id.tv_capture:
                // Saves a still frame at the current seek second of videoUrl, tied to whichever
                // record is loaded.
                if (captureVideo != null)
                    ScreenShotUtil
                            .createVideoPicture(videoUrl, seekBar.getProgress(), captureVideo);
                else
                    ScreenShotUtil
                            .createVideoPicture(videoUrl, seekBar.getProgress(), cuttingVideo);
                ToastUtils.showStringToast(context, "图片已存储到相册对应行程中");
                break;
            case R.id.sharebut:
                // Pauses playback, then blocks sharing when l_end minus l_start exceeds 90 and
                // shows a dialog that tv_ok closes. Otherwise the button toggles: when idle it
                // opens the popup, and when a share is running it cancels all HTTP requests and
                // hides the progress. isShare flips in both cases.
                mVideoView.pause();
                if (l_end - l_start > 90) {
                    toast_dialog = DialogUtil.showToastDialog(context,
                            "视频分享长度不能超过90秒。\n请剪切为小于90秒后再分享！", this);
                    toast_dialog.show();
                } else {
                    if (!isShare) {
                        popWindow.showAsDropDown(layout_top);
                    } else {
                        if (httpClient != null) {
                            httpClient.cancelAllRequests(true);
                        }
                        layout_share.setVisibility(View.GONE);
                        sharebut.setText("分享");
                    }
                    isShare = !isShare;
                }
                break;
            case R.id.tv_ok:
                if (toast_dialog != null && toast_dialog.isShowing()) {
                    toast_dialog.dismiss();
                }
                break;
            case R.id.iv_select:
                // Flips the location toggle; the value is sent as gpsflag 1 or 0.
                iv_select.setSelected(!isSelect);
                isSelect = !isSelect;
                break;
            case R.id.tv_ok_share:// 发布
                // Publishes. Offline, it shows a message, resumes playback and stops. Online, it
                // shows progress at 0%. The first share fetches the upload URL, answered in
                // handler, and creates httpClient; later shares reuse uploadUrl and go straight to
                // upload or merge with the same has_voice and musicPath test that handler uses.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                if (!CommonUtils.hasNetWork(CarApplication.context)) {
                    ToastUtils.showStringToast(getApplicationContext(), "没有网络");
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                    }
                    return;
                }
                isShare = true;
                layout_share.setVisibility(View.VISIBLE);
                sharebut.setText("取消");
                count = 0;
                tv_progress.setText((count) + "%");
                if (httpClient == null || uploadUrl == null) {
                    // 开始分享第一步：获取上传链接
                    new GetServerUrlProtocol(4, handler).execute();
                    httpClient = new AsyncHttpClient();
                } else {
                    circleProgress.setMainProgress(count);
                    if (UserDao.getUser().has_voice && StringUtils.isEmpty(musicPath)) {
                        share_url = null;
                        uploadVideoFile();
                    } else {
                        new MergeVideoAndMusic(UPLOAD, UserDao.getUser().has_voice,
                                musicPath).start();
                    }
                }
                break;
            case R.id.tv_cancle_share:
                isShare = false;
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                }
                break;
            case R.id.tv_store:
                // Runs the STORE merge, which overwrites videoUrl; the progress dialog stays open
                // until message 301, -301 or -302 closes it.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                startProgressDialog("正在生成视频文件..");
                new MergeVideoAndMusic(STORE, UserDao.getUser().has_voice, musicPath).start();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the player screen after a cut finishes or fails: clears the range, removes every
     * marker and progress overlay, re-enables all controls and resumes playback if paused.
     */
    private void initDownView() {
        time_begin = 0;
        time_end = 0;
        sharebut.setVisibility(View.VISIBLE);
        showTimeFrame.setVisibility(View.GONE);
        huizhiFrame.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        isCut = false;
        iv_arrStart.setImageResource(R.drawable.u_start);
        iv_arrEnd.setImageResource(R.drawable.u_end);
        iv_arrStart.setEnabled(true);
        iv_arrEnd.setEnabled(true);
        cutbut.setEnabled(true);
        if (afterDrawImage != null)
            seekSetLayout.removeView(afterDrawImage);
        if (beforeDrawImage != null)
            seekSetLayout.removeView(beforeDrawImage);
        if (rectDesc != null)
            huizhiFrame.removeView(rectDesc);
        if (jinduDesc != null)
            huizhiFrame.removeView(jinduDesc);
        if (jinduRect != null)
            huizhiFrame.removeView(jinduRect);
        if (!mVideoView.isPlaying())
            mVideoView.start();
        leftarr.setEnabled(true);
        rightarr.setEnabled(true);
        bfarr.setEnabled(true);
    }

    /**
     * Swipe state: begin_x is the x at ACTION_DOWN, end_x is the latest x, and now is the target
     * second, or Integer.MIN_VALUE until a move of more than 20 px sets it.
     */
    float begin_x = 0, end_x = 0;
    int now = 0;

    /**
     * Horizontal swipes in the upper 70% of the display scrub through the video: a move of more
     * than 20 px pauses and previews a target, and release seeks there. A right swipe all the way
     * to the screen edge adds 30 s, and a left swipe to x = 0 subtracts 30 s. A release with zero
     * movement toggles seekSetLayout. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getY() < 0.7 * DeviceUtil.getDisplayHeight(CarApplication.context)) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    begin_x = event.getX();
                    now = Integer.MIN_VALUE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    end_x = event.getX();
                    if (Math.abs(end_x - begin_x) > 20) {
                        layout_showTime.setVisibility(View.VISIBLE);
                        mVideoView.pause();
                        if (end_x > begin_x) {
                            iv_arrButton.setImageResource(R.drawable.u_arrow);
                            // Example: screen width 1000, begin 400, end 700 gives 300 / 600 × 30
                            // = 15 s added to the current second.
                            now = seekBar.getProgress()
                                    + (int) ((end_x - begin_x)
                                    / (com.belroria.carinternet.mrocker.util.DeviceUtil.getWidth() - begin_x) * 30);
                            tv_num.setText(DateUtil.generateTime(now * 1000) + "/"
                                    + DateUtil.generateTime(max));
                        } else {
                            iv_arrButton.setImageResource(R.drawable.u_arrow_small);
                            now = seekBar.getProgress()
                                    - (int) ((begin_x - end_x)
                                    / begin_x * 30);
                            tv_num.setText(DateUtil.generateTime(now * 1000) + "/"
                                    + DateUtil.generateTime(max));
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    end_x = event.getX();
                    float cut = Math.abs(end_x - begin_x);
                    // Release seeks only after a preview has set now. A target beyond the bar's
                    // max or below 0 shows a message and skips the seek, but playback resumes in
                    // every case.
                    if (cut > 1 && now != Integer.MIN_VALUE) {
                        layout_showTime.setVisibility(View.GONE);
                        if (end_x > begin_x) {
                            int _add = (int) ((end_x - begin_x)
                                    / (com.belroria.carinternet.mrocker.util.DeviceUtil.getWidth() - begin_x) * 30);
                            if (seekBar.getProgress() + _add > seekBar.getMax()) {
                                ToastUtils.showStringToast(context, 2000, "快进时间超过视频播放时间");
                            } else {
                                mVideoView.seekTo(now * 1000);
                            }
                        } else {
                            int _min = (int) ((begin_x - end_x)
                                    / begin_x * 30);
                            if (seekBar.getProgress() - _min < 0) {
                                ToastUtils.showStringToast(context, 2000, "回放时间小于0");
                            } else {
                                mVideoView.seekTo(now * 1000);
                            }
                        }
                        mVideoView.start();
                    }
                    // A release at exactly the start x counts as a tap and shows or hides the seek
                    // controls.
                    if (cut == 0) {
                        if (isShow)
                            seekSetLayout.setVisibility(View.INVISIBLE);
                        else
                            seekSetLayout.setVisibility(View.VISIBLE);
                        isShow = !isShow;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Snaps a second count to a multiple of 4 and returns it in milliseconds. Starts round down
     * and ends round up, so the cut covers the chosen range. Example: start 10 gives 8000, end 10
     * gives 12000, and 12 gives 12000 either way.
     */
    private long alignToFourSeconds(long time, boolean isStart) {
        long remainder = time % 4;
        if (isStart) {
            if (remainder != 0) {
                time = time - remainder;
            }
        } else {
            if (remainder != 0) {
                time = time - remainder + 4;
            }
        }
        return time * 1000;
    }

    /**
     * 显示进度对话框
     *
     * @param strMsg
     */
    public void startProgressDialog(String strMsg) {
        // The message is set only when a dialog is created; stopProgressDialog clears the field,
        // so the next call builds a new dialog with its own text.
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog
                    .createDialog(this);
            myProgressDialog.setMessage(strMsg);
        }

        myProgressDialog.show();
    }

    /**
     * 取消显示进度对话框
     */
    public void stopProgressDialog() {
        // Clearing the field makes the next startProgressDialog create a fresh dialog.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }
}
