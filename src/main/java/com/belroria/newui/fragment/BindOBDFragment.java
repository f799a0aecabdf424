/*
 * Shows the prompt to bind an OBD device and routes the user to the right setup screen.
 * onCreateView inflates the layout, then initView reads the stored user and addListener wires the
 * clickable views. On the first display after login for a user with no OBD id, initView opens the
 * car-info screen or the bind screen on its own. A per-user preference flag keeps that automatic
 * jump to one time per user id. Clicks repeat the same routing, or send a logged-out user to
 * login, and the bottom tip opens a shop page in the Taobao app or in a browser.
 */
package com.belroria.newui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;

public class BindOBDFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener {

	private static final String TAG = BindOBDFragment.class.getSimpleName();
	private LinearLayout li_bindobd;
	private TextView tv_tip_bottom;
	private TextView tv_tip;
	/**
	 * Cast from getActivity in onCreate, so the host must be MainActivity or onCreate throws
	 * ClassCastException. It is used to build intents and to finish the host.
	 */
	private MainActivity mContext;
	private String userid;
	private String obdId,carnumber;
    private boolean isFirstLogin=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bindobd, null);
		initView(view);
		addListener();
		return view;
	}

	private void initView(View view) {
		li_bindobd = (LinearLayout) view.findViewById(R.id.li_bindobd);
		tv_tip_bottom = (TextView) view.findViewById(R.id.tv_tip_bottom);
        tv_tip=(TextView) view.findViewById(R.id.tv_tip);
        // Runs before the user lookup, so visibility is applied whether or not a user is stored.
        setVisible();
		User user = UserDao.getUser();
		if (null != user) {
			userid = user.userid + "";
			obdId = user.obdid;
            carnumber =user.carnumber;
            // The key is per user id, with true as the default. The next line stores false, so
            // only the first read for a given id returns true. commit writes it at once, before
            // any screen is launched.
            isFirstLogin= Deeper.preferences.getBoolean("isFirstLogin"+userid, true);//是否是登录后首次登录
            Deeper.editor.putBoolean("isFirstLogin"+userid, false).commit();
            if (isFirstLogin&& StringUtil.isEmpty(obdId)) { // 未绑定OBD设备
				Intent intent;
				// Setup order: a user without a car number goes to the car-info screen first, and
				// one with a car number goes straight to binding.
				if (StringUtils.isEmpty(carnumber)) {
					intent=new Intent(mContext, SetCarInfoanotherActivity.class);
				} else {
					intent = new Intent(mContext, BindOBDActivity.class);
				}
				startActivity(intent);
			}
		} else {
			MyLog.d(TAG, "null == UserDao.getUser()");
			// Empty strings make onClick treat the user as logged out and send them to login.
			userid = "";
			obdId = "";
			carnumber="";
		}
	}

    public  void setVisible(){
        // App type 0 shows the bind row and both tips, and any other type hides all three. tv_tip
        // gets no click listener in addListener.
        if(Deeper.getAppType()!=0){
            li_bindobd.setVisibility(View.GONE);
            tv_tip_bottom.setVisibility(View.GONE);
            tv_tip.setVisibility(View.GONE);
        }else{
            li_bindobd.setVisibility(View.VISIBLE);
            tv_tip_bottom.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.VISIBLE);
        }
    }

	private void addListener() {
		li_bindobd.setOnClickListener(this);
		tv_tip_bottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.li_bindobd: // 及时绑定
			// Logged out: open the login screen and finish the host, so going back does not return
			// to this page.
			if (StringUtil.isEmpty(userid)) { // 未登录
				Intent intent = Deeper.getLoginIntent(mContext);
				startActivity(intent);
				mContext.finish();
			} else { // 已经登录
				// When an OBD id is already set, this click does nothing.
				if (StringUtil.isEmpty(obdId)) { // 未绑定OBD设备
                    Intent intent;
                    if (StringUtils.isEmpty(carnumber)) {
                        intent=new Intent(mContext, SetCarInfoanotherActivity.class);
                    } else {
                        intent = new Intent(mContext, BindOBDActivity.class);
                    }
					startActivity(intent);
				} 
			}
			break;

		case R.id.tv_tip_bottom: // 请联系DEEPER
			// The shop opens in the Taobao app only when that package is installed. Otherwise the
			// same shop is opened through a web URL.
			if(DeviceUtil.checkPackageName(Deeper.context, "com.taobao.taobao")){
				//打开淘宝APP的链接
				Uri uri = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}else{
				//打开浏览器的链接，如果没有安装 淘宝客户端
				Uri uri = Uri.parse("https://shop-demo.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
