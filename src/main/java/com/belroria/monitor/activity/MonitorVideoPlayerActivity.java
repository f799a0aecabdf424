/*
 * Plays a monitor event video from a local path or a remote URL passed in the launching Intent,
 * with a seek bar, play/pause, a download-speed readout and sliding control bars. One Handler
 * drives two self-rescheduling runnables, one for speed and one for seek-bar position, and also
 * receives GetServerUrlProtocol results. Sharing runs in steps: the share button pauses playback
 * and opens a popup, confirming requests an upload address, and the Handler's success case calls
 * uploadVideoFile, which posts a JSON description of the video and opens VideoShareActivity when
 * the server returns result 0. onPause stores the seek-bar position in out_progress, and the
 * size-changed callback seeks back to it.
 */
package com.belroria.monitor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.VideoPlayerBaseActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyProgressDialog;
import com.belroria.carinternet.wxapi.VideoShareActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own click listener for the top-bar views and for the popup's confirm and cancel
 * buttons, dispatching on view id in onClick.
 */
public class MonitorVideoPlayerActivity extends VideoPlayerBaseActivity implements View.OnClickListener {
    private String TAG = "MonitorVideoPlayerActivity";

    /**
     * Holds this activity; used to create the progress dialog and as the origin of the share
     * Intent built inside the async HTTP callback.
     */
    private Context context;

    private MyProgressDialog myProgressDialog;
    private PopupWindow popWindow;

    private EditText et_content;
    /**
     * When non-null, the local path is played instead of play_url, both at start and on
     * touch-to-retry; the upload body always sends play_url as vurl.
     */
    private String play_url_local;
    private String play_url;
    private String image_url;
    /**
     * Read from the "time" extra with -1 when absent; divided by 1000 before display and before it
     * goes into the upload body.
     */
    private long s_time;
    private ImageView iv_back;
    private RelativeLayout progress_layout;
    private RelativeLayout layout_top;
    private LinearLayout layout_footer;
    private VideoView mVideoView;
    private TextView tv_count_time, tv_curr_time, tv_loading_speed, tv_loading_toast, tv_num;
    private SeekBar seekBar;
    private TextView tv_share;
    private RelativeLayout layout_showTime;
    private ImageView iv_arrButton;
    private ImageView iv_pause;
    private TextView tv_name;
    /**
     * Set from getDuration once a non-zero video size arrives and stays 0 until then;
     * runnable_seekBar stops rescheduling once the position reaches it.
     */
    private int max;

    /**
     * Sent by the upload callbacks when the server answers with a non-zero result or the request
     * fails.
     */
    private static final int ERROR=0;
    /**
     * Set by the error listener and cleared only by a size report with non-zero width and height;
     * while true, touching the video reloads it and onTouchEvent no longer toggles the control
     * bars.
     */
    private boolean isError=false;
    /**上传地址*/
    private String uploadUrl;

    /**
     * Kept in fields because the async success callback reads them later to fill the share Intent.
     */
    private String share_title;
    private String share_content;

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity;
     * the runnables it posts therefore touch views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed address request resets the share label and closes the progress dialog;
                // the popup is left open so the user can confirm again.
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(getApplicationContext(), "获取上传地址失败");
                    tv_share.setText("分享");
                    stopProgressDialog();
                    break;

                // msg.obj carries the upload address as a String, and the upload starts as soon as
                // it arrives.
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
                    uploadUrl = (String) msg.obj;
                    uploadVideoFile();
                    break;

