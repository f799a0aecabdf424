/*
 * Edits one of three profile fields (nickname, QQ or WeChat), chosen by the "type" extra. setData
 * fills the title and text box from the "entity" extra and remembers the old value. Save compares
 * the text with that value, writes the new value into the entity and sends the whole entity
 * through ProfileProtocol with NICK, QQ or WX as the request arg. On success mHandler reads that
 * arg back from arg1 to choose the result extra and code, then finishes. Without an entity, save
 * sends nothing.
 */
package com.belroria.newui.activiity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

public class EditNickActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private AlphaImageView iv_back;
    private TextView tv_save;
    private EditText edit_content;
    /**
     * Old values stay null when no entity was passed; save compares the edited text against them.
     */
    private String old_nick;
    private String old_qq;
    private String old_wx;
    private int type;
    private SquareUserEntity userEntity;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editnick);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        edit_content = (EditText) findViewById(R.id.edit_content);
        tv_title = (TextView) findViewById(R.id.tv_titletop_text);
        userEntity = (SquareUserEntity) getIntent().getSerializableExtra("entity");
        // Falls back to 1 when the extra is missing; a type matching none of EDIT_NICK, EDIT_QQ
        // and EDIT_WX leaves the screen blank and save inert.
        type = getIntent().getIntExtra("type", 1);
        setData(type);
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
                // Each branch writes the new value into userEntity before the request, so after a
                // FAIL the entity keeps the edited text while the old value stays as it was.
                switch (type) {
                    case ProfileActivity.EDIT_NICK:
                        String newNick = edit_content.getText().toString();
                        // Unchanged text only shows a toast. If no entity was passed, the old
                        // value is null, so any text counts as changed, and the null entity then
                        // stops the save silently.
                        if (!newNick.equals(old_nick)) {
                            if (userEntity != null) {
                                userEntity.nick = newNick;
                                getHttpData(ProfileActivity.NICK);
                            }
                        } else {
                            ToastUtils.showStringToast(EditNickActivity.this, "没有修改昵称");
                        }
                        break;
                    case ProfileActivity.EDIT_QQ:
                        String newQQ = edit_content.getText().toString();
                        if (!newQQ.equals(old_qq)) {
                            if (userEntity != null) {
                                userEntity.qq = newQQ;
                                getHttpData(ProfileActivity.QQ);
                            }
                        } else {
                            ToastUtils.showStringToast(EditNickActivity.this, "没有修改QQ号");
                        }
                        break;
                    case ProfileActivity.EDIT_WX:
                        String newWx = edit_content.getText().toString();
                        if (!newWx.equals(old_wx)) {
                            if (userEntity != null) {
                                userEntity.wx = newWx;
                                getHttpData(ProfileActivity.WX);
                            }
                        } else {
                            ToastUtils.showStringToast(EditNickActivity.this, "没有修改微信号");
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据type设置相应的值
     *
     * @param type
     */
    private void setData(int type) {
        switch (type) {
            case ProfileActivity.EDIT_NICK:
                //昵称
                tv_title.setText("昵称");
                if (userEntity != null) {
                    old_nick = userEntity.nick;
                }
                edit_content.setText(old_nick);
                break;
            case ProfileActivity.EDIT_QQ:
                //QQ
                tv_title.setText("QQ号");
                // Only the QQ field limits input to digits.
                edit_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (userEntity != null) {
                    old_qq = userEntity.qq;
                }
                edit_content.setText(old_qq);
                break;
            case ProfileActivity.EDIT_WX:
                //微信
                tv_title.setText("微信号");
                if (userEntity != null) {
                    old_wx = userEntity.wx;
                }
                edit_content.setText(old_wx);
                break;
            default:
                break;
        }


    }


    /**
     * SUCCESS carries in arg1 the request arg given to getHttpData. FAIL leaves the screen open
     * for another try.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ProfileProtocol.SUCCESS:
                    Intent intent = new Intent(EditNickActivity.this, ProfileActivity.class);
                    // arg1 holds the arg given to getHttpData; a value other than NICK, QQ or WX
                    // finishes without setResult, so the caller gets RESULT_CANCELED.
                    switch (msg.arg1) {
                        case ProfileActivity.NICK:
                            intent.putExtra("nick", userEntity.nick);
                            setResult(ProfileActivity.EDIT_NICK, intent);
                            break;
                        case ProfileActivity.QQ:
                            intent.putExtra("qq", userEntity.qq);
                            setResult(ProfileActivity.EDIT_QQ, intent);
                            break;
                        case ProfileActivity.WX:
                            intent.putExtra("wx", userEntity.wx);
                            setResult(ProfileActivity.EDIT_WX, intent);
                            break;
                        default:
                            break;
                    }

                    // Finishes only on SUCCESS; FAIL leaves the edited text on screen.
                    finish();
                    break;
                case ProfileProtocol.FAIL://更新信息失败
                    ToastUtils.showStringToast(EditNickActivity.this, "修改失败");
                    break;
            }
        }
    };

    /**
     * 网络请求
     */
    private void getHttpData(int arg) {
        if (userEntity != null) {
            String user_id = "" + UserDao.getUser().userid;
            if (CommonUtils.hasNetWork(this)) {
                new ProfileProtocol(user_id, arg, userEntity, mHandler).execute();
            } else {
                ToastUtils.showStringToast(this, "请检查您的网络接连状态");
            }
        }
    }
}
