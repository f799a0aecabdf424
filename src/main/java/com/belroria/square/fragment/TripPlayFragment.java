package com.belroria.square.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.ImageInfoActivity;
import com.belroria.square.activity.LineMapActivity;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.square.adapter.DayTravelAdapter;
import com.belroria.square.adapter.TravelIndexAdapter;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.DayTravelEntity;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.TravelGalleryEntity;
import com.belroria.square.entity.TripEntity;
import com.belroria.square.entity.ZjyIndexDayEntity;
import com.belroria.square.protocol.DayTravelProtocol;
import com.belroria.square.protocol.PlazaMapTravelProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 游记页的直播(游记)标签：按天排列的时间线。每一天的内容由 PlazaMapTravelProtocol 取得，
 * 天的标题可以打开当天的行程(DayTravelProtocol)，地址打开地图，图片打开大图
 */
public class TripPlayFragment extends UmengAnalyticsBaseFragment implements XListView.IXListViewListener {

	private static final int DAY_GALLERY = 100013;

	private String zjyid;
	private String userid;
	/** 游记开始时间 */
	private String s_time;

	private XListView mListView;
	private TextView tv_empty;
	private TextView tv_item_day;
	private TravelIndexAdapter mAdapter;
	private List<TripEntity> tripEntities = new ArrayList<TripEntity>();
	/** 已取得的各天内容，按第几天排序 */
	private TreeMap<Integer, TravelGalleryEntity> galleries = new TreeMap<Integer, TravelGalleryEntity>();
	/** 还没有回复的天数 */
	private int pending;
	private Dialog dayDialog;

	public void setZjyid(String zjyid, String userid) {
		this.zjyid = zjyid;
		this.userid = userid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			s_time = getArguments().getString("s_time");
		}
		View view = inflater.inflate(R.layout.fragment_trip_play, container, false);
		mListView = (XListView) view.findViewById(R.id.trip_lv);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new TravelIndexAdapter(getActivity(), tripEntities, handler);
		mAdapter.setZjyid(zjyid);
		mListView.setAdapter(mAdapter);

