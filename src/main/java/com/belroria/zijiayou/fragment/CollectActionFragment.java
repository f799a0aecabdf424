/*
 * Shows the user's collected drive activities from the local store inside ActionManageActivity. On
 * first display it reads the sorted list from CollectActionDao and asks the server only when that
 * list is empty. On success the handler rereads the store. Scrolling to the bottom pages further
 * rows from the store, keyed by the l_stime of the last row shown. updateData lets the host reload
 * the list.
 */
package com.belroria.zijiayou.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.XListView.IXListViewListener;
import com.belroria.zijiayou.activity.ActionManageActivity;
import com.belroria.zijiayou.adapter.CollectActionAdapter;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.List;

public class CollectActionFragment extends Fragment implements OnClickListener,
        IXListViewListener {
    private static final String TAG = "CollectActionFragment";
    private ActionManageActivity mContext;
    private XListView mListView;
    private CollectActionAdapter mAdapter;
    private List<ActionCollect> listCollActions;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActionManageActivity; any other activity makes this cast throw
        // ClassCastException.
        mContext = (ActionManageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_action, null);
        mListView = (XListView) view.findViewById(R.id.list_action_collect);
        // Only load more is enabled, and onRefresh below is left empty.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(DateUtil.getRefreshTime(System
                .currentTimeMillis()));
        // UserDao.getUser() must return a user here; the id is turned into text by appending an
        // empty string.
        userId = UserDao.getUser().userid + "";
        listCollActions = CollectActionDao.getActionCollectListSort();
        if (listCollActions != null && listCollActions.size() > 0) {
            mAdapter = new CollectActionAdapter(mContext, listCollActions);
            mListView.setAdapter(mAdapter);
        } else {//本地数据库没有数据时请求服务器
            // The request carries the COLLECTLIST type and the user id with two empty arguments,
            // and its outcome arrives in mHandler.
            new ActionCollectProtocol(ActionCollectProtocol.COLLECTLIST, userId, "", "", mHandler).execute();
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (listCollActions == null || listCollActions.size() == 0) {
            mListView.stopLoadMore();
            return;
        }
        // The last shown row's l_stime, as text, is the cursor passed to getActionCollectListLimit
        // for the next page.
        String l_stime = String.valueOf(listCollActions.get(listCollActions
                .size() - 1).l_stime);
        List<ActionCollect> gainlistCollActions = CollectActionDao
                .getActionCollectListLimit(l_stime);

        // mAdapter exists here because a non-empty listCollActions is only ever assigned together
        // with an adapter, in onCreateView, in the handler or in updateData.
        if (gainlistCollActions != null && gainlistCollActions.size() > 0) {
            mAdapter.loadMore(gainlistCollActions);
            mListView.stopLoadMore();
        } else {
            mListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the rows are reread from CollectActionDao, not taken from msg.obj. An
                // empty result removes the list footer instead of setting an adapter.
                case ProtocolConstant.ActionCollect_SUCCESS:// 收藏活动获取成功
                    listCollActions = CollectActionDao.getActionCollectListSort();
                    if (listCollActions != null && listCollActions.size() > 0) {
                        mAdapter = new CollectActionAdapter(mContext,
                                listCollActions);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mListView.removeFootView();
                    }
                    break;
                case ProtocolConstant.ActionCollect_FAILURE:// 获取失败
                    ToastUtils.showStringToast(Deeper.context, "获取服务器数据失败。");
                    break;
                default:
                    break;
            }
        }
    };

    public void updateData() {
        listCollActions = CollectActionDao.getActionCollectListSort();
        if (listCollActions != null && listCollActions.size() > 0) {
            // The first non-empty load builds the adapter, and later loads swap its data so the
            // list keeps the same adapter. An empty result leaves whatever is shown unchanged.
            // mListView must already exist, so this only works after onCreateView.
            if (mAdapter == null) {
                mAdapter = new CollectActionAdapter(mContext, listCollActions);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setDataChanged(listCollActions);
            }
        }
    }
}
