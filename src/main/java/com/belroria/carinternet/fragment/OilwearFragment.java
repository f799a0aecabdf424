package com.belroria.carinternet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.carinternet.view.HistoryDataMenuOilwear;

/**
 * 我的数据 - 油耗：显示 HistoryDataMenuOilwear（每日油耗柱状图和月份列表）。
 */
public class OilwearFragment extends Fragment {

    private Context mContext;

    public OilwearFragment() {
    }

    public OilwearFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每次创建视图都重新查询本地油耗数据
        return new HistoryDataMenuOilwear(mContext != null ? mContext : getActivity()).getRootView();
    }
}
