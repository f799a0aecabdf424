/*
 * Tapping the monitor-state image toggles a ProgressCircle animation between counting up (start)
 * and counting down (stop). A java.util.Timer task on a background thread posts successive values
 * as Message.what to a main-thread Handler. The Handler applies values from 0 to 100 and cancels
 * the timer on the first value outside that range. Two hour labels also get a vertical
 * green-to-blue text gradient once their heights are known.
 */
package com.belroria.carinternet.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.view.ProgressCircle;

import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity implements View.OnClickListener{
    private ProgressCircle progressCircle;
    private ImageView iv_monitor_state;
    private TextView tv_hour,tv_hour_number;
    private Timer timer;
    /**
     * Created as a field on the main thread, so it runs there and may touch views. For example, a
     * start run posts 0 to 100, and then 101 cancels the timer.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what <= 100 && msg.what >= 0) {
                progressCircle.setProgress(msg.what);
            } else {
                timer.cancel();
            }

        }
    };

    /**
     * Defaults to false, so onCreate first shows the idle image.
     */
    private boolean isMonitoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_monitoring_main);
        progressCircle = (ProgressCircle) findViewById(R.id.progresscircle);
        iv_monitor_state = (ImageView) findViewById(R.id.iv_monitor_state);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_hour_number = (TextView) findViewById(R.id.tv_hour_number);

        // Runs after layout, when getHeight() is valid, so each gradient spans its view's full
        // height. The listener is never removed, so the shaders are rebuilt on every layout pass.
        tv_hour_number.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, tv_hour_number.getHeight(), Color.parseColor("#68E58E"), Color.parseColor("#1DA9F1"), Shader.TileMode.CLAMP);
                tv_hour_number.getPaint().setShader(shader);
                Shader shader1 = new LinearGradient(0, 0, 0, tv_hour.getHeight(), Color.parseColor("#68E58E"), Color.parseColor("#1DA9F1"), Shader.TileMode.CLAMP);
                tv_hour.getPaint().setShader(shader1);

            }
        });
        if (isMonitoring) {
            iv_monitor_state.setImageResource(R.drawable.monitor_progressstatestart);
        }else {
            iv_monitor_state.setImageResource(R.drawable.monitor_progressstate);
        }
        iv_monitor_state.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_monitor_state:
                // The previous timer is cancelled first so that two tasks never post values at
                // once.
                if (timer!=null) {
                    timer.cancel();
                }
                isMonitoring = !isMonitoring;
                if (!isMonitoring) {
                    moniterStop();
                    iv_monitor_state.setImageResource(R.drawable.monitor_progressstate);
                }else {
                    moniterStart();
                    iv_monitor_state.setImageResource(R.drawable.monitor_progressstatestart);
                }

                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Drops queued progress messages so that none reach the circle after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    /**
     * Counts down: the circle is reset to 100 at once, the task posts 100, 99, and so on down to
     * 0, and then -1 stops the timer.
     */
    private void moniterStop() {
        TimerTask task = new TimerTask() {
            int i = 100;
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = i;
                i--;
                mHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        // The first run comes after 300 ms and then one every 200 ms, so a full sweep takes about
        // 300 + 100 × 200 = 20,300 ms.
        timer.schedule(task, 300, 200);
        progressCircle.setProgress(100);
        progressCircle.setmColor1(Color.parseColor("#ff404040"));
        progressCircle.setmInactiveColor(Color.parseColor("#ffff5900"));
    }

    /**
     * Counts up from 0 after resetting the circle to 0, with the same timing as moniterStop but a
     * different pair of colours.
     */
    private void moniterStart() {
        TimerTask task = new TimerTask() {
            int i = 0;
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = i;
                i++;
                mHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(task, 300, 200);
        progressCircle.setProgress(0);
        progressCircle.setmColor1(Color.parseColor("#ff54D289"));
        progressCircle.setmInactiveColor(Color.parseColor("#ff404040"));
    }
}
