package com.belroria.carinternet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.carinternet.view.HistoryDataMenuTrip;

/**
 * 我的数据 - 行程：显示 HistoryDataMenuTrip（每日里程柱状图和月份列表）。
 */
public class JourneyFragment extends Fragment {

    private Context mContext;

    public JourneyFragment() {
    }

    public JourneyFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每次创建视图都重新查询本地行程数据
        if (mContext == null) {
            mContext = getActivity();
        }
        return new HistoryDataMenuTrip(mContext).getRootView();
    }
}
