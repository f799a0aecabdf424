/*
 * Lists the user's shared trip history from HistoryShareDao in a pull-to-refresh list, with a
 * calendar popup to jump to a given day. onCreate shows a progress dialog, and InitData, when
 * online, calls HistoryShareProtocol with the newest stored date; both its callback outcomes and
 * the offline branch end in setData, which dismisses the dialog and builds the adapter from the
 * DAO. Protocol results are given local message codes and routed through handler. Pull-down
 * refresh calls the protocol with the top row's date; pull-up loading reads further rows from the
 * DAO only.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.HistoryShareAdapter;
import com.belroria.carinternet.dao.HistoryShareDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.HistoryShare;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.HistoryShareProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.CalendarItemClickListener;
import com.belroria.carinternet.view.CalendarView;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.draw.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史分享
 */
public class HistoryShareA extends BaseActivityMonitorService implements View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = "HistoryShareA";
	private ImageView iv_back;
	private ImageView iv_calendar;
	private RelativeLayout rl_title;
	private CalendarPopupWindow sharePopup;
	private CalendarView calendarView;

	private XListView mListView;
	private List<HistoryShare> shareList;
	private List<HistoryShare> allShareList = new ArrayList<HistoryShare>();
	private HistoryShareAdapter shareAdapter;
	private Context mContext;
	private User user;
	
	/**
	 * Local codes that handler switches on; protocol codes are rewritten to these before sending.
	 */
	private static final int MSG_INIT_LIST = 91001;
	private static final int MSG_REFRESH_LIST = 9092;
	private static final int MSG_REQUEST_FAIL = 9093;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_share);
		mContext = this;
		user = UserDao.getUser();
		progressDialog.setMessage("正在加载数据");
		progressDialog.show();
		
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_back = (ImageView) findViewById(R.id.iv_back); 
		iv_calendar = (ImageView) findViewById(R.id.iv_calendar); 
		mListView = (XListView) findViewById(R.id.xlistview_history);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		
		sharePopup = new CalendarPopupWindow(this);
		calendarView = sharePopup.getmCalendarView();
		sharePopup.setOnItemClickListener(new CalendarItemClickListener() {
			
			@Override
			public void onClick(int position) {
				Calendar selectDay =  calendarView.getCalendarAtPosition(position);
				long date = selectDay.getTimeInMillis();
				String str = DateUtil.getStringYMD_HMS(date);
				ToastUtils.showStringToast(HistoryShareA.this, str);
			}
		});
		iv_calendar.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		sharePopup.setOnItemClickListener(new CalendarItemClickListener() {
			
			@Override
			public void onClick(int position) {
				Calendar selectDay =  calendarView.getCalendarAtPosition(position);
				long startTime = selectDay.getTimeInMillis();
				// Builds a one-day window: start is the selected day's time, end is the same time
				// one day later; a day with no rows only shows a toast.
				selectDay.add(Calendar.DAY_OF_MONTH, 1);
				long endTime = selectDay.getTimeInMillis();
				boolean iscurrent = HistoryShareDao.getDateHistoryShare(startTime, endTime, user.userid + "");
				if(iscurrent){
					allShareList.clear();
					// The whole list is replaced by the DAO rows for startTime before it is
					// searched.
					allShareList.addAll(HistoryShareDao.getHistoryShareListByDate(startTime, user.userid + ""));
					shareAdapter.notifyDataSetChanged();
					for(int i =0; i<allShareList.size(); i++){
						HistoryShare share = allShareList.get(i);

						// Compares the part before the first space of both date strings, i.e. the
						// day part, so the first row from that day is found.
						if(calendarView.getStrDateAtPosition(position).split(" ")[0].equals(share.date.split(" ")[0])){
							// Positions are offset by one, the same offset onItemClick removes
							// with position - 1; the popup closes only when a match is found.
							mListView.setSelection(i+1);
							sharePopup.dismiss();
							break;
						}
					}
				}else{
					ToastUtils.showStringToast(mContext, "无此日行程相关数据");
				}
			}
		});
		InitData();
	}
	
	private void InitData() {
		if(CommonUtils.hasNetWork(this)){
			String maxDate = HistoryShareDao.getHistoryShareMaxDate(user.userid + "");
			new HistoryShareProtocol(user.userid + "", user.carnumber, maxDate, new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// -1000: 网络错误, 1000: 请求成功
					if(msg.what == HistoryShareProtocol.HISTORY_SHARE_FAIL){
						// Failure returns true and success false to the protocol; both are
						// forwarded to handler with what rewritten.
						msg.what = MSG_REQUEST_FAIL;
						handler.sendMessage(msg);
						return true;
					}
					if(msg.what == HistoryShareProtocol.HISTORY_SHARE_SUCCESS){
						msg.what = MSG_INIT_LIST;
						handler.sendMessage(msg);
					}
					return false;
				}
			}).execute();
		}else{
			ToastUtils.showStringToast(this, "请检查您的网络接连状态");
			setData();
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_LIST:
				setData();
				break;
			case MSG_REFRESH_LIST:
				shareList = (List<HistoryShare>) msg.obj;
				if(shareList != null && shareList.size() > 0){
					// New rows are inserted at index 0 so they sit above the existing list; a null
					// or empty result instead reloads the whole list from the DAO.
					allShareList.addAll(0, shareList);
				}else{
					allShareList.clear();
					allShareList.addAll(HistoryShareDao.getHistoryShareList(user.userid + ""));
				}
				shareAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				break;
			case MSG_REQUEST_FAIL:
				setData();
				mListView.stopRefresh();
				break;
			default:
				break;
			}
		}
		

	};

	/**
	 * Runs after the first load and after any failed request, so each of these calls rebuilds the
	 * list and adapter from the DAO.
	 */
	private void setData(){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		shareList = HistoryShareDao.getHistoryShareList(user.userid + "");
		// The adapter is created only when rows exist; with none on the first load, shareAdapter
		// stays null, which onRefresh and onLoadMore check for.
		if(shareList != null && shareList.size() > 0 ){
			allShareList.clear();
			allShareList.addAll(shareList);
			shareAdapter = new HistoryShareAdapter(this, allShareList);
			mListView.setAdapter(shareAdapter);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HistoryShareA.this, WebViewActivity.class);
				// Subtracting one maps the list position back to an index in allShareList.
				intent.putExtra("HistoryShare", allShareList.get(position - 1));
				startActivity(intent);
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_calendar:
			if(sharePopup.isShowing()){
				sharePopup.dismiss();
			}else{
				sharePopup.showAsDropDown(rl_title);
			}
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		
		// Without an adapter or a first row there is no date to send, so the spinner is stopped at
		// once.
		if(shareAdapter == null || shareAdapter.getItem(0)==null){
			mListView.stopRefresh();
			return ;
		}
		if(CommonUtils.hasNetWork(mContext)){			
			// The top row's date is sent to the protocol in place of the stored maximum used by
			// InitData.
			HistoryShare historyShare = (HistoryShare) shareAdapter.getItem(0);
			new HistoryShareProtocol(user.userid + "", user.carnumber, historyShare.date, new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what == HistoryShareProtocol.HISTORY_SHARE_FAIL){
						msg.what = MSG_REQUEST_FAIL;
						handler.sendMessage(msg);
						return true;
					}
					if(msg.what == HistoryShareProtocol.HISTORY_SHARE_SUCCESS){
						msg.what = MSG_REFRESH_LIST;
						handler.sendMessage(msg);
					}
					return false;
				}
			}).execute();
		}else{
			mListView.stopRefresh();
		}
	}
	
	@Override
	public void onLoadMore() {
		// Returns early when there is no adapter or when the last index of allShareList is not
		// below the adapter's count.
		if(shareAdapter == null || allShareList.size()-1  >= shareAdapter.getCount()){
			return ;
		}
		HistoryShare historyShare = (HistoryShare) shareAdapter.getItem(allShareList.size()-1);
		// The last row's date is turned into milliseconds by DateUtil.getLong and divided by 1000,
		// e.g. 1500000000000 becomes 1500000000 seconds, before going to the DAO.
		shareList = HistoryShareDao.getHistoryShareList(user.userid + "", DateUtil.getLong(historyShare.date)/1000 + "");
		if(shareList != null && shareList.size() > 0){
			allShareList.addAll(shareList);
			shareAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}else{
			// On an empty page the footer view is removed and a toast shown; stopLoadMore runs
			// only in the branch above.
			mListView.removeFootView();
			ToastUtils.showStringToast(this, "没有更多数据内容了！");
		}
		
	}
}
