/*
 * Entry screen for the promotion feature with three actions: dial the service line, open a web
 * page in WebViewListenerrActivity, or check the user's shop binding. The shop action starts
 * GetShopDetailProtocol with the current user id and shows the base-class progress dialog.
 * mHandler then closes the dialog and picks the next screen from the result.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.entity.PromotionEntity;
import com.belroria.insurance.protocol.GetShopDetailProtocol;

public class PromotionActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back;

	private ImageView iv_phone;
	private ImageView iv_person;
	private ImageView iv_store;

	public final static String PROMOTION = "promotion";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_insurance_promotion);
		initView();
	}

	private void initView() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_person = (ImageView) findViewById(R.id.iv_person);
		iv_store = (ImageView) findViewById(R.id.iv_store);

		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_person.setOnClickListener(this);
		iv_store.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			// ACTION_DIAL opens the dialer with the number filled in; the call is only placed if
			// the user confirms.
			Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
			startActivity(telIntent);
			break;
		case R.id.iv_person:
			Intent intent = new Intent(PromotionActivity.this, WebViewListenerrActivity.class);
			// The first entry is used as the page title and the second as the base URL, with the
			// user id appended; if nothing is returned no page opens.
			String[] strings = UrlUtils.getInsuranceUrl(10);
			if (strings != null) {
				intent.putExtra("title", strings[0]);
				intent.putExtra("webUrl", strings[1] + Deeper.curLoginUserId);
				startActivity(intent);
			}

			break;
		case R.id.iv_store:
			new GetShopDetailProtocol(Deeper.curLoginUserId + "", mHandler).execute();
			progressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
			progressDialog.show();

			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetShopDetailProtocol.SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				PromotionEntity promotionEntity = (PromotionEntity) msg.obj;
				// A bind flag of 1 leads to the base-info screen; any other value, like a failed
				// request, leads to the QR-code screen.
				if (promotionEntity.isbind == 1) {
					startActivity(new Intent(PromotionActivity.this, PromotionBaseInfoActivity.class));
				} else {
					startActivity(new Intent(PromotionActivity.this, PromotionQrCodeActivity.class));
				}
				break;
			case GetShopDetailProtocol.FAIL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				startActivity(new Intent(PromotionActivity.this, PromotionQrCodeActivity.class));
				break;
			// FINISH only closes the dialog and opens no screen.
			case GetShopDetailProtocol.FINISH:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
}
