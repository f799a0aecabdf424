/*
 * Shows a pull-to-refresh list of hot square posts with a paging header carousel made of the posts
 * marked as top items. Network requests run through protocol objects whose callbacks turn result
 * codes 200, 201 and 202 into this class's own message codes and forward them to mHandler, which
 * updates the list, the loading dialog and the empty views in one place. The initial load, refresh
 * and load-more each ask for up to limit posts, and load-more sends the last listed post's id as
 * its cursor. The carousel is driven by runnable and mHandler together, and onDestroy sets both to
 * null so that late results and ticks are dropped.
 */
package com.belroria.square.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pers.medusa.circleindicator.widget.CircleIndicator;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.ImageInfoActivity;
import com.belroria.square.activity.PublishActivity;
import com.belroria.square.adapter.SquareHeaderAdapter;
import com.belroria.square.adapter.SquareHotAdapter;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.protocol.FansProtocol;
import com.belroria.square.protocol.HotIndexProtocol;

import java.util.ArrayList;
import java.util.List;

public class SquareHotFragment extends UmengAnalyticsBaseFragment implements
        XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Handler message codes for the results of the three feed requests. They are kept apart from 0
     * (the carousel tick) and from the raw codes 200 and 201 that mHandler also handles, so a
     * remapped message cannot fall into another case.
     */
    private final static int INIT_SUCCESS = 500;
    private final static int INIT_FAIL = 501;
    private final static int LOAD_FAIL = 502;
    private final static int LOAD_SUCCESS = 503;
    private final static int REFRESH_SUCCESS = 504;
    private final static int REFRESH_FAIL = 505;
    private final static int FINSH = 507;
    /**
     * what value of a carousel tick; arg1 carries the page index to show.
     */
    private final static int VIEWPAGER_POSTION = 0;
    /**
     * Page size sent with every hot-list request.
     */
    private final static int limit = 15;
    private static final String TAG = SquareHotFragment.class.getSimpleName();

    private XListView mListView;
    private SquareHotAdapter mSquareHotAdapter;
    private CircleIndicator circleIndicator;
    /**
     * Posts in the main list with the top posts already removed by getTopList. It is replaced on
     * init and refresh, and after load-more by the list that the adapter's addData returns. When
     * it is null or empty, refresh and load-more refuse to run.
     */
    private List<SquareHot> listHot;
    /**
     * Carousel posts; onPageSelected indexes it by page position, so it must match what
     * headerAdapter shows.
     */
    private List<SquareHot> topList;
    private Context mContext;
    private TextView tv_empty;
    private TextView tv_reference;
    private TextView tv_cont;
    private int mFirstVisibleItem;
    private ProgressDialog mProgressDialog;
    private View headView;
    private ViewPager viewPager;
    private SquareHeaderAdapter headerAdapter;
    /**
     * False while a finger is down or moving on the pager; runnable advances the page only while
     * it is true.
     */
    private boolean isContinue = true;
    /**
     * Page last selected or scheduled; runnable wraps it to 0 after the last page.
     */
    private int curPostion = 0;
    /**
     * Delay in milliseconds between carousel ticks.
     */
    private int playTime = 5000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_hot, null);
        initView(view);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		mListView.setOnScrollListener(this);
        // With no network, only the empty text and the retry view are shown, and tapping the retry
        // view runs initData later through onClick.
        if (!CommonUtils.hasNetWork(mContext)) {
            tv_empty.setVisibility(View.VISIBLE);
            tv_reference.setVisibility(View.VISIBLE);
        } else {
            // The dialog must exist before initData, because its offline branch dismisses it;
            // mHandler closes it on INIT_SUCCESS, INIT_FAIL, FINSH or 201.
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            initData();
        }
        tv_reference.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSquareHotAdapter != null) {
            mSquareHotAdapter.notifyDataSetChanged();
        }
        // A successful publish sets this static flag. Clearing it after the refresh means each
        // publish causes one refresh.
        if (PublishActivity.is_success) {
            refresh();
            PublishActivity.is_success = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is captured here, before onCreateView, because initView and the network checks
        // read it.
        mContext = getActivity();
    }

    private void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.square_lv);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        tv_reference = (TextView) view.findViewById(R.id.tv_refresh);
        // The header is inflated on its own; it is added to the list only after the first page
        // arrives, in INIT_SUCCESS.
        headView = LayoutInflater.from(mContext).inflate(R.layout.hot_head, null);
        viewPager = (ViewPager) headView.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) headView.findViewById(R.id.indicator);
        tv_cont = (TextView) headView.findViewById(R.id.tv_cont);
    }

    private void initData() {
        listHot = new ArrayList<SquareHot>();
        if (CommonUtils.hasNetWork(mContext)) {
            // With a logged-in user, the friends list is fetched and its raw 200 and 201 messages
            // reach mHandler unchanged, where 200 replaces the stored friends. With no user, the
            // stored friends are cleared.
            if (UserDao.getUser() != null) {
                String userid = UserDao.getUser().userid + "";
                new FansProtocol(userid, "0", 1, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                        return false;
                    }
                }).execute();
            } else {
                SquareFriendsDao.deleteAll();
            }
            // First page with cursor "0": protocol codes 200, 201 and 202 become INIT_SUCCESS,
            // INIT_FAIL and FINSH.
            new HotIndexProtocol("", 0, limit, "0", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            msg.what = INIT_SUCCESS;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            break;
                        case 201:
                            msg.what = INIT_FAIL;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            return true;
                        case 202:
                            msg.what = FINSH;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            break;
                    }
                    return false;
                }
            }).execute();
        } else {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
            // Both callers create mProgressDialog just before calling initData, so it is not null
            // here.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        // Load-more needs a network and at least one listed post, because the cursor is taken from
        // the last post.
        if (!CommonUtils.hasNetWork(mContext)) {
            mListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else if (listHot == null || listHot.size() == 0) {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
            mListView.stopLoadMore();
        } else {
            // The last listed post's id is sent as the cursor for the next page; results come back
            // as LOAD_SUCCESS or LOAD_FAIL.
            new HotIndexProtocol("", 0, limit, getMinId(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            msg.what = LOAD_SUCCESS;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            break;
                        case 201:
                            msg.what = LOAD_FAIL;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            return true;
                    }
                    return false;
                }
            }).execute();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while a finger drags the list and resumes once scrolling stops; a
        // fling leaves the loader as it is.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Returns the id of the last post in listHot as the load-more cursor; onLoadMore calls it only
     * when listHot holds at least one post.
     */
    private String getMinId() {
        MyLog.d(TAG, "id：" + (listHot.get(listHot.size() - 1).id));
        return listHot.size() > 0 ? listHot.get(listHot.size() - 1).id : "0";
    }

    /**
     * Fetches the first page again with cursor "0" and reports through REFRESH_SUCCESS or
     * REFRESH_FAIL. When offline or when nothing has been loaded yet, it shows a toast instead,
     * and stopRefresh ends the pull indicator.
     */
    private void refresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            mListView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else if (listHot == null || listHot.size() == 0) {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
            mListView.stopRefresh();
        } else {
            new HotIndexProtocol("", 0, limit, "0", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200:
                            msg.what = REFRESH_SUCCESS;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            break;
                        case 201:
                            msg.what = REFRESH_FAIL;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            return true;
                    }
                    return false;
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                // Retry from the empty state: the dialog is shown first because initData dismisses
                // it when still offline.
                mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
                initData();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the like state returned by the image screen with the entity saved when that
        // screen was opened (in the IMAGEVIEW case); only a change makes the adapter update its
        // view.
        if (resultCode == ImageInfoActivity.REQUEST) {
            Bundle bundle = data.getBundleExtra("data");
            boolean like = bundle.getBoolean("like");
            if (like != imageInfoEntity.isLike) mSquareHotAdapter.changeView();
        }
    }

    /**
     * Every protocol callback and carousel tick ends up here. onDestroy sets this field to null,
     * and each sender checks for null, so results that arrive later are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carousel tick: show the page chosen by the runnable, then schedule the next
                // tick. A tick skipped while touched is rescheduled by the runnable itself.
                case VIEWPAGER_POSTION:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(msg.arg1);
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(runnable, playTime);
                    }
                    break;
                // 获取好友列表完成
                case 200:
                    // The friends table is cleared before the batch insert so that old entries do
                    // not remain beside the fetched ones.
                    SquareFriendsDao.deleteAll();
                    List<BaseEntity> friendsList = (List<BaseEntity>) msg.obj;
                    SquareFriendsDao.batchInsertByTransaction(friendsList);
                    break;
                // 获取好友列表失败
                case 201:
                    // A failed friends request also closes the loading dialog.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                // The adapter sends this when an image is tapped. The entity is kept for
                // onActivityResult, and the parent fragment starts the screen with request code
                // 200.
                case SquareHotAdapter.IMAGEVIEW:
                    imageInfoEntity = (ImageInfoEntity) msg.obj;
                    Intent intent = new Intent(mContext, ImageInfoActivity.class);
                    intent.putExtra("entity", imageInfoEntity);
                    getParentFragment().startActivityForResult(intent, 200);
                    break;

                case INIT_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    listHot = (List<SquareHot>) msg.obj;
                    // A null list or a destroyed view stops here and leaves the empty views as
                    // they were.
                    if (listHot == null || tv_empty == null) {
                        return;
                    }
                    tv_empty.setVisibility(View.GONE);
                    tv_reference.setVisibility(View.GONE);
                    // getTopList removes the top posts from listHot, so the carousel gets them and
                    // the list adapter gets only the rest.
                    topList = getTopList(listHot);
                    if (topList != null && topList.size() > 0) {
                        initViewPager(topList);
                    }
                    mSquareHotAdapter = new SquareHotAdapter(getActivity(), listHot, mHandler);
                    mListView.setAdapter(mSquareHotAdapter);
                    // The carousel header is added to the list only now, once the first page has
                    // arrived.
                    mListView.addHeaderView(headView, null, true);
                    break;
                case INIT_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A failed first load shows the empty text and the retry view again.
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_reference.setVisibility(View.VISIBLE);
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
                case LOAD_FAIL:
                    mListView.stopLoadMore();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
                case LOAD_SUCCESS:
                    List<SquareHot> addList = (List<SquareHot>) msg.obj;
                    // A null page is taken as the end of the data: the footer is removed so no
                    // further load-more can be pulled, and a toast tells the user.
                    if (addList != null) {
                        // addData returns the adapter's combined list, which becomes listHot so
                        // that the next cursor comes from the new last post.
                        listHot = mSquareHotAdapter.addData(addList);
                        mSquareHotAdapter.notifyDataSetChanged();
                    } else {
                        mListView.removeFootView();
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                    }
                    mListView.stopLoadMore();
                    break;
                case REFRESH_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    listHot = (List<SquareHot>) msg.obj;
                    if (listHot != null) {
                        // This local topList shadows the field. The field is replaced only when
                        // the new page has top posts, so a page without any keeps the old
                        // carousel.
                        List<SquareHot> topList = getTopList(listHot);
                        if (topList != null && topList.size() > 0) {
                            SquareHotFragment.this.topList = topList;
                            // The pager is built here if no earlier page had top posts; otherwise
                            // its adapter is only reloaded.
                            if (headerAdapter == null) {
                                initViewPager(topList);
                            } else {
                                headerAdapter.reloadData(topList);
                                headerAdapter.notifyDataSetChanged();
                            }
                        }
                        mSquareHotAdapter.reloadData(listHot);
                        mSquareHotAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showStringToast(mContext,
                                getResources().getString(R.string.xlistview_refresh_error));
                    }
                    mListView.stopRefresh();

                    break;
                case REFRESH_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mListView.stopRefresh();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                    break;
                // FINSH only closes the loading dialog.
                case FINSH:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Entity of the image last opened, compared in onActivityResult against the returned like
     * state.
     */
    private ImageInfoEntity imageInfoEntity;

    /**
     * Builds the carousel for the given top posts: the first post's caption, the pager adapter,
     * caption updates on page change, a touch listener that pauses auto-advance, and the first
     * tick after playTime. toplist must not be empty, and both callers check this.
     */
    private void initViewPager(final List<SquareHot> toplist) {
        tv_cont.setText(toplist.get(0).content);
        viewPager.setCurrentItem(0);
        headerAdapter = new SquareHeaderAdapter(getChildFragmentManager());
        headerAdapter.reloadData(toplist);
        viewPager.setAdapter(headerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int postion) {
                curPostion = postion;
                // The caption is read from the field topList, which REFRESH_SUCCESS updates
                // together with the adapter.
                tv_cont.setText(topList.get(postion).content);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Returning false lets the pager still handle the touch for swiping; the listener only
        // records whether a finger is down.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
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
        // 开始轮播效果
        mHandler.postDelayed(runnable, playTime);
        // The indicator follows the pager, so it is bound after the adapter has been set.
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * Each run either sends a tick with the next page index or, while the pager is touched, posts
     * itself again. The tick case in mHandler schedules the next run after playTime.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Advance the carousel only while the user is not touching it
            if (isContinue) {
                // Example: with 3 top posts and curPostion 2, it becomes -1 and then 0, wrapping
                // to the first page; from 0 it goes to 1.
                if (curPostion >= topList.size() - 1) {
                    curPostion = -1;
                }
                curPostion++;
                Message msg = Message.obtain();
                msg.what = VIEWPAGER_POSTION;
                msg.arg1 = curPostion;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            } else if (mHandler != null) {
                mHandler.postDelayed(this, playTime);
            }
        }
    };


    /**
     * 获取推荐列表
     */
    private List<SquareHot> getTopList(List<SquareHot> listHot) {
        // Posts whose top is 0 are moved into the result. removeAll changes the caller's list,
        // which is why both success cases give listHot to the list adapter only after this call.
        // Example: top values 0, 1, 0 give a carousel of two posts and a list of one.
        List<SquareHot> topList = new ArrayList<>();
        for (int i = 0; i < listHot.size(); i++) {
            SquareHot squareHot = listHot.get(i);
            if (squareHot.top == 0) {
                topList.add(squareHot);
            }
        }
        listHot.removeAll(topList);
        return topList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        if (tv_reference != null) {
            tv_reference.setOnClickListener(null);
        }
        if (mSquareHotAdapter != null) {
            mSquareHotAdapter.clearView();
        }
        // Pending carousel runs are removed before mHandler and runnable are set to null; after
        // that, every sender's null check drops late results and ticks.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler = null;
        runnable = null;
        if (mListView != null) {
            // Listeners, adapters and the header are detached so the views keep no references back
            // to this fragment.
            mListView.setAdapter(null);
            mListView.setOnScrollListener(null);
            mListView.setXListViewListener(null);
            mListView.removeHeaderView(headView);
        }
        mListView = null;
        headView = null;
        mSquareHotAdapter = null;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager.setOnTouchListener(null);
        }
        viewPager = null;
        headerAdapter = null;

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        tv_reference = null;
        tv_empty = null;
        tv_cont = null;

        listHot = null;
        mContext = null;
        topList = null;

    }

}
