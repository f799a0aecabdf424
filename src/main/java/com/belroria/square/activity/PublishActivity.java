/*
 * Lets the user write a post with text plus either a grid of images or one video, and uploads it.
 * Tapping send calls checkData, which fills the shared content and files fields. A local video
 * (PUBLISH_TYPE 3) is first re-encoded by a MediaComposer; its progressListener reports back
 * through mHandler. Every other post goes straight to GetServerUrlProtocol. When the upload
 * address arrives in mHandler, it starts PublishProcotol with the same fields, and the SUCCESS
 * reply opens FriendActivity. Because mHandler runs each step on the main thread, the steps happen
 * in a fixed order: compress, fetch URL, upload.
 */
package com.belroria.square.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MediaStoreUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.square.adapter.PublishPhotoAdapter;
import com.belroria.square.protocol.PublishProcotol;
import com.belroria.square.view.PublishPopWindow;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.activity.GalleryActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.photo.ImageLoader;
import com.belroria.zijiayou.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.m4m.AudioFormat;
import org.m4m.IProgressListener;
import org.m4m.MediaComposer;
import org.m4m.MediaFileInfo;
import org.m4m.Uri;
import org.m4m.VideoFormat;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The screen has three modes, chosen by PublishPopWindow.PUBLISH_TYPE: 2 shows the image grid, 3
 * compresses a local video before upload, and any other value uploads the captured video as it is.
 */
