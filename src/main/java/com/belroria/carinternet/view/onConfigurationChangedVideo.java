package com.belroria.carinternet.view;

import android.content.res.Configuration;

/**
 * 视频控件在屏幕方向等配置变化时由宿主调用，用来切换全屏/普通显示。
 */
public interface onConfigurationChangedVideo {
    void onConfigurationChangedVideo(Configuration newConfig);
}
