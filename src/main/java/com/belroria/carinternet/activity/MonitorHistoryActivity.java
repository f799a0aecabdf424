/*
 * Lists the current user's monitor periods. Rows are read from the local database through
 * MonitorPeriodDao, and missing ranges are requested from the server with
 * GetMonitorPeriodProtocol. refreshData requests the range from the newest local start time up to
 * now, or everything when the database is empty. The handler's head case then reloads the newest
 * ten rows from the database. Load-more reads older rows ten at a time from the database. When the
 * database has none left, it asks the server for the seven days before the oldest row shown.
 */
package com.belroria.carinternet.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.MonitorHistoryAdapter;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.view.XListView;
import com.belroria.monitor.protocol.GetMonitorPeriodProtocol;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 监控内容历史列表
 *
 */
public class MonitorHistoryActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MonitorHistoryActivity";
    /**
     * The handler's arg1 tells the two uses apart: 0 reloads the head from the database, and any
     * other value appends the list in msg.obj.
     */
    public static final int MSG_REFRESH_FINISHED = 10001;   //表示本次刷新结束
    public static final int MSG_LIST_LOAD = 10002;
    /**
     * Page size for both the head reload and each local load-more query.
     */
    public static final int LIST_DATA_SIZE = 10;

    private XListView xListView;
    private MonitorHistoryAdapter historyAdapter;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_history);
        xListView = (XListView) findViewById(R.id.lv_monitor_history);
        // The current user's id as a string; it scopes every DAO query on this screen.
        userId = String.valueOf(UserDao.getUser().userid);
        findViewById(R.id.iv_back).setOnClickListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // The adapter is null until the first head refresh arrives, and an empty list also
                // means nothing to page from; both cases fall back to refreshData.
                List<MonitorPeriod> monitorPeriodList = historyAdapter == null ? null : historyAdapter.getMonitorCycleList();
                if(monitorPeriodList != null && monitorPeriodList.size()>0){
                    MonitorPeriod period = monitorPeriodList.get(monitorPeriodList.size()-1);
                    // Takes up to ten stored rows whose start time is earlier than the last row
                    // shown, for this user.
                    List<MonitorPeriod> periodList = MonitorPeriodDao.loadMoreLessStartTime(period.startTime, LIST_DATA_SIZE, userId);
                    MyLog.d(TAG, " periodList.size()="+periodList.size());

                    // Local rows go through the handler with arg1 = 1 so they are appended, not
                    // reloaded.
                    if(periodList.size()>0 ){
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_REFRESH_FINISHED;
                        msg.obj = periodList;
                        msg.arg1 = 1;//表示加载尾部
                        handler.sendMessage(msg);
                    }else{//数据库里的数据已加载完，向服务器获取此前7天的数据
                        // lastData is the same last row as period.
                        MonitorPeriod lastData = monitorPeriodList.get(monitorPeriodList.size()-1);
                        Date lastDate = DateUtil.getDate(lastData.startTime);
                        // The server window runs from seven days before the last row's start time
                        // up to that start time. Both ends use the underscore form in place of
                        // spaces.
                        Date before7Day = DateUtil.getDate(lastDate, Calendar.DAY_OF_MONTH, -7);
                        GetMonitorPeriodProtocol getMonitorPeriodProtocol = new GetMonitorPeriodProtocol(DateUtil.getNormalUnderLineString(before7Day), lastData.getStartTime().replaceAll(" ", "_"), handler, 1);
                        getMonitorPeriodProtocol.execute();
                    }
                }else{
                    refreshData();
                }
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refreshData();
    }

    /**
     * 重新刷新最新数据
     */
    private void refreshData() {
        //查找数据库的最后一条数据来确定向服务器拉取的时间段
        MonitorPeriod lastData = MonitorPeriodDao.getLastMonitorPeriod(userId);
        // With no local rows, both bounds are passed as null.
        if(lastData == null){
            GetMonitorPeriodProtocol getMonitorPeriodProtocol = new GetMonitorPeriodProtocol( null, null, handler);
            getMonitorPeriodProtocol.execute();
        }else{
            String startTime = lastData.startTime;
            // The space is replaced with an underscore so the start bound has the same form as the
            // end bound made by getNormalUnderLineString.
            startTime = startTime.replaceAll(" ", "_");
            GetMonitorPeriodProtocol getMonitorPeriodProtocol = new GetMonitorPeriodProtocol(startTime, DateUtil.getNormalUnderLineString(new Date()), handler);
            getMonitorPeriodProtocol.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_REFRESH_FINISHED:
                    // Both indicators are stopped, since the message can end either a pull-refresh
                    // or a load-more.
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    if(msg.arg1 == 0){//表示刷新头部
                        // A head refresh ignores msg.obj and rereads the newest ten rows from the
                        // database, so it shows whatever is stored at that moment.
                        List<MonitorPeriod> list = MonitorPeriodDao.getAllByStartTimeDesc(LIST_DATA_SIZE, userId);
                        // The adapter is created on the first head refresh and reloaded in place
                        // after that.
                        if(historyAdapter ==null){
                            historyAdapter = new MonitorHistoryAdapter(MonitorHistoryActivity.this, list);
                            xListView.setAdapter(historyAdapter);
                        }else{
                            historyAdapter.reload(list);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }else{//表示刷新尾部
                        // A tail message with a null obj only stops the indicators.
                        if(msg.obj!=null){
                            List<MonitorPeriod> periodList = (List<MonitorPeriod>) msg.obj;
                            // In the local load-more path the adapter exists, because the page was
                            // computed from its list.
                            historyAdapter.append(periodList);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_LIST_LOAD:
                    break;
                default:
                    MyLog.d(TAG, "Not any one match! what:"+msg.what);
            }
        }
    };
}
