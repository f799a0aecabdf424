/*
 * Shows a two-page swipeable introduction in a ViewPager and, from a button on the last page,
 * moves on to the login screen. onCreate removes the title bar, then builds the pages in initView,
 * then wires the pager and button in initData, which needs the views that initView created.
 */
package com.belroria.insurance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 汽车保险引导界面
 */
public class InsuranceGuideActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = InsuranceGuideActivity.class
			.getSimpleName();

	private ViewPager viewPager;

	private ViewPagerAdapter vpAdapter;

	private View view1, view2, view3;

	private ImageView iv_start;

	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_insurance_guide);
		initView();
		initData();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		view1 = inflater.inflate(R.layout.insurance_guide_fir, null);
		view2 = inflater.inflate(R.layout.insurance_guide_sec, null);
		view3 = inflater.inflate(R.layout.insurance_guide_thr, null);
		viewPager = (ViewPager) findViewById(R.id.vp_welcome);
		views = new ArrayList<View>();
		// Only these two pages go into the pager, in this order, so view3 is the last page and
		// holds the start button.
		views.add(view2);
		views.add(view3);
		vpAdapter = new ViewPagerAdapter(views);
		iv_start = (ImageView) view3.findViewById(R.id.iv_start);
	}

	private void initData() {
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(vpAdapter);
		iv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = Deeper.getLoginIntent(InsuranceGuideActivity.this);
				startActivity(intent);
				// Finishing takes the guide off the back stack, so pressing Back on the login
				// screen does not return here.
				finish();
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentPage) {

	}

}
