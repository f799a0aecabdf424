/*
 * Shows history data in one content area that a segmented radio group switches between journey,
 * oil-wear and ranking fragments. Each change of selection replaces the area with a new fragment
 * instance. The "data" extra picks the first tab, and the share text turns a screenshot into bytes
 * for ScreenshotShareActivity.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.fragment.JourneyFragment;
import com.belroria.carinternet.fragment.OilwearFragment;
import com.belroria.carinternet.fragment.RankingFragment;
import com.belroria.carinternet.utils.ScreenShotUtil;
import com.belroria.carinternet.view.SegmentedGroup;
import com.belroria.carinternet.wxapi.ScreenshotShareActivity;

public class MyHistoryDataActivity extends BaseActivityMonitorService implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	
	
	private static final String TAG = MyHistoryDataActivity.class.getSimpleName();
	private SegmentedGroup rg_segmented;
	private ImageView iv_back;
	private String intentData;
	private TextView tv_share;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_date);
		intentData=getIntent().getStringExtra("data");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A journey fragment is placed at once so the content area is never empty, even when the
		// extra names no known tab.
		ft.replace(R.id.fl_content, new JourneyFragment(this)).commit();
		rg_segmented = (SegmentedGroup) findViewById(R.id.rg_segmented);
		// The listener is attached before any button is checked, so the setChecked calls below go
		// through onCheckedChanged and replace the fragment.
		rg_segmented.setOnCheckedChangeListener(this);
		rg_segmented.setTintColor(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF223E5E"));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_share=(TextView) findViewById(R.id.history_share);
		tv_share.setVisibility(View.VISIBLE);
		tv_share.setOnClickListener(this);
		RadioButton rb_journey=(RadioButton) findViewById(R.id.rb_journey);
		RadioButton rb_ranking=(RadioButton) findViewById(R.id.rb_ranking);
		// A null or empty extra selects ranking, "rank" selects ranking, and "journey" selects
		// journey. Any other value, for example "x", checks nothing and leaves the first journey
		// fragment in place.
		if(intentData!=null && !"".equals(intentData)){
			if("rank".equals(intentData)){
				 rb_ranking.setChecked(true);
			}else if("journey".equals(intentData)){
				 rb_journey.setChecked(true);
			}
		}else{
			rb_ranking.setChecked(true);
		}
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case builds a new fragment with this activity, so switching tabs never reuses an
		// earlier instance or its state.
		switch (checkedId) {
		case R.id.rb_journey:
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fl_content, new JourneyFragment(this)).commit();
			break;
		case R.id.rb_oilwear:
			FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
			ft3.replace(R.id.fl_content, new OilwearFragment(this)).commit();

			break;
		case R.id.rb_ranking:
			FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
			ft2.replace(R.id.fl_content, new RankingFragment(this)).commit();

			break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.history_share:
			
			// The screenshot is passed as a byte array in the intent, along with the fixed text
			// "hello", to the share screen.
			byte[] imageData = ScreenShotUtil.shot1(MyHistoryDataActivity.this);
			Intent intentSharePic = new Intent(MyHistoryDataActivity.this,ScreenshotShareActivity.class);
			intentSharePic.putExtra("imageData", imageData);
			intentSharePic.putExtra("content", "hello");
			startActivity(intentSharePic);
			break;
		default:
			break;
		}
		
	}
	   
	@Override
       public void onBackPressed() {
           super.onBackPressed();
           finish();
       }
  
}