		TravelIndexActivity activity = (TravelIndexActivity) getActivity();
		activity.xListView = mListView;
		tv_item_day = (TextView) activity.ll_day.findViewById(R.id.tv_item_day);
		activity.ll_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripEntity first = getFirstVisibleTrip();
				if (first != null) {
					showDayTravel(first.date);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				showCurrentDay();
			}
		});
		initData();
		return view;
	}

	/**
	 * 重新取各天的内容
	 */
	public void initData() {
		if (mListView == null) {
			return;
		}
		List<ZjyIndexDayEntity> days = ZjyIndexDao.getDayList();
		if (days == null || days.isEmpty()) {
			mListView.stopRefresh();
			tv_empty.setVisibility(tripEntities.isEmpty() ? View.VISIBLE : View.GONE);
			return;
		}
		if (!CommonUtils.hasNetWork(getActivity())) {
			mListView.stopRefresh();
			ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
			return;
		}
		galleries.clear();
		pending = days.size();
		for (ZjyIndexDayEntity day : days) {
			if (day.cal <= 0 && s_time != null && DateUtil.getDate(s_time) != null && DateUtil.getDate(day.date) != null) {
				// 没有给出第几天时按游记开始时间算
				day.cal = DateUtil.calInterval(DateUtil.getDate(s_time), DateUtil.getDate(day.date), "D") + 1;
			}
			new PlazaMapTravelProtocol(zjyid, day, handler).execute();
		}
	}

	/**
	 * 由各天的内容拼出时间线：每天先是天的标题，然后是当天的各行
	 */
	private void buildList() {
		tripEntities.clear();
		for (Map.Entry<Integer, TravelGalleryEntity> e : galleries.entrySet()) {
			TravelGalleryEntity gallery = e.getValue();
			TripEntity header = new TripEntity();
			header.type = TripEntity.TYPE_DAY;
			header.date = gallery.date;
			header.cal = e.getKey();
			tripEntities.add(header);
			for (TripEntity trip : gallery.tripEntities) {
				trip.cal = e.getKey();
				tripEntities.add(trip);
			}
		}
		mAdapter.notifyDataSetChanged();
		tv_empty.setVisibility(tripEntities.isEmpty() && pending == 0 ? View.VISIBLE : View.GONE);
		showCurrentDay();
	}

	private TripEntity getFirstVisibleTrip() {
		if (mListView == null || tripEntities.isEmpty()) {
			return null;
		}
		int index = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
		if (index < 0) {
			index = 0;
		}
		if (index >= tripEntities.size()) {
			index = tripEntities.size() - 1;
		}
		return tripEntities.get(index);
	}

	/**
	 * 悬浮栏显示当前看到的是第几天
	 */
	private void showCurrentDay() {
		TripEntity first = getFirstVisibleTrip();
		if (tv_item_day != null && first != null) {
			tv_item_day.setText(first.getCal(getActivity()) + "  " + first.date);
		}
	}

	/**
	 * 打开各天的行程，展开 date 这一天
	 */
	private void showDayTravel(String date) {
		if (!CommonUtils.hasNetWork(getActivity())) {
			ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
			return;
		}
		new DayTravelProtocol(zjyid, date, handler).execute();
	}

	private void scrollToDay(String date) {
		for (int i = 0; i < tripEntities.size(); i++) {
			TripEntity trip = tripEntities.get(i);
			if (trip.type == TripEntity.TYPE_DAY && trip.date != null && trip.date.equals(date)) {
				mListView.setSelection(i + mListView.getHeaderViewsCount());
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded() || mListView == null) {
				return;
			}
			switch (msg.what) {
				case DAY_GALLERY:
					pending--;
					if (msg.arg1 == PlazaMapTravelProtocol.RESULT_SUCCESS && msg.obj != null) {
						TravelGalleryEntity gallery = (TravelGalleryEntity) msg.obj;
						galleries.put(gallery.dayIndex, gallery);
					} else if (msg.arg1 != PlazaMapTravelProtocol.RESULT_SUCCESS && pending == 0 && galleries.isEmpty()) {
						ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
					}
					if (pending <= 0) {
						mListView.stopRefresh();
						mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
					}
					buildList();
					break;
				case TravelIndexAdapter.VIEWCHANGE: {
					// 地址：在地图上显示这个点
					Intent intent = new Intent(getActivity(), LineMapActivity.class);
					intent.putExtra("bundle", msg.getData());
					startActivity(intent);
					break;
				}
				case TravelIndexAdapter.DATECLICK:
					showDayTravel((String) msg.obj);
					break;
				case TravelIndexAdapter.IMAGEVIEW: {
					// 游记里的图片，点赞算在游记上
					ImageInfoEntity entity = (ImageInfoEntity) msg.obj;
					entity.ctype = TravelIndexActivity.TYPE_ZJY;
					Intent intent = new Intent(getActivity(), ImageInfoActivity.class);
					intent.putExtra("entity", entity);
					getActivity().startActivityForResult(intent, ImageInfoActivity.REQUEST);
					break;
				}
				case 200: {
					// 各天的行程
					List<DayTravelEntity> list = (List<DayTravelEntity>) msg.obj;
					if (list.isEmpty()) {
						ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_nodata));
						break;
					}
					ExpandableListView elv = new ExpandableListView(getActivity());
					elv.setGroupIndicator(null);
					elv.setAdapter(new DayTravelAdapter(getActivity(), list, handler));
					elv.expandGroup(msg.arg1);
					elv.setSelectedGroup(msg.arg1);
					if (dayDialog != null && dayDialog.isShowing()) {
						dayDialog.dismiss();
					}
					dayDialog = new Dialog(getActivity());
					dayDialog.setTitle("每日行程");
					dayDialog.setContentView(elv);
					dayDialog.show();
					break;
				}
				case 201:
					ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
					break;
				case DayTravelAdapter.daySelectMsg:
					// 行程里点了某一天：时间线跳到那一天
					if (dayDialog != null && dayDialog.isShowing()) {
						dayDialog.dismiss();
					}
					scrollToDay((String) msg.obj);
					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		mListView.stopLoadMore();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dayDialog != null && dayDialog.isShowing()) {
			dayDialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
		mListView = null;
	}
}
