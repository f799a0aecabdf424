/*
 * Shows a push notification as a dialog-style screen. If the intent carries a "url" extra, the
 * OFFICIAL layout is used and the Uri parsed from it is kept for the buy button. Otherwise
 * getNotification reads the push details saved in the "push_userid_type" preferences, picks a
 * dialog type, and then wipes that store. setUI shows or hides views for the chosen type. In
 * onClick, the green button opens the screen that matches the type, and the red button closes the
 * dialog. The check box stores its state as "flow_ck_prompt" in the same preferences.
 */
package com.belroria.flows.activiity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;

/**
 * 推送消息弹出窗口类
 */
public class PushDialogActivity extends Activity implements View.OnClickListener {
	private TextView tv_title, tv_content, tv_detail, tv_success, tv_traffic;
	private Button btn_green, btn_know;
	private RelativeLayout rl_remind;
	private CheckBox ck_prompt;

	/**
	 * Holds the value read from preferences, or -1 when the key is absent.
	 */
	private float olf; // 剩余流量
	/**
	 * Defaults to 0 (RECHARGE) when getNotification finds nothing that sets another type.
	 */
	private int type;
	private String cid, oid, recharge_date, traffic, end_date, select_w, text,
			title;
	private Uri uri;

	private static final int RECHARGE = 0; // 提示充值
	private static final int CHANGECARD = 1; // 提示换卡
	private static final int NOCARD = 2; // 没有卡
	private static final int RECHARGESUCCESS = 3; // 充值成功
	private static final int OFFICIAL = 4; // 推荐官方库用户购买
	private static final int DEFAULT = 5; // 默认样式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_flow);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_green = (Button) findViewById(R.id.btn_green);
		btn_know = (Button) findViewById(R.id.btn_red);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_success = (TextView) findViewById(R.id.tv_success);
		tv_traffic = (TextView) findViewById(R.id.tv_traffic);
		rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);
		ck_prompt = (CheckBox) findViewById(R.id.ck_prompt);

		// On the url path getNotification is skipped, so any stored push data is neither read nor
		// cleared.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			type = OFFICIAL;
			uri = UrlUtils.getByUrl(url);
		} else {
			getNotification();
		}
		btn_know.setOnClickListener(this);
		btn_green.setOnClickListener(this);

		// Must come after type and the preference fields are set, because setUI reads them.
		setUI(type);

		ck_prompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is written to the same store that getNotification clears; it keeps this key.
				SharedPreferences sp = Deeper.context.getSharedPreferences(
						"push_userid_type", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();// 获取编辑器
				editor.putBoolean("flow_ck_prompt", ck_prompt.isChecked());
				editor.commit();// 提交修改
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_green: {
			// Types with no case here, such as DEFAULT, do nothing when tapped. setUI hides the
			// green button for DEFAULT and CHANGECARD.
			switch (type) {
			case RECHARGE: // 充值
				Intent intent = new Intent(this, FlowPackageActivity.class);
				intent.putExtra("iccid", cid);
				startActivity(intent);
				finish();
				break;
			case CHANGECARD: // 换卡

				break;
			case NOCARD: // 无卡
				startActivity(new Intent(this, FlowManageActivity.class));// 流量管理界面
				finish();
				break;
			case RECHARGESUCCESS: // 查看充值订单
				Intent i = new Intent(this, FlowRechargeActivity.class);
				i.putExtra("orderid", oid);
				startActivity(i);
				finish();
				break;
			case OFFICIAL:
				// When no Uri came out of the url, the user sees a toast and the dialog closes
				// without opening anything.
				if (uri == null) {
					ToastUtils.showStringToast(this, "不能购买");
					finish();
					break;
				}	
				Intent it = new Intent(Intent.ACTION_VIEW, uri);							
				startActivity(it);
				finish();
				break;
			}
		}
			break;
		case R.id.btn_red:
			finish(); // 知道了，退出窗体
			break;
		}
	}

	/**
	 * 根据不同的类型设置界面不同的内容
	 * 
	 * @param type
	 */
	private void setUI(int type) {
		switch (type) {
		case RECHARGE: // 充值
			tv_title.setText(getResources().getText(R.string.flow_remind_title));
			tv_content.setText(getResources().getText(
					R.string.flow_remind_content));
			tv_detail.setText(getResources().getText(R.string.flow_remind_iccid)
					+ cid);
			tv_success.setVisibility(View.GONE);
			tv_traffic.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
			btn_green.setText(R.string.flow_recharge_bt);
			break;
		case CHANGECARD: // 换卡
			tv_title.setText(getResources()
					.getText(R.string.flow_change_title));
			tv_content.setText(getResources().getText(
					R.string.flow_change_content));
			tv_success.setText(getResources().getText(
					R.string.flow_change_detail));
			tv_detail.setVisibility(View.GONE);
			tv_traffic.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
			btn_green.setVisibility(View.GONE);
			break;
		case NOCARD: // 无卡
			tv_title.setText(getResources().getText(R.string.flow_error_title));
			tv_content.setText(getResources().getText(
					R.string.flow_error_content));
			tv_success.setText(getResources().getText(
					R.string.flow_error_detail));
			tv_detail.setVisibility(View.GONE);
			tv_traffic.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
			btn_green.setText(R.string.flow_traffic_bt);
			break;
		case RECHARGESUCCESS: // 充值成功
			tv_title.setText(getResources().getText(
					R.string.flow_recharge_title));
			tv_content.setText(getResources().getText(
					R.string.flow_recharge_orderid)
					+ oid
					+ getResources().getText(R.string.flow_recharge_content));
			tv_detail.setVisibility(View.GONE);
			tv_success.setText(getResources().getText(
					R.string.flow_recharge_success)
					+ recharge_date);
			tv_traffic.setVisibility(View.GONE);
			// The remind row stays visible only when olf is exactly 0. An absent olf reads as -1,
			// which hides it.
			if (olf != 0)
				rl_remind.setVisibility(View.GONE);
			btn_green.setText(R.string.flow_remind_bt);
			break;
		case OFFICIAL: // 官方库
			tv_title.setText(getResources().getText(
					R.string.flow_remind_buyOfficial_title));
			tv_content.setText(getResources().getText(
					R.string.flow_remind_buyOfficial));
			tv_success.setVisibility(View.GONE);
			tv_detail.setVisibility(View.GONE);
			tv_traffic.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
			ck_prompt.setVisibility(View.VISIBLE);
			btn_green.setText(R.string.flow_remind_buy);
			break;
		case DEFAULT: // 默认
			// Shows the pushed title and text as they are; each is an empty string if it was not
			// stored.
			tv_title.setText(title);
			tv_content.setText(text);
			tv_success.setVisibility(View.GONE);
			tv_detail.setVisibility(View.GONE);
			tv_traffic.setVisibility(View.GONE);
			rl_remind.setVisibility(View.GONE);
			btn_green.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 获取保存着cid、oid、recharge_date等参数的SharedPreferences
	 */
	private void getNotification() {
		SharedPreferences sp = Deeper.context.getSharedPreferences(
				"push_userid_type", Context.MODE_PRIVATE);
		cid = sp.getString("cid", ""); // 卡号
		oid = sp.getString("oid", ""); // 订单id
		recharge_date = sp.getString("recharge_date", ""); // 充值成功时间
		traffic = sp.getString("traffic", ""); // 卡流量
		end_date = sp.getString("end_date", ""); // 卡到期时间
		olf = sp.getFloat("olf", -1); // 剩余流量
		select_w = sp.getString("select_w", ""); // 传递的参数
		title = sp.getString("title", ""); // 推送内容标题
		text = sp.getString("text", ""); // 推送内容
		String push_userid_type = sp.getString("push_userid_type", null);

		// 设置弹窗样式
		if (!StringUtils.isEmpty(cid)) { // 用户流量不足
			type = RECHARGE;
		} else if (!StringUtils.isEmpty(oid)) { // 充值成功
			type = RECHARGESUCCESS;
		}
		if (!StringUtils.isEmpty(select_w)
				|| NumberUtil.parseInt(push_userid_type, -1) > 8) { // 自定义显示窗口
			type = DEFAULT;
		}

		// 清空存储内容
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		// The whole store is wiped after reading so the same push is shown only once; the
		// "don't prompt" choice (flow_ck_prompt) is kept.
		boolean prompt = sp.getBoolean("flow_ck_prompt", false);
		// Clearing removes the check-box flag as well, so the value read just before is written
		// back inside the same commit.
		editor.clear();
		editor.putBoolean("flow_ck_prompt", prompt);
		editor.commit();// 提交修改
	}

}
