/*
 * Draws a filled pie-style progress circle in three layers. The first is a full circle in the used
 * colour. The second is a wedge clockwise from the top in the unused colour, covering
 * mMainCurProgress out of mMaxProgress. The third is the middle circle drawn over the centre.
 * initView stores the used and maximum values and then either sets the progress at once or starts
 * CartoomEngine. CartoomEngine's Timer thread posts messages to a Handler, which raises the
 * progress one step per tick until it reaches the maximum. Each redraw reports the current
 * percentage to the listener.
 */
package com.belroria.carinternet.view.draw;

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

public class ShareCircleProgress extends View
{
    private CartoomEngine mCartoomEngine;

    private CircleAttribute mCircleAttribute;
    
    /**
     * Denominator for both the sweep angle and the reported percentage. defaultParam sets it to
     * 100, and each initView replaces it with m_Max_Number.
     */
    private double mMaxProgress;

    private double mMainCurProgress;

    private double mSubCurProgress;

    private Drawable mBackgroundPicture;

    private static final boolean DEFAULT_FILL_MODE = true;

    private static final int DEFAULT_PAINT_COLOR = 0xFFFFCC00;

    private static final int DEFAULT_PAINT_WIDTH = 10;

    private static final int DEFAULT_MAX_VALUE = 100;

    private static final int DEFAULT_INSIDE_VALUE = 0;   
       
    
    
    /**
     * m_Used_Number is the start value of an animation. m_UnUsed_Number is m_Max_Number minus
     * m_Used_Number, recomputed in each initView.
     */
    double m_Used_Number;
    double m_UnUsed_Number;
    double m_Max_Number;
    int m_animation_time;
    /**
     * Set from the measure specs in onMeasure and used as the circle centre in onDraw. They
     * therefore follow the size offered by the parent rather than the measured size.
     */
    int view_width = 0;
    int view_height = 0;
    boolean isAnimation = false; 
    
    int used_Paint_Color;
    int unused_Paint_Color;
    int middle_Paint_Color;
    
    int radius;
    int middle_radius;//middle circle

    /**
     * With isAnimation false, the progress is set straight to the unused amount. With true, the
     * engine starts with m_animation_time as the tick period in milliseconds.
     */
    public void initView(double m_Used_Number,double m_Max_Number,int m_animation_time,boolean isAnimation,OnChangeListening listener)
    {
        this.m_Used_Number = m_Used_Number;
        this.m_Max_Number = m_Max_Number;
        this.mMaxProgress = m_Max_Number;
        this.m_UnUsed_Number = m_Max_Number - m_Used_Number;
        
        this.m_animation_time = m_animation_time;
        this.isAnimation = isAnimation;  
        
        if(isAnimation)
        	startCartoom(m_animation_time);
        else
        	setMainProgress(m_UnUsed_Number);
        
        this.listener = listener;
    }
    
    public void initView(double m_Used_Number,double m_Max_Number,OnChangeListening listener)
    {
        this.m_Used_Number = m_Used_Number;
        this.m_Max_Number = m_Max_Number;
        this.mMaxProgress = m_Max_Number;
        this.m_UnUsed_Number = m_Max_Number - m_Used_Number;
        
        // Unlike the five-argument initView, this one shows the used amount rather than the unused
        // one.
        setMainProgress(m_Used_Number);
        
        this.listener = listener;
    }
    
    public void changeSize(int radius,int middle_radius)
    {
        // The view becomes a square of side 2 × radius, e.g. 100 px for radius 50. The parameters
        // are FrameLayout ones, so the centring gravity takes effect inside a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(radius*2,radius*2);
        lp.gravity = Gravity.CENTER;
        this.setLayoutParams(lp);
        
        this.radius = radius;
        this.middle_radius = middle_radius;
        
        // CircleAttribute keeps its own copies of the radii, so it has to be rebuilt for new sizes
        // to reach onDraw.
        mCircleAttribute = new CircleAttribute(unused_Paint_Color,used_Paint_Color,middle_Paint_Color,radius, middle_radius);
    }
    
    public ShareCircleProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        defaultParam();
               
