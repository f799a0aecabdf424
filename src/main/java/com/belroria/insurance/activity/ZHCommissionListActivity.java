/*
 * Shows one of three lists chosen by the "type" intent extra: 1 is settled commissions with
 * pull-to-refresh and load-more, 2 is pending commissions loaded once, and any other value is the
 * user's referred users with a deal summary bar. getData starts a protocol request, and each
 * result comes back as a message to mHandler on the main thread, which dismisses the progress
 * dialog, groups entries by month and installs or updates an adapter. onRefresh and onLoadMore
 * reuse the same protocols but pass the private REFRESH_ and LOAD_ codes, so the handler can tell
 * a replacement list from an appended page. Paging state is kept in commissionEntityList, whose
 * last id feeds getMinId, and in user_min_id, which is taken from msg.arg1.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.ZHCommissionAdapter;
import com.belroria.insurance.adapter.ZHMyUserAdapter;
import com.belroria.insurance.entity.ZHCommissionEntity;
import com.belroria.insurance.entity.ZHMyUserEntity;
import com.belroria.insurance.protocol.ZHCommissionListProtocol;
import com.belroria.insurance.protocol.ZHMyUserProtocol;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ZHCommissionListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Used only as the tag for MyLog debug output.
     */
    private final String TAG = "ZHCommissionListActivity";
    private ImageView iv_back;
    private TextView tv_title;
    private XListView mListView;
    private ImageView nodataImg;

    private Context mContext;

    private ProgressDialog mProgressDialog;
    //佣金列表数据模型
    private List<ZHCommissionEntity> commissionEntityList;
    /**
     * Starts as an empty list and is replaced by the handler whenever a user page or refresh
     * arrives.
     */
    private List<ZHMyUserEntity> userEntities = new ArrayList<>();
    private RelativeLayout rl_message;
    private ZHCommissionAdapter mAdapter;
    private ZHMyUserAdapter userAdapter;

    /**
     * These private codes are given to the protocols for load-more and refresh, and they share one
     * switch with the protocol constants, so each value must differ from those or the case labels
     * will not compile.
     */
    private static final int LOAD_SUCCESS=503;
    private static final int LOAD_FAIL=502;
    private static final int REFRESH_SUCCESS=504;
    private static final int REFRESH_FAIL=505;
    /**
     * user_min_id is the paging cursor for the user list: 0 means the first page, it is reset to 0
     * on refresh, and it advances from msg.arg1 when a page holds data.
     */
    private int userid,user_min_id=0;
    /**
     * totalNum comes from the "userNum" extra and alreadyBuyNum from msg.arg2; both feed the
     * summary text in gennerterUserHeaderId.
     */
    private int type,totalNum=0,alreadyBuyNum=0;
    private TextView user_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commission_list);
        // A missing extra falls back to 1, the settled commission list.
        type=getIntent().getIntExtra("type",1);
        commissionEntityList = new ArrayList<ZHCommissionEntity>();
        // Read once here and sent with every request this screen makes.
        userid= UserDao.getUser().userid;

        mContext=this;

        mListView = (XListView) findViewById(R.id.XListView);
        nodataImg = (ImageView) findViewById(R.id.nodoata_img);
        rl_message= (RelativeLayout) findViewById(R.id.rl_message);
        mListView.setDivider(null);

        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
         tv_title= (TextView) findViewById(R.id.tv_title);
        user_num= (TextView) findViewById(R.id.user_num);
        // Only the settled list and the user list register this activity as the XListView
        // listener, so onRefresh and onLoadMore are wired for those two modes.
        if(1==type){
            tv_title.setText("已结算");
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(true);
            mListView.setXListViewListener(this);
            rl_message.setVisibility(View.GONE);
            nodataImg.setImageResource(R.drawable.count_noclosedcomm2x);
        }else if(2==type){
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(false);
            rl_message.setVisibility(View.GONE);
            tv_title.setText("待结算");
            nodataImg.setImageResource(R.drawable.count_nowaitcomm2x);
        }else{
            tv_title.setText("我的用户");
            totalNum=getIntent().getIntExtra("userNum",0);
            MyLog.d(TAG,"totalNum:"+totalNum);
            rl_message.setVisibility(View.VISIBLE);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setXListViewListener(this);
            nodataImg.setImageResource(R.drawable.count_nouser2x);
        }
        // Item clicks are accepted but do nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Initial load; the list fills in later when the handler gets its message.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * 获取数据
     */
    private void getData() {
        // Without a network no request is sent; a toast is shown and a dialog left open from
        // earlier is closed.
        if (CommonUtils.hasNetWork(this)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            // Reads the extra again instead of the type field; the second read only runs when the
            // extra exists and is not 1, so its default of 2 never applies and the branches match
            // type.
            if(1==getIntent().getIntExtra("type", 1)){
                // The cursor 0 asks for the first page; the result comes back as SUCCESS or FAIL.
                new ZHCommissionListProtocol(userid, "closed", 0, mHandler).execute();
            }else if(2==getIntent().getIntExtra("type", 2)){
                new ZHCommissionListProtocol(userid, mHandler,"open").execute();
            }else{
                // Requests users starting from user_min_id, which is 0 on the first load.
                new ZHMyUserProtocol(userid, mHandler,user_min_id).execute();
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
        }
    }

    /**
     * 为数据添加组Id，用于显示和隐藏不同的头布局
     */
    private List<ZHCommissionEntity> generateHeaderId(List<ZHCommissionEntity> nonHeaderIdList) {
        // Maps each month string to a group id; ids are given in order of first appearance,
        // starting at 0.
        Map<String, Long> mHeaderIdMap = new HashMap<String, Long>();
        long mHeaderId = 0;
        String month = "";
        String time = "";
        float totalM = 0;
        for (ListIterator<ZHCommissionEntity> it = nonHeaderIdList.listIterator(); it
                .hasNext();) {
            ZHCommissionEntity commissionEntity = it.next();
            time = commissionEntity.time;
            // The month is the characters at indexes 5 and 6 of time; a time of 7 characters or
            // fewer maps to the empty month, so all such entries share one group.
            if (time.length() > 7) {
                month = time.substring(5, 7);

            } else {
                month = "";
            }
            commissionEntity.setMoth(month);
            // The first entry of a month restarts the running total and later entries of that
            // month add to it, so each entry carries the total up to itself: money 10 then 5.5 in
            // one month gives "10.00元" then "15.50元".
            if (!mHeaderIdMap.containsKey(month)) {
                commissionEntity.setHeaderId(mHeaderId);
                mHeaderIdMap.put(month, mHeaderId);
                mHeaderId++;
                totalM= NumberUtil.getFloatFromDoubletRoundHalfUp(commissionEntity.money,2);
            } else {
                commissionEntity.setHeaderId(mHeaderIdMap.get(month));
                totalM=totalM+NumberUtil.getFloatFromDoubletRoundHalfUp(commissionEntity.money,2);
            }
            // Because the pattern has no digit before the point, totals below 1 print without a
            // leading zero, as ".50元".
            DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            commissionEntity.setTotalMoney(decimalFormat.format(totalM) + "元");
        }
        // Entries are changed in place, so the same list object is returned.
        return nonHeaderIdList;
    }

    /**
     * 生成用户列表数据
     */
    private List<ZHMyUserEntity> gennerterUserHeaderId(List<ZHMyUserEntity> nonHeaderIdList) {
        Map<String, Long> mHeaderIdMap = new HashMap<String, Long>();
        long mHeaderId = 0;
        String month = "";
        String time = "";
        int stat_over=0,stat_unover=0;
        for (ListIterator<ZHMyUserEntity> it = nonHeaderIdList.listIterator(); it
                .hasNext();) {
            ZHMyUserEntity userEntity = it.next();
            if(userEntity.stat==1){
                stat_over++;
            }else{
                stat_unover++;
            }
            time = userEntity.time;
            if (time.length() > 7) {
                month = time.substring(5, 7);

            } else {
                month = "";
            }
            userEntity.setMoth(month);
            // Users are grouped by month exactly as commissions are in generateHeaderId, but no
            // money total is kept.
            if (!mHeaderIdMap.containsKey(month)) {
                userEntity.setHeaderId(mHeaderId);
                mHeaderIdMap.put(month, mHeaderId);
                mHeaderId++;
            } else {
                userEntity.setHeaderId(mHeaderIdMap.get(month));
            }
        }
        // The summary uses the server counts, not the list: totalNum 10 and alreadyBuyNum 4 give 4
        // closed and 6 open, and alreadyBuyNum 12 clamps the open count to 0.
        user_num.setText("已成交"+alreadyBuyNum+"人/未成交"+((totalNum-alreadyBuyNum)>0?(totalNum-alreadyBuyNum):0)+"人");

        // Sorting by header id makes each month's users contiguous, in the order each month first
        // appeared; Collections.sort is stable, so users keep their order within a month.
        Collections.sort(nonHeaderIdList,new UserEntityComparator());
        return nonHeaderIdList;
    }

    /**
     * Created during field initialization with the no-argument constructor, so it runs on the
     * looper of the thread building the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // FINSH only closes the progress dialog and leaves the list as it is.
                case ZHCommissionListProtocol.FINSH:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    break;
                case ZHMyUserProtocol.USERSUCCESS: //获取到用户列表数据
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // arg2 carries the closed-deal count and must be set before
                    // gennerterUserHeaderId builds the summary text.
                    alreadyBuyNum=msg.arg2;
                    userEntities = (List<ZHMyUserEntity>) msg.obj;
                    if (userEntities.size() == 0) {
                        nodataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        if (userEntities != null) {
                            if (userEntities.size() > 0)
                                userEntities=gennerterUserHeaderId(userEntities);
                            userAdapter = new ZHMyUserAdapter(userEntities,ZHCommissionListActivity.this);
                            mListView.setAdapter(userAdapter);
                        } else {
                            ToastUtils.showStringToast(ZHCommissionListActivity.this, getResources().getString(R.string.insurance_getdata_fail));
                        }
                        // The paging cursor advances only when the first page held users.
                        user_min_id=msg.arg1;
                    }
                    break;
                case ZHCommissionListProtocol.FAIL://获取数据失败
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    ToastUtils.showStringToast(ZHCommissionListActivity.this, getResources().getString(R.string.insurance_getdata_fail));
                    // Any commission load failure swaps the list for the empty-state image.
                    nodataImg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    break;
                case ZHCommissionListProtocol.SUCCESS://获取到佣金列表数据
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // The whole list from the first commission request replaces any earlier data
                    // and gets a new adapter.
                    commissionEntityList = (List<ZHCommissionEntity>) msg.obj;
                    if (commissionEntityList.size() == 0) {
                        nodataImg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        if (commissionEntityList != null) {
                            if (commissionEntityList.size() > 0)
                                commissionEntityList=generateHeaderId(commissionEntityList);
                            mAdapter = new ZHCommissionAdapter(commissionEntityList,ZHCommissionListActivity.this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            ToastUtils.showStringToast(ZHCommissionListActivity.this, getResources().getString(R.string.insurance_getdata_fail));
                        }
                    }
                    break;
                case ZHMyUserProtocol.USERFAIL://获取用户列表数据失败
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    // A user load failure also hides the summary bar and ends any load-more
                    // animation.
                    rl_message.setVisibility(View.GONE);
                    nodataImg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mListView.stopLoadMore();
                    break;
                case LOAD_SUCCESS:
                    // Load-more for settled commissions appends to the adapter's data, then
                    // regroups the whole list, since a new page may continue a month already
                    // shown.
                    if(1==type){//已结算
                    List<ZHCommissionEntity> addList = (List<ZHCommissionEntity>) msg.obj;
                    if (null != addList && addList.size() > 0) {
                        commissionEntityList = mAdapter.addData(addList);
                    } else {
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                    }
                    if (commissionEntityList.size() > 0){
                        commissionEntityList=generateHeaderId(commissionEntityList);
                        mAdapter.reloadData(commissionEntityList);
                    }
                    mAdapter.notifyDataSetChanged();
                    }else{
                        List<ZHMyUserEntity> myUserEntities= (List<ZHMyUserEntity>) msg.obj;
                        if (null != myUserEntities && myUserEntities.size() > 0) {
                            userEntities= userAdapter.addData(myUserEntities);
                            // The cursor moves only on a non-empty page, so an empty result leaves
                            // the next load-more asking from the same point.
                            user_min_id=msg.arg1;
                        } else {
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                        }
                        // Regrouping also rebuilds the summary text and re-sorts the merged list
                        // by month.
                        if (userEntities.size() > 0) {
                            userEntities=gennerterUserHeaderId(userEntities);
                            userAdapter.reloadData(userEntities);
                        }
                        userAdapter.notifyDataSetChanged();
                    }
                    // Ends the load-more state whichever branch ran.
                    mListView.stopLoadMore();
                    break;

                case LOAD_FAIL:
                    mListView.stopLoadMore();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
                case REFRESH_SUCCESS:
                    //关闭下拉刷新视图
                    if(1==type) {//已结算
                        commissionEntityList = (List<ZHCommissionEntity>) msg.obj;
                        if (commissionEntityList != null) {
                            if (commissionEntityList.size() > 0)
                                commissionEntityList = generateHeaderId(commissionEntityList);

                            mAdapter.reloadData(commissionEntityList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                        }
                    }else if(3==type){
                        userEntities= (List<ZHMyUserEntity>) msg.obj;
                        alreadyBuyNum=msg.arg2;
                        if (userEntities.size() > 0) {
                            userEntities=gennerterUserHeaderId(userEntities);
                            userAdapter.reloadData(userEntities);
                            // Invalidating the adapter makes the list rebuild all rows from the
                            // new data.
                            userAdapter.notifyDataSetInvalidated();
                            user_min_id=msg.arg1;
                        } else {
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                        }
                    }
                    // Ends the pull-to-refresh state in every branch, including the empty or null
                    // cases above.
                    mListView.stopRefresh();
                    break;
                case REFRESH_FAIL:
                    mListView.stopRefresh();
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Without a network the refresh ends at once and no request is sent.
        if (!CommonUtils.hasNetWork(mContext)) {
            mListView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else {
            MyLog.d(TAG, "onRefresh type:" + type);
            if(1==type) {//已结算
                // Only the settled list updates its last-refresh time.
                mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
                new ZHCommissionListProtocol(userid, "closed", 0, mHandler, REFRESH_SUCCESS, REFRESH_FAIL).execute();
            }else{
                // Resetting the cursor makes the refresh fetch the first page of users again.
                user_min_id=0;
               new ZHMyUserProtocol(userid, mHandler,user_min_id, REFRESH_SUCCESS, REFRESH_FAIL).execute();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (CommonUtils.hasNetWork(mContext)) {
            MyLog.d(TAG, "onLoadMore type:" + type);
            if(1==type){//已结算
            // Pages after the last commission shown, using getMinId as the cursor.
            new ZHCommissionListProtocol(userid, "closed", getMinId(), mHandler, LOAD_SUCCESS, LOAD_FAIL).execute();
            }else {
                new ZHMyUserProtocol(userid, mHandler,user_min_id, LOAD_SUCCESS, LOAD_FAIL).execute();
            }
        } else {
            mListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
        }
    }

    /**
     * Returns the id of the last loaded commission, e.g. ids 12 then 7 give 7; an empty list gives
     * 0, the same cursor as a first-page request.
     */
    private int getMinId() {
        return commissionEntityList.size() > 0 ? commissionEntityList.get(commissionEntityList.size() - 1).id : 0;
    }


    /**
     * Orders users by ascending header id and returns 0 for equal ids, so the stable sort keeps
     * users of one month in their arrival order.
     */
    private class UserEntityComparator implements Comparator<ZHMyUserEntity> {
        @Override
        public int compare(ZHMyUserEntity lhs, ZHMyUserEntity rhs) {
            return (lhs.getHeaderId()<rhs.getHeaderId())? -1: (lhs.getHeaderId()>rhs.getHeaderId()) ? 1:0;
        }
    }
}
