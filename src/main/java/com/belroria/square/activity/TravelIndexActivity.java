/*
 * Shows one trip record (identified by the "zjyid" extra) as a cover header over a player tab and
 * a chat tab, and lets the user like, share, report, comment or upload pictures to it. onCreate
 * starts three requests, and their answers, like those of every later request, come back through
 * the one Handler field. The index result fills the cover views and only then builds the two
 * fragments, which the radio group swaps. Sending goes through checkData: LIVE first asks
 * GetServerUrlProtocol for an upload URL and publishes the compressed images from that callback,
 * while CHAT posts the text directly. The static CalleryAdapter.mSelectedImage selection and the
 * ZjyIndexDao and EmceeDao data are shared with other screens; this activity clears them in
 * onCreate, after an upload and in onDestroy.
 */
package com.belroria.square.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.carinternet.view.StickyLayout;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.wxapi.DriveTravelShareActivity;
import com.belroria.square.adapter.PublishPhotoAdapter;
import com.belroria.square.dao.EmceeDao;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.EmceeEntity;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.entity.ZjyIndexEntity;
import com.belroria.square.fragment.TripChatFragment;
import com.belroria.square.fragment.TripPlayFragment;
import com.belroria.square.protocol.ChatProtocol;
import com.belroria.square.protocol.GetEmceeProtocol;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.square.protocol.PublishProcotol;
import com.belroria.square.protocol.ReportProtocol;
import com.belroria.square.protocol.ZjyIndexProtocol;
import com.belroria.square.view.ReportDialog;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.util.BitmapUtils;
import com.belroria.zijiayou.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TravelIndexActivity extends BaseActivityMonitorService implements View
        .OnClickListener, StickyLayout.OnGiveUpTouchEventListener {
    /**
     * Used both as the page name for MobclickAgent's start and end calls and as the log tag.
     */
    private String TAG = "TravelIndexActivity";
    private Context mContext;
    private DisplayImageOptions detailOptions;
    //    封面信息
    private TextView tv_title, tv_status, tv_watch, tv_like, tv_share, tv_mile, tv_time, tv_day,
            tv_item_day;
    private ImageView iv_top, iv_add;
    /**
     * userid falls back to "0" when no user is stored, so the equals checks against authorId and
     * emcee ids never see null from this side.
     */
    private String zjyid, userid;
    private StickyLayout stickyLayout;
    private TextView tv_send;
    private EditText et_content;
    private LinearLayout layout_action, layout_add;
    private TripPlayFragment playerFragment;
    private TripChatFragment tripChatFragment;
    /**
     * Tags under which the fragments are added, so initFragment can find instances the fragment
     * manager already holds before creating new ones.
     */
    private final String CHAT_FRAGMENT = "CHAT_FRAGMENT";
    private final String PLAY_FRAGMENT = "PLAY_FRAGMENT";
    private RadioButton center_RbPlayer, center_RbChat;
    private FragmentManager fragmentManager;
    public static final int TYPE_ZJY = 3;
    /**
     * PICTURE is the type passed to PublishProcotol; LIVE and CHAT are the send modes returned by
     * checkData, where 0 means nothing is sent.
     */
    private final int PICTURE = 32, LIVE = 1, CHAT = 2;
    /**
     * Text captured by checkData at send time; the handler reads it later for the publish request
     * and for the locally appended SquareChat, after the input box has already been cleared.
     */
    private String chat;
    /**
     * Compressed copies of imageList built by checkData and read when the upload URL arrives.
     */
    File[] files;
    /**
     * Copy of the album selection; set to null after a successful upload, which getDataSize treats
     * as 0 images.
     */
    List<String> imageList;
    private View addImageView;
    /**
     * Local like state: islike only moves from false to true through changeLikeView, and like_num
     * mirrors the count shown in tv_like.
     */
    private int like_num;
    private boolean islike = false;
    public int screenWidth, screenHeight;
    public int floatingHeight, comment_height;
    public LinearLayout ll_day;
    /**
     * Read only behind null checks, in the title double-tap handler and in giveUpTouchEvent.
     */
    public XListView xListView;
    private LinearLayout view_floating, layout_comment;
    private ZjyIndexEntity zjyIndexEntity;
    private TextView tv_report;
    private ReportDialog reportDialog;
    private List<EmceeEntity> emceeEntities;
    /**
     * True when the emcee list contains the current userid; together with authorId it decides who
     * sees iv_add and who gets LIVE from checkData.
     */
    private boolean is_host = false;
    private String authorId;
    /**
     * Time of the last touch on the title bar, used to detect two touches within 300 ms.
     */
    private long exitTime;
    private LinearLayout ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        // Storage access is needed because checkData reads picked images and writes compressed
        // copies to external storage.
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // The static selection is cleared so pictures picked on an earlier screen are not carried
        // into this one.
        CalleryAdapter.mSelectedImage.clear();
        mContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // RGB_565 uses two bytes per pixel instead of four; images are cached in memory and on
        // disk and stretched to fill iv_top, with a placeholder when the URI is empty.
        detailOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        zjyid = getIntent().getStringExtra("zjyid");
        authorId = getIntent().getStringExtra("authorId");
        // userid must be set before initView, which compares it with authorId to decide the
        // initial iv_add visibility.
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        initView();
        // Assigned after initView, which is fine because the radio listener and initFragment only
        // run later from callbacks.
        fragmentManager = getSupportFragmentManager();
        // Without a network none of the requests start, so the progress dialog shown in initView
        // is not hidden by any index result.
        if (CommonUtils.hasNetWork(this)) {
            new InteractionProtocol(userid, TYPE_ZJY, 1, zjyid, handler).execute();
            new GetEmceeProtocol(zjyid, userid, 1, handler).execute();
            new ZjyIndexProtocol(zjyid, userid, handler).execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.flow_package_toast));
        }
        // The dialog is handed the activity handler, so report results arrive as ReportProtocol
        // messages in handleMessage.
        reportDialog = new ReportDialog(mContext, TYPE_ZJY, zjyid, handler);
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

    void initView() {
//        画圈
        progressDialog.show();
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_watch = (TextView) findViewById(R.id.tv_watch);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_share = (TextView) findViewById(R.id.tv_share);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        tv_mile = (TextView) findViewById(R.id.tv_mile);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_item_day = (TextView) findViewById(R.id.tv_item_day);
        et_content = (EditText) findViewById(R.id.et_content);
        layout_action = (LinearLayout) findViewById(R.id.layout_action);
        view_floating = (LinearLayout) findViewById(R.id.view_floating);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ll_day = (LinearLayout) findViewById(R.id.ll_day);
        tv_report = (TextView) findViewById(R.id.tv_report);
        findViewById(R.id.iv_back).setOnClickListener(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_info);
        tv_share.setOnClickListener(this);
        // Measuring with 0 specs, which is UNSPECIFIED mode, gives these two layouts measured
        // sizes before the first layout pass.
        layout_comment.measure(0, 0);
        view_floating.measure(0, 0);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        center_RbPlayer = (RadioButton) findViewById(R.id.rb_player);
        center_RbChat = (RadioButton) findViewById(R.id.rb_chat);
        // Checked before the listener is attached at the next step, so this initial check does not
        // run the tab-switch code.
        center_RbPlayer.setChecked(true);
        if (userid.equals(authorId)) {
            iv_add.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.GONE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The transaction field is reused per switch; a FragmentTransaction can be committed
            // only once, so each branch begins a new one.
            FragmentTransaction mFragmentTransaction;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_player:
                        // Returning to the player tab restores the add button for the author or a
                        // host, matching the rule used by checkData for LIVE mode.
                        if (userid.equals(authorId) || is_host) {
                            iv_add.setVisibility(View.VISIBLE);
                        } else {
                            iv_add.setVisibility(View.GONE);
                        }
                        ll_day.setVisibility(View.VISIBLE);
                        // Before initFragment has run, both fragments are null and a tab change
                        // only updates the visibility of the add button and day bar.
                        if (tripChatFragment != null && playerFragment != null) {
                            mFragmentTransaction = fragmentManager.beginTransaction();
                            mFragmentTransaction.hide(tripChatFragment);
                            mFragmentTransaction.show(playerFragment);
                            mFragmentTransaction.commit();
                        }
                        break;
                    case R.id.rb_chat:
                        // Only the thumbnail grid is removed; imageList itself is kept and still
                        // read by the next checkData.
                        hideImageView();
                        iv_add.setVisibility(View.GONE);
                        ll_day.setVisibility(View.GONE);
                        if (tripChatFragment != null && playerFragment != null) {
                            mFragmentTransaction = fragmentManager.beginTransaction();
                            mFragmentTransaction.hide(playerFragment);
                            mFragmentTransaction.show(tripChatFragment);
                            mFragmentTransaction.commit();
                        }
                        break;
                }
            }
        });
        stickyLayout.setOnGiveUpTouchEventListener(this);
        iv_top.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        layout_action.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_report.setOnClickListener(this);
        ll_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The action is not checked, so the down and up of one quick tap count as two
                // touches: down at t=1000 sets exitTime, up at t=1120 gives 120, which is not over
                // 300, and the list jumps to the top.
                if (System.currentTimeMillis() - exitTime > 300) {
                    exitTime = System.currentTimeMillis();
                } else {
                    if (xListView != null)
                        xListView.setSelection(0);
                }
                // Returning false leaves the event unconsumed, so the title bar's children still
                // receive it.
                return false;
            }
        });
    }

    private void initFragment() {
        // Fragments already held by the manager under the tags, for example after the activity is
        // recreated, are reused and only given the ids again.
        if (playerFragment == null) {
            playerFragment = (TripPlayFragment) fragmentManager.findFragmentByTag(PLAY_FRAGMENT);
            if (playerFragment != null) {
                playerFragment.setZjyid(zjyid, userid);
            }
        }
        if (tripChatFragment == null) {
            tripChatFragment = (TripChatFragment) fragmentManager.findFragmentByTag(CHAT_FRAGMENT);
            if (tripChatFragment != null) {
                tripChatFragment.setZjyid(zjyid);
            }
        }
        // Creating a new player fragment reads zjyIndexEntity.s_time, so this path needs the index
        // entity to have been set.
        if (playerFragment == null) {
            playerFragment = new TripPlayFragment();
            playerFragment.setZjyid(zjyid, userid);
            Bundle args = new Bundle();
            args.putString("s_time", zjyIndexEntity.s_time);
            playerFragment.setArguments(args);
        }
        if (tripChatFragment == null) {
            tripChatFragment = new TripChatFragment();
            tripChatFragment.setZjyid(zjyid);
        }
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments share the fl_info container; the isAdded checks keep a second call from
        // adding the same instance twice.
        if (!playerFragment.isAdded()) {
            mFragmentTransaction.add(R.id.fl_info, playerFragment, PLAY_FRAGMENT);
        }
        if (!tripChatFragment.isAdded()) {
            mFragmentTransaction.add(R.id.fl_info, tripChatFragment, CHAT_FRAGMENT);
        }
        // The initial state is player shown and chat hidden, matching the player radio button
        // checked in initView.
        mFragmentTransaction.hide(tripChatFragment);
        mFragmentTransaction.show(playerFragment);
        // This runs from a network callback that may arrive after the activity state was saved;
        // commitAllowingStateLoss does not throw then, at the cost of the change not being kept on
        // restore.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void hideImageView() {
        layout_add.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_share:
                // Sharing needs the loaded entity for name, picture and intro, so the tap is
                // ignored until the index request succeeds.
                if (zjyIndexEntity == null) {
                    break;
                }
                Intent intentSharePic = new Intent(this, DriveTravelShareActivity.class);
                intentSharePic.putExtra("zjyid", zjyid);
                intentSharePic.putExtra("name", zjyIndexEntity.name);
                intentSharePic.putExtra("thumb", zjyIndexEntity.pic);
                intentSharePic.putExtra("content", zjyIndexEntity.intro);
                startActivity(intentSharePic);
                break;
            case R.id.tv_report:
                reportDialog.show();
                break;
            case R.id.iv_top:  //游记地图页
                MobclickAgent.onEvent(Deeper.context, "GC_YOUJI_MAP");
                // The map page depends on the day list stored in ZjyIndexDao; without it a toast
                // replaces navigation.
                if (ZjyIndexDao.getDayList() == null) {
                    ToastUtils.showLongToast(mContext, "暂无数据");
                } else {
                    Intent intentTravelGallery = new Intent(this, TravelGalleryActivity.class);
                    intentTravelGallery.putExtra("userid", userid);
                    intentTravelGallery.putExtra("zjyid", zjyid);
                    intentTravelGallery.putExtra("authorId", authorId);
                    intentTravelGallery.putExtra("thumb", zjyIndexEntity.pic);
                    intentTravelGallery.putExtra("name", zjyIndexEntity.name);
                    intentTravelGallery.putExtra("duration", zjyIndexEntity.getDurationStr());
                    intentTravelGallery.putStringArrayListExtra("dayList", (ArrayList<String>)
                            zjyIndexEntity.getDayListByAsc());
                    startActivity(intentTravelGallery);
                }
                break;
            case R.id.tv_like:
                // Only an unliked state sends the request; the count and icon change later, when
                // InteractionProtocol.SUCCESS arrives with arg1 2.
                if (!islike) {
                    if (CommonUtils.hasNetWork(this)) {
                        new InteractionProtocol(userid, TYPE_ZJY, 2, zjyid, handler).execute();
                    } else {
                        ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    }
                }
                break;
            case R.id.layout_action:
                Intent intent = new Intent(this, TripActionInfoActivity.class);
                intent.putExtra("id", zjyid);
                intent.putExtra("authorId", authorId);
                startActivity(intent);
                break;
            case R.id.iv_add:
                // Request code 101 ties this launch, and the one from the grid's last cell, to the
                // selection branch of onActivityResult.
                startActivityForResult(new Intent(this, AlbumActivity.class), 101);
                break;
            case R.id.tv_send:
                if (!isLoginRemind()) {
                    if (CommonUtils.hasNetWork(this)) {
                        // checkData also builds files and chat, which the LIVE path reads once the
                        // upload URL arrives.
                        int mode = checkData();
                        if (mode == LIVE) {
                            // The upload is split in two steps: this request fetches the server
                            // URL, and the publish itself starts in the MSG_REQUEST_SUCCESS branch
                            // of the handler.
                            new GetServerUrlProtocol(16, handler).execute();
                            progressDialog.setMessage(getString(R.string.square_diglog_text));
                            progressDialog.show();
                        } else if (mode == CHAT) {
                            // checkData accepts text that StringUtils.isValid passes; this extra
                            // trim check stops text made only of spaces from being posted.
                            if (StringUtils.isEmpty(chat.trim())) {
                                ToastUtils.showStringToast(this, getString(R.string.square_chat_text));
                                return;
                            }
                            new ChatProtocol(userid, "0", TYPE_ZJY, zjyid, chat, handler)
                                    .execute();
                        }
                        // The input is cleared after sending unless nothing was sent or the CHAT
                        // text was blank, in which case the text stays.
                        if (mode != 0) {
                            et_content.setText("");
                        }
                    } else {
                        ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    }
                }
                break;
        }
    }

    /**
     * Returns true after showing the login prompt, so callers stop the action; returns false for a
     * logged-in user.
     */
    private boolean isLoginRemind() {
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(mContext, 6);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解决 输入法一直弹出
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, a touch outside the focused EditText closes the soft keyboard before the
        // event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its box;
     * the bounds are strict, so a touch on the edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Example: an input at left 20, top 800, width 500 and height 100 gives the box
            // 20..520 by 800..900; a touch at (300, 850) keeps the keyboard, and one at (300, 700)
            // hides it.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is picked by resultCode alone, whatever the request code was; the returned
        // bundle "data" carries the like flag from the image page.
        if (resultCode == ImageInfoActivity.REQUEST) {
            boolean like = data.getBundleExtra("data").getBoolean("like");
            // The view is updated only when the returned flag differs from the local one, so the
            // count is not raised twice for the same like.
            if (like != islike) {
                changeLikeView();
            }
        } else if (requestCode == 101) {
            // The album writes its picks into the static CalleryAdapter.mSelectedImage; they are
            // copied into imageList so the publish code works on its own list.
            if (CalleryAdapter.mSelectedImage != null) {
                if (imageList == null) {
                    imageList = new ArrayList<String>();
                }
                imageList.clear();
                imageList.addAll(CalleryAdapter.mSelectedImage);
                setImageView();
            } else {
                MyLog.d(TAG, "null");
            }
        }
    }

    /**
     * Rebuilds the thumbnail grid from imageList each time, removing any earlier grid first so
     * only one grid is in layout_add.
     */
    void setImageView() {
        layout_add.removeAllViews();
        addImageView = LayoutInflater.from(this).inflate(R.layout.view_trip_images, null);
        MyGridView myGridView = (MyGridView) addImageView.findViewById(R.id.grid_view);
        PublishPhotoAdapter adapter = new PublishPhotoAdapter(imageList, mContext);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell right after the last image opens the album again: with 3 images the
                // images sit at positions 0 to 2 and a tap on position 3 starts AlbumActivity.
                if (position == getDataSize()) {
                    startActivityForResult(new Intent(TravelIndexActivity.this, AlbumActivity
                            .class), 101);
                }
            }
        });
        layout_add.addView(addImageView);
    }

    private int getDataSize() {
        return imageList == null ? 0 : imageList.size();
    }

    private void setDataView(ZjyIndexEntity entity) {
        if (entity != null) {
            // The tab labels depend on the record kind: FLAG_TRAVEL records get the tour and
            // comment titles, others get the live and chat titles.
            if (entity.flag == ZjyIndexEntity.FLAG_TRAVEL) {
                center_RbPlayer.setText(getString(R.string.square_tour_title));
                center_RbChat.setText(getString(R.string.zjy_comment_title));
            } else {
                center_RbPlayer.setText(getString(R.string.square_live_title));
                center_RbChat.setText(getString(R.string.zjy_chat_title));
            }
        }
        // The entity is stored in ZjyIndexDao so other screens, such as the map page checked in
        // onClick, can read the same data.
        ZjyIndexDao.setIndexData(zjyIndexEntity);
        tv_title.setText(entity.name);
        tv_status.setText(entity.getLiveStatus(this));
        tv_watch.setText(entity.vn + getResources().getString(R.string.zjy_index_look));
        tv_share.setText(entity.sn + "");
        tv_like.setText(entity.pn + "");
        // like_num and islike are seeded from the server values here; later likes change only the
        // local copies and the stored entity.
        like_num = entity.pn;
        islike = entity.isLike(this);
        // The icon's bounds must be set before setCompoundDrawables, which draws a drawable at its
        // bounds; here they are its minimum size.
        if (islike) {
            Drawable drawable = getResources().getDrawable(R.drawable.square_like_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.trip_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable, null, null, null);
        }
        ImageViewAware imageAware = new ImageViewAware(iv_top);
        ImageLoader.getInstance().displayImage(entity.pic, imageAware, detailOptions);
        // Units are appended to the raw numbers, e.g. mile 120 and drive_time 5 show "120km" and
        // "5h".
        tv_mile.setText(entity.mile + "km");
        tv_time.setText(entity.drive_time + "h");
        tv_day.setText(entity.day + getResources().getString(R.string.zjy_daytravel_day));
    }

    /**
     * Moves the view to the liked state: icon, flag and count, e.g. 15 becomes 16, and writes the
     * same values back into the entity and ZjyIndexDao so other screens see them.
     */
    private void changeLikeView() {
        Drawable drawable = getResources().getDrawable(R.drawable.square_like_select);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_like.setCompoundDrawables(drawable, null, null, null);
        islike = true;
        like_num++;
        tv_like.setText(like_num + "");
        zjyIndexEntity.setLike(true);
        zjyIndexEntity.pn = like_num;
        ZjyIndexDao.setIndexData(zjyIndexEntity);
    }

    /**
     * Every protocol in this screen reports here; the cases are told apart by msg.what alone, and
     * duplicate constant values would not compile as case labels.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetServerUrlProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showStringToast(TravelIndexActivity.this, TravelIndexActivity.this
                            .getString(R.string
                                    .square_get_url_fail));
                    progressDialog.dismiss();
                    break;
                // A failed like or chat request leaves the local state and input unchanged and
                // only shows the network toast.
                case InteractionProtocol.FAIL:
                case ChatProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string
                            .square_list_no_network));
                    break;
                // A finished upload reloads the player list and clears the input, thumbnails,
                // imageList and the static selection, so the next album visit starts empty.
                case PublishProcotol.SUCCESS://上传成功
                    if (playerFragment != null) {
                        playerFragment.initData();
                    }
                    ToastUtils.showStringToast(TravelIndexActivity.this, TravelIndexActivity.this
                            .getString
                                    (R.string.square_upload_success));
                    progressDialog.dismiss();
                    et_content.setText("");
                    layout_add.removeAllViews();
                    imageList = null;
                    CalleryAdapter.mSelectedImage.clear();
                    break;
                case PublishProcotol.FAIL://上传失败
                    ToastUtils.showStringToast(TravelIndexActivity.this, TravelIndexActivity.this
                            .getString
                                    (R.string.square_upload_fail));
                    progressDialog.dismiss();
                    break;
                case ChatProtocol.SUCCESS:
                    // Checking the chat button runs the radio listener, which shows the chat
                    // fragment before the new line is appended.
                    if (center_RbPlayer.isChecked()) {
                        center_RbChat.setChecked(true);
                    }
                    if (tripChatFragment != null) {
                        // The posted text is added locally from the chat field rather than
                        // reloaded from the server.
                        tripChatFragment.addData(new SquareChat(chat));
                    }
                    break;
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS: {
                    String url = (String) msg.obj;
                    MyLog.d(TAG, "url: " + url);
                    // A local userid read from UserDao shadows the field; the send path has passed
                    // the login check, so a user is expected to be stored here.
                    String userid = UserDao.getUser().userid + "";
                    // chat and files are the values built by checkData when the send was pressed,
                    // even though the input box was cleared since.
                    new PublishProcotol(userid, "", PICTURE, url, chat, zjyid, files, handler).execute();
                    break;
                }
                case ZjyIndexProtocol.ZjyIndex_SUCCESS:
                    // The dialog is hidden, not dismissed, so the same instance can be shown again
                    // for an upload.
                    progressDialog.hide();
                    if (msg.obj != null) {
                        zjyIndexEntity = (ZjyIndexEntity) msg.obj;
                        setDataView(zjyIndexEntity);
                    }
                    // Fragments are only set up while the activity is not finishing, because a
                    // transaction on a closing activity serves no purpose.
                    if (!isFinishing())
                        initFragment();
                    break;
                case InteractionProtocol.SUCCESS:
                    // The request on create passes 1 as its third argument and the like passes 2;
                    // only the answer with arg1 2 counts as a like.
                    if (msg.arg1 == 2) {
                        changeLikeView();
                    }
                    break;
                case ZjyIndexProtocol.ZjyIndex_FAIL:
                    progressDialog.hide();
                    // Without index data the map and activity entries are disabled, since both
                    // need fields from the entity.
                    iv_top.setEnabled(false);
                    layout_action.setEnabled(false);
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string
                            .square_list_no_network));
                    break;
                case ZjyIndexProtocol.ZjyIndex_ERROR:
                    progressDialog.hide();
                    iv_top.setEnabled(false);
                    layout_action.setEnabled(false);
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string
                            .square_list_no_network));
                    break;
                case GetEmceeProtocol.GETEMCEE_SUCCESS: // 获取列表
                    if (msg.obj != null) {
                        // The list is stored in EmceeDao for other screens, then searched for the
                        // current userid to decide host rights.
                        emceeEntities = (List<EmceeEntity>) msg.obj;
                        EmceeDao.setEmcees(emceeEntities);
                        boolean isEmcee = false;
                        if (emceeEntities != null && emceeEntities.size() > 0) {
                            for (int i = 0; i < emceeEntities.size(); i++) {
                                // The first match is enough: it shows the add button, marks the
                                // user as host and stops the loop.
                                if (userid.equals(emceeEntities.get(i).eid)) {
                                    iv_add.setVisibility(View.VISIBLE);
                                    is_host = true;
                                    isEmcee = true;
                                    break;
                                }
                            }
                            // When no emcee matches, or the list is empty, the add button is
                            // hidden and host rights are removed.
                            if (!isEmcee) {
                                iv_add.setVisibility(View.GONE);
                                is_host = false;
                            }
                        } else {
                            iv_add.setVisibility(View.GONE);
                            is_host = false;
                        }
                    }
                    break;
                case ReportProtocol.SUCCESS:
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string
                            .publish_report_success));
                    break;
                case ReportProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string
                            .publish_report_fail));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static emcee and index data are cleared so the next trip screen starts from empty
        // shared state.
        EmceeDao.deleteEmcees();
        ZjyIndexDao.clearData();
        handler = null;
        playerFragment = null;
        tripChatFragment = null;
        xListView = null;
        addImageView = null;
        layout_comment = null;
        zjyIndexEntity = null;
        emceeEntities = null;
        files = null;
        // The dialog is dismissed explicitly so it does not outlive the destroyed activity window.
        if (reportDialog != null) {
            reportDialog.disMiss();
        }
    }

    /**
     * Returns LIVE, CHAT or 0. The author or an emcee gets CHAT on the chat tab and LIVE on the
     * player tab.
     * Anyone else gets CHAT only for text with no images. Empty text with no images toasts and
     * returns 0.
     */
    private int checkData() {
        int result = 0;
        chat = et_content.getText().toString();
        // files is reset on every call, so a send without images leaves null here for the LIVE
        // publish.
        files = null;
        if (imageList != null && imageList.size() > 0) {
            int size = imageList.size();
            files = new File[size];
            for (int i = 0; i < size; i++) {
                String filepath = imageList.get(i);
                // Each picked image is first shrunk by BitmapUtils, then saved to
                // Constant.TEMFFILE under its base name.
                Bitmap bitmap = BitmapUtils.getSmallBitmap(filepath);
                // The name is the path's base name without its extension, so "/sdcard/DCIM/a.jpg"
                // gives "a". A base name without a dot is kept whole.
                int nameStart = filepath.lastIndexOf('/') + 1;
                // A dot in a directory name falls before nameStart and is ignored:
                // "/sdcard/my.dir/photo" gives "photo".
                int nameEnd = filepath.lastIndexOf('.');
                String fileName = filepath.substring(nameStart, nameEnd < nameStart ? filepath
                        .length() : nameEnd);
                filepath = BitmapUtils.savePhotoToSDCard(bitmap, Constant.TEMFFILE, fileName);
                File file;
                // When saving fails, a toast names the file and the original, uncompressed path is
                // used instead, so every position in files is filled.
                if (filepath == null) {
                    ToastUtils.showStringToast(this, fileName + getString(R.string
                            .square_picture_fail));
                    file = new File(imageList.get(i));
                } else {
                    file = new File(filepath);
                }
                files[i] = file;
            }
        }
        // Either text or at least one image is needed; with neither, the toast shows and 0 is
        // returned.
        if (StringUtils.isValid(chat) || (files != null && files.length > 0)) {
            if (userid.equals(authorId) || is_host) {
                if (center_RbChat.isChecked()) {
                    result = CHAT;
                } else if (center_RbPlayer.isChecked()) {
                    result = LIVE;
                }
            } else {
                // A user who is neither author nor host and has picked images gets 0 with no
                // toast, so tv_send leaves the input unchanged.
                if (StringUtils.isValid(chat) && (files == null || files.length == 0)) {
                    result = CHAT;
                }
            }
        } else {
            ToastUtils.showStringToast(this, getString(R.string.square_chat_text));
        }
        return result;
    }

    /**
     * Reports true to StickyLayout only when the list is at its very top: first visible position 0
     * and the first child not scrolled above the list's edge; a null xListView or empty list gives
     * false.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        boolean result = false;
        if (xListView != null && xListView.getFirstVisiblePosition() == 0) {
            View view = xListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                result = true;
            }
        }
        return result;
    }
}
