/*
 * Runs a tabbed "square" screen: the tab buttons swap one child fragment into fl_square_content
 * through the child FragmentManager, and the add button opens a PublishPopWindow. The pop-up gets
 * this fragment as its click listener, so its items (camera, album, recorded video, local video,
 * travel) are also handled in onClick, and each one starts an activity. onActivityResult turns
 * request codes 1 to 3 into a PublishActivity launch and passes any other code to the current
 * child. A title strip slides in when the tab changes and slides out after a 2-second handler
 * message; its view tag holds a show/moving/hide state. Several steps read or write static state
 * owned by other classes: PublishPopWindow.PUBLISH_TYPE, PublishActivity.mImgList and
 * CalleryAdapter.mSelectedImage.
 */
package com.belroria.square.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.GetPicActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MediaStoreUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.AddTravelActivity;
import com.belroria.square.activity.PublishActivity;
import com.belroria.square.view.PublishPopWindow;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Clicks from this fragment's own buttons and from the publish pop-up items all arrive in the
 * single onClick, where they are told apart by view id.
 */
public class SquareFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener {
    public static final String TAG = "SquareFragment";

    private MainActivity mContext;
    private FragmentManager fragmentManager;

    private View btnHot;
    private View btnTravel;
    private View btnLive;
    private View btnFriend;

    private View tvHot;
    private View tvTravel;
    private View tvLive;
    private View tvFriend;
    private View view;

    private View btnAdd;
    private PublishPopWindow mPopWindow;

    /**
     * After a tab switch at most one of these is non-null, because hideFragments clears all three
     * before the chosen one is created.
     */
    public SquareHotFragment hotFragment;
    public SquareTravelFragment travelFragment;
    public SquareFriendsFragment friendsFragment;

    /**
     * Set when the camera is launched and read back in onActivityResult for request code 1.
     */
    private File takePhotoFile;
    /**
     * Loaded per user in onCreate; it stays true until the user confirms the first-publish dialog.
     */
    private boolean isFirst = false;

