/*
 * Draws a circular progress indicator: a filled outer circle, a pie wedge that starts at the top
 * and sweeps clockwise by the progress share of the maximum, and a filled middle circle over both.
 * initView stores the used and maximum amounts, then either sets the progress at once or starts
 * CartoomEngine. That engine's Timer thread only posts messages to a Handler, which steps the
 * progress and invalidates the view. Progress is capped at max minus used, so the wedge shows the
 * remaining share. Each onDraw reports the current percentage to the listener, and CircleAttribute
 * holds the paints and the wedge bounds that follow the view size.
 */
package com.belroria.carinternet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.carinternet.R;

import java.util.Timer;
import java.util.TimerTask;

//自定义圆形进度条
public class MyCircleProgress extends View{
   
	//自定义能够设定的值
	//使用的颜色 
	int used_Paint_Color ;
	//目标颜色
    int unused_Paint_Color;
    //中间颜色
    int middle_Paint_Color;
    //半径
    int radius;
	//中间填充半径
    int middle_radius;
    /**
     * Serves as the wedge divisor until initView replaces mMaxProgress.
     */
    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_INSIDE_VALUE = 0;
    private static final int DEFAULT_PAINT_COLOR = 0xffffcc00;
    private static final int DEFAULT_PAINT_WIDTH = 10;
    
    
    private static final boolean DEFAULT_FILL_MODE = true;

    private Drawable mBackgroundPicture;
    private CartoomEngine mCartoomEngine;
    private CircleAttribute mCircleAttribute;

    private double mMaxProgress;
    private double mMainCurProgress;
    private double mSubCurProgress;
    //外部view 宽高
    int view_width = 0;
    int view_height = 0;
    double m_Max_Number;
    double m_Used_Number;
    double m_UnUsed_Number;
    
    //动画变量
    int m_animation_time;
    boolean isAnimation = false;
    
    /**
     * The radii keep their int default of 0 here, so both circles draw with zero radius until
     * changeSize sets them.
     */
    public MyCircleProgress(Context context) {
	    super(context);
	    defaultParam();
	    used_Paint_Color = DEFAULT_PAINT_COLOR;
	    unused_Paint_Color = DEFAULT_PAINT_COLOR;
	    middle_Paint_Color = DEFAULT_PAINT_COLOR;
	    mCircleAttribute = new CircleAttribute(unused_Paint_Color, used_Paint_Color,middle_Paint_Color,radius,middle_radius);
    }
    
    /**
     * mCircleAttribute is created in both constructors and in changeSize, and onSizeChanged and
     * onDraw both use it.
     */
    public MyCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
		
