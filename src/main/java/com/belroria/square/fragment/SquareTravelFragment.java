/*
 * Shows a scrolling list of ActionInfo travel items under a self-advancing header carousel,
 * loading pages through TravelProtocol and passing mHandler to each request. Each request carries
 * an operate code (0 first load, 1 refresh, 2 load more). The handler reads that code back from
 * msg.arg1 to choose how the SUCCESS or FAIL branch merges data into listHistory and ends the
 * list's pull state. On a first load, items whose top field is 0 move into the carousel, and the
 * rest are ordered so items running now come first, with liveSize counting them for the adapter
 * and for the floating section bar in onScroll. The carousel runs as a loop between runnable and
 * mHandler, paused by touches on the pager through isContinue. onDestroy clears the handler's
 * queue and nulls the views, and the handler ignores any message that arrives once mXListView is
 * null.
 */
package com.belroria.square.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pers.medusa.circleindicator.widget.CircleIndicator;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.XListView.IXListViewListener;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.TravelListActivity;
import com.belroria.square.adapter.SquareHeaderAdapter;
import com.belroria.square.adapter.SquareTravelAdapter;
import com.belroria.square.protocol.TravelProtocol;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SquareTravelFragment extends UmengAnalyticsBaseFragment implements OnClickListener,
        OnScrollListener, IXListViewListener {
    private static final String TAG = "SquareTravelFragment";

    private static final int  FLAG_ZJY_HISTORY     = 1;
    private static final int  FLAG_ZJY_LIVE        = 2;
    /** 当前item*/
    private static final int VIEWPAGER_POSTION      = 0;
    /* ------------------------------------------------------------------------
     * View
     * ------------------------------------------------------------------------
     */
    // 解析头部底部
    private View headView;
    private MainActivity mContext;
    private XListView mXListView;
    private ViewPager viewPager;
    private SquareHeaderAdapter headerAdapter;
    private SquareTravelAdapter mAdapter;
    private TextView tv_title;
    private TextView tv_v_num;
    private TextView tv_empty;
    private TextView tv_reference;
    private CircleIndicator circleIndicator;
    private RelativeLayout rl_more;
    private TextView tv_tip;
    /* ------------------------------------------------------------------------
     * Object
     * ------------------------------------------------------------------------
     */
    private List<ActionInfo> listHistory;
    /**
     * Holds the last page received for a refresh or load-more, which reMove merges into
     * listHistory.
     */
    private List<ActionInfo> gainHistory;
    private ProgressDialog mProgressDialog;
    private String userId;

    /* ------------------------------------------------------------------------
     * Member
     * ------------------------------------------------------------------------
     */
    private int operate;
    /**
     * Page size sent with every TravelProtocol request.
     */
    private int limit = 15;
    /**
     * Number of leading items in listHistory whose start time has passed and end time has not; set
     * only by sortList, which runs on first loads alone, and while it is zero onScroll leaves the
     * section bar untouched.
     */
    private int liveSize = 0;

    /**
     * Cleared while a finger is down or moving on the carousel and set again on any other touch
     * action; while false the runnable skips advancing.
     */
    private boolean isContinue = true;
    /**
     * Index of the carousel page last shown, kept in step with manual swipes by onPageSelected so
     * auto-advance resumes from the swiped page.
     */
    private int curPostion = 0;
    /**自动轮播间隔时间*/
    private int playTime = 5000;

    /**
     * Advances curPostion through the pages of headerAdapter and hands it to mHandler. While
     * isContinue is false this run sends nothing and only reposts itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isContinue) {
                // Wraps after the last page: it becomes -1, then the increment gives 0, so the
                // order is 0, 1, ..., last, 0.
                if (curPostion >= headerAdapter.getCount() - 1) {
                    curPostion = -1;
                }
                curPostion++;
                // The handler's VIEWPAGER_POSTION branch shows this page and reposts this runnable
                // after playTime, so the runnable and the handler together form the carousel loop.
                Message message = Message.obtain();
                message.what = VIEWPAGER_POSTION;
                message.arg1 = curPostion;
                if (mHandler != null)
                    mHandler.sendMessage(message);
            } else if (mHandler != null) {
                mHandler.postDelayed(this, playTime);
            }

        }
    };

    /* ------------------------------------------------------------------------
     * Handler
     * ------------------------------------------------------------------------
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Once onDestroy has nulled mXListView, late messages, both carousel ticks and network
            // results, are ignored, which also ends the carousel loop.
            if (mXListView == null)
                return;
            switch (msg.what) {
                case VIEWPAGER_POSTION:
                    if (viewPager != null)
                        viewPager.setCurrentItem(msg.arg1);
                    if (mHandler != null){
                        mHandler.postDelayed(runnable, playTime);
                    }
                    break;
                case TravelProtocol.SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // msg.arg1 is read as the operate code given to TravelProtocol, and msg.obj as
                    // the received List<ActionInfo>.
                    operate = msg.arg1;
                    // 首次加载
                    if (operate == 0) {
                        listHistory = (List<ActionInfo>) msg.obj;
                        if (listHistory != null){
                            //判断是否有置顶的自驾游数据。进行显示操作。有则显示。
                            List<ActionInfo> topList = getTopList(listHistory);
                            if (topList != null && topList.size() > 0){
                                initViewPager(topList);
                            }
                            //排序。将直播的内容置顶。
                            sortList(listHistory);
                            tv_empty.setVisibility(View.GONE);
                            tv_reference.setVisibility(View.GONE);

                            MyLog.d(TAG,"liveSize:"+liveSize);

                            // liveSize comes from the sortList call above, so the adapter knows
                            // how many leading rows are live.
                            mAdapter = new SquareTravelAdapter(mContext, listHistory,liveSize);
                            mXListView.setAdapter(mAdapter);
                            mXListView.addHeaderView(headView, null, true);
                        }
                        // 下拉刷新
                    } else if (operate == 1) {
                        gainHistory = (List<ActionInfo>) msg.obj;
                        // A non-empty page is merged by reMove; an empty one leaves the list
                        // unchanged and tells the user nothing newer exists.
                        if (gainHistory != null && gainHistory.size() > 0) {
                            reMove();
                            mXListView.stopRefresh();
                        } else {
                            mXListView.stopRefresh();
                            ToastUtils.showStringToast(mContext, "您已经获取了最新信息。");
                        }
                        // 上拉加载
                    } else if (operate == 2) {
                        gainHistory = (List<ActionInfo>) msg.obj;
                        // Same merge as refresh, but it ends the load-more footer and reports that
                        // no further items exist when the page is empty.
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
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    operate = msg.arg1;
                    // 首次加载
                    if (operate == 0) {
                        // A failed first load shows the empty text and retry view only if no list
                        // has been loaded before, so an earlier list stays on screen after a
                        // failed retry.
                        if (listHistory == null) {
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_reference.setVisibility(View.VISIBLE);
                        }
                        // 下拉刷新
                    } else if (operate == 1) {
                        mXListView.stopRefresh();
                        // A refresh failure toasts only when rows are shown, whereas a failed
                        // load-more always toasts.
                        if (listHistory != null && listHistory.size() > 0)
                            ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
                        // 上拉加载
                    } else if (operate == 2) {
                        mXListView.stopLoadMore();
                        ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");

                    }
                    break;
                // FINISH only closes the dialog; list state is left to the SUCCESS or FAIL branch.
                case TravelProtocol.FINISH:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_travel, null);
        mXListView = (XListView) view.findViewById(R.id.list_action_history);
        rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        tv_reference = (TextView) view.findViewById(R.id.tv_refresh);
        // tv_tip reads R.id.tv_title from the fragment layout, while tv_title below reads the same
        // id from the separately inflated carousel header, so they are different views: the
        // floating section label and the carousel caption.
        tv_tip = (TextView) view.findViewById(R.id.tv_title);
        rl_more.setOnClickListener(this);
        headView = LayoutInflater.from(mContext).inflate(R.layout.travel_head,
                null);
        viewPager = (ViewPager) headView.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) headView.findViewById(R.id.indicator);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        tv_v_num = (TextView) headView.findViewById(R.id.action_vt_num);
        // Both pull gestures are switched off here, though the listener for onRefresh and
        // onLoadMore is still registered.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnScrollListener(this);
        mXListView.setRefreshTime(DateUtil.getRefreshTime(System
                .currentTimeMillis()));
        tv_reference.setOnClickListener(this);
        // userId is assigned only here, from the logged-in user or "0" without one, so a later
        // login reaches requests only once the view is created again.
        if (UserDao.getUser() != null) {
            userId = UserDao.getUser().userid + "";
        } else {
            userId = "0";
        }
        // Without a network the fetch is skipped and the empty text with its retry view shows
        // instead; tapping retry goes through onClick.
        if (CommonUtils.hasNetWork(mContext)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            getHttpData();
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            tv_reference.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The retry view restarts the first load with operate 0, replacing listHistory when it
            // succeeds.
            case R.id.tv_refresh:
                mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
                getHttpData();
                break;
            case R.id.rl_more:
               // rl_more's tag is the list type onScroll last stored, TYPE_TRAVEL or TYPE_LIVE,
               // passed on to TravelListActivity under TYPE.
               Intent intent = new Intent(mContext,TravelListActivity.class);
                    intent.putExtra(TravelListActivity.TYPE,(Integer)view.getTag());
                mContext.startActivity(intent);
                break;
        }
    }


    /**
     * Splits list into items running now (start before the current time, end after it) and all
     * others, keeping each group's order, then rewrites listHistory running-first and stores the
     * running count in liveSize. The only caller passes listHistory itself, and both groups are
     * built before the clear, so no item is lost. Example: A live, B ended, C live gives A, C, B
     * and liveSize 2.
     */
    public void sortList(List<ActionInfo> list){
        List<ActionInfo> listLive = new ArrayList<ActionInfo>();

        List<ActionInfo> listLiveEnd = new ArrayList<ActionInfo>();
        for (ActionInfo mActionInfo : list) {
            Long curTime = System.currentTimeMillis();
            if (DateUtil.getLong(mActionInfo.stime) < curTime && DateUtil.getLong(mActionInfo.etime) > curTime){
                listLive.add(mActionInfo);
            }else{
                listLiveEnd.add(mActionInfo);
            }
        }
        liveSize = listLive.size();
        listHistory.clear();
        listHistory.addAll(listLive);
        listHistory.addAll(listLiveEnd);
    }

    @Override
    public void onLoadMore() {
        // Load-more needs a network and a non-empty list because getMinId reads the last item; it
        // sends that item's zjyid as the cursor with operate 2.
        if (!CommonUtils.hasNetWork(mContext)) {
            mXListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
        } else if (listHistory == null || listHistory.size() == 0) {
            mXListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
        } else {
            new TravelProtocol(userId, getMinId(), limit, 2, mHandler).execute();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh sends the same cursor as load-more, the last row's zjyid, but with operate 1 so
        // the SUCCESS branch ends the refresh header instead.
        if (!CommonUtils.hasNetWork(mContext)) {
            mXListView.stopRefresh();
            ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
        } else if (listHistory == null || listHistory.size() == 0) {
            ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
            mXListView.stopRefresh();
        } else {
            new TravelProtocol(userId, getMinId(), limit, 1, mHandler).execute();
        }
    }

    /**
     * 获取数据
     */
    private void getHttpData() {
        // First load: cursor "0" and operate 0, whose result replaces listHistory wholesale.
        new TravelProtocol(userId, "0", limit, 0, mHandler).execute();
    }

    /**
     * 更新Data
     */
    public void updateData() {
        // Passes the locally stored, sorted collection records to the adapter, only for a
        // logged-in user and only once the view and adapter exist; an empty collection list leaves
        // the adapter untouched.
        if (UserDao.isLogin()) {
            List<ActionCollect> listCollActions = CollectActionDao.getActionCollectListSort();
            if (listCollActions != null && listCollActions.size() > 0
                    && mXListView != null && mAdapter != null)
                mAdapter.updateData(listCollActions);
        }
    }

    /**
     * 上拉加载和下拉刷新处理
     */
    private void reMove() {
        // For each received item, drops every existing row with the same zjyid, stepping j back
        // after a removal so the shifted next row is still checked, then appends the page, sorts
        // by ActionInfo's natural order and hands the list to the adapter. Example: rows 5,4,3
        // with page 3,2 become 5,4, then 5,4,3,2 before sorting. The running-first grouping from
        // sortList and liveSize are not recomputed here.
        for (int i = 0; i < gainHistory.size(); i++) {
            String zjyId = gainHistory.get(i).zjyid;
            for (int j = 0; j < listHistory.size(); j++) {
                if (listHistory.get(j).zjyid.equals(zjyId))
                    listHistory.remove(j--);
            }
        }
        listHistory.addAll(gainHistory);
        Collections.sort(listHistory);
        mAdapter.resetData(listHistory);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        // The dialog may still be open if a request has not returned yet.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (tv_reference != null)
            tv_reference.setOnClickListener(null);
        if(rl_more!= null)
            rl_more.setOnClickListener(null);
        if (mXListView != null){
            mXListView.setAdapter(null);
            mXListView.setXListViewListener(null);
            mXListView.setOnScrollListener(null);
            mXListView.removeHeaderView(headView);
        }
        mXListView = null;
        headView = null;
        mAdapter = null;
        if (viewPager != null){
            viewPager.setOnPageChangeListener(null);
            viewPager.setOnTouchListener(null);
        }
        viewPager = null;
        headerAdapter = null;
        // Removing every callback and message stops the carousel; the runnable and the handler
        // both check mHandler for null, so nothing reposts once it is cleared below.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        tv_reference = null;
        gainHistory = null;
        listHistory = null;
        tv_v_num = null;
        tv_title = null;
        tv_empty = null;
        mContext = null;
        mProgressDialog = null;
        userId = null;
        tv_tip = null;
        rl_more = null;
    }

    /**
     * 获取 ID
     */
    private String getMinId() {
        // Precondition: listHistory is non-empty, as both callers check; this log reads the last
        // item before the size test runs.
        MyLog.d(TAG, "id：" + listHistory.get(listHistory.size() - 1).zjyid);
        return listHistory.size() > 0 ? listHistory.get(listHistory.size() - 1).zjyid : "0";
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager(final List<ActionInfo> toplist) {
        // Caption and viewer count start from the first carousel item and follow onPageSelected
        // afterwards.
        tv_title.setText(toplist.get(0).name);
        tv_v_num.setText(toplist.get(0).vt + "人观看");
        viewPager.setCurrentItem(0);
        // The pages are child fragments of this fragment, hence getChildFragmentManager.
        headerAdapter = new SquareHeaderAdapter(getChildFragmentManager());
        headerAdapter.setActionList(toplist);
        viewPager.setAdapter(headerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int postion) {
                curPostion = postion;
                tv_title.setText(toplist.get(postion).name);
                tv_v_num.setText(toplist.get(postion).vt + "人观看");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // DOWN and MOVE pause auto-advance, UP and every other action resume it; returning false
        // lets the ViewPager still handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        // Starts the runnable and handler loop; the first advance happens after playTime.
        mHandler.postDelayed(runnable,playTime);
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * 分类heard和内容数据
     */

    private List<ActionInfo> getTopList(List<ActionInfo> listAction){
        // Collects items whose top field is 0, in order, and removes them from listAction with
        // removeAll, so the caller's list keeps only the rest.
        List<ActionInfo> topList = new ArrayList<ActionInfo>();
        for (int i = 0; i < listAction.size(); i++) {
            ActionInfo actionInfo = listAction.get(i);
            if (actionInfo.top == 0) {
                topList.add(actionInfo);
            }
        }
        listAction.removeAll(topList);
        return topList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while a finger drags the list and resumes when scrolling stops; a
        // fling changes nothing, so images paused by a drag stay paused until idle.
        switch (scrollState) {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                MyLog.d(TAG, "SCROLL_STATE_IDLE");
                /*开始加载网络图片 */
                ImageLoader.getInstance().resume();
                break;
            // 正在滚动时
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                MyLog.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                /*停止加载网络图片 */
                ImageLoader.getInstance().pause();
                break;
            // 手指抬起，惯性滑动时
            case OnScrollListener.SCROLL_STATE_FLING:
                MyLog.d(TAG, "SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
           // The floating bar reacts only when live items exist. With liveSize 3: firstVisibleItem
           // 0 or 1 hides it, 2 to 4 shows the live label tagged TYPE_LIVE, and 5 or more shows
           // the travel label tagged TYPE_TRAVEL.
           if(liveSize >0){
               if(firstVisibleItem > liveSize+1){
                   rl_more.setVisibility(View.VISIBLE);
                   rl_more.setTag(TravelListActivity.TYPE_TRAVEL);
                   tv_tip.setText("自驾游记");
               }else if(firstVisibleItem >= 2){
                   rl_more.setVisibility(View.VISIBLE);
                   rl_more.setTag(TravelListActivity.TYPE_LIVE);
                   tv_tip.setText("自驾游直播");
               }else{
                   rl_more.setVisibility(View.GONE);
               }
           }
    }
}
