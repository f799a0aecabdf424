/*
 * Base for video player activities: after the parent's onCreate, sets FLAG_KEEP_SCREEN_ON so the
 * display stays on while the window is visible.
 */
package com.belroria.carinternet;

import android.os.Bundle;
import android.view.WindowManager;

public class VideoPlayerBaseActivity extends BaseActivityMonitorService {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
}
