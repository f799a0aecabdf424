/*
 * Hosts the drive and prevue activity lists as child fragments in one container and switches
 * between them with a segmented control, showing the drive list first. Children are looked up by
 * the tags "drive" and "prevue" before new ones are made, so fragments restored by the child
 * FragmentManager are reused and not added twice. Each switch calls updateData on the child being
 * shown. The header buttons open ActionManageActivity when a user is logged in, or a login
 * reminder otherwise, and toggle the host's sliding menu. One progress dialog, created on first
 * use, is shown and hidden for the children.
 */
package com.belroria.zijiayou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.view.MyProgressDialog;
import com.belroria.carinternet.view.SegmentedGroup;
import com.belroria.zijiayou.activity.ActionManageActivity;
import com.belroria.zijiayou.util.DialogUtils;
import com.belroria.zijiayou.constant.ActionConstant;

public class SelfDrivingFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "SelfDrivingFragment";
	private MainActivity mContext;
	/**
	 * Static, so these child references are shared by all instances of this fragment; onDestroy
	 * clears them.
	 */
	private static DriveActionFragment driveActionFragment;
	private static PrevueActionFragment prevueActionFragment;

	private ImageView iv_left_menu, iv_action_manage;
	private SegmentedGroup action_segmented;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) this.getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selfdriving, null);
		iv_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);
		iv_action_manage = (ImageView) view.findViewById(R.id.action_manage);
		action_segmented = (SegmentedGroup) view.findViewById(R.id.action_segmented);
		action_segmented.setOnCheckedChangeListener(this);
		// White and dark-blue tint for the segmented control.
		action_segmented.setTintColor(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF223E5E"));
		driveActionFragment = (DriveActionFragment) this.getChildFragmentManager().findFragmentByTag("drive");
		prevueActionFragment = (PrevueActionFragment) this.getChildFragmentManager().findFragmentByTag("prevue");
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		if (driveActionFragment == null) {
			driveActionFragment = new DriveActionFragment();
			fragmentTransaction.add(R.id.fl_content, driveActionFragment, "drive");
		}
		if (prevueActionFragment == null) {
			prevueActionFragment = new PrevueActionFragment();
			fragmentTransaction.add(R.id.fl_content, prevueActionFragment, "prevue");
		}
		// One transaction hides the prevue list and shows the drive list, whether the children
		// were new or restored.
		fragmentTransaction.hide(prevueActionFragment).show(driveActionFragment).commit();
		iv_left_menu.setOnClickListener(this);
		iv_action_manage.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_manage:
			if (UserDao.isLogin()) {
				Intent ManageIntent = new Intent(mContext, ActionManageActivity.class);
				mContext.startActivity(ManageIntent);
			} else {
				// Users who are not logged in get a login prompt tagged ActionConstant.MANAGER
				// instead of the management screen.
				DialogUtils.loginRemind(mContext, ActionConstant.MANAGER);
			}
			break;
		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId other than the two list buttons begins a transaction that is never
		// committed, so nothing changes.
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.list_action_drive:// 出行活动
			fragmentTransaction.hide(prevueActionFragment).show(driveActionFragment).commit();
			driveActionFragment.updateData();
			break;
		case R.id.list_action_prevue:// 预告活动
			fragmentTransaction.hide(driveActionFragment).show(prevueActionFragment).commit();
			prevueActionFragment.updateData();
			break;
		}
	}

	/**
	 * 子页加载数据时显示的进度框
	 */
	private MyProgressDialog loadDataDialog;

	/**
	 * The dialog is built once and reused; it is only shown if it is not already visible, so
	 * repeated calls don't stack dialogs.
	 */
	public void showLoadDataDialog() {
		if (loadDataDialog == null) {
			loadDataDialog = MyProgressDialog.createDialog(mContext);
			loadDataDialog.setMessage("正在加载...");
		}
		if (!loadDataDialog.isShowing()) {
			loadDataDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is not showing.
	 */
	public void hideLoadDataDialog() {
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static fields lets the destroyed children be released.
		driveActionFragment = null;
		prevueActionFragment = null;
	}
}
