/*
 * Runs the chat screen for one insurance claim case. It joins the case's IM room, shows stored
 * messages five at a time under a header of case details, and sends text, recorded voice and
 * photos. Incoming messages arrive as local broadcasts, including placeholders this screen
 * broadcasts itself for photos about to upload; the receiver stores each one and either appends it
 * to the adapter or updates the row of an uploaded photo. Photos upload one at a time from
 * mSelectedFilePaths, while the counter n and a timeout loop on the shared handler decide success,
 * failure and the next upload. Voice playback and recording share one MediaPlayer, and a recording
 * that starts pauses playback.
 */
package com.belroria.insuranceclaims.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.adapter.ReprotChatAdapter;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.dao.IMessageEntityDao;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.entity.IMessageEntity;
import com.belroria.insuranceclaims.protocol.IMessageProtocol;
import com.belroria.insuranceclaims.protocol.UploadImageProtocol;
import com.belroria.insuranceclaims.utils.IMUtil;
import com.belroria.insuranceclaims.utils.KeyBoardUtils;
import com.belroria.insuranceclaims.utils.recorder.AudioRecorder;
import com.belroria.insuranceclaims.view.FaceAndMoreWidget;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.zijiayou.adapter.CalleryAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the listener for clicks, pull-to-refresh, list items, the IM connection and the
 * room-join acknowledgement, so these callbacks all land on this one instance and share its
 * fields.
 */
public class InsuranceClaimsChatActivity extends BaseActivityMonitorService implements View.OnClickListener, XListView.IXListViewListener, ReprotChatAdapter.AudioOnClick, IMUtil.OnConnectListener, IBelroriaSocketAck, AdapterView.OnItemClickListener {
    private final static String TAG = InsuranceClaimsChatActivity.class.getSimpleName();
    private Context mContext;
    private User user;
    private EditText edit_message;
    private RelativeLayout rl_message;
    private XListView listView;
    private ReprotChatAdapter chatAdapter;
    private ImageView iv_change_voice, iv_change_text, chating_morePanel;
    private TextView iv_change_send;
    private ImageButton press_talk;
    private LinearLayout li_voice, li_text;
    private FaceAndMoreWidget vFaceAndMoreWidget;
    /**
     * mCurrentPlayPosition is -1 or the millisecond offset saved when playback was paused for
     * recording. mHandPosition is the row last played by a tap. mAutoReadPosition is the next row
     * that auto-play will play.
     */
    private int mCurrentPlayPosition = -1, mHandPosition, mAutoReadPosition;
    private boolean isAutoPlay = false;
    private MediaPlayer mMp;
    private ClaimsEntity claimsEntity;
    /**
     * Index of the last entry of allEntities already shown; -1 means none, and each
     * pull-to-refresh moves it forward by five.
     */
    private int addindex = -1;

    /**
     * Paths or URLs of every photo added to the list, in the order added; the large-picture viewer
     * receives this whole list plus the index of the tapped photo.
     */
    private ArrayList<String> picList = new ArrayList<String>();

    private int userID = 0;//登录用的userid

    /**
     * Random number fixed for the life of this screen and sent with every image upload.
     */
    private int picSerNum;
    private static final int UpLoadOver = 333;
    private static final int UpLoadStart = 334;
    private static final int ScrollDown = 335;
    /**
     * Set from the claim in initData and not read elsewhere in this class.
     */
    private int status;
    boolean mIsRecord = false;
    private TextView tv_num, tv_title;
    private ArrayList<String> mSelectedFilePaths;
    private ArrayList<PictureTypeEntity> pictureTypeEntities = new ArrayList<>();
    /**
     * Timeout bookkeeping for uploads: the handler sets isGetedResponse to false when it starts
     * waiting and upload callbacks set it back to true; curNum records which image (value of n)
     * the wait is for.
     */
    boolean isGetedResponse = true;
    private int curNum = 0;
    private int roomID = 0;
    private int msgid = 0;
    private TextView tv_photo;
    private Dialog reSendDialog;

    private View headView;
    //头布局相关控件
    private TextView tv_time, tv_st, tv_address, tv_actionTime, tv_plate;

