/*
 * Edits the signature of the user in the "entity" extra, allowing at most 30 characters. Save
 * checks the length, compares the text with the old signature, writes it into the entity and sends
 * the entity through ProfileProtocol. mHandler then returns the "sign" extra with result code
 * EDIT_SIGN and finishes on SUCCESS. On FAIL it only shows a toast.
 */
package com.belroria.newui.activiity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.newui.protocol.ProfileProtocol;
import com.belroria.square.entity.SquareUserEntity;

public class EditSignActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private AlphaImageView iv_back;
    private TextView tv_save;
    private EditText edit_sign;
    /**
     * Null when no entity was passed.
     */
    private String old_sign;
    private SquareUserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editsign);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        edit_sign = (EditText) findViewById(R.id.edit_sign);
        userEntity = (SquareUserEntity) getIntent().getSerializableExtra("entity");
        if (userEntity != null) {
            old_sign = userEntity.sign;
        }
        edit_sign.setText(old_sign);
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                String newSign = edit_sign.getText().toString();
                // length() counts UTF-16 units, so 31 characters are refused before any compare,
                // and each emoji outside the basic plane counts as 2.
                if (newSign.length() > 30) {
                    ToastUtils.showStringToast(this, "最多输入30个字");
                    return;
                }
                // Unchanged text only shows a toast; with no entity, old_sign is null, so the text
                // counts as changed and the null check below stops the save silently.
                if (!newSign.equals(old_sign)) {
                    if (userEntity != null) {
                        // Written before the request, so after a FAIL the entity holds the new
                        // text.
                        userEntity.sign = newSign;
                        String user_id = "" + UserDao.getUser().userid;
                        if (CommonUtils.hasNetWork(this)) {
                            // Request arg 3 selects the signature update; success comes back to
                            // mHandler as SUCCESS.
                            new ProfileProtocol(user_id, ProfileActivity.SIGN, userEntity, mHandler).execute();
                        } else {
                            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
                        }
                    }
                } else {
                    ToastUtils.showStringToast(this, "没有修改个性签名");
                }
                break;
            default:
                break;
        }

    }

    /**
     * On SUCCESS returns the saved signature and finishes; on FAIL keeps the screen open for
     * another try.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ProfileProtocol.SUCCESS:
                    Intent intent = new Intent(EditSignActivity.this, ProfileActivity.class);
                    // userEntity.sign is the text that onClick wrote before sending.
                    intent.putExtra("sign", userEntity.sign);
                    setResult(ProfileActivity.EDIT_SIGN, intent);
                    finish();
                    break;
                case ProfileProtocol.FAIL://更新信息失败
                    ToastUtils.showStringToast(EditSignActivity.this, "修改失败");
                    break;
            }
        }
    };

}
