package com.belroria.insurance.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.insurance.entity.GreMsgEntity;

/**
 * 绿色出行 消息设置：按消息类型(优惠、动态、系统)开关接收，按用户保存
 */
public class GreTraMsgSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String PREFS_NAME = "greMsgSetting";

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activity_msg_setting);
        preferences = getSharedPreferences(PREFS_NAME + Deeper.curLoginUserId, Context.MODE_PRIVATE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        bind((CheckBox) findViewById(R.id.cb_prefer), GreMsgEntity.MSG_TYPE_PREFER);
        bind((CheckBox) findViewById(R.id.cb_dynamics), GreMsgEntity.MSG_TYPE_DYNAMICS);
        bind((CheckBox) findViewById(R.id.cb_system), GreMsgEntity.MSG_TYPE_SYSTEM);
    }

    private void bind(CheckBox checkBox, final int msgType) {
        checkBox.setChecked(isReceive(this, msgType));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(key(msgType), isChecked).commit();
            }
        });
    }

    private static String key(int msgType) {
        return "receive_" + msgType;
    }

    /**
     * 当前用户是否接收某类消息(默认接收)
     */
    private static boolean isReceive(Context context, int msgType) {
        return context.getSharedPreferences(PREFS_NAME + Deeper.curLoginUserId, Context.MODE_PRIVATE)
                .getBoolean(key(msgType), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
