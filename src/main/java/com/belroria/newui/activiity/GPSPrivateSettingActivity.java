/*
 * Shows a switch for the device setting "to_share_gps", plus a tip text that contains a clickable
 * link to the privacy page. The switch starts from the logged-in user's isGpsPrivateOpen(). A tap
 * flips the icon and isOpen at once, then sends the new state as "1" or "0" through
 * MonitorSetConfigProtocol. mHandler then either stores the confirmed value on the cached User
 * through UserDao.updateGpsPrivate or, on failure, flips the state and icon back.
 */
package com.belroria.newui.activiity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.monitor.protocol.MonitorSetConfigProtocol;

public class GPSPrivateSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String NAME_GPS_PRIVATE="to_share_gps";

    private ImageView iv_back;
    private TextView tv_tip;
    private ImageView iv_switch;

    /**
     * Switch state, updated before the device replies and reverted in mHandler if the set fails.
     */
    private boolean isOpen;
    /**
     * Captured once in onCreate. mHandler writes the confirmed value into this object, while
     * initView reads its own fresh UserDao copy.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_private);
        user = UserDao.getUser();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_switch:
                // With no user the tap is ignored and the icon keeps its state.
                if (user == null) {
                    return;
                }
                // When multlogin_flag is 1 the change is refused with a toast before the icon or
                // isOpen is touched.
                if (user.multlogin_flag == 1) {
                    ToastUtils.showStringToast(this,"开启多终端登录状态下，无法修改GPS服务");
                    return;
                }
                if (!isOpen) {
                    iv_switch.setImageResource(R.drawable.voice_on);
                } else {
                    iv_switch.setImageResource(R.drawable.voice_off);
                }
                // The icon is picked from the old state before the flip. From off it shows
                // voice_on, isOpen becomes true, and "1" is sent.
                isOpen = !isOpen;
                new MonitorSetConfigProtocol(""+UserDao.getUser().userid,
                        UserDao.getUser().obdid,"token",
                        NAME_GPS_PRIVATE,isOpen?"1":"0",mHandler)
                        .execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        iv_back.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText(getClickableSpan());
        // LinkMovementMethod is needed for the ClickableSpan in tv_tip to receive taps.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        User user = UserDao.getUser();
        if (user != null) {
            isOpen = user.isGpsPrivateOpen();
        }
        if (isOpen) {
            iv_switch.setImageResource(R.drawable.voice_on);
        } else {
            iv_switch.setImageResource(R.drawable.voice_off);
        }
    }

    /**
     * Applies an underline, a click handler and blue text to one range, running from the first 《
     * through the first 》 inclusive. If 《 is at index 5 and 》 at 10, each span covers 5 to 11 with
     * an exclusive end. The gps_private_tip text is expected to contain both marks.
     */
    private SpannableString getClickableSpan() {
        String source = getString(R.string.gps_private_tip);
        SpannableString spannableString = new SpannableString(source);
        spannableString.setSpan(new UnderlineSpan(), source.indexOf("《"), source.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(GPSPrivateSettingActivity.this, WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                // The page address is Deeper.atb_host followed by the relative path of the privacy
                // page.
                intent.putExtra("webUrl",Deeper.atb_host + "privacy/privacy.html");
                startActivity(intent);
            }
        }, source.indexOf("《"), source.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),source.indexOf("《"),source.indexOf("》") + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MonitorSetConfigProtocol.MSG_SET_SUCCESS:
                    // Only replies for this key are persisted; isOpen already holds the value that
                    // was sent.
                    if (msg.obj.equals(NAME_GPS_PRIVATE)) {
                        user.gpsPrivate = isOpen ? 1 : 0;
                        UserDao.updateGpsPrivate(user);
                    }
                    break;
                case MonitorSetConfigProtocol.MSG_SET_FAIL:
                    ToastUtils.showLongToast(GPSPrivateSettingActivity.this,"设置失败");
                    // Reverts isOpen to its value before the tap and redraws the icon to match.
                    isOpen = !isOpen;
                    if (isOpen) {
                        iv_switch.setImageResource(R.drawable.voice_on);
                    } else {
                        iv_switch.setImageResource(R.drawable.voice_off);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