    /**
     * Asks for microphone permission and loads the current claim. Views, listeners and data are
     * set up only when a claim exists. The IM connection is opened only when a user is logged in;
     * otherwise userID stays 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_claims_chat);
        requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        mContext = this;
        claimsEntity = ClamisDao.getClaimsEntity();
        picSerNum = NumberUtil.getRandom(1, 9);
        if (claimsEntity != null) {
            roomID = claimsEntity.getCaseid();
            user = UserDao.getUser();
            if (user != null) {
                userID = user.userid;
                IMUtil.connectIM(this, this);
            }
            initView();
        }
    }

    /**
     * The header view must be added before initData calls setAdapter, so it becomes the first list
     * row; the list-position offset in onItemClick depends on the rows placed ahead of the
     * messages.
     */
    private void initView() {
        listView = (XListView) findViewById(R.id.XListView);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        edit_message = (EditText) findViewById(R.id.edit_message);
        iv_change_voice = (ImageView) findViewById(R.id.iv_change_voice);
        iv_change_send = (TextView) findViewById(R.id.iv_change_send);
        iv_change_text = (ImageView) findViewById(R.id.iv_change_text);
        press_talk = (ImageButton) findViewById(R.id.press_talk);
        li_voice = (LinearLayout) findViewById(R.id.li_voice);
        li_text = (LinearLayout) findViewById(R.id.li_text);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_title = (TextView) findViewById(R.id.tv_title);
        headView = LayoutInflater.from(mContext).inflate(R.layout.claims_chat_head, null);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_st = (TextView) headView.findViewById(R.id.tv_st);
        tv_address = (TextView) headView.findViewById(R.id.tv_address);
        tv_actionTime = (TextView) headView.findViewById(R.id.tv_actionTime);
        tv_plate = (TextView) headView.findViewById(R.id.tv_plate);
        chating_morePanel = (ImageView) findViewById(R.id.chating_morePanel);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        listView.addHeaderView(headView, null, true);
        vFaceAndMoreWidget = new FaceAndMoreWidget(this, findViewById(R.id.widgetChatMore_container));
        // Focusing the text box closes the face/more panel so that the panel and the keyboard are
        // not shown together.
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    vFaceAndMoreWidget.hidePanel();
                }
            }
        });
        edit_message.addTextChangedListener(mTextWatcher);
        initListener();
        // getData is last because its offline branch calls initData at once, and initData needs
        // the header views and listeners set above.
        getData();
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_change_voice.setOnClickListener(this);
        iv_change_send.setOnClickListener(this);
        chating_morePanel.setOnClickListener(this);
        iv_change_text.setOnClickListener(this);
        press_talk.setOnTouchListener(new ButtonLongClick());
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        tv_photo.setOnClickListener(this);
        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        // Registering here, inside initView, means no receiver exists when there is no claim;
        // onDestroy unregisters it regardless.
        registerMessageListener();
    }

    /**
     * Fills the header from the claim and rebuilds chatEntities from the first page of allEntities
     * at the current addindex. The adapter is created only once; later calls just refresh it.
     */
    private void initData() {
        tv_time.setText(DateUtil.getYMDTime(DateUtil.getNowTime()));
        tv_st.setText(claimsEntity.getStString());
        tv_address.setText(claimsEntity.getAddr());
        tv_actionTime.setText(claimsEntity.getTime());
        tv_plate.setText(claimsEntity.getPlate());
        status = claimsEntity.getStatus();
        chatEntities.clear();
        // Pictures on this page are also appended to picList by getChatEntities.
        chatEntities.addAll(getChatEntities(addindex, 5));
        if (chatAdapter == null) {
            chatAdapter = new ReprotChatAdapter(mContext, chatEntities);
            chatAdapter.setOnItemClickLister(this);
            listView.setAdapter(chatAdapter);
            // Scrolling is posted through the handler, so it runs on a later loop pass, after the
            // adapter has been set.
            autoScrollToLast();
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When online, the history request answers on handler with IMessageProtocol.SUCCESS or FAIL,
     * and both cases reload from the local store. When offline, the stored list is shown directly
     * without a progress dialog.
     */
    private void getData() {
        if (CommonUtils.hasNetWork(this)) {
            showProgress(getResources().getString(R.string.claims_get_data));
            new IMessageProtocol(userID, roomID + "", msgid, handler).execute();
        } else {
            closeProgress();
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
            allEntities = IMessageEntityDao.getList(roomID + "");
            initData();
        }
    }

    /**
     * progressDialog comes from the base activity and is used without a null check here, unlike in
     * closeProgress.
     */
    public void showProgress(String text) {
        progressDialog.setMessage(text);
        progressDialog.show();
    }


    public void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private List<IMessageEntity> chatEntities = new ArrayList<>();
    private List<IMessageEntity> allEntities = new ArrayList<>();


    /**
     * 从addindex之后取num条数据（倒序）
     *
     * @param addindex 添加数据的开始位置
     */
    private List<IMessageEntity> getChatEntities(int addindex, int num) {
        List<IMessageEntity> addImessageEntity = new ArrayList<>();
        if (allEntities.size() != 0) {
            int start = 0;
            if (addindex + num > allEntities.size() - 1) {
                start = allEntities.size() - 1;
            } else {
                start = addindex + num;
            }
            for (int i = start; i > addindex; i--) {
                if (allEntities.get(i).messageType == IMessageEntity.MESSAGE_TYPE_PHOTO) {
                    picList.add(StringUtils.isValid(allEntities.get(i).imageLocalPath) ? allEntities.get(i).imageLocalPath : allEntities.get(i).content);
                }
                addImessageEntity.add(allEntities.get(i));
            }
        }
        return addImessageEntity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_photo:
                startActivity(new Intent(mContext, ClaimsPhotoAlbumActivity.class));
                break;
            case R.id.iv_change_text://切换文字输入的按钮
                li_text.setVisibility(View.VISIBLE);
                li_voice.setVisibility(View.GONE);
                KeyBoardUtils.openKeybord(this, edit_message);
                break;
            case R.id.iv_change_voice://切换语音输入的按钮
                li_voice.setVisibility(View.VISIBLE);
                li_text.setVisibility(View.GONE);
                vFaceAndMoreWidget.hidePanel();
                KeyBoardUtils.closeKeybord(this, edit_message);
                break;
            case R.id.iv_change_send:
                // The emptiness check is on the raw text but the trimmed text is sent; the audio
                // length argument is 0 for text.
                if (!StringUtils.isEmpty(edit_message.getText().toString())) {
                    IMUtil.sendMessage(edit_message.getText().toString().trim(), 0l, IMessageEntity.MESSAGE_TYPE_TXT, mContext);
                    edit_message.setText("");
                }

                break;
            case R.id.chating_morePanel:
                // Opening the panel also switches back to text mode and hides the keyboard, so
                // only one of the three input surfaces is visible at a time.
                if (vFaceAndMoreWidget.isPanelShowing()) {
                    vFaceAndMoreWidget.hidePanel();
                } else {
                    KeyBoardUtils.closeKeybord(this, edit_message);
                    vFaceAndMoreWidget.showMorePanel();
                    li_text.setVisibility(View.VISIBLE);
                    li_voice.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_ok:
                reSendMsg();
                break;

        }
    }


    /**
     * Resends the failed row chosen in onItemClick via clickPosition. A photo is queued as a
     * one-image batch, with its type wrapped in a PictureTypeEntity so getPicType can find it for
     * n = 1. Audio and text are sent again and their failed row is removed from the adapter.
     */
    public void reSendMsg() {
        IMessageEntity clickEntity = chatEntities.get(clickPosition);
        switch (clickEntity.messageType) {
            case IMessageEntity.MESSAGE_TYPE_PHOTO:
                if (mSelectedFilePaths == null) {
                    mSelectedFilePaths = new ArrayList<>();
                }
                if (pictureTypeEntities == null) {
                    pictureTypeEntities = new ArrayList<>();
                }
                mSelectedFilePaths.add(clickEntity.imageLocalPath);
                PictureTypeEntity pictureTypeEntity = new PictureTypeEntity(clickEntity.imageType, mSelectedFilePaths);
                pictureTypeEntities.add(pictureTypeEntity);
                // Resetting n first makes uploadNextImage raise it to 1, which matches the single
                // entry just added to pictureTypeEntities.
                n = 0;
                uploadNextImage();
                // The row is marked as uploading; its final state comes through the receiver when
                // the upload's photo message is broadcast.
                chatEntities.get(clickPosition).status = IMessageEntity.STATUS_IMAGE_UPLOADING;
                chatAdapter.notifyDataSetChanged();
                break;
            case IMessageEntity.MESSAGE_TYPE_AUDIO:
                IMUtil.sendMessage(clickEntity.content, clickEntity.audioTime, IMessageEntity.MESSAGE_TYPE_AUDIO, mContext, true);
                chatAdapter.deleData(clickPosition);
                break;
            case IMessageEntity.MESSAGE_TYPE_TXT:
                IMUtil.sendMessage(clickEntity.content, 0l, IMessageEntity.MESSAGE_TYPE_TXT, mContext);
                chatAdapter.deleData(clickPosition);
                break;
        }
        reSendDialog.dismiss();
    }

    /**
     * Receives AudioRecorder callbacks. Every message must carry an Integer in obj, because the
     * cast runs before the switch.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int time = (int) msg.obj;
            switch (msg.what) {
                case AudioRecorder.FINISH:
                    tv_num.setText(time + "");
                    // time holds the seconds left, so the recorded length is TIME minus it; for
                    // example, with TIME 60 and 45 left, stopRecord receives 15.
                    stopRecord(AudioRecorder.TIME - time);
                    break;
                case AudioRecorder.ONTICK:
                    tv_num.setText(time + "");
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        if (mMp != null) {
            mMp.release();
            mMp = null;
        }
    }

    /**
     * Unregistering first keeps a repeated call from registering the same receiver twice.
     */
    void registerMessageListener() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IMUtil.ACTION_JOIN_ROOM);
        filter.addAction(IMUtil.ACTION_LEAVE_ROOM);
        filter.addAction(IMUtil.ACTION_ROOM_MESSAGE);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MyLog.d(TAG, "onTextChanged:" + s.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows the send button while the box holds valid text; otherwise it shows the more-panel
        // button in the same place.
        @Override
        public void afterTextChanged(Editable s) {
            MyLog.d(TAG, "afterTextChanged:" + s.length());
            if (StringUtils.isValid(s.toString())) {
                iv_change_send.setVisibility(View.VISIBLE);
                chating_morePanel.setVisibility(View.GONE);
            } else {
                chating_morePanel.setVisibility(View.VISIBLE);
                iv_change_send.setVisibility(View.GONE);
            }
        }
    };
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // action is compared without a null check, so every broadcast matching the filter is
            // expected to carry an action.
            String action = intent.getAction();
            if (action.equals(IMUtil.ACTION_ROOM_MESSAGE)) {
                KeyBoardUtils.closeKeybord(mContext, edit_message);
                String json = intent.getStringExtra("ext");
                MyLog.d(TAG, "json:" + json);
                // A null entity means the JSON could not be turned into a message; nothing is
                // stored or shown in that case.
                IMessageEntity messageEntity = IMessageEntity.fromJson(json, roomID + "");
                if (messageEntity == null) {
                    MyLog.d(TAG, "messageEntity is null");
                    return;
                }
                IMessageEntityDao.insertIM(messageEntity);
                // A message can arrive before the history request finishes; building the adapter
                // here keeps the addData calls below from hitting a null adapter.
                if (chatAdapter == null) {
                    initData();
                }
                if (messageEntity.messageType == IMessageEntity.MESSAGE_TYPE_PHOTO) {
                    // A photo that already has a local path and either a server message id or a
                    // failed status belongs to a placeholder row already shown. resetData updates
                    // that row instead of appending a duplicate, and the method returns without
                    // scrolling.
                    if (StringUtils.isValid(messageEntity.imageLocalPath) && (StringUtils.isValid(messageEntity.messageId) || messageEntity.status == IMessageEntity.STATUS_FAIL)) {
                        chatAdapter.resetData(messageEntity);
                        chatAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        picList.add(StringUtils.isValid(messageEntity.imageLocalPath) ? messageEntity.imageLocalPath : messageEntity.content);
                        chatAdapter.addData(messageEntity);
                    }
                } else {
                    chatAdapter.addData(messageEntity);
                }
                chatAdapter.notifyDataSetChanged();
                autoScrollToLast();
            }
            // Caches each joining member's JSON under their id in IMessageEntity.userinfo.
            if (action.equals(IMUtil.ACTION_JOIN_ROOM)) {
                String json = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(json);
                try {
                    JSONObject jsonBody = (JSONObject) jsonParser.nextValue();
                    JSONObject user = jsonBody.getJSONObject("user");
                    if (user != null) {
                        IMessageEntity.userinfo.put("" + user.opt("id"), user);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "onReceive join room msg Exception!", e);
                }
            }
            if (action.equals(IMUtil.ACTION_LEAVE_ROOM)) {
                String json = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(json);
                try {
                    JSONObject jsonBody = (JSONObject) jsonParser.nextValue();
                    JSONObject user = jsonBody.getJSONObject("user");

                } catch (Exception e) {
                    MyLog.e(TAG, "onReceive leave room msg Exception!", e);
                }
            }
        }
    };
    /**
     * 1-based number of the image now uploading in the current batch; 0 when no batch is running.
     */
    private int n = 0;

    /**
     * Shared handler for the upload protocol, the history request, the upload timeout loop and
     * scroll requests, so all of them run on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UploadImageProtocol.CONTINUED:
                    isGetedResponse = true;
                    int position2 = msg.arg1;
                    break;
                case UploadImageProtocol.SUCCESS:
                    // The size checks make SUCCESS and FAIL do nothing once the batch is empty,
                    // for example when a timeout FAIL arrives after the last image.
                    if (mSelectedFilePaths.size() != 0) {
                        isGetedResponse = true;
                        String url = (String) msg.obj;
                        // Both the stored status update and the sent message identify the image by
                        // its local path, mSelectedFilePaths.get(0). That is why the head is
                        // removed only after them.
                        PictureTypeEntityDao.upStatusByCasidAndPath(claimsEntity.getCaseid(), mSelectedFilePaths.get(0), PictureTypeEntity.SUCCESS);
                        IMUtil.sendMessage(url, mSelectedFilePaths.size() > 0 ? mSelectedFilePaths.get(0) : "", imgType, 0, IMessageEntity.MESSAGE_TYPE_PHOTO, mContext, false);
                        mSelectedFilePaths.remove(0);
                        uploadNextImage();
                        break;
                    }
                    break;
                case UploadImageProtocol.FAIL:
                    if (mSelectedFilePaths.size() != 0) {
                        ToastUtils.showStringToast(mContext, "第" + n + "张上传失败");
                        // An empty URL with the local path produces a photo message without a
                        // remote address, which shows the image as failed and available to resend.
                        IMUtil.sendMessage("", mSelectedFilePaths.size() > 0 ? mSelectedFilePaths.get(0) : "", imgType, 0, IMessageEntity.MESSAGE_TYPE_PHOTO, mContext, false);
                        mSelectedFilePaths.remove(0);
                        isGetedResponse = true;
                        uploadNextImage();
                    }
                    break;
                // A failure fires only if the same image (curNum == n) has still had no response.
                // Otherwise, the loop restarts for whichever image is current.
                case UpLoadOver:
                    if (curNum == n && !isGetedResponse) {//上传失败或者提交失败
                        handler.sendEmptyMessage(UploadImageProtocol.FAIL);
                    } else {
                        handler.sendEmptyMessage(UpLoadStart);
                    }
                    break;
                // Timeout loop: with a response flag set, it clears the flag, records n and checks
                // again after 10 s. If the flag is still clear then, it schedules UpLoadOver 25 s
                // later. So an image with no callback for about 35 s is treated as failed; any
                // CONTINUED progress resets the flag and starts a new cycle.
                case UpLoadStart:
                    //上传超时检测
                    if (isGetedResponse) {
                        isGetedResponse = false;
                        curNum = n;
                        handler.sendEmptyMessageDelayed(UpLoadStart, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(UpLoadOver, 25000);
                    }
                    break;
                case IMessageProtocol.SUCCESS:
                case IMessageProtocol.FAIL:
                    closeProgress();
                    // Both outcomes reload from the local store, so a failed request still shows
                    // whatever was saved before.
                    allEntities = IMessageEntityDao.getListDesc(roomID + "");
                    initData();
                    break;
                case ScrollDown:
                    // Selecting getCount() moves to the last row, whose index counts the header
                    // rows.
                    listView.setSelection(chatAdapter.getCount());
                    break;
            }
        }

        ;
    };

    /**
     * Precondition: mSelectedFilePaths is not null. When it is empty the batch ends and the type
     * groups are cleared. Otherwise n moves to the next image, any pending timeout messages are
     * dropped and a fresh timeout cycle starts, and the head path is uploaded with its type.
     */
    private void uploadNextImage() {
        if (mSelectedFilePaths.size() <= 0) {
            n = 0;
            pictureTypeEntities.clear();
        } else {
            n++;

            handler.removeMessages(UpLoadStart);
            handler.removeMessages(UpLoadOver);
            handler.sendEmptyMessage(UpLoadStart);
            imgType = getPicType();
            new UploadImageProtocol(userID, imgType, roomID, claimsEntity.getGps(), mSelectedFilePaths.get(0), picSerNum, handler).execute();
        }
    }

    /**
     * Type of the image in flight; read by the SUCCESS and FAIL branches when they send the photo
     * message.
     */
    private int imgType = 0;

    @Override
    public void onClickLister(int position) {
    }

    /**
     * Index into chatEntities of the row chosen in onItemClick; reSendMsg reads it after the
     * dialog is confirmed.
     */
    private int clickPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d(TAG, "position:" + position + ",chatEntities.size():" + chatEntities.size());
        // The first two list positions are not messages. For example, position 2 maps to
        // chatEntities index 0, and the size check keeps position - 2 below the list size.
        if (position >= 2 && chatEntities.size() >= position - 1) {
            clickPosition = position - 2;
            IMessageEntity clickEntity = chatEntities.get(clickPosition);
            // A failed row of any type opens the resend dialog. Otherwise, audio plays and a photo
            // opens the viewer.
            if (clickEntity.status == IMessageEntity.STATUS_FAIL) {//发送失败了
                String tip = "";
                switch (clickEntity.messageType) {
                    case IMessageEntity.MESSAGE_TYPE_PHOTO:
                        tip = "重新上传照片？";
                        break;
                    case IMessageEntity.MESSAGE_TYPE_AUDIO:
                        tip = "重新发送语音";
                        break;
                    case IMessageEntity.MESSAGE_TYPE_TXT:
                        tip = "重新发送消息";
                        break;
                }
                reSendDialog = DialogUtil.getDialogUnTitle(this, tip, "确认", "取消", this);
                reSendDialog.show();
            } else if (IMessageEntity.MESSAGE_TYPE_AUDIO == clickEntity.messageType) {
                play(clickPosition);
            } else if (clickEntity.messageType == IMessageEntity.MESSAGE_TYPE_PHOTO && picList.size() != 0) {
                int picPosition = 0;
                // The viewer starts at the first picList entry matching the row's URL or local
                // path, or at 0 if none matches.
                for (int i = 0; i < picList.size(); i++) {
                    if (picList.get(i).equals(clickEntity.content) || picList.get(i).equals(clickEntity.imageLocalPath)) {
                        picPosition = i;
                        break;
                    }
                }
                Intent intent = new Intent(mContext, ShowLargerPictureActivity.class);
                intent.putExtra("path", picList);
                intent.putExtra("position", picPosition);
                startActivity(intent);
            }
        }
    }

    /**
     * Connecting leads to registering the user; the acknowledgement then joins the room, and this
     * activity's own call logs the join.
     */
    @Override
    public void onConnect() {
        IMUtil.Register(user, new RegisterBelroriaSocketAck());
    }

    /**
     * Joins with fixed latitude and longitude strings. A failure to build the JSON is logged, and
     * the join goes ahead with whatever was put.
     */
    class RegisterBelroriaSocketAck implements IBelroriaSocketAck {
        @Override
        public void call(Object... objects) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", "39.904987");
                jsonObject.put("longitude", "116.405281");
            } catch (Exception e) {
                MyLog.e(TAG, "JoinRoom, Make GPS data Exception!", e);
            }
            IMUtil.JoinRoom(roomID + "", jsonObject, InsuranceClaimsChatActivity.this);
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void call(Object... objects) {
        MyLog.d(TAG, "JoinRoom success");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FaceAndMoreWidget.REQUEST_ALBUM && resultCode == RESULT_OK) {
            // The album selection is copied from the adapter's static set so that later changes to
            // that set do not affect this batch. pictureTypeEntities is not filled on this path.
            mSelectedFilePaths = new ArrayList<String>(CalleryAdapter.mSelectedImage);
            n = 0;
            uploadNextImage();
            vFaceAndMoreWidget.hidePanel();
        } else if (requestCode == FaceAndMoreWidget.REQUEST_TAKE_PICTURE && resultCode == RESULT_OK) {
            // Camera results come grouped by type. The paths are flattened into mSelectedFilePaths
            // in group order, which is the same order getPicType counts in. Each non-empty group
            // is stored and broadcast as local placeholder rows before any upload starts.
            if (data != null) {
                mSelectedFilePaths = new ArrayList<>();
                pictureTypeEntities = (ArrayList<PictureTypeEntity>) data.getSerializableExtra("pic");
                if (pictureTypeEntities == null)
                    return;
                for (int i = 0; i < pictureTypeEntities.size(); i++) {
                    if (pictureTypeEntities.get(i).getPicList().size() > 0) {
                        mSelectedFilePaths.addAll(pictureTypeEntities.get(i).getPicList());
                        PictureTypeEntityDao.insertChatPicList(pictureTypeEntities.get(i));
                        sendPicMessageLocal(pictureTypeEntities.get(i).getType(), pictureTypeEntities.get(i).getPicList());
                    }
                }
            }
            n = 0;
            uploadNextImage();
            vFaceAndMoreWidget.hidePanel();
        }
    }

    /**
     * Sends each picture through the same local room-message broadcast that server messages use,
     * so the receiver adds the placeholder rows and stores them.
     */
    public void sendPicMessageLocal(int imgType, ArrayList<String> picList) {
        for (int i = 0; i < picList.size(); i++) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(IMUtil.ACTION_ROOM_MESSAGE).putExtra("ext", IMUtil.getImageLocalObj(picList.get(i), imgType)));
        }
    }


    /**
     * Finds the type of the n-th picture (1-based) across all groups in order. For example, with
     * groups A holding 2 pictures and B holding 3, n = 4 falls in B. The break leaves only the
     * inner loop, but the count is then past n, so no later group matches. It returns 0 when n is
     * beyond the total or there are no groups.
     */
    public int getPicType() {
        int n = 0;
        int typePosition = 0;
        for (int i = 0; i < pictureTypeEntities.size(); i++) {
            for (int j = 0; j < pictureTypeEntities.get(i).getPicList().size(); j++) {
                n++;
                if (n == this.n) {
                    typePosition = pictureTypeEntities.get(i).getType();
                    break;
                }
            }
        }
        return typePosition;
    }

    /**
     * Each pull adds the next five entries by index (see getChatEntities), jumps to the top, and
     * may turn pulling off.
     */
    @Override
    public void onRefresh() {
        addindex += 5;
        chatAdapter.addData(getChatEntities(addindex, 5));
        chatAdapter.notifyDataSetChanged();
        listView.stopRefresh();
        autoScrollToFirst();
    }

    /**
     * Loading at the bottom is turned off in initListener, so this stays empty.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 停止录音
     */
    void stopRecord(int time) {
        // Called from mHandler on AudioRecorder.FINISH with the recorded seconds. A file of size
        // zero or a length of 1 s or less gives a toast instead of a message.
        tv_num.setVisibility(View.GONE);
        AudioRecorder.getInstance().stopRecordAndFile();
        mIsRecord = false;
        // mIsRecord must be false before this call, because AudionotifyDataChanged does nothing
        // while recording.
        AudionotifyDataChanged();
        if (AudioRecorder.getInstance().getRecordFileSize() <= 0) {
            ToastUtils.showStringToast(mContext, getString(R.string.j_sq));
        } else if (time <= 1) {
            ToastUtils.showStringToast(mContext, getString(R.string.j_need_time));
        } else {
            IMUtil.sendMessage(AudioRecorder.getInstance().getRecordFile(), time, IMessageEntity.MESSAGE_TYPE_AUDIO, mContext);
        }
    }

    /**
     * Hold-to-talk: pressing starts recording, sliding up more than 10 px cancels it, and lifting
     * stops it.
     */
    class ButtonLongClick implements View.OnTouchListener {
        int lastY;
        boolean cancle = false;

        public ButtonLongClick() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAnima();
                    cancle = false;
                    lastY = (int) event.getY();
                    mIsRecord = true;
                    // Any state other than 1000 leaves recording off and shows no counter.
                    int state = AudioRecorder.getInstance().startRecordAndFile(mHandler);
                    if (state != 1000) {
                        MyLog.d(TAG, "state:" + state);
                        mIsRecord = false;
                        break;
                    }
                    tv_num.setVisibility(View.VISIBLE);
                    // Playback pauses only after recording has started and keeps its offset, so a
                    // cancel can resume it.
                    onAudioPause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastY - event.getY() > 10) {
                        stopAnima();
                        tv_num.setVisibility(View.GONE);
                        onAudioResume();
                        // Cancelling stops the recorder directly rather than through stopRecord,
                        // so no audio message is sent.
                        AudioRecorder.getInstance().stopRecordAndFile();
                        cancle = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!cancle) {
                        // Lifting without a cancel only stops the recorder; the message is sent
                        // from stopRecord once mHandler receives FINISH.
                        AudioRecorder.getInstance().stop();
                        stopAnima();
                    }
                    break;
            }

            return false;
        }
    }

    void startAnima() {
        Log.d(TAG, "startAnima");
        // Pulses the button by 1 % around its centre, repeating until stopAnima clears it.
        ScaleAnimation sa = new ScaleAnimation(1.00f, 1.01f, 1.00f, 1.01f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        sa.setDuration(900);
        sa.setRepeatCount(Animation.INFINITE);
        press_talk.startAnimation(sa);
    }

    void stopAnima() {
        Log.d(TAG, "stopAnima");
        press_talk.clearAnimation();
    }

    /**
     * Resumes only when auto-play is on and a paused offset was saved; the offset is then cleared
     * back to -1.
     */
    public void onAudioResume() {
        if (null != mMp) {
            if (isAutoPlay && mCurrentPlayPosition != -1) {
                mMp.start();
                if (-1 != mCurrentPlayPosition) {
                    mMp.seekTo(mCurrentPlayPosition);
                }
                mCurrentPlayPosition = -1;
            }
        }
    }

    public void onAudioPause() {
        if (null != mMp && mMp.isPlaying()) {
            mMp.pause();
            notifyAnima(false, mHandPosition);
            mCurrentPlayPosition = mMp.getCurrentPosition();
        }
    }

    /**
     * During auto-play the row playing is mAutoReadPosition - 1, because playNext advances the
     * index as it starts a row.
     */
    public void onAudioStop() {
        if (null != mMp && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
            mMp.reset();
            notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
        }
    }

    public void onAudioDestroy() {
        onAudioStop();
        mAutoReadPosition = 0;
        mCurrentPlayPosition = -1;
        chatEntities.clear();
        allEntities.clear();
    }

    /**
     * Does nothing while recording. Otherwise it creates the player if needed and, if auto-play is
     * on and nothing is playing, plays the next queued row.
     */
    public void AudionotifyDataChanged() {
        if (mIsRecord == false) {

            if (null == mMp) {
                initMediaPlayer();
            }
            if (mMp != null){
                if (isAutoPlay && !mMp.isPlaying()) {
                    playNext();
                }
            }

        }

    }

    /**
     * Auto-play stops once the index reaches the end of chatEntities.
     */
    void playNext() {
        if (isAutoPlay && mAutoReadPosition < chatEntities.size()) {
            play(mAutoReadPosition++);
        }
    }

    public void startAutoRead() {
        if (isAutoPlay == false) {
            isAutoPlay = true;
            AudionotifyDataChanged();
        }
    }

    public void autoScrollToLast() {
        handler.sendEmptyMessage(ScrollDown);
    }

    /**
     * Pulling is turned off once addindex passes size - 2. For example, with 12 entries it stays
     * on at 9 and turns off at 14.
     */
    public void autoScrollToFirst() {
        listView.setSelection(0);
        if (addindex > allEntities.size() - 2) {
            listView.setPullRefreshEnable(false);
        }
    }

    public void stopAutoRead() {
        onAudioStop();
        isAutoPlay = false;
    }

    void notifyAnima(boolean play, int position) {
        MyLog.d(TAG, "play:" + play + ",position:" + position);
        // Only the upper bound is checked, so callers must pass a position of 0 or more.
        if (position <= chatEntities.size() - 1) {
            chatEntities.get(position).setIsPlaying(play);
            chatAdapter.notifyDataSetChanged();
        }
    }

    void initMediaPlayer() {
        mMp = new MediaPlayer();
        // Returning false means the error is not handled, so MediaPlayer calls the completion
        // listener, which also moves auto-play to the next row.
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                playNext();
            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

    }

    /**
     * 开始播放并更改动画
     */
    void play(int position) {
        if (null == mMp) {
            initMediaPlayer();
        }
        // Stops the row already playing and clears its animation before the player is reset for
        // the new source.
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
            notifyAnima(false, mHandPosition);
        }
        mMp.reset();
        try {
            notifyAnima(true, position);
            // Only manual plays are recorded in mHandPosition; in auto-play mode,
            // mAutoReadPosition tracks the current row.
            if (!isAutoPlay) {
                mHandPosition = position;
            }
            mMp.setDataSource(chatEntities.get(position).content);
            // prepare is synchronous, so the audio is loaded on the main thread before start.
            mMp.prepare();
            mMp.start();
        } catch (IOException e) {
            e.printStackTrace();
            notifyAnima(false, position);
            ToastUtils.showStringToast(mContext, "语音播放失败");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the face/more panel, and leaves the screen only when no panel is
        // shown.
        if (vFaceAndMoreWidget != null && vFaceAndMoreWidget.isPanelShowing()) {
            vFaceAndMoreWidget.hidePanel();
        } else
            super.onBackPressed();
    }
}