    private RelativeLayout rl_title;
    private View hiddenTitle;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * only reacts to MSG_HIDDEN_TITLE, which sendHideTitleDelayMsg posts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDDEN_TITLE:
                    hideTitleText();
                    MyLog.d(TAG, "test hideTitleText 3:"+(hiddenTitle.getTag() == null ? "null" : "" + hiddenTitle.getTag()));
                    break;
            }
        }
    };

    public static final int MSG_HIDDEN_TITLE = 10010;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity; mContext is used for dialogs,
        // intents, strings and the window frame.
        mContext = (MainActivity) getActivity();
        mContext.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        MyLog.d(TAG, "onCreate");

        // The key is suffixed with the current login user id, so each user gets the first-publish
        // dialog once; a missing key counts as true.
        isFirst = Deeper.preferences
                .getBoolean("publish_is_first" + Deeper.curLoginUserId, true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_square, null);

        btnHot = view.findViewById(R.id.iv_square_hot);
        btnTravel = view.findViewById(R.id.iv_square_tour);
        btnLive = view.findViewById(R.id.iv_square_live);
        btnFriend = view.findViewById(R.id.iv_square_friend);
        btnAdd = view.findViewById(R.id.btn_add);

        tvHot = view.findViewById(R.id.tv_hot);
        tvTravel = view.findViewById(R.id.tv_tour);
        tvLive = view.findViewById(R.id.tv_live);
        tvFriend = view.findViewById(R.id.tv_friend);

        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);

        btnHot.setOnClickListener(this);
        btnTravel.setOnClickListener(this);
        btnLive.setOnClickListener(this);
        btnFriend.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // Hot is the default tab: it is installed here and marked selected by changeTitleStatus,
        // so clicking hot again returns early in onClick.
        hotFragment = new SquareHotFragment();
        mPopWindow = new PublishPopWindow(mContext, this);
        fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_square_content, hotFragment);
        fragmentTransaction.commit();

        changeTitleStatus(btnHot);
        hiddenTitle = view.findViewById(R.id.rl_title_hidden_text);
        // sendHideTitleDelayMsg then hides this strip 2 seconds after the view is created.
        hiddenTitle.setTag(TITLE_STATUS_SHOW);//表示当前状态是显示，即看得到文字
        sendHideTitleDelayMsg();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    /**
     * Pending MSG_HIDDEN_TITLE messages are removed before handler is nulled, so hideTitleText
     * never runs on the cleared hiddenTitle; sendHideTitleDelayMsg checks for the null handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        tvTravel = null;
        tvLive = null;
        tvFriend = null;
        tvHot = null;
        view = null;
        rl_title = null;
        hiddenTitle = null;
        mContext = null;
        btnAdd.setOnClickListener(null);
        btnFriend.setOnClickListener(null);
        btnHot.setOnClickListener(null);
        btnLive.setOnClickListener(null);
        btnTravel.setOnClickListener(null);
        handler.removeMessages(MSG_HIDDEN_TITLE);
        btnAdd = null;
        btnFriend = null;
        btnHot = null;
        btnLive = null;
        btnTravel = null;
        mPopWindow = null;
        handler = null;
        hotFragment = null;
        travelFragment = null;
        friendsFragment = null;
        fragmentManager = null;

    }

    @Override
    public void onClick(View v) {
        // changeTitleStatus marks the active tab button as selected, so clicking that tab again
        // does nothing instead of rebuilding its fragment.
        if (v.isSelected()) {
            return;
        }

        // The transaction is begun for every click, but the cases that return early (login prompt,
        // add button, pop-up items) never commit it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.iv_square_hot:
                //友盟统计点击事件
                MobclickAgent.onEvent(Deeper.context, "GC_HOT_LIST");
                // hideFragments has just nulled all three references, so the null check below
                // always creates a fresh fragment.
                hideFragments(fragmentTransaction);
                if (hotFragment == null)
                    hotFragment = new SquareHotFragment();
                fragmentTransaction.replace(R.id.fl_square_content, hotFragment).commit();
                break;

            case R.id.iv_square_tour:
                MobclickAgent.onEvent(Deeper.context, "GC_YOUJI_LIST");
                hideFragments(fragmentTransaction);
                if (travelFragment == null)
                    travelFragment = new SquareTravelFragment();
                fragmentTransaction.replace(R.id.fl_square_content, travelFragment).commit();
                break;

            case R.id.iv_square_live:
                break;

            case R.id.iv_square_friend:
                MobclickAgent.onEvent(Deeper.context, "GC_CHEYOU_LIST");
                // The friends tab needs a login; without one it returns before any fragment or tab
                // highlight changes.
                if (isLoginRemind()) {
                    return;
                }
                hideFragments(fragmentTransaction);
                if (friendsFragment == null)
                    friendsFragment = new SquareFriendsFragment();
                fragmentTransaction.replace(R.id.fl_square_content, friendsFragment).commit();
                break;

            case R.id.btn_add:
                // Choosing the negative button leaves isFirst true, so the dialog appears again on
                // the next click; only the positive button saves false and opens the pop-up.
                if (isFirst) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle(mContext.getString(R.string.publish_dialog_title));
                    builder.setMessage(mContext.getString(R.string.publish_dialog_message));
                    builder.setNegativeButton(mContext.getString(R.string.native_button), null);
                    builder.setPositiveButton(mContext.getString(R.string.positive_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFirst = false;
                            Deeper.editor.putBoolean("publish_is_first" + Deeper.curLoginUserId,
                                    isFirst);
                            Deeper.editor.commit();
                            showPopWindow();

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    showPopWindow();
                }
                // Returning here keeps the tab highlight and the title strip as they are.
                return;

            case R.id.ll_takepic:
                if (isLoginRemind()) {
                    return;
                }
                // Sets the shared static publish type to 2, the same value the album item uses.
                PublishPopWindow.PUBLISH_TYPE = 2;
                // 确保图片目录存在
                File savepath = new File(Constant.PIC_IMAGE);
                if (!savepath.exists()) {
                    savepath.mkdirs();
                }
                if (FileUtils.isExternalStorageAvailable()) {
                    // The file is named by the current time in milliseconds. Deleting it and then
                    // creating it leaves an empty file at that path for the camera app to write
                    // into.
                    takePhotoFile = new File(Constant.PIC_IMAGE, System.currentTimeMillis()
                            + ".jpg");
                    takePhotoFile.delete();
                    if (!takePhotoFile.exists()) {
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            MyLog.printStackTrace(e);
                            // After a creation failure the toast is shown, but the capture intent
                            // below is still launched.
                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_photo_error));
                        }
                    }
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                    // Request code 1 is matched in onActivityResult, which reads takePhotoFile
                    // back.
                    startActivityForResult(takePicIntent, 1);
                } else {
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_photo_sd));
                }
                mPopWindow.dismiss();
                return;

            case R.id.ll_photo:
                if (isLoginRemind()) {
                    return;
                }
                PublishPopWindow.PUBLISH_TYPE = 2;
                // Clears the static image list so that an earlier selection does not carry into
                // this album session.
                if (PublishActivity.mImgList != null && PublishActivity.mImgList.size() > 0)
                    PublishActivity.mImgList.clear();
                Intent intent = new Intent(mContext, AlbumActivity.class);
                intent.putExtra("addimg", "ADD_IMG");
                startActivityForResult(intent, 2);
                mPopWindow.dismiss();
                return;

            case R.id.ll_video:
                if (isLoginRemind()) {
                    return;
                }
                PublishPopWindow.PUBLISH_TYPE = 1;

                Intent video_intent = new Intent(mContext, GetPicActivity.class);
                video_intent.putExtra("addvideo", "ADD_VIDEO");
                // Started without a result, so nothing from the recording activity comes back
                // through onActivityResult.
                startActivity(video_intent);

                mPopWindow.dismiss();
                return;
            case R.id.ll_local_video:
                if (isLoginRemind()) {
                    return;
                }
                PublishPopWindow.PUBLISH_TYPE = 3;
                if (PublishActivity.mImgList != null && PublishActivity.mImgList.size() > 0)
                    PublishActivity.mImgList.clear();

                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);

                innerIntent.setType("video/*");
                innerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(innerIntent, 3);

                mPopWindow.dismiss();

                return;
            case R.id.ll_travel:
                if (isLoginRemind()) {
                    return;
                }
                Intent intent_travel = new Intent(mContext, AddTravelActivity.class);
                startActivity(intent_travel);
                mPopWindow.dismiss();
                return;
            default:
                break;
        }
        // Only the tab cases and the default case reach this point: the clicked tab is highlighted
        // and the title strip is shown again.
        changeTitleStatus(v);
        showTitleText();
    }

    /**
     * Returns true, after showing the login dialog, when no user is logged in; every caller
     * returns at once on true.
     */
    private boolean isLoginRemind() {
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(mContext, 6);
            return true;
        }
        return false;
    }

    /**
     * Adds the top of the visible window frame (below the status bar) to the title bar height, so
     * the pop-up sits just under the title; for example, a frame top of 72 px and a title of 144
     * px give 216.
     */
    private int getY() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top + rl_title.getHeight();

    }

    /**
     * Recreates the pop-up if onDestroy cleared it, then toggles it: a showing window is dismissed
     * instead of shown twice.
     */
    private void showPopWindow() {
        if (mPopWindow == null) {
            mPopWindow = new PublishPopWindow(mContext, SquareFragment.this);
        }
        if (!mPopWindow.isShowing()) {

            // Anchored to the top-right, 10 dp in from the right edge.
            mPopWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                    DensityUtil.dip2px(mContext, 10), getY());

        } else {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture removes its empty file and opens nothing. An empty capture file
        // still opens PublishActivity, only without the "img" extra.
        if (requestCode == 1) {
            Intent intent = new Intent(mContext, PublishActivity.class);
            // Returns without a file when the camera was never started from this fragment
            // instance.
            if (takePhotoFile == null
                    || StringUtils.isEmpty(takePhotoFile.getPath().trim()))
                return;
            if (resultCode != mContext.RESULT_OK) {
                takePhotoFile.delete();
                return;
            }
            if (takePhotoFile.length() > 0) {
                intent.putExtra("img", takePhotoFile.getPath());
            }
            startActivity(intent);
        } else if (requestCode == 2) {
            // Copies the static selection into a new list, so later changes to
            // CalleryAdapter.mSelectedImage do not alter the extra passed to PublishActivity.
            ArrayList<String> detailImage = (ArrayList<String>) new ArrayList(
                    CalleryAdapter.mSelectedImage);
            if (detailImage == null) {
                MyLog.d(TAG, "null");
            }
            Intent intent = new Intent(mContext, PublishActivity.class);
            intent.putStringArrayListExtra("imgArray", detailImage);
            startActivity(intent);
        } else if (requestCode == 3 && resultCode == mContext.RESULT_OK) {
            Uri selectedVideo = data.getData();

            if (selectedVideo == null) {
                ToastUtils.showStringToast(mContext, "Invalid URI.");
            } else {
                String selectedVideoPathToCropData = MediaStoreUtils.getPath(mContext, selectedVideo);
                MyLog.d(TAG, "publish compress SelectVideo's FilePath:" + selectedVideoPathToCropData);
                MyLog.d(TAG, "publish compress SelectVideo's scheme:" + selectedVideo.getScheme());
                MyLog.d(TAG, "publish compress SelectVideo's getPath:" + selectedVideo.getPath());
                MyLog.d(TAG, "publish compress SelectVideo's toString:" + selectedVideo.toString());
                // Accepts only a resolved path that contains ".mp4" in any letter case: "clip.MP4"
                // passes, while "clip.3gp" or an unresolved null path shows the toast.
                if (selectedVideoPathToCropData != null && selectedVideoPathToCropData.toLowerCase().contains(".mp4")) {
                    CaptureVideo captureVideo = new CaptureVideo();
                    // A picked video has no image path here; only video_filepath is set.
                    captureVideo.image_filepath = "";
                    captureVideo.video_filepath = selectedVideoPathToCropData;

                    Intent videointent = new Intent(mContext, PublishActivity.class);
                    videointent.putExtra("video", captureVideo);
                    startActivity(videointent);
                }else
                    ToastUtils.showLongToast(mContext,R.string.square_publish_video_need_mp4 );

            }
        } else {
            // Any other request code goes to whichever child fragment is currently in the content
            // container.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_square_content);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes each held child in the caller's transaction and nulls its reference; the caller must
     * commit the transaction, as onClick does right after replace.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (hotFragment != null) {
            transaction.remove(hotFragment);
            hotFragment = null;
        }
        if (travelFragment != null) {
            transaction.remove(travelFragment);
            travelFragment = null;
        }
        if (friendsFragment != null) {
            transaction.remove(friendsFragment);
            friendsFragment = null;
        }
    }

    /**
     * Values stored as the tag of hiddenTitle; a null tag is treated as neither moving nor shown.
     */
    private final int TITLE_STATUS_SHOW = 1;
    private final int TITLE_STATUS_MOVING = 2;
    private final int TITLE_STATUS_HIDE = 3;
    /**
     * Both the show and hide slides last 500 ms.
     */
    private final long TITLE_ANIMATOR_DURATION = 500l;

    /**
     * Ignored while a hide slide is running (tag MOVING). Otherwise it restarts the 2-second hide
     * timer and slides down only when not already shown; for example, y = -60 with height 60
     * animates to 0.
     */
    private void showTitleText() {

        MyLog.d(TAG, "test showTitleText 1:"+(hiddenTitle.getTag() == null ? "null" : "" + hiddenTitle.getTag()));
        if (hiddenTitle.getTag() == null || (int) (hiddenTitle.getTag()) != TITLE_STATUS_MOVING) {

            sendHideTitleDelayMsg();//2秒钟后，取消显示

            if (hiddenTitle.getTag() == null || (int) (hiddenTitle.getTag()) != TITLE_STATUS_SHOW) {
                hiddenTitle.setTag(TITLE_STATUS_SHOW);
                MyLog.d(TAG, "test showTitleText 2:"+(hiddenTitle.getTag() == null ? "null" : "" + hiddenTitle.getTag()));
                float startY = hiddenTitle.getY();
                float endY = startY + hiddenTitle.getHeight();

                ObjectAnimator animator = ObjectAnimator.ofFloat(hiddenTitle, "Y", startY, endY).setDuration(TITLE_ANIMATOR_DURATION);
                animator.start();
            }
        }

        //现在时间在移动，本次移动无效，

    }

    /**
     * Slides the strip up by its own height; the tag becomes MOVING when the animation starts and
     * HIDE when it ends, and the null check allows for onDestroy clearing hiddenTitle during the
     * 500 ms run.
     */
    private void hideTitleText() {
        MyLog.d(TAG, "test hideTitleText 1:"+(hiddenTitle.getTag() == null ? "null" : "" + hiddenTitle.getTag()));
        float startY = hiddenTitle.getY();
        float endY = startY - hiddenTitle.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(hiddenTitle, "Y", startY, endY).setDuration(TITLE_ANIMATOR_DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hiddenTitle.setTag(TITLE_STATUS_MOVING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (hiddenTitle != null) {
                    MyLog.d(TAG, "test hideTitleText 2:"+(hiddenTitle.getTag() == null ? "null" : "" + hiddenTitle.getTag()));
                    hiddenTitle.setTag(TITLE_STATUS_HIDE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Removing before sending keeps at most one pending message, so each call restarts the full
     * 2000 ms delay.
     */
    private void sendHideTitleDelayMsg() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDDEN_TITLE);
            handler.sendEmptyMessageDelayed(MSG_HIDDEN_TITLE, 2000l);
        }
    }

    /**
     * Clears the selected state of all four buttons and their labels, then selects the pair
     * matching the clicked id; any other id leaves all eight unselected.
     */
    private void changeTitleStatus(View view) {

        btnHot.setSelected(false);
        btnTravel.setSelected(false);
        btnLive.setSelected(false);
        btnFriend.setSelected(false);
        tvHot.setSelected(false);
        tvTravel.setSelected(false);
        tvLive.setSelected(false);
        tvFriend.setSelected(false);

        switch (view.getId()) {
            case R.id.iv_square_hot:
                btnHot.setSelected(true);
                tvHot.setSelected(true);
                break;
            case R.id.iv_square_tour:
                btnTravel.setSelected(true);
                tvTravel.setSelected(true);
                break;
            case R.id.iv_square_live:
                btnLive.setSelected(true);
                tvLive.setSelected(true);
                break;
            case R.id.iv_square_friend:
                btnFriend.setSelected(true);
                tvFriend.setSelected(true);
                break;
            default:
                break;
        }

    }
}
