/*
 * Wraps an inflated seek bar with a floating text label that follows the thumb and shows a count
 * of minutes. Each progress change moves the label by calling layout on it directly, then sets its
 * text and padding through setTime. setTime also stores the minute count in value. setMax and
 * setMin rebuild the whole child tree so the new limits reach the seek bar and the label step.
 */
package com.belroria.newui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;

public class SeekBarForBlueTooth extends RelativeLayout {
    private Context context;
    private SeekBar seekbar = null;
    private TextMoveLayout textMoveLayout;
    private TextView text;
    private ViewGroup.LayoutParams layoutParams;
    private int screenWidth;
    private int max = 100;
    private int min = 5;
    /**
     * Minutes for the current position. setTime rewrites it on every progress change, so it
     * follows the seek bar and not only setValue.
     */
    private int value = 5;
    private float moveStep = 0;
    private final static String TAG = SeekBarForBlueTooth.class.getSimpleName();

    public SeekBarForBlueTooth(Context context) {
        this(context,null);
    }

    public SeekBarForBlueTooth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SeekBarForBlueTooth(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    /**
     * 通过id获取相关的控件
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.seekbar_bluetooth, null);
        screenWidth = Deeper.displayMetrics.widthPixels;
        //textview 设置背景以及文字色，文字大小，位置
        text = new TextView(context);
        text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.seek_text_bg));
        text.setTextColor(Color.rgb(255, 255, 255));
        text.setTextSize(16);

        //设置布局参数
        layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context,60), DensityUtil.dip2px(context,30));

        //把该控件移到seekbar开始滑动的地方
        textMoveLayout = (TextMoveLayout) view.findViewById(R.id.textLayout);
        textMoveLayout.addView(text,layoutParams);

        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
        // With the default max of 100, the label moves 5 units per progress step, and that
        // distance is halved again in onProgressChanged.
        moveStep = 500F / max;// textview应该每次移动的距离
        seekbar.setMax(max);

        addView(view);
    }

    public void setMax(int max){
        this.max = max;
        // Rebuilding applies the new max to moveStep and to the seekbar. Each call replaces the
        // old layout with a newly inflated one.
        removeAllViews();
        initView();
    }
    public void setMin(int min){
        this.min = min;
        removeAllViews();
        initView();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // Converts minutes to progress in 5-minute steps starting at 5: 55 minutes gives (55 - 5)
        // / 5 = 10, and values between steps round down.
        int val = (this.value-5)/5;
        seekbar.setProgress(val);
        // When progress is already 0, setProgress reports no change and the listener does not run,
        // so the label is placed and labelled here directly.
        if(val == 0){
			text.setPadding(DensityUtil.dip2px(context,11), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
			text.layout(DensityUtil.dip2px(context, (int) (val * moveStep) / 2), DensityUtil.dip2px(context,6), DensityUtil.dip2px(context, (int) (val * moveStep) / 2 + 60 + min), DensityUtil.dip2px(context,35));
            text.setText("5分钟");
        }
    }

    /**
     * 根据用户的值来确定text里面显示的文字
     *
     */
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            text.setPadding(DensityUtil.dip2px(context,2), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
			// The left edge is half the integer step distance: progress 10 with step 5 gives 50 /
			// 2 = 25 dp, and the right edge is 25 + 60 + min dp.
			text.layout(DensityUtil.dip2px(context, (int) (progress * moveStep) / 2), DensityUtil.dip2px(context,6), DensityUtil.dip2px(context, (int) (progress * moveStep) / 2 + 60 + min), DensityUtil.dip2px(context,35));
            // setTime runs after the default 2 dp padding is set, so its wider paddings for short
            // labels replace it.
            text.setText(setTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    private String setTime(int progress){
        String label;
        // At or beyond max, the value is fixed at 500 minutes instead of progress * 5 + min, which
        // would be 505 with the defaults.
        if(progress >= max){

            value = 500;
            label = "500分钟";

        }else if(progress < 1){
            text.setPadding(DensityUtil.dip2px(context,11), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
            // Progress 0 gives min minutes, 5 by default, and this shortest label gets the widest
            // padding, 11 dp.
            value = progress*5 + min;
            label = value + "分钟";

        }else if(progress < 19){
            // Progress 1 to 18 gives 10 to 95 minutes with the defaults and 7 dp padding. From
            // progress 19 (100 minutes) the 2 dp set before stays.
            text.setPadding(DensityUtil.dip2px(context,7), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
            value = progress*5 + min;
            label = value + "分钟";
        }else{
            value = progress*5 + min;
            label = value + "分钟";
        }
        return label;
    }

    /**
     * Only the seek bar's enabled state changes; this layout's own enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean isEnable){
        seekbar.setEnabled(isEnable);
    }
}
