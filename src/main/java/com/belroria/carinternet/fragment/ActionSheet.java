package com.belroria.carinternet.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项菜单（Fragment）：createBuilder创建，显示时把半透明背景和按钮加到Activity的内容上。
 * 点击其他按钮回调 onOtherButtonClick（index 从 0 开始），关闭时回调 onDismiss
 * （isCancel：点取消按钮或点背景关闭为 true，点其他按钮关闭为 false）。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;

	private boolean mDismissed = true;
	private boolean isCancel = true;
	private ActionSheetListener mListener;
	private View mView;
	private ViewGroup mGroup;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	private void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		manager.beginTransaction().add(this, tag).commit();
	}

	private void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = createView();
		mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		mGroup.removeView(mView);
		super.onDestroyView();
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	private View createView() {
		Context context = getActivity();
		float density = getResources().getDisplayMetrics().density;
		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		View bg = new View(context);
		bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		bg.setId(BG_VIEW_ID);
		bg.setOnClickListener(this);
		parent.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (10 * density);
		panel.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.BOTTOM;
		parent.addView(panel, panelParams);

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				TextView button = createButton(context, titles[i], density);
				button.setId(CANCEL_BUTTON_ID + i + 1);
				button.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					params.topMargin = Math.max(1, (int) density);
				}
				panel.addView(button, params);
			}
		}
		TextView cancel = createButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE), density);
		cancel.setId(CANCEL_BUTTON_ID);
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = padding;
		panel.addView(cancel, cancelParams);
		return parent;
	}

	private TextView createButton(Context context, String title, float density) {
		TextView button = new TextView(context);
		button.setText(title);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(Color.parseColor("#037BFF"));
		button.setBackgroundColor(Color.WHITE);
		button.setMinHeight((int) (48 * density));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
		}
		dismiss();
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		private Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), bundle);
			actionSheet.mListener = mListener;
			actionSheet.show(mFragmentManager, "actionSheet");
			return actionSheet;
		}
	}
}