public class PublishActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private AlphaImageView back;
    private TextView tv_send;

    private MyGridView mGridview;
    /**
     * Image paths shown in the grid and uploaded in mode 2. It is public and static, so it
     * outlives this instance; onCreate replaces it and onDestroy empties it.
     */
    public static ArrayList<String> mImgList;
    private PublishPhotoAdapter mAdapter;

    private EditText edit_content;

    private LinearLayout ll_add_pic;
    private RelativeLayout ll_dialog;
    private LinearLayout ll_take_pic;
    private LinearLayout ll_photo;
    private LinearLayout ll_cancel;
    /**
     * An empty file is created before the camera starts. onActivityResult counts the photo only if
     * the camera has written bytes into it.
     */
    private File takePhotoFile;
    private String mImg;

    private ImageView img_video;
    private ImageView img_play;
    private VideoView mVideoView;
    private TextView tv_down;
    private TextView tv_reminder;
    private RelativeLayout ll_video;
    private RelativeLayout ll_progress;
    /**
     * Set by the player's error listener and cleared when playback is prepared. While it is set,
     * touching the video view retries playback.
     */
    private boolean isError = false;

    /**
     * The upload payload built by checkData. In mode 2 it holds one file per image. In video modes
     * slot 0 is the video and slot 1 is the thumbnail, or null if there is no usable thumbnail
     * path.
     */
    private File[] files;
    /**
     * The post text, captured in checkData and replaced by a fixed default sentence when the field
     * is not valid.
     */
    private String content;
    private CaptureVideo captureVideo;

    private String url;

    /**
     * Set to true on a successful upload and never reset in this class.
     */
    public static boolean is_success = false;

    private static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * All steps of the publish pipeline pass through this handler, which is bound to the thread
     * that creates the activity. Compression start, compression result, upload URL and upload
     * result each arrive as a message code, and each code moves the flow one step on.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // On success it opens the current user's FriendActivity, passing the user id as a
                // string, and closes this screen so the draft cannot be sent again.
                case PublishProcotol.SUCCESS:
                    is_success = true;
                    ToastUtils.showStringToast(PublishActivity.this,
                            getString(R.string.square_upload_success));
                    progressDialog.dismiss();
                    Intent s_intent = new Intent(PublishActivity.this, FriendActivity.class);
                    s_intent.putExtra("uid", "" + UserDao.getUser().userid);
                    startActivity(s_intent);
                    finish();
                    break;

                // Failing to get the upload address re-enables send so the user can retry; the
                // files and content are rebuilt on the next tap.
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_get_url_fail));
                    tv_send.setEnabled(true);
                    progressDialog.dismiss();
                    break;

                case PublishProcotol.FAIL:
                    ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_upload_fail));
                    tv_send.setEnabled(true);
                    progressDialog.dismiss();
                    break;

                // Dismisses only if the dialog still exists and is showing, so nothing goes wrong
                // when an earlier message has already closed it.
                case PublishProcotol.FINISH:
                    tv_send.setEnabled(true);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
                    updateProgressMsgDialog("开始上传文件");
                    // The upload address comes back as msg.obj and goes to PublishProcotol,
                    // together with the user id, the mode, the content and the files prepared
                    // earlier.
                    url = (String) msg.obj;
                    MyLog.d(TAG, "upload url: " + url);
                    new PublishProcotol("" + UserDao.getUser().userid, "",
                            PublishPopWindow.PUBLISH_TYPE, url, content, files, mHandler).execute();
                    break;
                case PublishActivity.MSG_COMPRESS_UPLOAD_VIDEO_START: // 开始压缩
                    // Runs on the main thread. Only setup errors are caught in startTranscode;
                    // later encoder results come back through progressListener.
                    startTranscode();
                    break;

                case PublishActivity.MSG_COMPRESS_UPLOAD_VIDEO_FINISH: // 压缩完毕，开始上传
                    // A missing obj is treated as a failed compression.
                    boolean result = false;
                    if (null == msg.obj) {
                        result = false;
                    } else {
                        result = (Boolean) msg.obj;
                    }
                    if (result) {
                        updateProgressMsgDialog("开始获取上传地址");
                        // The thumbnail is taken from the compressed output and saved to TEMFFILE
                        // under a millisecond timestamp name. files is then rebuilt so slot 0
                        // points at the compressed file instead of the original path set by
                        // checkData.
                        Bitmap video_thumb = ThumbnailUtils.createVideoThumbnail(destMediaPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        String mVideoImgPath = BitmapUtils.savePhotoToSDCard(video_thumb,
                                Constant.TEMFFILE, String.valueOf(System.currentTimeMillis()));
                        if (captureVideo != null) {
                            files = new File[2];
                            files[0] = new File(destMediaPath);
                            if (StringUtils.isValid(mVideoImgPath)) {
                                files[1] = new File(mVideoImgPath);
                            }
                        }
                        // This uses the same request code 16 as the direct path in onClick, so
                        // both routes join at MSG_REQUEST_SUCCESS.
                        new GetServerUrlProtocol(16, mHandler).execute();
                    } else {
                        hideProgressMsgDialog();
                        progressDialog.dismiss();
                        tv_send.setEnabled(true);
                        ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_video_compress_fail));
                    }
                    break;

            }

        }
    };

    /**
     * The order is views first, then the permission request, then listeners, then setup for the
     * mode. Mode 2 merges the "imgArray" list extra with the single "img" extra. The video modes
     * read a serialized CaptureVideo from the "video" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pic);
        initView();
        requestPermission(
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 1);
        initAction();
        Intent intent = getIntent();

        if (PublishPopWindow.PUBLISH_TYPE == 2) {
            ll_video.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
            mImgList = intent.getStringArrayListExtra("imgArray");
            mImg = intent.getStringExtra("img");
            // A missing array extra becomes an empty list, so getDataSize and the adapter never
            // see null in mode 2.
            if (mImgList == null) {
                mImgList = new ArrayList<String>();
            }
            if (!StringUtils.isEmpty(mImg)) {
                mImgList.add(mImg);
            }
            mAdapter = new PublishPhotoAdapter(mImgList, this);
            mGridview.setAdapter(mAdapter);
        } else {
            ll_video.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
            captureVideo = (CaptureVideo) getIntent().getSerializableExtra("video");
            if (captureVideo == null) {
                ToastUtils.showStringToast(PublishActivity.this, "未找到对应的视频文件！");
            } else if (PublishPopWindow.PUBLISH_TYPE == 3) {
                // The m4m probe needs a content URI. If none is found, mediaUri stays null and
                // getFileInfoAndSetup stops after reading the basic metadata.
                android.net.Uri localUri = MediaStoreUtils.getVideoContentUri(PublishActivity.this,
                        captureVideo.video_filepath);
                MyLog.d(TAG, "Video Uri:" + ((localUri == null) ? "null" : localUri.toString()));
                if (localUri != null) {
                    mediaUri = new org.m4m.Uri(localUri.toString());
                }
                // Called here rather than at send time, so duration, output size and bitrate are
                // known before the duration check in onClick and before transcoding.
                getFileInfoAndSetup();

                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(captureVideo.video_filepath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                img_video.setImageBitmap(videoThumbnail);
            } else {

                // A captured video shows its saved cover image instead of a frame taken from the
                // file.
                ImageLoader.getInstance().loadImage(captureVideo.image_filepath, img_video);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so paths added there appear in the
        // grid when this refresh runs.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        back = (AlphaImageView) findViewById(R.id.back);
        tv_send = (TextView) findViewById(R.id.publish_send);
        mGridview = (MyGridView) findViewById(R.id.grid_view);
        edit_content = (EditText) findViewById(R.id.publish_content);
        ll_add_pic = (LinearLayout) findViewById(R.id.ll_add_pic);
        ll_dialog = (RelativeLayout) findViewById(R.id.ll_dialog);
        ll_take_pic = (LinearLayout) findViewById(R.id.ll_take_pic);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        tv_down = (TextView) findViewById(R.id.tv_down);
        tv_reminder = (TextView) findViewById(R.id.tv_reminder);
        img_video = (ImageView) findViewById(R.id.video_img);
        img_play = (ImageView) findViewById(R.id.video_play);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        ll_video = (RelativeLayout) findViewById(R.id.ll_video);
        ll_progress = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    private void initAction() {
        back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ll_take_pic.setOnClickListener(this);
        ll_photo.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_video.setOnClickListener(this);

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count is the cell one past the last image. With 3
                // images, taps on 0 to 2 open GalleryActivity in preview mode, and a tap on 3
                // opens the add-picture panel and locks the page.
                if (position == getDataSize()) {
                    setDisEnable();
                } else {
                    Intent it = new Intent(PublishActivity.this, GalleryActivity.class);
                    it.putExtra("preview", "preview");
                    startActivity(it);
                }
            }
        });

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                ll_progress.setVisibility(View.GONE);
                isError = false;
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Hides the loading text and shows an error message; the next touch on the view
                // retries because isError is now true.
                tv_down.setVisibility(View.GONE);
                tv_reminder.setText(getString(R.string.square_video_error));
                isError = true;
                return false;
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The retry reloads the original file path. Returning false leaves the touch
                // unconsumed.
                if (isError) {
                    tv_down.setVisibility(View.VISIBLE);
                    tv_reminder.setText(getString(R.string.square_video_retry));
                    mVideoView.setVideoPath(captureVideo.video_filepath);
                    mVideoView.start();
                }
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When playback ends, the cover image and play icon come back, so a later tap on
                // ll_video starts from the beginning.
                mVideoView.stopPlayback();
                img_video.setVisibility(View.VISIBLE);
                img_play.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        File savePath;
        Intent intent;
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            // Send is disabled at once to block double taps, and every early return re-enables it.
            // For mode 3, duration is in milliseconds from getFileInfoAndSetup: 200000 exceeds the
            // 180000 limit and is refused, while an unreadable duration stays 0 and passes.
            case R.id.publish_send:
                tv_send.setEnabled(false);
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    tv_send.setEnabled(true);
                    return;
                }
                if (!checkData()) {
                    ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_publish_data_check_fail));
                    tv_send.setEnabled(true);
                    return;
                }

                if (PublishPopWindow.PUBLISH_TYPE == 3 && duration > UPLOAD_VIDEO_DURATION_LIMIT) {
                    ToastUtils.showLongToast(PublishActivity.this, R.string.square_publish_local_video_duration_limit);
                    tv_send.setEnabled(true);
                    return;
                }
                progressDialog.setMessage(getString(R.string.square_diglog_text));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Playback is paused so the preview does not keep running behind the progress
                // dialog during compression and upload.
                if ((1 == PublishPopWindow.PUBLISH_TYPE || 3 == PublishPopWindow.PUBLISH_TYPE) && null != mVideoView
                        && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                if (PublishPopWindow.PUBLISH_TYPE == 3) { // 发布本地视频
                    // Compression is started through the handler rather than called directly, so
                    // it runs after this click handler has returned and the dialog is on screen.
                    mHandler.sendEmptyMessage(PublishActivity.MSG_COMPRESS_UPLOAD_VIDEO_START);
                } else {
                    new GetServerUrlProtocol(16, mHandler).execute();
                }
                break;

            case R.id.ll_video:
                // Toggles playback. Starting is possible only when a CaptureVideo was loaded, and
                // the cover and play icon are hidden while the video plays.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    img_video.setVisibility(View.VISIBLE);
                    img_play.setVisibility(View.VISIBLE);
                } else if (captureVideo != null) {
                    mVideoView.setVideoPath(captureVideo.video_filepath);
                    mVideoView.start();
                    img_video.setVisibility(View.GONE);
                    img_play.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_take_pic:
                // Makes sure the picture folder exists before the capture file is created in it.
                savePath = new File(Constant.PIC_IMAGE);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                if (FileUtils.isExternalStorageAvailable()) {
                    takePhotoFile = new File(Constant.PIC_IMAGE, System.currentTimeMillis() + ".jpg");
                    // Deleting and then creating the file makes sure it starts empty, so a
                    // leftover file cannot pass the length check in onActivityResult.
                    takePhotoFile.delete();
                    if (!takePhotoFile.exists()) {
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            MyLog.printStackTrace(e);
                            ToastUtils.showStringToast(this, getString(R.string.square_photo_error));
                        }
                    }
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(takePhotoFile));
                    // Request code 1 marks the camera result and request code 2 the album result
                    // in onActivityResult.
                    startActivityForResult(takePicIntent, 1);

                } else {
                    ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_photo_sd));
                }

                // The panel is closed right after the camera or album is started, so the page is
                // usable again when the user returns.
                setEnable();
                break;

            case R.id.ll_photo:
                intent = new Intent(this, AlbumActivity.class);
                intent.putExtra("addimg", "ADD_IMG");
                startActivityForResult(intent, 2);
                setEnable();
                break;

            case R.id.ll_cancel:
                setEnable();
                break;
        }
    }

    /**
     * Returns 0 when no list exists, which happens in video modes.
     */
    private int getDataSize() {
        return mImgList == null ? 0 : mImgList.size();
    }

    /**
     * Shows the add-picture panel and disables the back button, send, the grid and the text field,
     * so only the panel responds until setEnable reverses it.
     */
    private void setDisEnable() {
        ll_dialog.setVisibility(View.VISIBLE);
        back.setEnabled(false);
        tv_send.setEnabled(false);
        mGridview.setEnabled(false);
        edit_content.setEnabled(false);
    }

    private void setEnable() {
        ll_dialog.setVisibility(View.GONE);
        back.setEnabled(true);
        tv_send.setEnabled(true);
        mGridview.setEnabled(true);
        edit_content.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The size limit of nine is checked once, before anything is added; after that a whole
        // album selection is added at once.
        if (mImgList.size() < 9) {
            // Request code 1 is the camera. The photo counts only if the camera wrote data into
            // the empty file created before capture. Request code 2 is the album, whose selection
            // from CalleryAdapter is added.
            if (requestCode == 1 && takePhotoFile != null && takePhotoFile.length() > 0) {
                MyLog.d(TAG, "takePhotoFile.length:" + takePhotoFile.length());
                mImgList.add(takePhotoFile.getPath());
            } else if (requestCode == 2) {
                List<String> selectImage = CalleryAdapter.mSelectedImage;
                if (selectImage != null) {
                    mImgList.addAll(selectImage);
                }
            }
        }
    }

    /**
     * Besides returning true when there is something to upload, this sets content and files, which
     * mHandler and PublishProcotol read later.
     */
    private boolean checkData() {
        boolean success = false;
        content = edit_content.getText().toString();
        if (!StringUtils.isValid(content)) {
            content = "啥也不说了，看图为快！";
        }
        if (PublishPopWindow.PUBLISH_TYPE == 2) {
            if (mImgList == null || mImgList.size() == 0) {
                return success;
            }
            files = new File[mImgList.size()];
            for (int i = 0; i < mImgList.size(); i++) {
                String filePath = mImgList.get(i);
                // Each image is reduced by getSmallBitmap and saved to TEMFFILE under its original
                // base name. For ".../IMG_01.jpg" the name taken between the last slash and the
                // last dot is "IMG_01".
                Bitmap bmap = BitmapUtils.getSmallBitmap(filePath);
                String fileName = filePath.substring(filePath.lastIndexOf(Character.toString('/')) + 1,
                        filePath.lastIndexOf(Character.toString('.')));
                String newFilepath = BitmapUtils.savePhotoToSDCard(bmap, Constant.TEMFFILE,
                        fileName);
                File file = null;
                // If saving the reduced copy fails, a toast names the image and the original file
                // is uploaded in its place.
                if (null == newFilepath) {
                    ToastUtils.showStringToast(PublishActivity.this, fileName + getString(R.string.square_picture_fail));
                    file = new File(filePath);
                } else {
                    file = new File(newFilepath);
                }
                files[i] = file;
            }
        } else {
            // With no CaptureVideo, files keeps its earlier value, which is null on a first send,
            // so the check below returns false.
            if (captureVideo != null) {
                files = new File[2];
                files[0] = new File(captureVideo.video_filepath);
                if (StringUtils.isValid(captureVideo.image_filepath)) {
                    files[1] = new File(captureVideo.image_filepath);
                }
            }
        }
        if (null == files || files.length == 0) {
            ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_publish_content));
        } else {
            success = true;
        }
        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared static list when the screen is destroyed, so stale paths are not left
        // in it.
        if (mImgList != null && mImgList.size() > 0) {
            mImgList.clear();
        }
    }

    /**
     * These codes share the switch in mHandler with the protocol codes; FINISH is START plus one,
     * which is 20012.
     */
    public static final int MSG_COMPRESS_UPLOAD_VIDEO_START = 20011;
    public static final int MSG_COMPRESS_UPLOAD_VIDEO_FINISH = MSG_COMPRESS_UPLOAD_VIDEO_START + 1;
    /**
     * Subfolder of TEMFFILE that receives compressed outputs from getDestPath.
     */
    private static final String DEFAULT_MEDIA_PACK_FOLDER = "MediaForMobile" + "_"
            + "output";

    /**
     * 视频时长大于3分钟，不允许上传
     */
    private static final int UPLOAD_VIDEO_DURATION_LIMIT = 3 * 60 * 1000;

    /**
     * Exceptions from setting up the transcode are logged here, and the page is unlocked again.
     */
    public void startTranscode() {
        try {
            // Only errors raised while building or starting the composer land in the catch below;
            // encoding failures are reported later through progressListener.onError.
            transcode();
        } catch (Exception ex) {
            MyLog.e(TAG, "Start transcode Exception!", ex);
            hideProgressMsgDialog();
            progressDialog.dismiss();
            tv_send.setEnabled(true);
        }
    }

    public void stopTranscode() {
        // mediaComposer is assigned only in transcode, so this needs a transcode to have started
        // first.
        mediaComposer.stop();
    }

    protected org.m4m.Uri mediaUri;

    protected AndroidMediaObjectFactory factory;
    protected MediaComposer mediaComposer;

    protected void transcode() throws Exception {
        // Each call builds a new factory and composer. All parameters are set before start, and
        // the outcome reaches the page only through progressListener.
        factory = new AndroidMediaObjectFactory(getApplicationContext());
        mediaComposer = new MediaComposer(factory, progressListener);
        setTranscodeParameters(mediaComposer);
        mediaComposer.start();
    }

    // 视频播放时长
    protected long duration = 0L;

    private boolean isStopped = false;

    protected void setTranscodeParameters(MediaComposer mediaComposer) throws IOException {
        // For a source named "trip.mp4" the target is
        // TEMFFILE/MediaForMobile_output/trip_ToCompressed.mp4. The FINISH branch of mHandler
        // reads destMediaPath to build the thumbnail and the upload file.
        destMediaPath = getDestPath(captureVideo.getVideoFileName(), "ToCompressed");
        mediaComposer.addSourceFile(captureVideo.video_filepath);
        mediaComposer.setTargetFile(destMediaPath);
        configureVideoEncoder(mediaComposer);
        configureAudioEncoder(mediaComposer);
    }

    /**
     * These landscape defaults are the largest output size; getFileInfoAndSetup swaps them for
     * portrait sources and uses the source size when it is smaller.
     */
    private static final int defVideoWidth = 640;
    private static final int defVideoHeight = 360;

    protected AudioFormat audioFormat = null;
    protected VideoFormat videoFormat = null;
    protected MediaFileInfo mediaFileInfo = null;

    protected String destMediaPath = null;

    final protected String videoMimeType = "video/avc";
    protected int videoWidthOut = defVideoWidth;
    protected int videoHeightOut = defVideoHeight;
    /**
     * Upper bound on video bitrate; getFileInfoAndSetup lowers it to the source's rate when that
     * is smaller.
     */
    protected int videoBitRateInKBytes = 600;
    final protected int videoFrameRate = 30;
    /**
     * An I-frame interval of 1 with 30 fps gives frequent keyframes.
     */
    final protected int videoIFrameInterval = 1;

    final protected String audioMimeType = "audio/mp4a-latm";
    /**
     * The sample rate and channel count are defaults, replaced by the source's values in
     * configureAudioEncoder when the m4m probe returned an audio format.
     */
    protected int audioSampleRate = 44100;// Hz
    protected int audioChannelCount = 2;
    /**
     * The fixed audio bitrate works out to 2 * 11 * 1024 = 22528.
     */
    final protected int audioBitRate = 2 * 11 * 1024;

    protected void configureVideoEncoder(MediaComposer mediaComposer) {

        // Uses videoWidthOut, videoHeightOut and videoBitRateInKBytes as getFileInfoAndSetup left
        // them; if that failed early, the 640x360 and 600 defaults apply.
        VideoFormatAndroid videoFormatAndroid = new VideoFormatAndroid(videoMimeType, videoWidthOut,
                videoHeightOut);
        videoFormatAndroid.setVideoBitRateInKBytes(videoBitRateInKBytes);
        videoFormatAndroid.setVideoFrameRate(videoFrameRate);
        videoFormatAndroid.setVideoIFrameInterval(videoIFrameInterval);
        mediaComposer.setTargetVideoFormat(videoFormatAndroid);
    }

    protected void configureAudioEncoder(MediaComposer mediaComposer) {

        // audioFormat is only set when mediaUri resolved in onCreate; otherwise 44100 Hz stereo is
        // used.
        if (null != audioFormat) {

            MyLog.d(TAG,
                    "audioFormat.getAudioSampleRateInHz():" + audioFormat.getAudioSampleRateInHz());
            MyLog.d(TAG, "audioFormat.getAudioChannelCount():" + audioFormat.getAudioChannelCount());
            audioSampleRate = audioFormat.getAudioSampleRateInHz();
            audioChannelCount = audioFormat.getAudioChannelCount();
        }
        AudioFormatAndroid audioFormatAndroid = new AudioFormatAndroid(audioMimeType, audioSampleRate,
                audioChannelCount);
        audioFormatAndroid.setAudioBitrateInBytes(audioBitRate);
        audioFormatAndroid.setAudioProfile(2);

        mediaComposer.setTargetAudioFormat(audioFormatAndroid);

    }

    /**
     * Reads source size, bitrate and duration to size the output and feed the duration check. Any
     * exception is logged and the fields keep whatever values they had reached; the retriever is
     * always released in finally.
     */
    protected void getFileInfoAndSetup() {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(captureVideo.video_filepath);

            // Missing or unparsable width or height falls back to the current output size, so it
            // never drives the output smaller.
            int videoWidthIn = NumberUtil.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), videoWidthOut);
            int videoHeightIn = NumberUtil.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), videoHeightOut);

            int bitRateIn = NumberUtil.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), -1);

            duration = NumberUtil.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
            MyLog.d(TAG, "Retriever info bitRateIn:" + bitRateIn + ",durationIn:"
                    + duration + ",width:" + videoWidthIn + ",Height:" + videoHeightIn);

            // Landscape input gives 640x360 and portrait or square input gives 360x640. A
            // 1920x1080 source becomes 640x360, and a 1080x1920 source becomes 360x640.
            videoWidthOut = (videoWidthIn > videoHeightIn) ? defVideoWidth : defVideoHeight;
            videoHeightOut = (videoWidthIn <= videoHeightIn) ? defVideoWidth : defVideoHeight;

            // A source smaller than the target in either dimension keeps its own size: 320x240
            // first maps to 640x360, then 320 < 640, so the output stays 320x240.
            if (videoWidthIn < videoWidthOut || videoHeightIn < videoHeightOut)
            {
                videoWidthOut = videoWidthIn;
                videoHeightOut = videoHeightIn;
            }

            if (bitRateIn != -1)
            {
                // The metadata bitrate is divided by 1024 and kept only when lower. 2000000 gives
                // 1953, so 600 is kept; 400000 gives 390, which replaces 600.
                int bitRateInForKBps = bitRateIn / 1024;
                if (bitRateInForKBps < videoBitRateInKBytes)
                    videoBitRateInKBytes = bitRateInForKBps;
            }

            MyLog.d(TAG, "duration:" + duration + ",videoWidthOut:"
                    + videoWidthOut + ",videoHeightOut:" + videoHeightOut + ",videoBitRateInKBytes:"
                    + videoBitRateInKBytes);

            // Without a content URI the m4m probe is skipped; the return still runs finally, and
            // audioFormat stays null.
            if (mediaUri == null)
                return;

            mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(getApplicationContext()));
            mediaFileInfo.setUri(mediaUri);

            audioFormat = (AudioFormat) mediaFileInfo.getAudioFormat();
            if (audioFormat == null) {
                MyLog.d(TAG, "Audio format info unavailable");
            }
            videoFormat = (VideoFormat) mediaFileInfo.getVideoFormat();
            if (videoFormat == null) {
                MyLog.d(TAG, "Video format info unavailable");
            }
        } catch (Exception ex) {
            MyLog.e(TAG, "getFileInfoAndSetup Exception!", ex);
        } finally {
            if (null != mmr) {
                try { mmr.release(); } catch (java.io.IOException e) { MyLog.printStackTrace(e); } // SDK 29+ declares IOException
            }
        }
    }

    protected String getDestPath(String srcName, String effect) {
        // srcName must contain a dot, since the name is cut before the last '.'. The output folder
        // is created when missing.
        String nameWithoutExt = srcName.substring(0, srcName.lastIndexOf('.'));
        File dstDirectory = new File(Constant.TEMFFILE, DEFAULT_MEDIA_PACK_FOLDER);
        if (!dstDirectory.exists()) {
            dstDirectory.mkdirs();
        }
        return dstDirectory.getPath() + "/" + nameWithoutExt + "_" + effect + '.' + "mp4";
    }

    /**
     * Bridges encoder callbacks to the page. Dialog text is always updated with runOnUiThread, and
     * the final result is always posted to mHandler as MSG_COMPRESS_UPLOAD_VIDEO_FINISH: true when
     * done, false on error.
     */
    public IProgressListener progressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateProgressMsgDialog("视频压缩开始");
                    }
                });
            } catch (Exception ex) {
                MyLog.e(TAG, "onMediaStart Exception!", ex);
            }
        }

        @Override
        public void onMediaProgress(final float progress) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The fraction is scaled to a percentage before conversion, so 0.5 is
                        // shown as 50%.
                        int percent = NumberUtil.convertFloatToInt(progress * 100);
                        updateProgressMsgDialog("视频压缩中,进度 " + percent + "%");
                    }
                });
            } catch (Exception ex) {
                MyLog.e(TAG, "onMediaProgress Exception!", ex);
            }
        }

        public void onMediaDone() {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateProgressMsgDialog("视频压缩已完成");
                    }
                });
            } catch (Exception ex) {
                MyLog.e(TAG, "onMediaDone Exception!", ex);
            }
            // Both the dialog update and this message are queued to the main thread, so the done
            // text is posted before the finish step runs.
            Message messageTemp = mHandler.obtainMessage();
            messageTemp.what = MSG_COMPRESS_UPLOAD_VIDEO_FINISH;
            messageTemp.obj = true;
            mHandler.sendMessage(messageTemp);
        }

        public void onMediaPause() {
        }

        public void onMediaStop() {
        }

        public void onError(final Exception exception) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.showStringToast(PublishActivity.this, "视频压缩失败！");
                        MyLog.e(TAG, "MediaComposer onError!", exception);
                    }
                });
            } catch (Exception ex) {
            }

            // A false result sends the FINISH branch down its failure path: the dialog closes,
            // send is re-enabled and a compression failure toast appears.
            Message messageTemp = mHandler.obtainMessage();
            messageTemp.what = MSG_COMPRESS_UPLOAD_VIDEO_FINISH;
            messageTemp.obj = false;
            mHandler.sendMessage(messageTemp);

        }

    };

}
