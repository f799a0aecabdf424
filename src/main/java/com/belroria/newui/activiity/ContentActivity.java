/*
 * Shows one screen-sized fragment in R.id.content, picked by the int "content" intent extra that
 * onCreate passes to onTabSelected. onTabSelected builds a new fragment for that index, stores it
 * in the matching field and in fragment, and commits without state checks. hideFragments later
 * removes whatever fragment still holds. The static mainFragment and upKeepFragment outlive the
 * activity, so onDestroy clears them only when they belong to this instance, and the back key goes
 * to the monitor fragment first while it shows a detail view.
 */
package com.belroria.newui.activiity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.entity.DictData;
import com.belroria.carinternet.fragment.DiagnoseFragment;
import com.belroria.carinternet.fragment.HealthFragment;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.ModifyPhotoFragment;
import com.belroria.carinternet.fragment.MonitorMainFragment;
import com.belroria.carinternet.fragment.NavigationFragment;
import com.belroria.carinternet.fragment.SettingFragment;
import com.belroria.carinternet.fragment.UpKeepFragment;
import com.belroria.carinternet.fragment.ViolationFragment;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.flows.fragment.FlowFragment;

/**
 * 画ui时用到的Activity类
 */

public class ContentActivity extends BaseActivityMonitorService {
    private static final String TAG = ContentActivity.class.getSimpleName();

    /**
     * Fragment last placed by onTabSelected and the one hideFragments removes; it is null after
     * removal and stays unchanged when the index matched no screen.
     */
    private Fragment fragment;

    //主页面
    public static MainFragment mainFragment;

    //导航
    public NavigationFragment navigationFragment;

    //实时监测
    public MonitorMainFragment monitorMainFragment;

    //保养提醒
    public static UpKeepFragment upKeepFragment;

    //设置
    public SettingFragment settingFragment;
    public HealthFragment healthFragment;
    public ViolationFragment violationFragment;
    //流量
    public FlowFragment flowFragment;

    public DiagnoseFragment diagnoseFragment;

    public ModifyPhotoFragment modifyPhotoFragment;

    /**
     * Set in onCreate, and onTabSelected fetches it again if it is still null, so a call that
     * finds it null still gets a manager.
     */
    public FragmentManager fragmentManager;

    /**
     * Screen indexes used by onTabSelected and carried in the "content" extra; NONE, ADVICES and
     * MSG place no fragment.
     */
    public static final int NONE = -1;
    public static final int INDEX = 0;
    public static final int PHOTO = 1;
    public static final int HEALTH = 2;
    public static final int VIOLATION = 3;
    public static final int UPKEEP = 4;
    public static final int MSG = 5;    //消息
    public static final int SETTING = 6;
    public static final int FLOW = 7;
    public static final int DIAGNOSE = 8;
    public static final int ADVICES = 9;
    public static final int NAVIGATION = 10;
    public static final int MONITOR = 11;// 实时监测
    /**
     * Index read from the intent in onCreate; onTabSelected's parameter shadows it, so later calls
     * never change it, and onKeyDown judges the back key by the starting screen only.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Asks for storage read and write with request code 1 through the inherited
        // requestPermission; the screen is set up without waiting for the answer.
        this.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        fragmentManager = this.getSupportFragmentManager();
        // A missing extra gives -1 (NONE), which hits the default branch: an empty transaction is
        // committed and the content area stays blank.
        index = this.getIntent().getIntExtra("content", -1);
        onTabSelected(index);
        // Opening FLOW or MONITOR also clears a pending push of the same type.
        clearNotificationPoint(index);

    }

    /**
     * Builds a new fragment on every call, even for the same index, so no state of an earlier
     * instance is reused. Most cases use replace, which removes what R.id.content holds; DIAGNOSE
     * uses add instead.
     */
    public void onTabSelected(int index) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case INDEX:
                mainFragment = new MainFragment();
                fragment = mainFragment;
                transaction.replace(R.id.content, mainFragment);
                break;
            case ADVICES:
                break;
            case HEALTH:
                healthFragment = new HealthFragment();
                fragment = healthFragment;
                transaction.replace(R.id.content, healthFragment);
                break;
            case UPKEEP:
                upKeepFragment = new UpKeepFragment();
                fragment = upKeepFragment;
                transaction.replace(R.id.content, upKeepFragment);
                break;
            case DIAGNOSE:
                diagnoseFragment = new DiagnoseFragment();
                fragment = diagnoseFragment;
                // With add, any fragment already in the container stays under the diagnose
                // fragment.
                transaction.add(R.id.content, diagnoseFragment);
                break;
            case VIOLATION:
                violationFragment = new ViolationFragment();
                fragment = violationFragment;
                transaction.replace(R.id.content, violationFragment);
                break;
            case PHOTO:
                modifyPhotoFragment = new ModifyPhotoFragment();
                fragment = modifyPhotoFragment;
                transaction.replace(R.id.content, modifyPhotoFragment);
                break;
            case SETTING:
                settingFragment = new SettingFragment();
                fragment = settingFragment;
                transaction.replace(R.id.content, settingFragment);
                break;
            case NAVIGATION:
                navigationFragment = new NavigationFragment();
                fragment = navigationFragment;
                transaction.replace(R.id.content, navigationFragment);
                break;
            case MONITOR:
                monitorMainFragment = new MonitorMainFragment();
                fragment = monitorMainFragment;
                // Only this case sets a tag, so only the monitor fragment can be found with
                // findFragmentByTag("MONITOR").
                transaction.replace(R.id.content, monitorMainFragment, "MONITOR");
                break;
            case FLOW:
                flowFragment = new FlowFragment();
                fragment = flowFragment;
                transaction.replace(R.id.content, flowFragment);
                break;
            case MSG:
                break;
            default:
                break;
        }
        // commitAllowingStateLoss still commits after the state has been saved, where commit would
        // throw an IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Nothing is written to the bundle, not even the superclass state, so after re-creation
     * onCreate starts again from the intent extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // The static field may point at a fragment of a newer ContentActivity; the getActivity
        // check keeps this instance from clearing another's reference.
        if (mainFragment != null && mainFragment.getActivity() == this) {
            mainFragment = null;
        }
        if (upKeepFragment != null && upKeepFragment.getActivity() == this) {
            upKeepFragment = null;
        }
        // Removes the current fragment before super.onDestroy.
        hideFragments();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(TAG, "onPause");
    }


    /**
     * Removes the fragment last placed by onTabSelected and resets the field, so a second call
     * does nothing.
     */
    public void hideFragments() {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragment = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the monitor screen shows its detail view, back returns to the monitor view and
            // the event is consumed; otherwise the default key handling runs.
            if (index == MONITOR && monitorMainFragment.isInMonitorDetailFragment()) {
                monitorMainFragment.backToMonitorFragment();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the stored push marker only when its type matches the screen being opened:
     * PUSH_TYPE_FLOW with FLOW, or PUSH_TYPE_MONITOR with MONITOR. Any other pair leaves it set.
     */
    private void clearNotificationPoint(int index) {
        if ((DictData.PUSH_TYPE_FLOW == DictDataDao.getPushData() && index == FLOW) ||
                (DictData.PUSH_TYPE_MONITOR == DictDataDao.getPushData() && index == MONITOR)) {
            DictDataDao.setPushData(null);
        }
    }
}
