/*
 * Shows a paged, pull-to-refresh list of ActionInfo entries in live or travel mode. Every fetch
 * goes through TravelProtocol with an operate code: 0 for the first load, 1 for refresh and 2 for
 * load more. The code comes back in msg.arg1 to mHandler. The first load replaces the adapter with
 * the returned list. Refresh and load more merge their results into listHistory through reMove,
 * which drops duplicates by zjyid, sorts the list and resets the adapter. listHistory is the
 * shared state: getMinId reads its last entry as the paging cursor. Image loading pauses while the
 * user drags the list.
 */
package com.belroria.square.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.XListView;
import com.belroria.square.adapter.SquareTravelLiveAdapter;
import com.belroria.square.protocol.TravelProtocol;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;

import java.util.Collections;
import java.util.List;

public class TravelListActivity extends BaseActivityMonitorService implements
        XListView.IXListViewListener,
        AbsListView.OnScrollListener,
        View.OnClickListener {

    private static final String TAG = TravelListActivity.class.getSimpleName();
    /**
     * The type extra is compared with TYPE_LIVE only; any other value gets the tour title.
     */
    public static int TYPE_LIVE = 1;
    public static int TYPE_TRAVEL = 2;
    public static String TYPE = "type";
    private int type;
    private Context mContext;
    private XListView mXListView;
    private AlphaImageView mBack;
    private String userId;
    private TextView tv_empty;
    private TextView tv_reference;
    private ProgressDialog mProgressDialog;
    private SquareTravelLiveAdapter mAdapter;
    private int operate;
    private TextView tv_title;
    /**
     * Page size sent with every TravelProtocol request.
     */
    private int limit = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_square_travel);
        if(UserDao.getUser()!=null){
            userId = UserDao.getUser().userid+"";
        }else{
            userId = "0";
        }
        initView();
        initAction();
    }

    private void initView() {
        mXListView = (XListView) findViewById(R.id.list_action_history);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_reference = (TextView) findViewById(R.id.tv_refresh);
        mXListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        mBack = (AlphaImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        type = getIntent().getIntExtra(TYPE, TYPE_LIVE);
        if(type==TYPE_LIVE){
            tv_title.setText(getResources().getString(R.string.square_live_title));
        }else{
            tv_title.setText(getResources().getString(R.string.square_tour_title));
        }
        // With no network no request is made and mProgressDialog is not created; the refresh view
        // lets the user retry.
        if (!CommonUtils.hasNetWork(mContext)) {
            tv_empty.setVisibility(View.VISIBLE);
            tv_reference.setVisibility(View.VISIBLE);
        } else {
            // The dialog must exist before any request that can reach mHandler, because the
            // handler calls isShowing() on it without a null check.
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            getHttpData();
        }
    }

    private void initAction() {
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnScrollListener(this);
        tv_reference.setOnClickListener(this);
        mBack.setOnClickListener(this);

    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.hasNetWork(mContext)) {
            mXListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
        } else if (listHistory == null || listHistory.size() == 0) {
            mXListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
        } else {
            // Operate 2 asks for the page after the cursor, the last entry's zjyid, with up to
            // limit rows.
            new TravelProtocol(userId,getMinId(),limit,2, type, mHandler).execute();
        }
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            mXListView.stopRefresh();
            ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
        } else if (listHistory == null || listHistory.size() == 0) {
            ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
            mXListView.stopRefresh();
        } else {
            // Refresh sends the same last-entry cursor as load more but with operate 1.
            new TravelProtocol(userId,getMinId(),limit,1, type,  mHandler).execute();
        }
    }

    private void getHttpData() {
        // The first load uses cursor "0" and operate 0.
        new TravelProtocol(userId,"0",limit,0, type, mHandler).execute();
    }

    private List<ActionInfo> listHistory;
    private List<ActionInfo> gainHistory;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SUCCESS carries the list in obj; FAIL is failure; FINISH only closes the
                // dialog.
                case TravelProtocol.SUCCESS:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // arg1 echoes the operate code given to TravelProtocol, so one handler serves
                    // all three request kinds.
                    operate = msg.arg1;
                    if (operate == 0) {
                        listHistory = (List<ActionInfo>) msg.obj;
                        // A null list keeps any earlier adapter; an empty but non-null list still
                        // hides the empty views and installs an adapter with no rows.
                        if (listHistory != null) {
                            tv_empty.setVisibility(View.GONE);
                            tv_reference.setVisibility(View.GONE);
                            mAdapter = new SquareTravelLiveAdapter(mContext, listHistory);
                            mXListView.setAdapter(mAdapter);
                        }
                    } else if (operate == 1) {
                        gainHistory = (List<ActionInfo>) msg.obj;
                        // Only non-empty results are merged; an empty page just stops the refresh
                        // animation and says the list is current.
                        if (gainHistory != null && gainHistory.size() > 0) {
                            reMove();
                            mXListView.stopRefresh();
                        } else {
                            mXListView.stopRefresh();
                            ToastUtils.showStringToast(mContext, "您已经获取了最新信息。");
                        }
                    } else if (operate == 2) {
                        gainHistory = (List<ActionInfo>) msg.obj;
                        if (gainHistory != null && gainHistory.size() > 0) {
                            reMove();
                            mXListView.stopLoadMore();
                        } else {
                            mXListView.stopLoadMore();
                            ToastUtils.showStringToast(mContext, "没有更多内容了。");
                        }
                    }
                    break;

                case TravelProtocol.FAIL:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    operate = msg.arg1;
                    // A failed first load shows the empty and retry views only if no list was
                    // loaded before.
                    if (operate == 0) {
                        if (listHistory == null) {
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_reference.setVisibility(View.VISIBLE);
                        }
                    } else if (operate == 1) {
                        mXListView.stopRefresh();
                        // A failed refresh shows a toast only when there are entries on screen.
                        if (listHistory != null && listHistory.size() > 0) {
                            ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
                        }
                    } else if (operate == 2) {
                        mXListView.stopLoadMore();
                        ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
                    }

                    break;
                case TravelProtocol.FINISH:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Pushes the sorted collected actions into the adapter when the user is logged in and has any;
     * before the first successful load mAdapter is null and nothing changes.
     */
    public void updateData(){
        // 获取数据库最新数据
        if(UserDao.isLogin()){
            List<ActionCollect> listCollActions = CollectActionDao.getActionCollectListSort();
            if(listCollActions != null && listCollActions.size() >0){
                if(mXListView ==  null){
                    return;
                }
                if(mAdapter != null) {
                    mAdapter.updateData(listCollActions);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_refresh:
                // The retry recreates the dialog before the request because mHandler dismisses it
                // on every result.
                mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
                getHttpData();
                break;

        }

    }

    /**
     * For each gained entry, removes every listHistory entry with the same zjyid, then appends all
     * gained entries, sorts by ActionInfo's natural order and resets the adapter. The j--
     * re-checks the index after a removal shifts later items left. Example: list [A, B, C] and
     * gained [B2, D], where B2 has B's zjyid, becomes [A, C, B2, D] before sorting. listHistory
     * and mAdapter must be non-null, which the first load guarantees.
     */
    private void reMove() {
        for (int i = 0; i < gainHistory.size(); i++) {
            String id = gainHistory.get(i).zjyid;
            for (int j = 0; j < listHistory.size(); j++) {
                if (listHistory.get(j).zjyid.equals(id)) {
                    listHistory.remove(j);
                    j--;
                }
            }
        }
        listHistory.addAll(gainHistory);
        Collections.sort(listHistory);
        mAdapter.resetData(listHistory);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Loading resumes when scrolling stops; a touch drag pauses it, and a fling leaves it
            // as it was.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
                MyLog.d(TAG, "SCROLL_STATE_IDLE");
                ImageLoader.getInstance().resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                MyLog.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                ImageLoader.getInstance().pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                MyLog.d(TAG, "SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached after the activity is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the zjyid of the last list entry as the paging cursor, or "0" for an empty list. The
     * log line reads the last entry first, so callers must pass a non-empty listHistory, as
     * onRefresh and onLoadMore check.
     */
    private String getMinId() {    // 获取列表最后一项的id
        MyLog.d(TAG, "id："+ listHistory.get(listHistory.size() - 1).zjyid);
        return 0 < listHistory.size() ? listHistory.get(listHistory.size() - 1).zjyid : "0";
    }

}
