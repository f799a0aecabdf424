package com.belroria.carinternet.implement;

import android.view.View;

/**
 * 历史数据页面（行程、油耗）的公共接口：getRootView 返回整块页面，由所在的 Fragment 显示。
 */
public interface HistoryDataMenuBase extends View.OnClickListener {

    View getRootView();

    @Override
    void onClick(View v);
}
