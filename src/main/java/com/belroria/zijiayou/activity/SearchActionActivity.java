/*
 * Searches activities by keyword and shows the results in a pull-up-to-load list. Each newly
 * submitted text resets listData and asks ActionListProtocol for the first page with maxid "0".
 * Pulling up asks for the items after the last loaded zjyid with operate 2. Both requests report
 * back to mHandler, which uses msg.arg1 to tell load-more replies apart. A null listData marks a
 * query with no results yet. Pull-to-refresh is disabled, and userId falls back to "0" without a
 * logged-in user.
 */
package com.belroria.zijiayou.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.adapter.SearchActionAdapter;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.List;

/**
 * 活动搜索页
 *
 */
public class SearchActionActivity extends BaseActivity implements
        View.OnClickListener, SearchView.OnQueryTextListener,
        XListView.IXListViewListener {
    private final static String TAG = "SearchActionActivity";
    private Context mContext;

    private AlphaImageView iv_back;


    private SearchView mSearchView;
    private XListView mListView;

    private SearchActionAdapter mAdapter;

    /**
     * Results shown for the current query; null until its first non-empty first page arrives.
     */
    private List<ActionInfo> listData;
    private List<ActionInfo> gainListData;

    /**
     * Last submitted text; submitting the same text again sends no request.
     */
    private String queryText;
    private String userId;

    /**
     * Copy of msg.arg1 from the latest success message: 1 is the refresh branch and 2 is
     * load-more.
     */
    private int action;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ProtocolConstant.ActionList_SUCCESS:
                    action = msg.arg1;
                    String textTips = "无此类数据。";

                    // A null listData marks a fresh query, set on each new submit. The first
                    // non-empty first-page result builds the adapter.
                    if (listData == null) {
                        if (action == 2) {
                            // 上拉加载更多的回复属于之前的查询
                            mListView.stopLoadMore();
                            break;
                        }
                        List<ActionInfo> tempList = (List<ActionInfo>) msg.obj;

                        // An empty first page only shows a toast; listData stays null, so
                        // onLoadMore sends nothing for this query.
                        if (tempList == null || tempList.size() == 0) {
                            ToastUtils.showStringToast(mContext, textTips);
                            break;
                        }

                        listData = (List<ActionInfo>) msg.obj;
                        mAdapter = new SearchActionAdapter(mContext, listData);
                        mListView.setAdapter(mAdapter);
                    } else if (action == 1) {
                        // 下来刷新
                    } else if (action == 2) {
                        // 上拉加载更多

                        gainListData = (List<ActionInfo>) msg.obj;

                        // More rows are appended and the adapter is given the whole list; an empty
                        // page turns load-more off until the next new query turns it back on.
                        if (gainListData != null && gainListData.size() > 0) {
                            listData.addAll(gainListData);
                            mAdapter.resetData(listData);
                            mListView.stopLoadMore();

                        } else {
                            mListView.stopLoadMore();
                            mListView.setPullLoadEnable(false);
                            ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
                        }
                    }

                    MyLog.e(TAG, "活动列表,接口请求成功");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_search);
        mContext = this;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        mSearchView = (SearchView) findViewById(R.id.sv_search_1);
        mListView = (XListView) findViewById(R.id.list_action_search);

        iv_back.setOnClickListener(this);

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);// 显示提交按钮
        mSearchView.onActionViewExpanded(); // 视图展开

        configSearchView(mSearchView);

        mListView.setXListViewListener(this);

        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);



        // "0" is sent as the user id when no one is logged in.
        if (UserDao.getUser() != null) {
            userId = UserDao.getUser().userid + "";
        } else {
            userId = "0";
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    public boolean onQueryTextChange(String newValue) {
        MyLog.e(TAG, "onQueryTextChange(): newText = " + newValue);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String value) {
        MyLog.e(TAG, "onQueryTextSubmit(): queryText = " + value);

        // A changed query clears the old results, turns load-more back on and empties the visible
        // list before the first-page request goes out.
        if (!value.equals(queryText)) {

            queryText = value;
            listData = null;
            gainListData = null;

            mListView.setPullLoadEnable(true);

            if (mAdapter != null) {
                mAdapter.resetData(null);
            }

            Bundle bundle = new Bundle();
            bundle.putString("keyword", queryText);
            // A maxid of "0" with no operate value asks for the first page of results.
            bundle.putString("maxid", "0");

            new ActionListProtocol(ActionListProtocol.TYPE_ALL_ACTION, userId, bundle, mHandler).execute();

        }

        return true;
    }

    /**
     * 下来刷新
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {

        // Nothing is loaded yet (before any search, or after an empty first page), so there is no
        // item to page from.
        if (listData == null || listData.size() <= 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("keyword", queryText);
        // Pages from the last loaded item; e.g. with 10 rows loaded the zjyid of the row at index
        // 9 is sent as minid.
        bundle.putString("minid", listData.get(listData.size() - 1).zjyid);
        bundle.putInt("operate", 2);

        new ActionListProtocol(ActionListProtocol.TYPE_ALL_ACTION, userId, bundle, mHandler).execute();
    }

    private void configSearchView(SearchView mSearchView) {
        // Looks up the framework ids of SearchView's built-in magnifier icon and submit button by
        // name, so their child views can be restyled.
        int mag_icon = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);

        ImageView searchImgId = (ImageView) mSearchView.findViewById(mag_icon);
        // A 1x1 pixel size makes the magnifier icon effectively invisible.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                1, 1);
        searchImgId.setLayoutParams(layoutParams); // 缩小放大镜图标以隐藏

        int id = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_go_btn", null, null);
        ImageView submit = (ImageView) mSearchView.findViewById(id);
        submit.setImageResource(R.drawable.search_icon_01);
        // Adds 25 px of horizontal padding on each side of the custom submit icon.
        submit.setPadding(25, 0, 25, 0);

    }
}