		// 从xml文件中获取自定义值
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MyCircleProgressBar);
		// Indices 0 to 4 follow the attribute order of the MyCircleProgressBar styleable. The
		// colors fall back to the default color and the radii to 0.
		used_Paint_Color = typedArray.getColor(0,DEFAULT_PAINT_COLOR);
		unused_Paint_Color = typedArray.getColor(1,DEFAULT_PAINT_COLOR);
		middle_Paint_Color =typedArray.getColor(2,DEFAULT_PAINT_COLOR);
		radius = typedArray.getInteger(3,DEFAULT_INSIDE_VALUE);
		middle_radius = typedArray.getInteger(4, DEFAULT_INSIDE_VALUE);
		//初始化Paint 以及bound 
		mCircleAttribute = new CircleAttribute(unused_Paint_Color, used_Paint_Color,middle_Paint_Color,radius,middle_radius);
		typedArray.recycle();
	}
    /**
     * 
     * @param todayUsedNumber 已使用数量
     * @param max_number 最大数量限制
     * @param animation_time 动画刷新间隔(毫秒)
     * @param isAnimation 是否使用动画
     * @param listener 进度变化监听
     */
    public void initView(double todayUsedNumber,double max_number,int animation_time,boolean isAnimation,OnChangeListening listener){
    	// For example, used 30 and max 100 give m_UnUsed_Number 70, the ceiling for progress. A
    	// finished animation then sweeps 360 * 70 / 100 = 252 degrees and the listener receives
    	// 70.
    	m_Used_Number = todayUsedNumber;
    	m_Max_Number = max_number;
    	mMaxProgress = max_number;
    	m_UnUsed_Number = max_number - m_Used_Number;
    	m_animation_time = animation_time;
    	this.isAnimation = isAnimation;
    	if (isAnimation) {
			startCartoom(m_animation_time);
		}else {
			setMainProgress(m_UnUsed_Number);
		}
    	
    	// The listener is read only in onDraw.
    	this.listener = listener;
    }
    /**
     * 
     * @param radius 外半径
     * @param middle_radius 中间半径
     */
    public void changeSize(int radius,int middle_radius){
    	// The params are sized to the diameter and centered; this params class suits a FrameLayout
    	// parent.
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(radius*2,radius*2);
    	lp.gravity = Gravity.CENTER;
    	this.setLayoutParams(lp);
    	this.radius = radius;
    	this.middle_radius = middle_radius;
    	// The new attribute takes the current size; onSizeChanged updates it if the size changes.
    	mCircleAttribute = new CircleAttribute(unused_Paint_Color, used_Paint_Color,middle_Paint_Color,radius,middle_radius);
    	mCircleAttribute.autoFix(getWidth(), getHeight());
    	invalidate();
    }
    private void defaultParam() {
    	// Created here so both constructors have an engine. Its Handler binds to the Looper of the
    	// thread that builds the view.
    	mCartoomEngine = new CartoomEngine();
	    mMaxProgress = DEFAULT_MAX_VALUE;
	    mMainCurProgress = 0;
	    mSubCurProgress = 0;
	    
        
    }
	@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired_Width = MeasureSpec.getSize(widthMeasureSpec);
    	int desired_Height = MeasureSpec.getSize(heightMeasureSpec);
    	// These record the raw spec sizes before any background adjustment.
    	view_width = desired_Width;
    	view_height = desired_Height;
	    mBackgroundPicture = getBackground();
	    if (mBackgroundPicture != null){
	    	// With a background, the requested width becomes the drawable's minimum width, and
	    	// resolveSize then fits it to the parent's spec.
	    	desired_Width = mBackgroundPicture.getMinimumWidth();
	        mBackgroundPicture.getMinimumHeight();
	    }
	    // 高度也按宽度计算,保持正方形
	    setMeasuredDimension(resolveSize(desired_Width, widthMeasureSpec), resolveSize(desired_Width, heightMeasureSpec));
	    }
    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Keeps the wedge oval equal to the whole view, while the circles keep the fixed radius
    	// from the attributes.
    	mCircleAttribute.autoFix(w,h);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	//先画外圆
        canvas.drawCircle(mCircleAttribute.radius,mCircleAttribute.radius, mCircleAttribute.radius, mCircleAttribute.mUsedPaints);
        //再画进度扇形
        float rate = (float) (mMainCurProgress/mMaxProgress);
        float sweep = 360f * rate;
        // -90 degrees is twelve o'clock in Canvas angles, and useCenter true closes the arc into a
        // pie slice.
        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, sweep, true, mCircleAttribute.munUsedPaints);
        //再画小圆
        canvas.drawCircle(mCircleAttribute.radius,mCircleAttribute.radius, mCircleAttribute.middle_radius, mCircleAttribute.mmiddlePaints);
        if (listener != null) {
        	// A percentage of the maximum, not of the remaining share: progress 35 out of max 100
        	// reports 35.
        	double number = ((mMainCurProgress * 100)/mMaxProgress); 
			listener.changeListening(number);
		}
    }
    /**
     * Line height, measured from the negative ascent down to the descent.
     */
    private int getTextHeight(Paint paint){
       	return (int)(-(paint.ascent()) + paint.descent());
      }
      private int getTextWidth(Paint paint, String str) {
    	  Rect rect = new Rect();
    	 paint.getTextBounds(str, 0, str.length(), rect);  
    	  return rect.width();
    	 }
      
    public synchronized double getMainProgress() {
    	return mMainCurProgress;
    }

    /**
     * Set the current progress to the specified value.
     */
    public synchronized void setMainProgress(double progress) {
        // Clamped to the range 0 to m_UnUsed_Number, with the upper bound checked last so it wins.
        // Before initView that bound is 0, so any call leaves progress at 0.
        mMainCurProgress = progress;
    	if (mMainCurProgress < 0) {
    		mMainCurProgress = 0;
    	}
    	
    	if (mMainCurProgress >= m_UnUsed_Number) {
    		mMainCurProgress = m_UnUsed_Number;
    	}
    	 invalidate();
    }
    
   
    public synchronized double getSubProgress() {
    	return mSubCurProgress;
		}
    public synchronized void setSubProgress(int progress) {
    	// Clamped to the range 0 to mMaxProgress.
    	mSubCurProgress = progress;
    	if (mSubCurProgress < 0) {
    		mSubCurProgress = 0;
    	}
    	if (mSubCurProgress > mMaxProgress) {
    		mSubCurProgress = mMaxProgress;
    	}
    	 invalidate();
    }
    //开始进度动画
    public void startCartoom(int time){
    	mCartoomEngine.startCartoom(time);
    }
    
    public void stopCartoom(){mCartoomEngine.stopCartoom();}
    /**
     * Paints and geometry for one set of colors and radii. The constructors and changeSize each
     * create a new instance instead of mutating it.
     */
    class CircleAttribute {
        int radius;
    	int middle_radius;
        
        //进度扇形
        public Paint munUsedPaints;
        //外圆背景
        public Paint mUsedPaints;
        //中间小圆
        public Paint mmiddlePaints;
        /**矩形 */
        public RectF mRoundOval = new RectF();
        /**矩形 */
        public RectF mmiddleRoundOval = new RectF();
        //起始位置
        public int mDrawPos = -90;
        public CircleAttribute(int unused_Paint_Color,int used_Paint_Color,int middle_Paint_Color,int radius,int middle_radius){
        	this.radius = radius;
        	this.middle_radius = middle_radius;
        	// All three paints fill with antialiasing; only their colors differ.
        	munUsedPaints = new Paint();
        	munUsedPaints.setAntiAlias(true);//设置抗锯齿
        	munUsedPaints.setStyle(Paint.Style.FILL);//设置填充
        	munUsedPaints.setColor(unused_Paint_Color);
        	
        	mUsedPaints = new Paint();
        	mUsedPaints.setAntiAlias(true);
        	mUsedPaints.setStyle(Paint.Style.FILL);
        	mUsedPaints.setColor(used_Paint_Color);
        	
        	mmiddlePaints = new Paint();
        	mmiddlePaints.setAntiAlias(true);
        	mmiddlePaints.setStyle(Paint.Style.FILL);
        	mmiddlePaints.setColor(middle_Paint_Color);
        }

        /**
         * Called when the size of the outer View is detected.
         * @param w Width in pixels of the outer View
         * @param h Height in pixels of the outer View
         */
        public void autoFix(int w, int h) {
				mRoundOval.set(0, 0, w, h);
        }



        
    }
    //CartoomEngine  定时器执行类  
    class CartoomEngine {
    	
    	 /**进度条动画上次刷新时间 */
        private long timeMil;
        /**进度条动画每次插值的大小*/
        public double mprogressInterval = 1;
        /**进度条动画定时器消息*/
        private final static int TIMER_ID =0x10;
        /**
         * Runs on the Looper the Handler was created on, so progress changes and invalidate happen
         * there rather than on the Timer thread. Each tick adds one step and stops the engine once
         * the running value reaches m_UnUsed_Number, and setMainProgress caps any overshoot.
         */
        public Handler mHandler = new Handler() { 
            public void handleMessage(Message msg) { 
                switch (msg.what) { 
                case TIMER_ID:  
                    // Messages already queued when stopCartoom runs are dropped here, because the
                    // flag is cleared first.
                    if ( mBCartoom ) {
                             
                        mCurFloatProcess += mprogressInterval;
                        setMainProgress(mCurFloatProcess);
                        // 更新我们当前的时间 
                        timeMil = System.currentTimeMillis();
                         
                        
                        // 大于最大值时 停止循环
                        if(mCurFloatProcess >= m_UnUsed_Number) { 
                            stopCartoom(); 
                        }
                    }
                    break;             
                }    
            } 
            
        };

        //插值状态标记
        public boolean mBCartoom = false;
        //动画定时器
        public Timer mTimer;
        //多少毫秒后 生成插值
        public int mTimerInterval = 10;
        //当前进度
        public float mCurFloatProcess = 0;
        
        public int mSaveMax = 0;
        //构造函数 
        public CartoomEngine() {
            mBCartoom = false;
        }
        //定时任务
        public MyTimerTask mTimerTask;

        /**
         * Starts the progress animation from zero, adding a fixed step on
         * every timer tick.
         * 
         * @param time
         *            Timer interval in milliseconds
         */
        public synchronized void startCartoom(int time) {
            // shot-cut the invalid input state.
            if( time <= 0  || mBCartoom ) return;
            // A second start while running is ignored rather than restarting. The step is one
            // hundredth of the remaining share, so the animation takes about 100 ticks. For
            // example, 70 remaining and a 20 ms interval give steps of 0.7 over about 2 s.
            mprogressInterval = m_UnUsed_Number / 100; 
            mTimerInterval = time;
            timeMil = 0;
            mBCartoom = true;
            setMainProgress(0);
            setSubProgress(0);
            // Reset after the clamped setters, so the first tick lands on exactly one step.
            mCurFloatProcess = 0;
            mTimerTask = new MyTimerTask();  
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // The first tick fires at once, then one every mTimerInterval milliseconds.
            mTimer.schedule(mTimerTask, 0, mTimerInterval); 
        }
       
        public synchronized void stopCartoom() {
            // shot-cut the invalid input state.
            if ( !mBCartoom ) return;
            mBCartoom = false;
            //确保计时器完全停止掉 
            if (mTimerTask != null ) {  
                // The task and the Timer are cancelled. A later startCartoom creates a new
                // Timer to schedule a new task on.
                mTimerTask.cancel();  
                mTimerTask = null;  
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
         } 
        
        // 定时器 
        class MyTimerTask extends TimerTask{    
            @Override   
            public void run() {   
                // Runs on the Timer thread and only posts a message, leaving all view changes to
                // the Handler.
                Message msg = mHandler.obtainMessage(TIMER_ID);    
                 msg.sendToTarget(); 
            }   
                    
        }
    }
    
    /**
     * Set by initView; while it is null, onDraw makes no callback.
     */
    OnChangeListening listener ;
    /**
     * 
     * @param flag 百分比
     */
    public interface OnChangeListening{
    	/**
    	 * Receives the progress as a percentage of the maximum on every draw.
    	 */
    	public void changeListening(double flag);
    }
}
