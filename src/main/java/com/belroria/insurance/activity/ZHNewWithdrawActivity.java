/*
 * Withdrawal screen: works out the withdrawable amount from the money and deposit extras, lets the
 * user pick a payout account through CashStyleActivity, and submits the request. btn_sure runs
 * getData, which requires a chosen account and channel and a positive amount before showing
 * WithdrawDialog. onClick also handles iv_close and btn_transfer, which this activity does not
 * wire itself; WithdrawDialog is given the activity as its second argument. btn_transfer starts
 * GetCashProtocol, and mHandler closes the inherited progressDialog and, on success, zeroes the
 * shown amount and sets the static isWithdraw flag.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.GetCashProtocol;
import com.belroria.insurance.view.WithdrawDialog;

import java.text.DecimalFormat;

public class ZHNewWithdrawActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	/**
	 * Ties the CashStyleActivity result to the REQUEST_CODE case in onActivityResult.
	 */
	private final int REQUEST_CODE = 101;
	private int userid = 0;
	private ImageView iv_back, obd, whereIcon;
	private RelativeLayout rl_choose;
	private TextView where, who, et_money, tv_deposit, deposit_desc, draw_tip;
	private String account, name, ic_card, depositdesc, subBranch, bank , pOrC;
	/**
	 * -1 means no payout channel has been chosen, and getData rejects it; the protocol and dialog
	 * receive channel+1, so channel 0 is sent as 1.
	 */
	private int channel = -1;// 默认值
	private Button surebtn;
	private float money = 0;
	private int deposit = 0;
	private float drawMoney = 0;
	private WithdrawDialog dialog;
	private GetCashEntity getCashEntity;
	private LinearLayout li_deposit;
	/**
	 * Static, so other screens can read it after this one closes; it is set true on success and
	 * never reset in this class.
	 */
	public static boolean isWithdraw = false;
	DecimalFormat decimalFormat;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetCashProtocol.SUCCESS:// 成功
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Zeroing drawMoney makes getData refuse another submission until the screen is
				// opened again.
				drawMoney = 0;
				// The ".00" pattern prints no integer digit for zero, so format(0) gives ".00" and
				// the leading "0" turns it into "0.00".
				et_money.setText("0" + decimalFormat.format(drawMoney));
				isWithdraw = true;
				ToastUtils.showStringToast(mContext,getString(R.string.insurance_transfer_success));
				break;
			case GetCashProtocol.FAIL:// 失败
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String err = (String) msg.obj;
				ToastUtils.showStringToast(mContext, getString(R.string.insurance_transfer_fail) + err);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_withdraw);
		mContext = this;
		if (UserDao.getUser() != null) {
			userid = UserDao.getUser().userid;
		}
		decimalFormat = new DecimalFormat(".00");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		obd = (ImageView) findViewById(R.id.obd);

		rl_choose = (RelativeLayout) findViewById(R.id.rl_withdraw_waychoose);
		where = (TextView) findViewById(R.id.tv_where);
		who = (TextView) findViewById(R.id.tv_who);
		whereIcon = (ImageView) findViewById(R.id.img_whereicon);
		et_money = (TextView) findViewById(R.id.et_money);
		tv_deposit = (TextView) findViewById(R.id.tv_deposit);
		deposit_desc = (TextView) findViewById(R.id.deposit_desc);
		draw_tip = (TextView) findViewById(R.id.draw_tip);
		surebtn = (Button) findViewById(R.id.btn_sure);
		li_deposit = (LinearLayout) findViewById(R.id.li_deposit);
		
		iv_back.setOnClickListener(this);
		rl_choose.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		initData();
		dialog = new WithdrawDialog(mContext, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_close:
			dialog.disMiss();
			break;
		case R.id.btn_transfer:
			// 去检查，提现渠道,id,金额,网络
			if (CommonUtils.hasNetWork(this)) {
				// The inherited progressDialog is shown before the request and dismissed by both
				// handler branches.
				progressDialog.show();
				new GetCashProtocol(userid, channel+1, account, name, bank,
						ic_card, pOrC, subBranch, mHandler).execute();
			} else {
				ToastUtils.showStringToast(this,
						getResources().getString(
								R.string.square_list_no_network));
			}
			// The confirm dialog closes whether or not the request was started.
			dialog.disMiss();
			break;
		case R.id.rl_withdraw_waychoose:
			Intent intent = new Intent(this, CashStyleActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.btn_sure:
			getData();
			break;
		default:
			break;
		}
	}

	private void getData() {
		// An account is set only by a chooser result, so this blocks submission until
		// CashStyleActivity has returned an entity.
		if (StringUtils.isEmpty(account) || channel == -1) {
			ToastUtils.showStringToast(this,
					getResources().getString(
							R.string.insurance_cash_style_select_p));
			return;
		}
		// For example money 300 with deposit 400 leaves -100, which is refused here.
		if (drawMoney <= 0) {
			ToastUtils.showStringToast(this,
					getResources().getString(R.string.insurance_cash_empty));
			return;
		}

		if (dialog == null) {
			dialog = new WithdrawDialog(mContext, this);
		}
		dialog.setText(channel+1, account, drawMoney);
		dialog.show();
	}

	public void initData() {
		money = getIntent().getFloatExtra("money", 0);
		deposit = getIntent().getIntExtra("deposit", 0);
		depositdesc = getIntent().getStringExtra("depositdesc");
		// For example money 550.5 with deposit 400 gives 150.5, shown as "150.50", and because it
		// is at least 100 the seven-day tip is set.
		drawMoney = money - deposit;
		tv_deposit.setText(deposit + "元押金");
		deposit_desc.setText(depositdesc);
		// A zero or negative deposit hides the whole deposit row.
		if (deposit <= 0) {
			li_deposit.setVisibility(View.GONE);
		}

		// A deposit of 400 or more swaps the device image.
		if (deposit >= 400) {
			obd.setImageResource(R.drawable.obd_camer);
		}

		// Zero and negative amounts are shown as "0.00" rather than as a negative figure.
		if (drawMoney <= 0) {
			et_money.setText("0" + decimalFormat.format(0));// 可提现的金额
		} else {
			et_money.setText(new DecimalFormat("0.00").format(drawMoney));
		}
		if (drawMoney >= 100) {
			draw_tip.setText("7天可以提现一次");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chooser that finishes without a result intent leaves the earlier choice unchanged;
		// resultCode is not checked.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE:
			if (data.getSerializableExtra("data") != null) {
				getCashEntity = (GetCashEntity) data.getSerializableExtra("data");
				if (getCashEntity != null) {
					channel = getCashEntity.channel;
					account = getCashEntity.account;
					name = getCashEntity.name;
					bank = getCashEntity.bank;
					pOrC = getCashEntity.bank_address;
					subBranch = getCashEntity.bank_branch;
					ic_card = getCashEntity.iccard;
					// Only the ZFB and BANK channels change the label and icon; any other channel
					// still updates the account fields.
					if (channel == GetCashEntity.ZFB) {
						where.setText(mContext.getResources().getString(
								R.string.insurance_cash_style_zhifubao));
						whereIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.insurance_cash_style_zhifubao));
					} else if (channel == GetCashEntity.BANK) {
						where.setText(mContext.getResources().getString(
								R.string.insurance_cash_style_bank));
						whereIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.insurance_cash_style_bank));
					}
					// Shown as account followed by the holder's name in brackets.
					who.setText(account + "(" + name + ")");
				}
			}
			break;
		}
	}

}
