/*
 * Launch screen that routes to the next activity and, for a user who is already logged in,
 * refreshes the stored profile in the background. onCreate reads the saved user name and password.
 * When a login user id is set and both values are non-empty, it starts UpdateUserInfoThread, whose
 * SUCCESS message reaches handler. It then chooses login, car-info setup or the main screen,
 * starts it and finishes at once, so handler may run after this screen has closed.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.thread.UpdateUserInfoThread;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	private static final String TAG = "StartActivity";
	private User user;
	/**
	 * 处理后台更新得到的用户信息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UpdateUserInfoThread.SUCCESS:
				JSONObject response = (JSONObject) msg.obj;
				user = User.fromLoginJson(response);
				//判断一下用户id是否是当前登录用户
				if (user.userid == Deeper.curLoginUserId) {
					UserDao.deleteAll();
					UserDao.addUser(user);
					Deeper.saveCurLoginUserId(user.userid);
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// The empty default sends a user who never saved a name to the login screen.
		String userName = Deeper.preferences.getString("userName", "");
		String passWord = Deeper.preferences.getString("passWord", "");
		//用户登录后，会后台更新用户数据，并将用户最新数据存在数据库中
		if (Deeper.curLoginUserId > 0) {
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
				new UpdateUserInfoThread(userName, passWord, handler).start();
			}
		}
		Intent intent;
		if (!TextUtils.isEmpty(userName)) {
			user = UserDao.getUser();
			if (user != null) {
				// A null, empty or whitespace-only car number sends the user to enter car details
				// first.
				if (user.carnumber == null || user.carnumber.trim().length() == 0) {
					intent = new Intent(this, SetCarInfoanotherActivity.class);
				} else {
					// Without an obd id, the main screen opens with isLogin false; otherwise no
					// extra is added.
					if (UserDao.getUser().obdid == null || UserDao.getUser().obdid.length() == 0) {
						intent = new Intent(this, MainActivity.class);
						intent.putExtra("isLogin", false);
					} else {
						intent = new Intent(this, MainActivity.class);
					}
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		// Finishing removes the launch screen, so Back does not return to it.
		finish();
	}
}
