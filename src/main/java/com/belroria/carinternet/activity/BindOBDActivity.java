/*
 * Binds an OBD serial number to the logged-in user's car. The number is typed by the user or
 * filled in from the QR scanner's result in onActivityResult. On confirm, the number is posted as
 * JSON with the user's id and plate number. A result of 0 stores the id locally, finishes the
 * tracked activities, drops the cached MenuFragment fragments and restarts MainActivity. A result
 * of 1 maps the server's error code to a toast. Back key, back icon and cancel all go through
 * goBack, so leaving always lands on MainActivity.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindOBDActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private static final String TAG = BindOBDActivity.class.getSimpleName();
	private ImageView iv_back;
	private EditText et_number;
	private Button bt_obd_ok;
	private Button bt_obd_cancle;
	private Context mContext;
	private User user;
	private Button bt_zbar;

	/**
	 * Holds the trimmed serial from the last confirm tap. The success callback reads it again to
	 * store locally, so it must stay equal to the value that was sent.
	 */
	private String et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindobd);
		mContext = this;

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_number = (EditText) findViewById(R.id.et_number);
		bt_obd_ok = (Button) findViewById(R.id.bt_obd_ok);
		bt_obd_ok.setOnClickListener(this);
		bt_obd_cancle = (Button) findViewById(R.id.bt_obd_cancle);
		bt_obd_cancle.setOnClickListener(this);
		bt_zbar = (Button) findViewById(R.id.bt_zbar);
		bt_zbar.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This switches on resultCode, not requestCode, so any child returning RESULT_OK with a
		// "result" extra fills the field. When the result is RESULT_OK, data is used directly, so
		// the scanner must return an Intent.
		switch (resultCode) {
		case RESULT_OK:

			// 得到从二维码中解析获取的字符串
			String result = data.getStringExtra("result");

			// A missing or empty scan result leaves whatever is already in the field.
			if (result != null && !"".equals(result)) {

				// 展示到编辑框
				et_number.setText(result);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.bt_zbar:

			Intent intent = new Intent(mContext, QRCaptureActivity.class);
			// Request code 200 is not checked when the result comes back.
			startActivityForResult(intent, 200);
			break;
		case R.id.bt_obd_ok:
			et_content = et_number.getText().toString().trim();

			// Whitespace-only input trims to "" and is rejected here, before any network call.
			if (et_content == null || "".equals(et_content)) {

				ToastUtils.showStringToast(mContext, "请输入序列号");
				return;
			}

			// The user is reloaded on every tap, and its userid and carnumber go into the request
			// body.
			user = UserDao.getUser();

			if (CommonUtils.hasNetWork(mContext)) {

				AsyncHttpClient httpClient = new AsyncHttpClient();

				HttpEntity entity = null;

				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", user.userid);
					jsonObject.put("plate_no", user.carnumber);
					jsonObject.put("obdid", et_content);

					// The body is encoded as UTF-8, and the post call below supplies
					// "application/json" as its content type. If either exception is thrown,
					// entity stays null and the request is still sent.
					entity = new StringEntityWithoutContentType(jsonObject.toString(), "UTF-8");
				} catch (JSONException e) {
					MyLog.printStackTrace(e);
				} catch (UnsupportedEncodingException e) {
					MyLog.printStackTrace(e);
				}

				// onStart shows the progress bar and onFinish hides it; onFinish runs after both
				// success and failure.
				httpClient.post(mContext, Constant.BINDOBD, entity, "application/json", new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressBar();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

						// A null or empty response shows no toast at all.
						if (response != null && !"".equals(response.toString())) {

							// optInt returns 0 when "result" is absent or not a number, so such a
							// response takes the success branch.
							int result = response.optInt("result");

							if (result == 0) {

								ToastUtils.showStringToast(mContext, "绑定成功");
								MobclickAgent.onEvent(mContext, "OBDBIND"); //统计绑定obd的次数

								// The bound id is saved locally before the activities are torn
								// down.
								UserDao.updateCarOBD(et_content);

								// Every tracked activity is finished first. Cached fragments are
								// then removed so MainActivity builds fresh ones, and finish()
								// closes this screen after MainActivity starts.
								AppManager.getAppManager().finishAllActivity();

								// commitAllowingStateLoss avoids the IllegalStateException a
								// normal commit throws after state is saved. Nulling the static
								// reference forces the fragment to be recreated on next use.
								if (MenuFragment.violationFragment != null && MenuFragment.fragmentManager != null) {
									MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.violationFragment).commitAllowingStateLoss();
									MenuFragment.violationFragment = null;
								}
								if (MenuFragment.modifyPhotoFragment != null && MenuFragment.fragmentManager != null) {
									MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.modifyPhotoFragment).commitAllowingStateLoss();
									MenuFragment.modifyPhotoFragment = null;
								}
								if (MenuFragment.diagnoseFragment != null && MenuFragment.fragmentManager != null) {
									MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.diagnoseFragment).commitAllowingStateLoss();
									MenuFragment.diagnoseFragment = null;
								}
								Intent intent = new Intent(mContext, MainActivity.class);
								startActivity(intent);
								finish();

							} else if (result == 1) {

								String msg = response.optString("msg");

								// E001 means the user does not exist, E002 that the OBD is already
								// in use, E003 that no car is bound, and E004 that the obdid is
								// invalid. An empty or unrecognised msg shows nothing.
								if (!StringUtils.isEmpty(msg)) {

									if (msg.equals("E001")) {

										ToastUtils.showStringToast(mContext, "用户不存在");
									} else if (msg.equals("E002")) {

										ToastUtils.showStringToast(mContext, "obd已被使用");

									} else if (msg.equals("E003")) {

										ToastUtils.showStringToast(mContext, "车辆未绑定");

									} else if (msg.equals("E004")) {

										ToastUtils.showStringToast(mContext, "无效的obdid");
									}
								}

							} else {

								// Any result other than 0 or 1 shows the generic bind-failed
								// toast.
								ToastUtils.showStringToast(mContext, "绑定失败");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {

						ToastUtils.showStringToast(mContext, "绑定失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideProgressBar();
					}
				});
			} else {

				// Without a network connection, no request is made.
				ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.toast_no_network));
			}
			break;
		case R.id.bt_obd_cancle:

			goBack();
			break;
		}
	}

	/**
	 * When MainActivity.isExist() is true, cached fragments are cleared and all tracked activities
	 * are finished before a new MainActivity starts. Otherwise only MainActivity is started and
	 * this screen finished. Either way the user lands on MainActivity, not on the previous screen.
	 */
	private void goBack() {
		if (MainActivity.isExist()) {
			if (MenuFragment.violationFragment != null && MenuFragment.fragmentManager != null) {
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.violationFragment).commitAllowingStateLoss();
				MenuFragment.violationFragment = null;
			}
			if (MenuFragment.modifyPhotoFragment != null && MenuFragment.fragmentManager != null) {
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.modifyPhotoFragment).commitAllowingStateLoss();
				MenuFragment.modifyPhotoFragment = null;
			}
			if (MenuFragment.diagnoseFragment != null && MenuFragment.fragmentManager != null) {
				MenuFragment.fragmentManager.beginTransaction().remove(MenuFragment.diagnoseFragment).commitAllowingStateLoss();
				MenuFragment.diagnoseFragment = null;
			}

			AppManager.getAppManager().finishAllActivity();
		}
		startActivity(new Intent(mContext, MainActivity.class));
		finish();

	}
}
