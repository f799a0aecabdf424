/*
 * Hosts two list fragments, the user's own trips and saved trips, in one container and switches
 * between them with a segmented control. Both fragments are added once and then only hidden or
 * shown, so each keeps its state while the other is visible; the saved list is refreshed each time
 * its tab is chosen. The fragment references live in static fields that onDestroy clears.
 */
package com.belroria.zijiayou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.SegmentedGroup;
import com.belroria.zijiayou.fragment.CollectActionFragment;
import com.belroria.zijiayou.fragment.MyActionFragment;

/**
 * 自驾游管理页面
 *
 */
public class ActionManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = ActionManageActivity.class.getSimpleName();

    private SegmentedGroup action_segmented;
    private AlphaImageView iv_back;
    /**
     * Static references shared by any instance of this activity; set in onCreate and cleared in
     * onDestroy.
     */
    private static MyActionFragment myActionFragment;
    private static CollectActionFragment collectActionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_manage);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        action_segmented = (SegmentedGroup) findViewById(R.id.action_segmented);
        action_segmented.setOnCheckedChangeListener(this);
        action_segmented.setTintColor(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF223E5E"));
        // After recreation the fragment manager has already restored both fragments, so they are
        // looked up by the same tags used when adding them.
        if (savedInstanceState != null) {
            myActionFragment = (MyActionFragment) getSupportFragmentManager().findFragmentByTag("mine");
            collectActionFragment = (CollectActionFragment) getSupportFragmentManager().findFragmentByTag("collect");
        }
        // New fragments are created and added only when there was no saved state or either lookup
        // failed, which keeps restored fragments from being added twice.
        if (savedInstanceState == null || myActionFragment == null || collectActionFragment == null) {
            myActionFragment = new MyActionFragment();
            collectActionFragment = new CollectActionFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_content, myActionFragment, "mine");
            ft.add(R.id.fl_content, collectActionFragment, "collect");
            ft.hide(collectActionFragment).show(myActionFragment).commit();//默认设置为我的行程
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.list_action_mine:
                ft.hide(collectActionFragment).show(myActionFragment).commit();
                break;
            case R.id.list_action_collect:
                ft.hide(myActionFragment).show(collectActionFragment).commit();
                // Reloads the saved list whenever its tab is selected; the own-trips tab is shown
                // without a reload.
                collectActionFragment.updateData();
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myActionFragment = null;
        collectActionFragment = null;
    }
}
