/*
 * Plays a recorded trip video, local or remote, from a given second, and lets the user mark a
 * start and an end on the seek bar and then save that segment. A remote segment is saved by asking
 * the device for a clip URL (DownUrlCamerProtocol) and fetching it with FileDownloader. A local
 * segment is cut with MP4Tools, given a PNG thumbnail and recorded through CuttingVideoDao. The
 * start button must be used before the end button, and the end before download. Markers, the
 * selection band and the progress band are drawn at screen coordinates measured once, a second
 * after the player is prepared. Worker threads report back through handlerDown, which does all the
 * view work on the main thread.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.MP4Tools;
import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.List_LineInfo;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.VideoViewDown;
import com.belroria.carinternet.net.DownUrlCamerProtocol;
import com.belroria.deviceupgrade.download.DownloadProgressListener;
import com.belroria.carinternet.net.downloader.FileDownloader;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StorageUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.draw.MyDrawDownImage;
import com.belroria.carinternet.view.draw.MyDrawImage;
import com.belroria.carinternet.view.draw.MyDrawRect;
import com.belroria.carinternet.view.draw.MyDrawText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class VideoPlayerDownActivity extends ProgressbarBaseActivity {
    private static final String TAG = VideoPlayerDownActivity.class.getSimpleName();

    /**
     * Message code whose obj holds a String; handlerDown shows it as a toast and then resets the
     * selection through downError.
     */
    private static final int RESULT_UPDATE_UI = 201;
    private RelativeLayout layshowmap = null;
    private Context context = null;
    List<List_LineInfo> initDataList = null;
    /**
     * 播放器相关定义
     */
    private VideoViewDown mVideoView;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mDragging;
    private boolean mInstantSeeking = true;
    private SeekBar seekBar;
    private RelativeLayout seekSetLayout;
    private AudioManager mAM;
    private MyDrawText beforeDrawText;
    private MyDrawImage beforeDrawImage;

    private MyDrawImage afterDrawImage;
    private MyDrawText afterDrawText;
    private MyDrawRect myDrawRect;

    private ImageView arrStart;
    private ImageView arrEnd;
    private ImageView downbut;
    private TextView down;
    private TextView cancel;
    /**
     * Screen x and y of the seek bar, filled by initComuter; they are the origin for every marker
     * drawn over the bar. Being static, they are shared by all instances.
     */
    private static int seek_width_x;
    private static int seek_height_y;
    private RelativeLayout imageRelayout;

    private MyDrawDownImage startBlackImage;
    private MyDrawDownImage startRedImage;

    private MyDrawDownImage endBlackImage;
    private MyDrawDownImage endRedImage;

    private String start;
    private String end;
    private int endSeek;
    /**
     * Screen positions of arrStart and arrEnd; the selection band, progress band and percentage
     * text are all laid out between these two points.
     */
    private static int[] start_location = new int[2];
    private static int[] end_location = new int[2];
    private MyDrawRect bigRect;
    private MyDrawText rectDesc;
    private MyDrawText jinduDesc;
    private MyDrawRect jinduRect;
    /**
     * Set to false once an end is chosen, so the start cannot move; initDownView sets it back to
     * true.
     */
    private boolean start_but = true;//能否选择起点按钮
    /**
     * Set to false when a download begins; the back key, the cancel check and DownOnClick read it
     * to detect a running download.
     */
    private boolean end_but = true;//能否选择终点按钮
    /**
     * Both times are offsets from the start of the video, taken as seek-bar seconds times 1000;
     * for example, progress 45 gives 45000.
     */
    private long time_begin = 0; // 起点时间(毫秒)
    private long time_end = 0; // 终点时间
    /**
     * True only after an end has been picked or after a failure; DownOnClick starts a download
     * only while it is true and clears it straight away.
     */
    private boolean downFlag = false;
    private FrameLayout showTimeFrame;
    private FrameLayout huizhiFrame;
    /**
     * Stays 0 for local cuts, so dlProgressDraw then sizes the band from the percentage instead of
     * from bytes.
     */
    private int maxDown = 0;//下载的总长度
    private String mVideoPath;
    private boolean strat_use = true;
    private boolean end_use = true;
    private String downBegin;
    private String downEnd;
    /**
     * Makes the success or failure toast appear at most once per download; it is set back to true
     * each time a download starts.
     */
    private boolean info_down = true;
    private LinearLayout videoProgressLayout;
    private RelativeLayout botShowTimeD;
    private String fullUrl;// 全路径,可能有远程的,也可能是本地的;
    private PhotoBean photoBean;
    private String tripId;
    /**
     * Held as a field so LocalDownloader's finally block can close it on both success and failure.
     */
    private FileOutputStream fos;
    private View mBufferingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_playerdown);
        Bundle bundle = null;
        if (getIntent().getExtras() == null )
        bundle = new Bundle();
        else
            bundle=getIntent().getExtras();
        // A PhotoBean in the extras wins over the separate string extras; its start and end times
        // are in epoch seconds, hence the multiplication by 1000.
        photoBean = (PhotoBean) bundle.getSerializable("photoBean");
        if (photoBean!=null) {
            fullUrl = photoBean.getFile_videopath();
            start = DateUtil.getStringYMD_HMS(photoBean.getL_starttime()*1000L);
            end = DateUtil.getStringYMD_HMS(photoBean.getL_endtime()*1000L);
            tripId = photoBean.getTrip_id();
        }else {
            fullUrl = bundle.getString("fullUrl");
            start = bundle.getString("start");
            end = bundle.getString("end");
            tripId = bundle.getString("tripId");
        }
        // endSeek is in seconds: it is used for the seek (times 1000), for the seek-bar progress
        // and for the first time label.
        endSeek = bundle.getInt("endSeek");
        initView();
        showProgress();
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mVideoView = (VideoViewDown) findViewById(R.id.video_view);
        // The player is handed the span between start and end divided by 1000, not a duration read
        // from the media.
        mVideoView.setmDuration(DateUtil.getBetweenStartAndEnd(start, end) / 1000);
        mVideoView.setVideoPath(fullUrl);
        mVideoView.start();
        mVideoView.seekTo(endSeek * 1000);
        initAction();
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // For a local file the real media duration replaces the span computed in initView;
                // a remote stream keeps the start-to-end span as max.
                if (UrlUtils.isLocalVideo(fullUrl)) {
                    max = mp.getDuration();
                    mEndTime.setText("/" + generateTime(max));
                    seekBar.setMax(max / 1000);
                }
                // One second after preparation the widget coordinates are measured and the
                // once-a-second progress poll is restarted. Marker drawing reads these
                // coordinates, so they are zero until this runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initComuter();
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                }, 1000);
            }
        });
        mVideoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The loading indicator stays until the player reports a non-zero video size.
                if (width == 0 || height == 0)
                    return;
                hideProgress();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // max is in milliseconds, the gap between the start and end timestamps cast to int; the
        // seek bar uses max / 1000 as its range in seconds.
        max = (int) DateUtil.getBetweenStartAndEnd(start, end);
        arrStart = (ImageView) findViewById(R.id.arrStart);
        arrEnd = (ImageView) findViewById(R.id.arrEnd);
        downbut = (ImageView) findViewById(R.id.downbut);
        down = (TextView) findViewById(R.id.down);
        cancel = (TextView) findViewById(R.id.cancel);
        mEndTime = (TextView) findViewById(R.id.timeer);
        mEndTime.setText("/" + generateTime(max));
        mCurrentTime = (TextView) findViewById(R.id.curtimeer);
        mCurrentTime.setText(generateTime(endSeek * 1000));
        seekSetLayout = (RelativeLayout) findViewById(R.id.seekSetLayout);
        imageRelayout = (RelativeLayout) findViewById(R.id.imageRelayout);
        showTimeFrame = (FrameLayout) findViewById(R.id.showTimeFrame);
        huizhiFrame = (FrameLayout) findViewById(R.id.showhuizhiFrame);
    }

    private void initAction() {
        seekBar.setMax(max / 1000);
        seekBar.setProgress(endSeek);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        endArrClick = new EndArrClick();
        startArrClick = new StartArrClick();
        downOnClick = new DownOnClick();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared with the in-progress text that DownOnClick sets;
                // initDownView puts back the idle text, which allows leaving again.
                if (down.getText().equals("下载中")) {
                    ToastUtils.showStringToast(context, 2000,
                            "视频处于下载中，不能返回上级页面!");
                } else {
                    out();
                }
            }
        });

        downbut.setOnClickListener(downOnClick);
        arrStart.setOnClickListener(startArrClick);
        arrEnd.setOnClickListener(endArrClick);
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    DownOnClick downOnClick = null;
    private StartArrClick startArrClick;
    private EndArrClick endArrClick;

    /**
     * Stores the screen positions of the seek bar and both arrow buttons for all later drawing;
     * each call overwrites the earlier values.
     */
    private void initComuter() {// 测量各个控件的位置坐标
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        seek_width_x = location[0];
        seek_height_y = location[1];
        arrStart.getLocationOnScreen(start_location);
        arrEnd.getLocationOnScreen(end_location);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyed makes handlerDown ignore messages that arrive late from a worker thread.
        // Clearing both handlers stops the progress poll and the simulated local progress.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        handlerDown.removeCallbacksAndMessages(null);
        if (downThread != null)
            downThread = null;
    }

    private boolean destroyed = false;

    private int max;
    /**
     * Works in whole seconds: bar progress times 1000 gives the millisecond position.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // The poll is stopped during a drag so it does not move the thumb under the user's
            // finger.
            handler.removeCallbacks(runnable);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            // Changes made by code, such as the poll's setProgress calls, are ignored here; only
            // the user's drags update the label.
            if (!fromuser) {
                return;
            }
            long newposition = 0;

            // Dragging removes the drawn selection rectangle, but time_begin and time_end keep
            // their values.
            if (myDrawRect != null)
                seekSetLayout.removeView(myDrawRect);

            newposition = progress * 1000;
            String time = generateTime(newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // The player seeks only when the drag ends, not on every change, and the poll resumes
            // one second later.
            mVideoView.seekTo(bar.getProgress() * 1000);
            seekBar.setProgress(bar.getProgress());
            handler.postDelayed(runnable, 1000);
        }
    };

    private Handler handler = new Handler();
    /**
     * Once a second it copies the player position into the time label and the seek bar. It
     * reschedules itself only while the position is below max, so it stops at the end of the clip.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // update progress bar
            if (mCurrentTime != null) {
                mCurrentTime.setText(generateTime(mVideoView.getCurrentPosition()));
            }
            seekBar.setProgress(mVideoView.getCurrentPosition() / 1000);
            if (mVideoView.getCurrentPosition() < max) {
                handler.postDelayed(this, 1000);
            } else
                handler.removeCallbacks(runnable);
        }
    };

    /**
     * 下载处理部分
     */

    Thread downThread = null;
    /**
     * Created on the main thread, so the workers' messages are handled there. Codes: 1 is byte
     * progress, 2 is success, -1 is failure, RESULT_UPDATE_UI is a failure with a text, and
     * MSG_LOCAL_DL_FINISH drives the simulated progress after a local cut.
     */
    private Handler handlerDown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed)
                return;
            switch (msg.what) {
                // 正在下载时
                case 1:
                    int size = msg.getData().getInt("size");
                    // Example: size 512 of maxDown 2048 gives 0.25, so p is 25.
                    float result = (float) size / (float) maxDown;
                    int p = (int) (result * 100);
                    dlProgressDraw(size, p);
                    break;
                // 下载成功
                case 2:
                    // A failure resets the selection through downError; a success is handled
                    // through dlProgressDraw calling initDownView, so this case only shows the
                    // toast.
                    if (info_down) {
                        info_down = false;
                        ToastUtils.showStringToast(context, 2000, "下载成功");
                    }
                    break;
                // 下载失败
                case -1:
                    if (info_down) {
                        info_down = false;
                        ToastUtils.showStringToast(context, 2000, "下载出错");
                    }
                    downError();
                    break;
                // 下载失败
                case RESULT_UPDATE_UI:
                    ToastUtils.showStringToast(context, 2000, (String) msg.obj);
                    downError();
                    break;
                // Simulated progress after a local cut: arg1 starts at 0 and rises by 10 every 200
                // ms. At 0 nothing is drawn (p > 0 fails); at 100, dlProgressDraw gets size ==
                // maxDown and runs the completion path, about two seconds after the cut.
                case MSG_LOCAL_DL_FINISH:
                    int currProgress = msg.arg1;
                    // 进度上行了
                    if (currProgress < 100) {
                        dlProgressDraw(-1, currProgress);
                        currProgress = currProgress + 10;
                        Message message = handler.obtainMessage();
                        message.what = MSG_LOCAL_DL_FINISH;
                        message.arg1 = currProgress;
                        sendMessageDelayed(message, 200);
                    } else {
                        dlProgressDraw(maxDown, 100);
                    }
                    break;
            }

        }

    };

    /**
     * A local video is cut on a LocalDownloader thread; any other video is fetched by DownRunable.
     * path and dir are not used by the local branch.
     */
    private void download(final String path, final File dir) {
        if (UrlUtils.isLocalVideo(fullUrl)) {
            downThread = new LocalDownloader();
        }else {
            // Remote segments longer than 180 seconds are cut short: for example, a begin of 10000
            // and an end of 250000 become 10000 and 190000. time_end is changed in place.
            if (time_end - time_begin > 180 * 1000) {
                ToastUtils.showStringToast(context, "选择的下载时间段大于180秒，截取180秒视频下载");
                time_end = time_begin + 180 * 1000;
            }
            downThread = new Thread(new DownRunable (path, dir));
        }
        downThread.start();
    }

    /**
     * 计算生成字符串
     */
    private static String generateTime(long position) {
        // Example: 3725000 ms is 3725 s, which gives 1 h, 2 min, 5 s and "01:02:05"; 65000 ms has
        // no hours and gives "01:05".
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                .toString() : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Asks the device for the URL of the selected clip, then downloads it into
     * Constant.VIDEO_DOWNLOADER unless a file of the same name is already there. Every outcome is
     * posted to handlerDown.
     */
    private class DownRunable implements Runnable {
        FileDownloader loader = null;
        String path;
        File dir;

        public DownRunable(String path, File dir) {
            this.path = path;
            this.dir = dir;
        }

        @Override
        public void run() {
            try {
                DownUrlCamerProtocol downUrlCamerProtocol = new DownUrlCamerProtocol();
                // The requested times are shifting (3000 ms) earlier than the selection; they are
                // given to DateUtil.getEndYMD_HMS as offsets from start.
                downUrlCamerProtocol.setStart_time(DateUtil.getEndYMD_HMS(start, time_begin-shifting));
                downUrlCamerProtocol.setEnd_time(DateUtil.getEndYMD_HMS(start, time_end-shifting));
                String url_str = downUrlCamerProtocol.execute();
                if (downUrlCamerProtocol.isSuccess) {
                    String savePath = Constant.VIDEO_DOWNLOADER;
                    // The part after '=' is split on '/' and element 2 is taken as the file name;
                    // for "/a/b.mp4" that gives ["", "a", "b.mp4"], so "b.mp4".
                    if (FileDownloadUtil.isFileExisted(Constant.VIDEO_DOWNLOADER + File.separator + url_str.split("=")[1].split("/")[2])) {
                        handlerDown.obtainMessage(RESULT_UPDATE_UI, "片段视频已经下载，存储目录在" + url_str.split("=")[1]).sendToTarget();
                    } else {
                        dir = new File(savePath);
                        path = "http://" + ObdEntity.ip + ":8088" + url_str.split("=")[1];
                        // The downloader gets absolute times, start plus the unshifted offsets,
                        // along with tripId.
                        long startTime = DateUtil.getLongFromYMD_HMS(start)+time_begin;
                        long endTime = DateUtil.getLongFromYMD_HMS(start)+time_end;
                        loader = new FileDownloader(context, path, dir, 1, startTime, endTime, tripId);
                        // The size is read before the space check; a download begins only if
                        // StorageUtil reports enough room for that many bytes.
                        final int length = loader.getFileSize();// 获取下载文件总大小
                        if (StorageUtil.isEnoughSDSpace(length)) {
                            // maxDown must be set before progress arrives, because handlerDown
                            // divides by it and dlProgressDraw compares size with it to detect
                            // completion.
                            VideoPlayerDownActivity.this.maxDown = length;
                            loader.download(new DownloadProgressListener() {
                                @Override
                                public void onDownloadSize(int size) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.getData().putInt("size", size);
                                    handlerDown.sendMessage(msg);
                                }
                            });
                        } else {
                            handlerDown.obtainMessage(RESULT_UPDATE_UI, "手机没有足够存储控件，请清理!").sendToTarget();
                        }
                    }
                } else {
                    handlerDown.obtainMessage(RESULT_UPDATE_UI, "下载文件地址请求没返回!").sendToTarget();
                }
            } catch (Exception e) {
                MyLog.printStackTrace(e);
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", "下载失败");
                handlerDown.sendMessage(msg);
            }
        }

    }

    /**
     * Clears all markers and bands but leaves time_begin and time_end as they were. downFlag is
     * set back to true, so pressing download again fetches the same range.
     */
    private void downError() {
        downFlag = true;
        initDownView();
    }

    /**
     * 绘制下载的进度条及百分比
     */
    private void dlProgressDraw(int size, int p) {
        // Only a positive percentage redraws; each redraw removes the old text and band before
        // adding new ones.
        if (p > 0) {
            if (jinduDesc != null)
                huizhiFrame.removeView(jinduDesc);

            // The percentage label sits halfway between the two arrow buttons, two thirds of the
            // way down the end arrow's height.
            jinduDesc = new MyDrawText(context, null, start_location[0] + arrStart.getWidth() / 2 + (end_location[0] - start_location[0]) * 0.5f, start_location[1] + arrEnd.getHeight() / 3 * 2, p + "%", true);
            huizhiFrame.addView(jinduDesc);

            if (jinduRect != null)
                huizhiFrame.removeView(jinduRect);
            // The band width comes from bytes when maxDown is known, otherwise from the
            // percentage. Example: a 300 px gap with 512 of 2048 bytes gives 75 px, and with p 40
            // and no byte total gives 120 px.
            int add_r = maxDown > 0 ? (int) (((end_location[0] - start_location[0]) * 1.0f * size) / maxDown)
                    : (end_location[0] - start_location[0]) * p / 100;
            Rect rect = new Rect(start_location[0] + arrStart.getWidth() / 2, start_location[1], start_location[0] + arrStart.getWidth() / 2 + add_r, start_location[1] + arrStart.getHeight());
            jinduRect = new MyDrawRect(context, rect, 105, 92, 98);
            huizhiFrame.addView(jinduRect);
        }
        // Completion is size == maxDown: the real byte total for remote files, or the final call
        // passing maxDown for a local cut. It posts success, resumes the poll and resets the view.
        if (size == maxDown) {
            handlerDown.sendEmptyMessage(2);
            handler.postDelayed(runnable, 100);
            initDownView();
        }

    }

    /**
     * 下载点与结束点以及进度条被清空时需要初始化控件及变量
     */
    private void initDownView() {
        // Puts back the idle label, removes every drawn overlay and re-enables both arrows.
        // rect_x_s = 0 means no start point, so the end button asks for a start again. Playback
        // resumes.
        down.setText("下载");
        down.setTextColor(getResources().getColor(R.color.gray_down));
        downbut.setImageResource(R.drawable.u_download_gray);
        if (jinduDesc != null)
            huizhiFrame.removeView(jinduDesc);
        if (jinduRect != null)
            huizhiFrame.removeView(jinduRect);
        if (beforeDrawImage != null)
            seekSetLayout.removeView(beforeDrawImage);
        if (beforeDrawText != null)
            seekSetLayout.removeView(beforeDrawText);
        if (afterDrawImage != null)
            seekSetLayout.removeView(afterDrawImage);
        if (myDrawRect != null)
            seekSetLayout.removeView(myDrawRect);
        if (afterDrawText != null)
            seekSetLayout.removeView(afterDrawText);
        if (bigRect != null)
            huizhiFrame.removeView(bigRect);
        if (rectDesc != null)
            huizhiFrame.removeView(rectDesc);
        arrStart.setImageResource(R.drawable.u_start);
        arrEnd.setImageResource(R.drawable.u_end_e);
        start_but = true;
        end_but = true;
        rect_x_s = 0;
        mVideoView.start();
    }

    /**
     * 设置终点的点击事件
     */

    public class EndArrClick implements View.OnClickListener {
        /**
         * 绘制点击结束点时，产生的终点和选中的区域
         */
        @Override
        public void onClick(View v) {
            // Works only while no download is running; it needs a start point first, which
            // rect_x_s being non-zero shows.
            if (end_but) {
                if (rect_x_s == 0) {
                    ToastUtils.showStringToast(context, 1000, "请先选择起点!");
                } else {
                    downEnd = generateTime(seekBar.getProgress() * 1000);
                    time_end = seekBar.getProgress() * 1000;
                    start_but = false;
                    arrStart.setImageResource(R.drawable.u_start_e);
                    if (afterDrawImage != null)
                        seekSetLayout.removeView(afterDrawImage);
                    // Pixel offset of the thumb along the bar: for example, progress 30 of max 120
                    // on a 400 px bar gives 100 px.
                    int seek_w = (int) ((seekBar.getProgress() * 1.0f / seekBar.getMax()) * seekBar.getWidth());
                    afterDrawImage = new MyDrawImage(context, seek_width_x + seek_w, seek_height_y, seekBar.getHeight(), 2);
                    seekSetLayout.addView(afterDrawImage);
                    // The selection rectangle runs from the start marker's x to the right edge of
                    // the end marker's image, over the bar's full height.
                    Rect rect = new Rect(rect_x_s, seek_height_y, seek_width_x + seek_w + afterDrawImage.getImageWidth(), seek_height_y + seekBar.getHeight());
                    if (myDrawRect != null)
                        seekSetLayout.removeView(myDrawRect);
                    myDrawRect = new MyDrawRect(context, rect);
                    seekSetLayout.addView(myDrawRect);
                    if (afterDrawText != null)
                        seekSetLayout.removeView(afterDrawText);
                    afterDrawText = new MyDrawText(context, null, seek_width_x + seek_w + afterDrawImage.getImageWidth() + DensityUtil.dip2px(context, DensityUtil.getBiLv(context)), seek_height_y + seekBar.getHeight(), "终", true);
                    seekSetLayout.addView(afterDrawText);
                    if (bigRect != null)
                        huizhiFrame.removeView(bigRect);
                    // A second, wider band spans the two arrow buttons; the progress band and the
                    // "selected segment" text are drawn over it.
                    Rect rect_big = new Rect(start_location[0] + arrStart.getWidth() / 2, start_location[1], end_location[0] + arrEnd.getWidth() / 2, end_location[1] + arrEnd.getHeight());
                    bigRect = new MyDrawRect(context, rect_big, 162, 114, 81);
                    huizhiFrame.addView(bigRect);
                    if (rectDesc != null)
                        huizhiFrame.removeView(rectDesc);
                    // The label shows the absolute start and end clock times, worked out from
                    // start plus time_begin and time_end.
                    rectDesc = new MyDrawText(context, null, start_location[0] + arrStart.getWidth() / 2 + (end_location[0] - start_location[0]) * 0.25f, start_location[1] + arrEnd.getHeight() / 3 * 2, "已选片段: [" + DateUtil.getEndYMD_HMS(start,time_begin) + "-"+DateUtil.getEndYMD_HMS(start,time_end) + "]", true);
                    huizhiFrame.addView(rectDesc);
                    // Turns on the download button; a later start press is now refused because
                    // start_but is false.
                    downFlag = true;
                    downbut.setImageResource(R.drawable.u_download);
                    down.setTextColor(VideoPlayerDownActivity.this.getResources().getColor(R.color.white));
                }

            }
        }
    }

    private int rect_x_s = 0;

    /**
     * 设置开始点的点击事件
     */
    public class StartArrClick implements View.OnClickListener {
        /**
         * 绘制点击开始点时，产生的起点
         */

        @Override
        public void onClick(View v) {
            // Allowed again until an end is chosen. Each press replaces the earlier start marker
            // and its label and stores a new time_begin.
            if (start_but) {
                downBegin = generateTime(seekBar.getProgress() * 1000);
                time_begin = seekBar.getProgress() * 1000;
                if (beforeDrawImage != null)
                    seekSetLayout.removeView(beforeDrawImage);
                if (beforeDrawText != null)
                    seekSetLayout.removeView(beforeDrawText);
                int seek_w = (int) ((seekBar.getProgress() * 1.0f / seekBar.getMax()) * seekBar.getWidth());

                // Marks that a start exists; the end rectangle begins at this x.
                rect_x_s = seek_width_x + seek_w;
                beforeDrawImage = new MyDrawImage(context, seek_width_x + seek_w, seek_height_y, seekBar.getHeight(), 1);
                seekSetLayout.addView(beforeDrawImage);
                // The start label is placed to the left of the marker, at a gap scaled by
                // DensityUtil's ratio.
                beforeDrawText = new MyDrawText(context, null, rect_x_s - DensityUtil.dip2px(context, 13.33f * DensityUtil.getBiLv(context)), seek_height_y + seekBar.getHeight(), "起", true);
                seekSetLayout.addView(beforeDrawText);
            } else {
                ToastUtils.showStringToast(context, 1000, "终点已选择，不能重新选择起点!");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // 点击back,退出当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is refused only while a download runs, that is when the download has started
            // (downFlag false) and the end is locked (end_but false).
            if (!downFlag && !end_but) {
                ToastUtils.showStringToast(context, 2000,
                        getResources().getString(R.string.down_back_key));
            } else {
                out();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 退出的时候需要做的工作
     */

    private void out() {
        // Goes back to the matching player: the local player gets the PhotoBean, and the remote
        // player gets the times, URL, current second as endSeek and the trip id. The activity then
        // finishes.
        if (UrlUtils.isLocalVideo(fullUrl)) {
            Intent intent = new Intent(context, VideoPlayerLocalVodActivity.class);
            intent.putExtra("photoBean", photoBean);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("start", start);
            bundle.putString("end", end);
            bundle.putString("fullUrl", fullUrl);
            bundle.putInt("endSeek", seekBar.getProgress());
            bundle.putString("trip_id", tripId);
            Intent intent = new Intent(context, VideoPlayerBFActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);


        }
        finish();
    }

    private class DownOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Needs downFlag, which only a chosen end or a failure sets. Otherwise the toast says
            // whether a download is running (end_but false) or no range has been chosen.
            if (downFlag) {
                /**
                 * 点击下载后需要做的工作
                 */
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    // Locking the end and clearing downFlag marks a download as running for the
                    // back key, cancel and this button.
                    end_but = false;
                    downFlag = false;
                    arrEnd.setImageResource(R.drawable.u_end);
                    if (rectDesc != null)
                        huizhiFrame.removeView(rectDesc);
                    if (jinduDesc != null)
                        huizhiFrame.removeView(jinduDesc);
                    // 绘制进度点坐标显示
                    jinduDesc = new MyDrawText(context, null, start_location[0] + arrStart.getWidth() / 2 + (end_location[0] - start_location[0]) * 0.5f, start_location[1] + arrEnd.getHeight() / 3 * 2, "0%", true);
                    huizhiFrame.addView(jinduDesc);

                    down.setText("下载中");

                    // 暂停播放器
                    mVideoView.pause();
                    // Playback and its poll stop during the download; the completion path or
                    // initDownView starts them again.
                    handler.removeCallbacks(runnable);
                    info_down = true;
                    // 进行下载
                    download("", null);
                } else {
                    ToastUtils.showStringToast(context, 2000, "存储卡出错!");
                }
            } else {
                if (!end_but) {
                    ToastUtils.showStringToast(context, 2000, "视频下载中!");
                } else {
                    ToastUtils.showStringToast(context, 2000, "没选择下载时间段!");
                }
            }
        }
    }

    private static final int MSG_LOCAL_DL_FINISH = 9001;

    /**
     * Cuts the range from the local file into a sibling file, saves a PNG thumbnail next to it and
     * records both through CuttingVideoDao. It then starts the simulated progress.
     */
    private class LocalDownloader extends Thread {
        @Override
        public void run() {
            try {
                // Example: "/v/clip.mp4" with begin 5000 and end 20000 gives
                // "/v/clip-5000-20000.mp4" and "/v/clip-5000-20000.png".
                int start = fullUrl.lastIndexOf("/");
                int end = fullUrl.lastIndexOf(".");
                String titleUrl = fullUrl.substring(0, start+1);
                String tailUrl = fullUrl.substring(end);
                String srcName = fullUrl.substring(start + 1, end);
                String currName=srcName+"-"+time_begin+"-"+time_end;
                String  destUrl = titleUrl+currName+tailUrl;
                String  destThumbUrl = titleUrl+currName+".png";
                // Any earlier cut of the same range is deleted first, so the merge writes to a
                // fresh file.
                if (FileUtils.isExist(destUrl))
                    FileUtils.deleteQuietly(new File(destUrl));
                MP4Tools tools=new MP4Tools();
                // One source file with a single begin and end, both in milliseconds cast to int,
                // is written to destUrl.
                tools.mergeMP4Files(new String[]{fullUrl},new int[]{(int)time_begin},new int[]{(int)time_end},destUrl,0);
                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(destUrl, MediaStore.Images.Thumbnails.MINI_KIND);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                videoThumbnail.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                 fos= new FileOutputStream(new File(destThumbUrl));
                fos.write(bitmapdata);
                // The saved record holds absolute times, parsed back to long values from the
                // formatted start plus each offset.
                String startStr= DateUtil.getEndYMD_HMS(VideoPlayerDownActivity.this.start,time_begin);
                String endStr= DateUtil.getEndYMD_HMS(VideoPlayerDownActivity.this.start,time_end);
                long startTime=DateUtil.getLongFromYMD_HMS(startStr);
               long endTime=DateUtil.getLongFromYMD_HMS(endStr);
                CuttingVideoDao.getInstance().addCuttingVideo(startTime,endTime,tripId,destThumbUrl,destUrl,0);
                info_down = true;
                Message msg = new Message();
                msg.what = MSG_LOCAL_DL_FINISH;
                // arg1 0 starts the simulated progress that MSG_LOCAL_DL_FINISH steps up to 100.
                msg.arg1 = 0;
                handlerDown.sendMessage(msg);
            } catch (Exception e) {
                MyLog.printStackTrace(e);
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", "下载失败");
                handlerDown.sendMessage(msg);
            }finally {
                // Closes the thumbnail stream whether or not the cut succeeded; a failure in close
                // is only logged.
                if (fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        MyLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    ;
    /**
     * Milliseconds taken off both ends of a remote request in DownRunable; the local cut does not
     * use it.
     */
    private int shifting = 3000;

}
