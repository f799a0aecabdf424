/*
 * Shows a notice that the account was logged in on another device, built from the JSON "response"
 * extra using its "lasttime" and "devicename" fields. The negative button resets ObdService.times,
 * clears the stored login through Deeper, and closes. A back press exits the app only when it
 * comes within 2.5 s of the one before.
 */
package com.belroria.carinternet.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.UmengAnalyticsBaseActivity;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重复登录的弹出框的activity
 */
public class LoginDialogActivity extends UmengAnalyticsBaseActivity {
    private final static String TAG = "LoginDialogActivity";
    private TextView tv_content;
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        String respStr = getIntent().getStringExtra("response");

        tv_content = (TextView) findViewById(R.id.tv_content);
        try {
            // Malformed JSON is caught and printed, and tv_content keeps its layout text.
            JSONObject jsonObject = new JSONObject(respStr);
            String lasttime = jsonObject.optString("lasttime");
            String devicename = jsonObject.optString("devicename");
            StringBuffer sb = new StringBuffer();
            sb.append("当前账号于");
            // lasttime is in seconds and is multiplied to milliseconds, so "120" becomes 120000. A
            // missing or unparsable value falls back to 0.
            sb.append(DateUtil.getHourMinute(NumberUtil.parseLong(lasttime, 0) * 1000));
            sb.append("在" + devicename + "设备上登录。若非本人操作，您的登录密码可能已经泄露，请及时更改密码！");
            tv_content.setText(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_neg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ObdService.times is reset before the login data is cleared and the screen
                // closes.
                ObdService.times = 0;
                Deeper.clearCurLoginUserId();
                Deeper.clearLogin();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Presses at 0 ms and 2000 ms exit the app; a second press at 3000 ms only shows the
            // toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2500) {
                ToastUtils.showStringToast(this, "再按一次返回键退出应用");
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(this);
            }
            // Returning true consumes back, so it never simply finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
