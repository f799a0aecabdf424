/*
 * Seek bar with a floating label that works in one of two modes, chosen by isSpeed. In speed mode,
 * progress is divided by 1024 and shown in MB, and the top position means unlimited. In flow mode,
 * progress maps to whole MB in steps of 30 above min. onProgressChanged moves and relabels the
 * text view, and praseKB2MB writes the chosen number into value, so value follows the last
 * reported progress. setMax and setMin rebuild the children to apply new limits.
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
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;

public class SeekBarView extends RelativeLayout {
    private Context context;
    private SeekBar seekbar = null;
    private TextMoveLayout textMoveLayout;
    private TextView text;
    private ViewGroup.LayoutParams layoutParams;
    private int screenWidth;
    private int max = 470;
    private int min = 30;
    private boolean isSpeed = true;
    /**
     * value starts equal to max, so a first setValue(470) is skipped by the equality check in
     * setValue.
     */
    private int value = max;
    private float moveStep = 0;
    private final static String TAG = SeekBarView.class.getSimpleName();

    public SeekBarView(Context context) {
        this(context,null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SeekBarView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    /**
     * 通过id获取相关的控件
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.seekbar_action, null);
        screenWidth = Deeper.displayMetrics.widthPixels;
        //textview 设置背景以及文字色，文字大小，位置
        text = new TextView(context);
        text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_seekbar_text));
        text.setTextColor(Color.rgb(255, 255, 255));
        text.setTextSize(16);

        //设置布局参数
        layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context,60), DensityUtil.dip2px(context,30));

        //把该控件移到seekbar开始滑动的地方
        textMoveLayout = (TextMoveLayout) view.findViewById(R.id.textLayout);
        textMoveLayout.addView(text,layoutParams);

        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
        // Label step per progress unit, about 0.92 with max 470, halved again when the label is
        // placed.
        moveStep = 432F / max;// textview应该每次移动的距离
        seekbar.setMax(max);

        addView(view);
    }

    public void setMax(int max){
        this.max = max;
        removeAllViews();
        initView();
    }
    public void setMin(int min){
        this.min = min;
        removeAllViews();
        initView();
    }

    /**
     * Call this before setValue, because setValue picks its progress mapping from this flag.
     */
    public void setIsSpeed(boolean isSpeed){
        this.isSpeed = isSpeed;
    }
    public void setValue(int value) {
        // Repeating the current value does nothing: no log, no progress change and no label
        // update.
        if(this.value != value){
            this.value = value;
            MyLog.d(TAG,"isSpeed:"+isSpeed+", value:"+value);
            int progress = value;
            if(!isSpeed){
                // In flow mode, progress is offset by the minimum of 30, so 120 MB gives progress
                // 90. onProgressChanged then sets value back to 120 through praseKB2MB; when the
                // progress is unchanged it does not run, and value keeps the MB given here.
                progress = value - 30;
            }
            // In speed mode a value above max, such as 8192, is clamped by the seek bar to max,
            // and praseKB2MB labels that position as unlimited.
            seekbar.setProgress(progress);

            // Progress 0 in flow mode gets its 30 MB label here, because an unchanged progress
            // triggers no callback.
            if(progress ==0 && !isSpeed){
                text.setText("30MB");
                text.setPadding(DensityUtil.dip2px(context,9), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
            }
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * 根据用户的值来确定text里面显示的文字
     *
     */
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            text.setPadding(DensityUtil.dip2px(context,4), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
            // The left edge is half the integer step distance: progress 100 gives (int) 91.9 = 91,
            // and 91 / 2 = 45 dp. The width is 56 + min / 10 = 59 dp with min 30.
            text.layout(DensityUtil.dip2px(context, (int) (progress * moveStep) / 2), DensityUtil.dip2px(context,12), DensityUtil.dip2px(context, (int) (progress * moveStep) / 2 + 56 + min / 10), DensityUtil.dip2px(context,35));
            text.setText(praseKB2MB(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    private String praseKB2MB(int flow){
        String label;
        if(isSpeed) {
            if (flow >= max) {
                // The top position stores 8192, outside the seek bar's range, as the unlimited
                // value.
                value = 8192;
                label = "不限制";
            } else {
                value = flow;
                // Below max, the value is the raw progress, and NumberFormatUtils.floatOne formats
                // progress / 1024 for the label.
                label = NumberFormatUtils.floatOne((float) flow / 1024) + "MB";
            }
        }else{
            MyLog.d(TAG,"value:"+value);
            if(flow >= max) {
                // At max, the flow label is fixed at 500 MB.
                value = 500;
                label = "500MB";
            }else if (flow < 90){
                text.setPadding(DensityUtil.dip2px(context,9), DensityUtil.dip2px(context,1), 0, DensityUtil.dip2px(context,2));
                // Integer division rounds down to a multiple of 30 before min is added: flow 95
                // gives 90 + 30 = 120 MB, and flow 0 gives 30 MB. Progress below 90 covers 30 to
                // 90 MB and uses the wider 9 dp padding.
                value = (flow/30) * 30 + min;
                label = value + "MB";
            }else{
                value = (flow/30) * 30 + min;
                label = value + "MB";
            }
        }
        return label;
    }
}
