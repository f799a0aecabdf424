package com.belroria.insurance.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 悬浮窗：在指定的activity内容区右下角显示一个悬浮按钮，
 * 只对 addActivity 加入过的activity有效
 */
public class FloatUtil {
    /*悬浮按钮的大小(dp)和边距(dp)*/
    private static final int SIZE_DP = 48;
    private static final int MARGIN_DP = 16;

    private static FloatUtil instance;

    /*加入的activity和它的悬浮按钮(还没显示过时为null)*/
    private final Map<Activity, View> floatViews = new WeakHashMap<Activity, View>();

    public static synchronized FloatUtil getInstance() {
        if (instance == null) {
            instance = new FloatUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !floatViews.containsKey(activity)) {
            floatViews.put(activity, null);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = floatViews.remove(activity);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void showFloatView(Activity activity) {
        if (activity == null || !floatViews.containsKey(activity)) {
            return;
        }
        View view = floatViews.get(activity);
        if (view == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            int size = (int) (SIZE_DP * density + 0.5f);
            int margin = (int) (MARGIN_DP * density + 0.5f);
            view = new View(activity);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(Color.parseColor("#CC1E88E5"));
            view.setBackground(circle);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            content.addView(view, params);
            floatViews.put(activity, view);
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hideFloatView(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = floatViews.get(activity);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