        // Attributes are read by index: 0 used colour, 1 unused colour, 2 middle colour, 3 radius,
        // 4 middle radius. This depends on the order of entries in the MyCircleProgressBar
        // styleable.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MyCircleProgressBar);
        used_Paint_Color = t.getColor(0, DEFAULT_PAINT_COLOR);
        unused_Paint_Color = t.getColor(1, DEFAULT_PAINT_COLOR);
        middle_Paint_Color = t.getColor(2, DEFAULT_PAINT_COLOR);
        radius = t.getInteger(3,
                DEFAULT_INSIDE_VALUE);
        middle_radius = t.getInteger(4,
                DEFAULT_INSIDE_VALUE);
        
        
        mCircleAttribute = new CircleAttribute(unused_Paint_Color,used_Paint_Color,middle_Paint_Color,radius, middle_radius);
        t.recycle();
    }

    /**
     * This constructor uses the default colors and radius 0 until changeSize sets the size.
     * onSizeChanged and onDraw use mCircleAttribute.
     */
    public ShareCircleProgress(Context context)
    {
        super(context);
        defaultParam();
        used_Paint_Color = DEFAULT_PAINT_COLOR;
        unused_Paint_Color = DEFAULT_PAINT_COLOR;
        middle_Paint_Color = DEFAULT_PAINT_COLOR;
        mCircleAttribute = new CircleAttribute(unused_Paint_Color,used_Paint_Color,middle_Paint_Color,radius, middle_radius);
    }

    private void defaultParam()
    {
        mCartoomEngine = new CartoomEngine();
        mMaxProgress = DEFAULT_MAX_VALUE;
        mMainCurProgress = 0;
        mSubCurProgress = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        view_width = width;
        view_height = height;
        // When a background is set, its minimum size is requested instead of the spec size.
        // resolveSize then fits that size to the spec's mode and limit.
        mBackgroundPicture = this.getBackground();
        if (mBackgroundPicture != null)
        {
            width = mBackgroundPicture.getMinimumWidth();
            height = mBackgroundPicture
                    .getMinimumHeight();
        }

        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes mRoundOval to the whole view; onDraw resets it to the circle's bounds before each
        // use.
        mCircleAttribute.autoFix(w, h);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = view_width/2;
        float cy = view_height/2;
  
        canvas.drawCircle(cx, cy, mCircleAttribute.radius, mCircleAttribute.mUsedPaints);
        
        // Progress 70 of 100 gives rate 0.7 and a sweep of 252 degrees from mDrawPos. Because
        // useCenter is true, this draws a filled wedge rather than a thin arc.
        float rate = (float) (mMainCurProgress / mMaxProgress);
        float sweep = 360.0f * rate;
        mCircleAttribute.mRoundOval.set(cx - mCircleAttribute.radius, cy - mCircleAttribute.radius, mCircleAttribute.radius + cx, mCircleAttribute.radius+cy);
        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, sweep, true, mCircleAttribute.munUsedPaints);
        
        canvas.drawCircle(cx, cy, mCircleAttribute.middle_radius, mCircleAttribute.mmiddlePaints);
        if(listener!=null)
        {
            // The percentage of the maximum, e.g. 70 of 200 gives 35.0. It is sent on every draw,
            // including draws where the progress has not changed.
            double number = mMainCurProgress*100/mMaxProgress;
        	listener.changeListening(number);
        }
    }

    private int getTextHeight(Paint textPaints)
    {
        return (int) ((-textPaints.ascent()) + textPaints.descent());
    }

    private int getTextWidth(Paint textPaints, String str)
    {
        Rect rect = new Rect();
        textPaints.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    /**
     * Only negative values are clamped. A value above mMaxProgress is kept, giving a sweep beyond
     * 360 degrees.
     */
    public synchronized void setMainProgress(double iProgress)
    {
        mMainCurProgress = iProgress;
        if (mMainCurProgress < 0){
        	mMainCurProgress = 0;
        }
        invalidate();
    }

    public synchronized double getMainProgress()
    {
        return mMainCurProgress;
    }

    public synchronized void setSubProgress(int iProgress)
    {
        mSubCurProgress = iProgress;
        if (mSubCurProgress < 0){
        	mSubCurProgress = 0;
        }
        if (mSubCurProgress > mMaxProgress){
        	mSubCurProgress = mMaxProgress;
        }
        invalidate();
    }

    public synchronized double getSubProgress()
    {
        return mSubCurProgress;
    }

    public void startCartoom(int time)
    {
        mCartoomEngine.startCartoom(time);
    }

    public void stopCartoom()
    {
        mCartoomEngine.stopCartoom();
    }

    class CartoomEngine
    {
        private static final int TIMER_ID = 0x0010;

        public MyTimerTask mTimerTask;

        public double mprogressInterval = 1.0;

        /**
         * Created with no Looper argument, so messages are handled on the thread that constructed
         * the view. setMainProgress is therefore called there, not on the Timer thread.
         */
        public Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case TIMER_ID:
                    {
                        // Messages still queued after stopCartoom are ignored here, because
                        // mBCartoom is already false.
                        if (mBCartoom)
                        {
                            // Each tick adds 1.0. With m_Used_Number 30, m_Max_Number 100 and a 10
                            // ms period, the value goes 31, 32, … 100 and stops after 70 ticks,
                            // about 0.7 s.
                            mCurFloatProcess += mprogressInterval;
                            setMainProgress(mCurFloatProcess);
                            timeMil = System.currentTimeMillis();
                            if(mCurFloatProcess >= m_Max_Number)
                            {
                            	stopCartoom();	
                            }    
                        }
                    }
                        break;
                }
            }
        };

        class MyTimerTask extends TimerTask
        {
            @Override
            public void run()
            {
                Message msg = mHandler.obtainMessage(TIMER_ID);
                msg.sendToTarget();
            }
        }

        public boolean mBCartoom = false;

        public Timer mTimer;
        
        public int mSaveMax = 0;

        public int mTimerInterval = 10;

        public float mCurFloatProcess = 0;

        private long timeMil;

        public CartoomEngine()
        {
        }

        /**
         * Does nothing when the period is not positive or an animation is already running. The
         * progress is first set to the unused amount, and the first tick then replaces it with
         * m_Used_Number + 1.
         */
        public synchronized void startCartoom(int timerInterval)
        {
            if (timerInterval > 0)
            {
                if (mBCartoom == false)
                {
                    mTimerInterval = timerInterval;
                    timeMil = 0;
                    mBCartoom = true;
                    mCurFloatProcess = (float) m_Used_Number;
                    setMainProgress(m_UnUsed_Number);
                    // A TimerTask cannot be scheduled twice, so each start makes a new one, run
                    // by a new Timer.
                    mTimerTask = new MyTimerTask();
                    mTimer = new Timer();
                    // A delay of 0 makes the first tick come at once. Later ticks follow every
                    // mTimerInterval milliseconds on the Timer's own thread.
                    mTimer.schedule(mTimerTask, 0, mTimerInterval);
                }
            }
        }

        public synchronized void stopCartoom()
        {
            if (mBCartoom == true)
            {
                mBCartoom = false;
                if (mTimerTask != null)
                {
                    // The task and its Timer thread end here; a later start makes new ones.
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (mTimer != null)
                {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }
    }

    /**
     * Holds the paints, radii and bounds used to draw the circles and the arc.
     */
    class CircleAttribute
    {
        public Paint mUsedPaints;
        
        public Paint munUsedPaints;
        
        public Paint mmiddlePaints;
        
        public RectF mRoundOval = new RectF();
        
        public RectF mmiddleRoundOval = new RectF();

        /**
         * Start angle in degrees. Android angles grow clockwise from three o'clock, so -90 is the
         * top of the circle.
         */
        public int mDrawPos = -90;
        
        int radius;
        
        int middle_radius;
 
        public CircleAttribute(int unused_Paint_Color,int used_Paint_Color,int middle_Paint_Color,int radius,int middle_radius)
        {
            this.radius = radius;
            this.middle_radius = middle_radius;
            
            munUsedPaints = new Paint();
            munUsedPaints.setAntiAlias(DEFAULT_FILL_MODE);
            munUsedPaints.setStyle(Paint.Style.FILL);
            munUsedPaints.setColor(unused_Paint_Color);
            
            mUsedPaints = new Paint();
            mUsedPaints.setAntiAlias(DEFAULT_FILL_MODE);
            mUsedPaints.setStyle(Paint.Style.FILL);
            mUsedPaints.setColor(used_Paint_Color);  
            
            mmiddlePaints = new Paint();
            mmiddlePaints.setAntiAlias(DEFAULT_FILL_MODE);
            mmiddlePaints.setStyle(Paint.Style.FILL);
            mmiddlePaints.setColor(middle_Paint_Color);
        }

        public void autoFix(int w, int h)
        {
            mRoundOval.set(0, 0, w,  h);
        }
    }
    
    OnChangeListening listener;
    public interface OnChangeListening
    {
  	  public abstract void changeListening(double m_Number);
    }
}
