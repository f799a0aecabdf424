/*
 * Violation screen for the user's car. onCreate checks that the engine number and VIN are at least
 * five characters long and, if either is not, shows a dialog that cannot be cancelled and offers a
 * way to SetCarInfoActivity. The list header shows the plate number and the count of unhandled
 * violations; the sorted list and the count come from two separate CarViolationDao calls. Refresh
 * is disabled, and load-more only removes the footer and shows a one-time "no more data" toast.
 */
package com.belroria.carinternet.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.adapter.ViolationAdapter;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;

import java.util.List;

public class ViolationFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	private static final String TAG = ViolationFragment.class.getSimpleName();
	private MainActivity mContext;
	private XListView lv_violation;
	private TextView tv_carLicence_viewheader, tv_violation_num_viewheader, tv_violation_top,
			tv_violation_blow;
	private LinearLayout linlay_null;
	private View viewHeader;
	private ViolationAdapter mAdapter;
	private List<CarViolation> listCarViolation;
	/**
	 * Unhandled-violation total shown in the header. It is read separately from the list, so it
	 * does not depend on the list's size.
	 */
	private int countViolation;

	private ImageView iv_top_left_menu;

	/**
	 * Limits the "no more data" toast to the first load-more on this fragment instance.
	 */
	boolean firstToast = true;

	private String carNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
		// Runs before the view exists; the dialog is built on the activity context, not on this
		// fragment's view.
		verifyUserInfo();// 验证用户信息是否齐全
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_violation, null);
		viewHeader = LayoutInflater.from(mContext).inflate(R.layout.list_violation_headerview, null);
		tv_carLicence_viewheader = (TextView) viewHeader.findViewById(R.id.tv_carLicence);// 车牌号
		tv_violation_num_viewheader = (TextView) viewHeader.findViewById(R.id.tv_violation_num);// 违章数量
		tv_violation_top = (TextView) viewHeader.findViewById(R.id.tv_violation_top);// 顶部的文字
		tv_violation_blow = (TextView) viewHeader.findViewById(R.id.tv_violation_blow);// 底部文字
		linlay_null = (LinearLayout) viewHeader.findViewById(R.id.tv_violation_linlay_null);// 如果没有数据显示的图片

		// Requires a stored user; the plate number is read once, when the view is created.
		carNumber = UserDao.getUser().carnumber;// 车牌号
		tv_carLicence_viewheader.setText(carNumber);

		iv_top_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);

		iv_top_left_menu.setOnClickListener(this);
		lv_violation = (XListView) view.findViewById(R.id.lv_violation);
		lv_violation.setPullRefreshEnable(false);// 设置是否下拉刷新
		// Load-more is enabled only so that a pull-up can trigger onLoadMore's end-of-list
		// handling; nothing more is fetched.
		lv_violation.setPullLoadEnable(true);// 设置是否上拉加载更多
		lv_violation.setXListViewListener(this);
		lv_violation.addHeaderView(viewHeader, null, false);// 设置头部
		return view;
	}

	/**
	 * 校验用户的信息是否完全，主要是发动机号和车架号
	 */
	public void verifyUserInfo() {
		// A field shorter than five characters counts as not filled in. For example, an engine_no
		// of "12AB" (four characters) opens the dialog even if the VIN is complete.
		User user = UserDao.getUser();
		String engine_no = user.engine_no;
		String vin_no = user.vin_no;
		// 如果发动机号或车架号没有填完，弹出填写车辆信息对话框 ，不填不能查违章
		if (engine_no.length() < 5 || vin_no.length() < 5) {
			setCarInfo();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listCarViolation = CarViolationDao.getCarViolationListSort();// 获取未处理的违章,显示下面的listView
		countViolation = CarViolationDao.getCarViolationCount();// 获取未处理的违章的总条数
		// Both branches set the same header texts and differ only in the number shown.
		if (countViolation == 0) {
			linlay_null.setVisibility(View.VISIBLE);
			tv_violation_top.setText("您有");
			tv_violation_num_viewheader.setText("0");
			tv_violation_blow.setText("条违章记录尚未处理");
		} else {
			linlay_null.setVisibility(View.VISIBLE);
			tv_violation_top.setText("您有");
			tv_violation_num_viewheader.setText(countViolation + "");
			tv_violation_blow.setText("条违章记录尚未处理");
		}
		// The empty-state view is handed to the adapter along with the list.
		mAdapter = new ViolationAdapter(mContext, listCarViolation, linlay_null);
		lv_violation.setAdapter(mAdapter);

		// With zero or one entry the footer is removed. With two or more it stays, so a pull-up
		// can still reach onLoadMore.
		if (listCarViolation == null || listCarViolation.size() == 0) {// 不显示"没有更多数据了"
			lv_violation.removeFootView();
		} else if (listCarViolation != null && listCarViolation.size() == 1) {
			lv_violation.removeFootView();
		}
	}

	/**
	 * 显示填写车辆信息对话框
	 */
	private void setCarInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle("违章查询需要您填写以下信息:");
		builder.setMessage("1.发动机号 \n2.车架号码 \n请点击确定进入车辆信息修改,否则违章功能不可用。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				Intent intent = new Intent(mContext,SetCarInfoActivity.class);
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		// With cancelable off, Back and taps outside the dialog do not close it; only its two
		// buttons do.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// With a null or empty list this does nothing, and stopLoadMore is not called.
		if (listCarViolation != null && listCarViolation.size() > 0) {
			lv_violation.stopLoadMore();
			lv_violation.removeFootView();// 移除脚布局
			if (firstToast) {
				ToastUtils.showStringToast(mContext, "没有更多数据了");
				// Flipping the flag to false stops any later toast; the footer is still removed on
				// every call.
				firstToast = !firstToast;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_menu:
			// The host MainActivity's sliding menu is opened or closed from the top-left icon.
			mContext.getSlidingMenu().toggle();
			break;
		}
	}
}
