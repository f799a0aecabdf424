/*
 * Shows a settings screen with a back button and three rows, and sends each row tap to another
 * screen based on the stored user's OBD id and car number. initView makes this activity the click
 * listener for every row. onClick reads the user from UserDao on each tap, so it always acts on
 * the latest stored values rather than on a copy taken at creation.
 */
package com.belroria.newui.activiity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.activity.UnBindOBDActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;

public class ProfileAndInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout profile;
    private RelativeLayout rl_bind_unbind;
    /**
     * Intent extra key for the bound OBD id passed to the unbind screen; SettingActivity declares
     * the same key value.
     */
    public static final String OBDID = "obd";
    private RelativeLayout carlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_setting);
        initView();
        // Assigned after initView, which works because mContext is only read inside onClick, and
        // no click can arrive before onCreate returns.
        mContext = this;
    }

    private void initView() {
        profile = (RelativeLayout) findViewById(R.id.profile);
        carlay = (RelativeLayout) findViewById(R.id.carlay);
        rl_bind_unbind = (RelativeLayout) findViewById(R.id.rl_bind_unbind);
        findViewById(R.id.iv_back).setOnClickListener(this);
        profile.setOnClickListener(this);
        rl_bind_unbind.setOnClickListener(this);
        carlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.carlay:
                User user1 = UserDao.getUser();
                // Car info can be edited only once an OBD id is stored; an empty id shows a toast
                // instead of opening the editor.
                if (StringUtils.isEmpty(user1.obdid)) {
                    ToastUtils.showStringToast(mContext, "未绑定OBD");
                } else {
                    Intent intentCarInfo = new Intent(mContext, SetCarInfoActivity.class);
                    startActivity(intentCarInfo);
                }
                break;
            case R.id.profile:
                Intent intent = new Intent(mContext, ProfileActivity.class);
                // Passes the static UserDao.userEntity under the key "entity", not the result of
                // getUser.
                intent.putExtra("entity", UserDao.userEntity);
                startActivity(intent);
                break;
            case R.id.rl_bind_unbind:
                User user = UserDao.getUser();
                // With no stored user this row does nothing.
                if (user != null) {
                    // Routing has three ways: no OBD id and no car number opens the car info form
                    // first, no OBD id with a car number opens binding, and a stored OBD id opens
                    // unbinding with that id. Example: obdid "" with a car number set opens
                    // BindOBDActivity.
                    if (user.obdid == null || "".equals(user.obdid)) {
                        Intent intentbind;
                        if (StringUtils.isEmpty(user.carnumber)) {
                            intentbind = new Intent(mContext, SetCarInfoanotherActivity.class);
                        } else
                            intentbind = new Intent(mContext, BindOBDActivity.class);
                        startActivity(intentbind);
                    } else {
                        Intent intentbind = new Intent(mContext, UnBindOBDActivity.class);
                        intentbind.putExtra(OBDID, user.obdid);
                        startActivity(intentbind);
                    }
                }
                break;
        }
    }
}
