package com.belroria.carinternet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单：builder()创建，addSheetItem添加选项，show()显示。
 * 点击选项时回调 onClick(which)，which 从 1 开始（第一个选项为 1），随后关闭菜单。
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF"), GRAY("#8F8F8F");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		final TextView textView;
		final SheetItemColor color;
		final OnSheetItemClickListener listener;

		SheetItem(TextView textView, SheetItemColor color, OnSheetItemClickListener listener) {
			this.textView = textView;
			this.color = color;
			this.listener = listener;
		}
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private ScrollView sv_content;
	private LinearLayout ll_items;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.actionsheetdialog, null);
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txt_title = (TextView) view.findViewById(R.id.actionsheetdialog_title);
		sv_content = (ScrollView) view.findViewById(R.id.actionsheetdialog_scroll);
		ll_items = (LinearLayout) view.findViewById(R.id.actionsheetdialog_items);
		view.findViewById(R.id.actionsheetdialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return addSheetItem(textView, color, listener);
	}

	/**
	 * 以调用方准备好的TextView（如带不同字号的多行文字）作为选项
	 */
	public ActionSheetDialog addSheetItem(TextView textView, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(textView, color, listener));
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		ll_items.removeAllViews();
		int size = sheetItemList.size();
		if (size == 0) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// 选项较多时限制高度为屏幕的一半，内容可滚动
		if (size >= 7) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sv_content.getLayoutParams();
			params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
			sv_content.setLayoutParams(params);
		}
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = sheetItem.textView;
			if (textView.getParent() != null) {
				((ViewGroup) textView.getParent()).removeView(textView);
			}
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(sheetItem.color.color));
			textView.setMinHeight((int) (48 * density));
			int padding = (int) (8 * density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setBackgroundColor(Color.WHITE);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetItem.listener != null) {
						sheetItem.listener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			if (i > 1) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
				ll_items.addView(divider, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
			}
			ll_items.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
