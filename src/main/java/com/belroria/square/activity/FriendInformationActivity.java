/*
 * Shows one square user's profile (follow and fan counts, nickname, avatar, background image and a
 * seven-row detail list) and lets the viewer follow or unfollow that user. onCreate takes the
 * profile from the "entity" extra if present, or loads it with UserInfoProtocol using the "userid"
 * extra; either way initDataView then fills the views from squareUserEntity. Tapping the follow
 * button sends an AttendProtocol request, and the handler applies the returned value to the button
 * label, isFocus and the local SquareFriendsDao record. isFocus is the shared state that links
 * initDataView, onClick and the handler.
 */
package com.belroria.square.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.square.adapter.FriendInfoAdapter;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.protocol.AttendProtocol;
import com.belroria.square.protocol.UserInfoProtocol;
import com.belroria.square.view.FixHeightListView;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.util.DialogUtils;

/**
 * 好友信息详情
 */
public class FriendInformationActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private FixHeightListView fixListView;
    private TextView tv_attention, tv_like_num, tv_focus_num, friends_name;
    private RoundImageView friends_vector;
    private AlphaImageView alphaImageView;
    private ImageView iv_bg;

    /**
     * Row labels for the detail list; FriendInfoAdapter pairs them by index with the cont array
     * built in initDataView, so both arrays must keep the same order and length.
     */
    private String[] name = {"座驾信息", "性别", "生日", "地区", "QQ号", "微信号", "个人签名"};
    /**
     * True when the local SquareFriendsDao says this profile is followed; initDataView sets it,
     * the handler updates it, and onClick reads it to choose action code 1 or 2.
     */
    private boolean isFocus;
    private Context mContext;
    private SquareUserEntity squareUserEntity;
    /**
     * The logged-in user's id as a string, or "0" when UserDao has no user; AttendProtocol
     * receives it as the acting user.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_friends_information);
        mContext = FriendInformationActivity.this;
        if (UserDao.getUser() != null) {
            userid = "" + UserDao.getUser().userid;
        } else {
            userid = "0";
        }
        fixListView = (FixHeightListView) findViewById(R.id.fixListView);
        tv_like_num = (TextView) findViewById(R.id.like_num);
        tv_focus_num = (TextView) findViewById(R.id.focus_num);
        friends_name = (TextView) findViewById(R.id.friends_name);
        friends_vector = (RoundImageView) findViewById(R.id.friends_vector);
        alphaImageView = (AlphaImageView) findViewById(R.id.back);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);

        alphaImageView.setOnClickListener(this);
        tv_attention.setOnClickListener(this);

        // A profile passed in directly is shown at once; otherwise it is loaded below.
        squareUserEntity = (SquareUserEntity) getIntent().getSerializableExtra("entity");
        if (squareUserEntity != null) {
            initDataView();
        } else {
            // This local variable shadows the field; the id of the profile to load comes from the
            // intent and is passed as both of the first two arguments.
            String userid = getIntent().getStringExtra("userid");
            new UserInfoProtocol(userid, userid, "0", 1, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case UserInfoProtocol.SUCCESS:
                            // On SUCCESS the message object is the loaded profile. On FAIL nothing
                            // is shown and squareUserEntity stays null, which onClick checks
                            // before sending a follow request.
                            squareUserEntity = (SquareUserEntity) msg.obj;
                            initDataView();
                            return false;
                        case UserInfoProtocol.FAIL:
                            return true;
                        default:
                            return false;
                    }
                }
            }).execute();
        }

    }

    /**
     * Requires squareUserEntity to be non-null; it is called only after the profile is available.
     */
    private void initDataView() {
        tv_focus_num.setText(squareUserEntity.attend + "");
        tv_like_num.setText(squareUserEntity.fans + "");
        friends_name.setText(squareUserEntity.nick);
        if (squareUserEntity.isMyself) {
            tv_attention.setVisibility(View.GONE);
        }
        isFocus = SquareFriendsDao.isFocus(squareUserEntity.uid);    //已关注
        // The label reads "followed" only when the local record exists and the user is logged in;
        // isFocus keeps the DAO value in either case.
        if (isFocus && UserDao.isLogin()) {
            tv_attention.setText(getResources().getString(R.string.square_friend_info_isfocus));
        } else {
            tv_attention.setText(getResources().getString(R.string.square_friend_info_addfocus));
        }
        // When the avatar URI is empty or fails to load, the default avatar is shown; RGB_565
        // stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.square_friend_vector)
                .showImageOnFail(R.drawable.square_friend_vector)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
        DisplayImageOptions options2 = (new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.square_friends_background)
                .showImageOnFail(R.drawable.square_friends_background)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();//构建完成
        ImageLoader.getInstance().displayImage(squareUserEntity.head, friends_vector, options);
        // The avatar doubles as the background only when StringUtils.isValid accepts it and it
        // differs from logo; otherwise the background is a fixed opaque color.
        if (StringUtils.isValid(squareUserEntity.head) && !squareUserEntity.head.equals(squareUserEntity.logo)) {
            ImageLoader.getInstance().displayImage(squareUserEntity.head, iv_bg, options2);
        } else {
            iv_bg.setBackgroundColor(0xff223e5e);
        }

        String birth = DateUtil.getMDString(DateUtil.getLong(squareUserEntity.birth));
        // The first row joins logo, brand and model with commas; Java string concatenation turns a
        // null field into the text "null" there.
        String[] cont = new String[]{squareUserEntity.logo + "," + squareUserEntity.brand + "," + squareUserEntity.model, squareUserEntity.sex, birth, squareUserEntity.city, squareUserEntity.qq, squareUserEntity.wx, squareUserEntity.sign};
        fixListView.setAdapter(new FriendInfoAdapter(this, name, cont));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回按钮
                this.finish();
                break;
            case R.id.tv_attention://关注
                // isLogin shows the login reminder dialog and returns false when nobody is logged
                // in.
                if (isLogin()) {
                    if (squareUserEntity == null) {
                        break;
                    }
                    if (!CommonUtils.hasNetWork(mContext)) {
                        ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                        return;
                    }
                    // Code 1 is sent when not following and 2 when following; the handler sets the
                    // final state from the returned value, not from the code that was sent.
                    if (!isFocus) {
                        new AttendProtocol(userid, squareUserEntity.uid, 1, handler).execute();
                    } else {
                        new AttendProtocol(userid, squareUserEntity.uid, 2, handler).execute();
                    }
                }
                break;
        }
    }

    /**
     * Created with the default Handler constructor while the activity is built, so results are
     * handled on the main thread and may touch views. Returned values 1 and 3 mean "followed" and
     * add a local record; any other value means "not followed" and deletes it. For example, a
     * result of 3 sets the followed label and stores a record whose attend is 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AttendProtocol.SUCCESS:
                    int attend = (Integer) msg.obj;
                    if (attend != 1 && attend != 3) {
                        tv_attention.setText(getResources().getString(R.string.square_friend_info_addfocus));
                        isFocus = false;
                        SquareFriendsDao.delete(squareUserEntity.uid);
                    } else {
                        tv_attention.setText(getResources().getString(R.string.square_friend_info_isfocus));
                        isFocus = true;
                        // The local record stores "0", the uid, nickname, avatar, the current time
                        // as a string and the returned attend value.
                        SquareFriends squareFriends = new SquareFriends("0", squareUserEntity.uid, squareUserEntity.nick, squareUserEntity.head, DateUtil.getStringByMills(System.currentTimeMillis()), attend);
                        SquareFriendsDao.addSquareFriends(squareFriends);
                    }
                    break;
            }
        }
    };

    /**
     * Returns the login state and, when logged out, also prompts the user to log in.
     */
    private boolean isLogin() {
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(this, 6);
            return false;
        } else {
            return true;
        }
    }
}
