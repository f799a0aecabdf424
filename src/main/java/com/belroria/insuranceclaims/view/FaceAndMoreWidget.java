package com.belroria.insuranceclaims.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.insuranceclaims.activity.TakePictureActivity;
import com.belroria.insuranceclaims.adapter.QuickReplyAdapter;
import com.belroria.insuranceclaims.dao.QuickReplyDao;
import com.belroria.insuranceclaims.entity.QuickReplyEntity;
import com.belroria.insuranceclaims.utils.IMUtil;
import com.belroria.zijiayou.activity.AlbumActivity;

import java.util.List;

/**
 * 聊天输入栏下方的"更多"面板：拍照（TakePictureActivity，请求码 1001）、相册（AlbumActivity，请求码 1002）
 * 和快捷回复（点一条即作为文字消息发出）。结果由宿主 Activity 的 onActivityResult 处理。
 */
public class FaceAndMoreWidget implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int REQUEST_TAKE_PICTURE = 1001;
    public static final int REQUEST_ALBUM = 1002;

    private Activity mActivity;
    private View vContainer;
    private List<QuickReplyEntity> quickReplies;

    /**
     * @param container 面板所在的布局，面板内容加到其中，初始隐藏
     */
    public FaceAndMoreWidget(Activity activity, View container) {
        mActivity = activity;
        vContainer = container;
        View panel = LayoutInflater.from(activity).inflate(R.layout.widget_chat_more, (ViewGroup) container, false);
        ((ViewGroup) container).addView(panel);
        panel.findViewById(R.id.widgetChatMore_takePicture).setOnClickListener(this);
        panel.findViewById(R.id.widgetChatMore_album).setOnClickListener(this);
        ListView listView = (ListView) panel.findViewById(R.id.widgetChatMore_quickReplyList);
        quickReplies = QuickReplyDao.loadAll();
        listView.setAdapter(new QuickReplyAdapter(activity, quickReplies));
        listView.setOnItemClickListener(this);
        vContainer.setVisibility(View.GONE);
    }

    public void showMorePanel() {
        vContainer.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        vContainer.setVisibility(View.GONE);
    }

    public boolean isPanelShowing() {
        return vContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widgetChatMore_takePicture:
                mActivity.startActivityForResult(new Intent(mActivity, TakePictureActivity.class), REQUEST_TAKE_PICTURE);
                break;
            case R.id.widgetChatMore_album:
                mActivity.startActivityForResult(new Intent(mActivity, AlbumActivity.class), REQUEST_ALBUM);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IMUtil.sendMessage(quickReplies.get(position).content, 0l, 2, mActivity);
        hidePanel();
    }
}