                // The progress dialog is not closed here; the upload handler's onFinish does that.
                case ERROR:
                    tv_share.setText("分享");
                    ToastUtils.showStringToast(getApplicationContext(), "分享地址生成失败");
                    break;

            }
        }
    };

    /**
     * Each run reads the received-byte counter and shows the difference from the previous run. On
     * the first run old_KB is 0, so only the baseline is stored and 0 is shown; readings 5000 then
     * 5600 show "600kb/s". It always reschedules itself, so only removeCallbacks stops it.
     */
    private Runnable runnable_loading=new Runnable() {
        private long new_KB;
        private long old_KB;

        @Override
        public void run() {
            long currentKB = DeviceUtil.getUidRxBytes();
            if (old_KB > 0) {
                new_KB = currentKB - old_KB;
            }
            old_KB = currentKB;

            tv_loading_speed.setText(new_KB+"kb/s");

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Copies the player position into the seek bar and the current-time label once a second; e.g.
     * a position of 65000 is formatted by DateUtil.generateTime before display.
     */
    private Runnable runnable_seekBar=new Runnable() {
        @Override
        public void run() {
            int curr_progress= mVideoView.getCurrentPosition();
            seekBar.setProgress(curr_progress);
            String curTime= DateUtil.generateTime(curr_progress);
            tv_curr_time.setText(curTime);
            if(curr_progress<max){
                handler.postDelayed(this,1000);
            }else {
                handler.removeCallbacks(runnable_seekBar);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_monitor_video);


        play_url_local = getIntent().getStringExtra("video_url_local");
        play_url = getIntent().getStringExtra("video_url");
        image_url = getIntent().getStringExtra("image_url");
        s_time = getIntent().getLongExtra("time", -1);

        initView();
        initShareDialogView();
    }

    private void initView() {
        iv_back=(ImageView) findViewById(R.id.iv_back);
        progress_layout=(RelativeLayout) findViewById(R.id.progress_layout);
        layout_top=(RelativeLayout) findViewById(R.id.layout_top);
        layout_footer=(LinearLayout) findViewById(R.id.layout_footer);
        tv_count_time=(TextView) findViewById(R.id.tv_count_time);
        tv_curr_time=(TextView) findViewById(R.id.tv_curr_time);
        tv_loading_speed=(TextView) findViewById(R.id.textDown);
        tv_loading_toast=(TextView) findViewById(R.id.tv_toast);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        seekBar=(SeekBar) findViewById(R.id.mediacontroller_seekbar);
        tv_share=(TextView) findViewById(R.id.tv_share);
        layout_showTime=(RelativeLayout) findViewById(R.id.layout_showTime);
        iv_arrButton=(ImageView) findViewById(R.id.iv_arrButton);
        iv_pause=(ImageView) findViewById(R.id.iv_pause);
        tv_num=(TextView) findViewById(R.id.tv_time);
        tv_name=(TextView)findViewById(R.id.tv_name);
        // With the extra missing, s_time is -1 and integer division gives -1 / 1000 = 0 before
        // formatting.
        tv_name.setText("事件时间：" + DateUtil.getString(s_time / 1000));

        tv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_pause.setOnClickListener(this);

        //视频准备好之前进度条不可拖动
        seekBar.setEnabled(false);
        // Share stays hidden until the first valid video size is reported, so an upload cannot
        // start before the video has loaded.
        tv_share.setVisibility(View.GONE);

        if (play_url_local != null) {
            mVideoView.setVideoPath(play_url_local);
        } else {
            mVideoView.setVideoPath(play_url);
        }

        mVideoView.requestFocus();
        mVideoView.start();
        // The speed readout starts one second after playback is requested and runs until a valid
        // size arrives or a saved position is restored.
        handler.postDelayed(runnable_loading,1000);

        //OnPreparedListener
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Removing first keeps repeated prepare events from leaving two copies of the
                // updater queued.
                handler.removeCallbacks(runnable_seekBar);
                handler.postDelayed(runnable_seekBar,1000);
            }
        });

        //视频宽高
        mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                //恢复离开页面时保存的进度
                if(out_progress>0){
                    mVideoView.seekTo(out_progress);
                    iv_pause.setImageResource(R.drawable.u_pause);
                    progress_layout.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable_loading);
                    out_progress=0;
                }else {
                    // A 0-by-0 report is ignored; the first real size clears the error flag, sets
                    // the duration range, and enables seeking and sharing.
                    if(width!=0&&height!=0){
                        isError=false;
                        max= mVideoView.getDuration();
                        seekBar.setMax(max);
                        String duration_time=DateUtil.generateTime(max);
                        // The total duration is prefixed with "/" so it reads after tv_curr_time.
                        tv_count_time.setText("/"+duration_time);
                        seekBar.setEnabled(true);
                        tv_share.setVisibility(View.VISIBLE);
                        progress_layout.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable_loading);
                    }
                }
            }
        });

        //异常回调
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only the overlay text and the error flag change here; returning false means the
                // event is not reported as handled.
                tv_loading_toast.setText("视频加载失败，点击屏幕重新加载");
                isError=true;
                return false;
            }
        });

        //异常时点击刷新
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Retrying reloads the same source that was chosen at start and changes the
                // overlay hint.
                if(isError){
                    if (play_url_local != null) {
                        mVideoView.setVideoPath(play_url_local);
                    } else {
                        mVideoView.setVideoPath(play_url);
                    }
                    tv_loading_toast.setText("长时间连接不上，请点击屏幕尝试重播");
                    mVideoView.start();
                }
                return false;
            }
        });

        //seekbar的状态监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label here; programmatic progress from runnable_seekBar
                // sets the label itself.
                if(fromUser){
                    String curTime= DateUtil.generateTime(progress);
                    tv_curr_time.setText(curTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stopping the updater during a drag keeps it from moving the thumb back to the
                // playing position.
                handler.removeCallbacks(runnable_seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The player seeks only when the thumb is released, and the updater resumes one
                // second later.
                mVideoView.seekTo(bar.getProgress());
                seekBar.setProgress(bar.getProgress());
                handler.postDelayed(runnable_seekBar,1000);
            }
        });

    }

    /**
     * 初始化分享弹窗界面
     * */
    private void initShareDialogView() {
        // The popup height is based on the display's heightPixels after
        // px2dip. Example: 640 gives 640 - 101 = 539; 320 gives 320 - 90 = 230.
        DisplayMetrics dm = new DisplayMetrics();
        MonitorVideoPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;


        View convertView= LayoutInflater.from(this).inflate(R.layout.layout_monitor_share,null);
        // The popup is built with Deeper.context, while its content view is inflated from this
        // activity.
        popWindow=new PopupWindow(Deeper.context);
        popWindow.setContentView(convertView);
        popWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        int screenHeightDp= CommonUtils.px2dip(Deeper.context,screenHeight);
        // Displays shorter than 360dp subtract 90dp and taller ones subtract 101dp, and the result
        // is converted back to pixels.
        if (screenHeightDp < 360) {
            popWindow.setHeight(CommonUtils.dip2px(Deeper.context, screenHeightDp - 90));
        } else {
            popWindow.setHeight(CommonUtils.dip2px(Deeper.context, screenHeightDp - 101));
        }
        // Focus lets the EditText receive input; the transparent background together with outside
        // touch lets a tap outside close the popup.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));

        //弹框dismiss监听
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_share.setText("分享");
                tv_share.setVisibility(View.VISIBLE);
            }
        });

        et_content=(EditText) convertView.findViewById(R.id.et_share_content);
        TextView tv_ok=(TextView) convertView.findViewById(R.id.tv_ok_share);
        TextView tv_cancel=(TextView) convertView.findViewById(R.id.tv_cancle_share);
        // Places the caret after any text the layout put in the field.
        et_content.setSelection(et_content.getText().length());

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

    }

    /**
     * 离开页面时保存的播放进度
     */
    private int out_progress;

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_share:
                // Playback is paused and the share button hidden while the popup shows below the
                // top bar.
                mVideoView.pause();

                iv_pause.setImageResource(R.drawable.u_play);
                tv_share.setVisibility(View.GONE);
                popWindow.showAsDropDown(layout_top);
                break;
            case R.id.iv_pause:
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                    iv_pause.setImageResource(R.drawable.u_play);
                }else {
                    mVideoView.start();
                    iv_pause.setImageResource(R.drawable.u_pause);
                }
                break;
            case R.id.tv_ok_share:
                // Without a network the popup is dismissed first, so the "取消" text set next
                // replaces the label the dismiss listener just wrote, and playback resumes.
                boolean internetAvailable = CommonUtils.hasNetWork(CarApplication.context);
                if (!internetAvailable) {
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    tv_share.setText("取消");
                    ToastUtils.showStringToast(getApplicationContext(), "没有网络");
                    if(!mVideoView.isPlaying()){
                        mVideoView.start();
                    }
                } else {
                    // An existing dialog only gets its message changed; otherwise one is created
                    // and shown.
                    if (myProgressDialog != null) {
                        myProgressDialog.setMessage("生成分享地址，请稍后...");
                    } else {
                        startProgressDialog("生成分享地址，请稍后...");
                    }
                    //获取服务器地址
                    new GetServerUrlProtocol(15, handler).execute();
                }
                break;
            case R.id.tv_cancle_share:
                // Cancel restores the pause icon and resumes playback if it is stopped.
                iv_pause.setImageResource(R.drawable.u_pause);
                tv_share.setVisibility(View.VISIBLE);
                if(popWindow.isShowing()){
                    popWindow.dismiss();
                }
                if(!mVideoView.isPlaying()){
                    mVideoView.start();
                }
                break;

            default:
                break;
        }

    }

    /*监听手势*/
    float begin_x;
    float end_x;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //只有在没有错误的情况下才进行显示隐藏控制栏变化
        if(!isError){
            if(isShowController){
                hideControlView();
            }else {
                showControlView();

            }
        }

        return true;
    }

    /**
     * Shared by both bar animations; the first animation to end sets it back to true.
     */
    private boolean isAnimatorFinish=true;
    private boolean isShowController=true;

    /**
     * Slides the top bar from its current y to 0 and moves the footer up by its own height; a
     * footer at y 1000 with height 120 ends at 880.
     */
    private void showControlView() {
        if(isAnimatorFinish){
            isShowController=true;
            isAnimatorFinish=false;

            float from_y=layout_top.getY();
            float to_y=0;
            ObjectAnimator animatorY=ObjectAnimator.ofFloat(layout_top,"y",from_y,to_y).setDuration(1000);
            animatorY.addListener(new AnimatorListener());
            animatorY.start();

            from_y=layout_footer.getY();
            to_y=layout_footer.getY()-layout_footer.getHeight();
            ObjectAnimator animatorY2=ObjectAnimator.ofFloat(layout_footer,"y",from_y,to_y).setDuration(1000);
            animatorY2.addListener(new AnimatorListener());
            animatorY2.start();
        }
    }

    /**
     * Moves the top bar from y 0 to minus its height and the footer down by its height, e.g. from
     * 880 to 1000 for a height of 120.
     */
    private void hideControlView(){
        if(isAnimatorFinish){
            isShowController=false;
            isAnimatorFinish=false;

            float from_y=0;
            float to_y=layout_top.getHeight()*-1;
            ObjectAnimator animatorY=ObjectAnimator.ofFloat(layout_top,"y",from_y,to_y).setDuration(1000);
            animatorY.addListener(new AnimatorListener());
            animatorY.start();

            from_y=layout_footer.getY();
            to_y=layout_footer.getY()+layout_footer.getHeight();
            ObjectAnimator animatorY2=ObjectAnimator.ofFloat(layout_footer,"y",from_y,to_y).setDuration(1000);
            animatorY2.addListener(new AnimatorListener());
            animatorY2.start();
        }
    }

    /**
     * Only the end event matters: it re-enables toggling once an animation finishes.
     */
    private class AnimatorListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimatorFinish=true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * 上传视频
     * */
    private void uploadVideoFile() {
        // Connection timeout is 10 seconds and response timeout 30 seconds, both given in
        // milliseconds.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        //设置连接超时和响应超时
        httpClient.setConnectTimeout(10*1000);
        httpClient.setResponseTimeout(30*1000);
        share_title = ShareUtil.getShareFromTitle(7);

        //分享内容，输入框有内容时以输入为准
        share_content = getResources().getString(R.string.share_content);
        // Typed text replaces the default string resource with newlines removed, so "a\nb" is sent
        // as "ab"; an empty field keeps the default.
        if (et_content.getText().toString() != null && et_content.getText().toString().length() > 0) {
            share_content = et_content.getText().toString().replaceAll("\n", "");
        }

        User user = UserDao.getUser();
        HttpEntity entity = null;
        try {
            JSONObject jsonObject=new JSONObject();
            // User id and plate number come from the stored user; starttime and endtime both carry
            // s_time / 1000, and gpsflag and lid are always 0.
            jsonObject.put("userid", ""+user.userid);
            jsonObject.put("vurl", play_url);
            jsonObject.put("token", "token");
            jsonObject.put("plate_no", user.carnumber);
            jsonObject.put("title", share_title);
            jsonObject.put("remark", share_content);
            jsonObject.put("gpsflag", 0);
            jsonObject.put("lid", 0);
            jsonObject.put("starttime", s_time/1000);
            jsonObject.put("endtime", s_time/1000);
            jsonObject.put("purl", image_url);

            MyLog.d(TAG, "jsonObject=" + jsonObject);
            // The JSON text is wrapped as UTF-8; errors from building the object or the entity are
            // only logged.
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8" );

        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }

        // The content type is passed to post as application/json alongside the entity.
        httpClient.post(MonitorVideoPlayerActivity.this, uploadUrl, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("result");
                    if(result==0){
                        Intent intent = new Intent(context, VideoShareActivity.class);
                        intent.putExtra("url", response.getString("url"));
                        intent.putExtra("title", share_title);
                        intent.putExtra("content", share_content);
                        intent.putExtra("image_url",image_url);
                        tv_share.setText("分享");
                        startActivity(intent);
                    }else {
                        handler.sendEmptyMessage(ERROR);
                    }
                } catch (Exception e) {
                    MyLog.printStackTrace(e);
                }
            }

            // Both failure overloads, for a text body and for a JSON error body, end in the same
            // ERROR message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(popWindow.isShowing()){
                    popWindow.dismiss();
                }
                tv_share.setText("取消");
                stopProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable_loading);
        handler.removeCallbacks(runnable_seekBar);
    }



    //显示进度条
    public void startProgressDialog(String strMsg) {
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog.createDialog(context);
            myProgressDialog.setMessage(strMsg);
        }
        myProgressDialog.show();
    }

    //关闭进度条
    public void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        out_progress= seekBar.getProgress();

        mVideoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(out_progress>0){
            tv_loading_toast.setText("请稍后...");
            progress_layout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnable_loading);
            handler.postDelayed(runnable_loading,1000);
        }
    }

}
