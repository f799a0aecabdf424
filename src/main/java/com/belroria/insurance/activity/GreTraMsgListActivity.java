/*
 * Shows a message-center list with three rows, the first prefer, dynamic and system entries from
 * GreMsgEntityDao, with pull-to-refresh and load-more turned off. Tapping a row opens
 * PreferMsgListActivity for that row's message type, and the settings icon opens
 * GreTraMsgSettingActivity.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.GreenMsgAdapter;
import com.belroria.insurance.dao.GreMsgEntityDao;
import com.belroria.insurance.entity.GreMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿色交规 消息中心
 */

public class GreTraMsgListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = GreTraMsgListActivity.class.getSimpleName();
    private XListView listView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_msg_list);
        mContext = this;
        listView = (XListView) findViewById(R.id.XListView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_message_setting = (ImageView) findViewById(R.id.iv_message_setting);
        listView.setPullRefreshEnable(false);   //不允许下拉刷新
        listView.setPullLoadEnable(false);   //不允许上拉刷新
        listView.setFocusable(false);
        listView.setOnItemClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_message_setting.setOnClickListener(this);

        initData();
    }

    private ImageView iv_message_setting;
    private TextView tv_title;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_message_setting:   //点击进入消息设置页面
                startActivity(new Intent(mContext, GreTraMsgSettingActivity.class));
                break;

        }
    }


    private GreenMsgAdapter adapter;
    /**
     * Filled once in initData in the order prefer, dynamic, system; onItemClick maps rows back to
     * this order through the position offset.
     */
    public List<GreMsgEntity> list;

    private void initData() {
        list = new ArrayList<>();
        list.add(GreMsgEntityDao.getFirstPrefer());
        list.add(GreMsgEntityDao.getFirstDynamic());
        list.add(GreMsgEntityDao.getFirstSystem());
        // The adapter receives this same list instance, so rows appear in the order they were
        // added.
        adapter = new GreenMsgAdapter(mContext, list);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header as position 0, so rows start at 1 and map to index position
        // - 1. Position 1 opens the prefer type and position 3 the system type, while the header
        // or position 4 does nothing.
        if (list != null && position >= 1 && list.size() >= position) {
            Intent intent = new Intent(mContext, PreferMsgListActivity.class);
            intent.putExtra("msg_type", list.get(position - 1).getMsg_type());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
