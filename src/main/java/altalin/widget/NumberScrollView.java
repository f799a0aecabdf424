/*
 * Picker wheel: a strip of items inside a frame, scrolled so that one item sits in the middle
 * between two grey lines, with that item's index kept in mSelIndex. Items come from appendItem,
 * addText or the range and string-array helpers; once an item size is known, the view's height
 * becomes the visible count times that size. Dragging moves the strip through scrollTo, which also
 * recomputes mSelIndex; on release the strip either snaps to the nearest item (fix) or starts a
 * Scroller fling whose end is rounded to an item, and computeScroll plays that fling out frame by
 * frame.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belroria.carinternet.R;

public class NumberScrollView extends FrameLayout {


	private LinearLayout llView;
	
	/**
	 * Scroll offset of the strip; the item at index k is centred when the offset is k*item +
	 * item/2 - view height/2, so values near the first item are negative.
	 */
	private int mScrollY;
	private int mScrollX;
	/**
	 * -1 until an item is selected or the view first gets a size.
	 */
	private int mSelIndex;
	
	/**
	 * 当前子View的高度
	 */
	private int mChildHeight;
	/**
	 * 当前子View的宽度
	 */
	private int mChildWidth;
	
	/**
	 * Set to true in initUI and never changed here, so the vertical branches are the ones that
	 * run.
	 */
	private boolean bVertical;
	/**
	 * 当前可显示的子View个数
	 */
	private int mShowChildCount = 5;
	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;
	private boolean mIsBeingDragged;
	private float mLastMotionX;
	private float mLastMotionY;
	protected Paint paint;
	
	private Bitmap bmpBackground;
	private Rect rctSrc;
	private Rect rctDst;
	
	public NumberScrollView(Context context) {
		super(context);
		initUI(context);
	}
	
	public NumberScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	public NumberScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int spec_w = MeasureSpec.getSize(widthMeasureSpec);
		final int spec_h = MeasureSpec.getSize(heightMeasureSpec);
		
		// The real item size is read only once the strip holds at least the visible count of
		// items; until then it is derived from the offered size.
		if (llView != null)
		{
			final int count = llView.getChildCount();
			if (count >= mShowChildCount)
			{
				View child = llView.getChildAt(0);
				child.measure(widthMeasureSpec, heightMeasureSpec);
				// 重新计算子View的高度
				int child_h = child.getMeasuredHeight();
				if (child_h > 0)
					mChildHeight = child_h;
				
				int child_w = child.getMeasuredWidth();
				if (child_w >  0)
					mChildWidth = child_w;
			}
	
		}
		int view_h = spec_h;
		int view_w = spec_w;
		
		// With 40 px items and 5 visible, the view becomes 200 px tall whatever height was
		// offered; with no item size yet, a 250 px offer gives 50 px per item.
		if (bVertical)
		{
			if (mChildHeight <= 0)
				mChildHeight = view_h / mShowChildCount;
			else
				view_h = mChildHeight * mShowChildCount;
		}
		else
		{
			if (mChildWidth <= 0)
				mChildWidth = view_w / mShowChildCount;
			else
				view_w = mChildWidth * mShowChildCount;
		}
		
		setMeasuredDimension(view_w, view_h);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int w = this.getWidth();
		final int h = this.getHeight();
		
		rctDst.set(0, 0, w, h);
		canvas.drawBitmap(bmpBackground, rctSrc, rctDst, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff888888);
		paint.setStrokeWidth(1.0f);
		// The lines sit at centre ± half an item and bracket the selected slot; for h = 200 and 40
		// px items they fall at y = 80 and y = 120.
		canvas.drawLine(0, h/2 -mChildHeight/2, w, h/2 -mChildHeight/2, paint);
		canvas.drawLine(0, h/2 +mChildHeight/2, w, h/2 +mChildHeight/2, paint);
	}
	
	protected void initUI(Context context)
	{
		// FrameLayout skips onDraw by default; this turns it on so the background and the lines
		// are drawn.
		setWillNotDraw(false);
		// 竖向显示
		bVertical = true;
		paint = new Paint();
		this.mSelIndex = -1;
		this.mIsBeingDragged = false;
		llView = new LinearLayout(context);
		
		if (bVertical)
		{
			mScrollY = 0;
			llView.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			mScrollX = 0;
			llView.setOrientation(LinearLayout.HORIZONTAL);
		}
		addView(llView);
		mScroller = new Scroller(getContext());
		bmpBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.num_scroll_white);
		rctSrc = new Rect(0,0,bmpBackground.getWidth(),bmpBackground.getHeight());
		rctDst  = new Rect(0,0,0,0);
		this.requestLayout();
		
	}
	
	public void setVisibleCount(int count)
	{
		// Read only during measurement and scroll limits; no relayout is requested here.
		mShowChildCount = count;
	}
	
	public View appendItem(View vw)
	{
		// getText casts the selected item to TextView, so items added here should be text views if
		// getText or getNumber are used.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER;
		llView.addView(vw, ll);
		return vw;
	}
	
	public void selectItem(int pos)
	{
		if (pos >= 0 &&  pos < llView.getChildCount())
		{
			mSelIndex = pos;
			// Before the first layout the index is only stored; onSizeChanged scrolls to it once
			// the view has a size.
			if (getHeight() > 0)
			{
				mScroller.abortAnimation();
				scrollToItem(pos);
			}
		}
	}
	
	/**
	 * 设置数字数组， 设置一个数字范围
	 * @param start
	 * @param end
	 */
	public void setRange(int start, int end, int sel)			//范围数字添加
	{
		// Appends to any items already present; a start greater than end adds nothing.
		for (int i = start; i <= end; i++)
		{
			addText("   " + Integer.toString(i)+"   ");
		}
		// sel is a value stored as its zero-based index: range 1–12 with sel 5 gives index 4; a
		// sel outside the range leaves the index unchanged.
		if (sel >= start && sel <= end)
			mSelIndex = sel - start;
	}
	
	public void setRangeEx(int start, int end, int sel)
	{
		for (int i = start; i <= end; i++)
		{
			// Values below 10 get a leading zero, so 7 is shown as 07.
			if (i < 10)
				addText("  0" + Integer.toString(i)+"   ");
			else
				addText("  " + Integer.toString(i)+"   ");
		}
		if (sel >= start && sel <= end)
			mSelIndex = sel - start;
	}

		public void setRangeY(int start, int end, int sel)			//范围数字添加
		{
			for (int i = start; i <= end; i++)
			{
				// A literal 0 follows the value, so 3 shows as 30, and getNumber then returns 30.
				String str = "   " +Integer.toString(i)+"0   ";
				addText(str);
			}
			if (sel >= start && sel <= end)
				mSelIndex = sel - start;
		}
	/**
	 * 设置字符串数组
	 * @param id
	 */
	public void setStringArrayById(int id)
	{
		String[] aryStr = getResources().getStringArray(id);
		for (String str : aryStr)
		{
			addText(str);
		}
		mSelIndex = 0;
		// With this few strings the visible count becomes the largest odd number not above their
		// number, at least 1, e.g. 4 strings give 3.
		if (aryStr.length <= mShowChildCount)
			mShowChildCount = Math.max(1, (aryStr.length - 1) | 1);
	}
	
	public void addText(String str)			//每个单元的界面
	{
		TextView tv = new TextView(this.getContext());
		tv.setTextSize(24);
		tv.setGravity(Gravity.CENTER);
		tv.setText(str);
		tv.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER;
		llView.addView(tv, ll);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first change from zero size counts, so later resizes keep the current scroll.
		if (oldw == 0 && oldh == 0 && w > 0 && h > 0)
		{
			if (-1 == mSelIndex)
				mSelIndex = 0;
			scrollToItem(mSelIndex);
		}
	}
	
	@Override
	public void computeScroll() 
	{
        // Runs while a fling is active; each frame copies the scroller's position into mScrollY
        // and moves the strip, which updates mSelIndex, then asks for another frame.
        if (mScroller.computeScrollOffset()) 
        {
        	//计算滑动的值，将结果保存到mScrollY中
        	if (bVertical)
        	{
        		final int oldY = mScrollY;
        		mScrollY = mScroller.getCurrY();
        		if (oldY != mScrollY)
        			scrollTo(mScrollY);
        	}
        	else
        	{
        		final int oldX = mScrollX;
        		mScrollX = mScroller.getCurrX();
        		if (oldX != mScrollX)
        			scrollTo(mScrollX);
        	}
            //重绘view
            postInvalidate();
        }
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
       final int action = event.getAction();
       // Once a drag has started, further moves go to this view's onTouchEvent instead of the
       // items.
       if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged))
       {
           return true;
       }
       if (!canScroll())
       {
    	   mIsBeingDragged = false;
    	   return false;
       }
       if (bVertical)
       {
           final float y = event.getY();
           switch (action) 
           {
           case MotionEvent.ACTION_MOVE:
               final int yDiff = (int) Math.abs(y - mLastMotionY);
               if (yDiff > 2) 
                   mIsBeingDragged = true;
               break;
           case MotionEvent.ACTION_DOWN:
               // This down position is the point onTouchEvent measures its first move from.
               mLastMotionY = y;
               // A touch that lands while a fling is still running counts as a drag, so it catches
               // the moving wheel.
               mIsBeingDragged = !mScroller.isFinished();
               break;
           case MotionEvent.ACTION_CANCEL:
           case MotionEvent.ACTION_UP:
               mIsBeingDragged = false;
               break;
           default:
          	   break;
           }
       }
       else
       {
           final float x = event.getX();
           switch (action) 
           {
           case MotionEvent.ACTION_MOVE:
               final int xDiff = (int) Math.abs(x - mLastMotionX);
               if (xDiff > 2) 
                   mIsBeingDragged = true;
               break;
           case MotionEvent.ACTION_DOWN:
               mLastMotionX = x;
               mIsBeingDragged = !mScroller.isFinished();
               break;
           case MotionEvent.ACTION_CANCEL:
           case MotionEvent.ACTION_UP:
               mIsBeingDragged = false;
               break;
           default:
          	   break;
           }
       }
       return mIsBeingDragged;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (!canScroll())
			return false;
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		if (bVertical)
		{
			final float y = event.getY();
			switch(action)
			{
				// 按下
			case MotionEvent.ACTION_DOWN:
				// Touching a moving wheel stops it where it is.
				if (!mScroller.isFinished()) 
					mScroller.abortAnimation();
					break;
				case MotionEvent.ACTION_MOVE:
				{
					// A finger moving up 10 px gives deltaY = 10 and raises mScrollY, so the items
					// follow the finger.
					final int deltaY = (int)(mLastMotionY - y);
					mLastMotionY = y;
					int newY = mScrollY + deltaY;
					// 判断是否已滑动到边框
					int maxY;
					// The largest offset centres the last item: a 200 px view, 40 px items and a
					// 400 px strip give 400 - 100 - 20 = 280, where item 9's centre (380) meets
					// the view centre. With no more items than visible, the strip is only as tall
					// as the view, so the item count is used instead.
					if (llView.getChildCount() > mShowChildCount)
						maxY = llView.getHeight() - getHeight()/2 - mChildHeight/2;
					else
						maxY = mChildHeight * llView.getChildCount() - getHeight()/2 - mChildHeight/2;
					// The lower limit centres item 0 (-80 in the example above). A move that would
					// cross either limit is dropped whole rather than clamped.
					if (newY >= 0 - (getHeight()/2 - mChildHeight/2))
					{
						if (newY <= maxY)
						{
							mScrollY += deltaY;
							scrollTo(mScrollY);
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					final VelocityTracker vt = mVelocityTracker;
					vt.computeCurrentVelocity(1000);
					// Velocity in px/s, negated for fling because a finger moving down must scroll
					// toward smaller offsets.
					int initialVelocity = (int)vt.getYVelocity();
					// Releases faster than 5 px/s fling; slower ones snap straight to the nearest
					// item.
					if ((Math.abs(initialVelocity) > 5))
					{
						fling(-initialVelocity) ;
					}
					else
					{
						fix();
					}
					if (mVelocityTracker != null)
					{
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}		
					break;
				}
			}	
		}
		else
		{
			final float x = event.getX();
			switch(action)
			{
				// 按下
				case MotionEvent.ACTION_DOWN:
					if (!mScroller.isFinished()) 
						mScroller.abortAnimation();
					break;
				case MotionEvent.ACTION_MOVE:
				{
					final int deltaX = (int)(mLastMotionX - x);
					mLastMotionX = x;
					int newX = mScrollX + deltaX;
					// 判断是否已滑动到边框
					int maxX;
					if (llView.getChildCount() > mShowChildCount)
						maxX = llView.getWidth() - getWidth()/2 - mChildWidth/2;
					else
						maxX = mChildWidth * llView.getChildCount() - getWidth()/2 - mChildWidth/2;
					if (newX >= 0 - (getWidth()/2 - mChildWidth/2))
					{
						if (newX <= maxX)
						{
							mScrollX += deltaX;
							scrollTo(mScrollX);
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					final VelocityTracker vt = mVelocityTracker;
					vt.computeCurrentVelocity(1000);
					int initialVelocity = (int)vt.getXVelocity();
					if ((Math.abs(initialVelocity) > 5))
					{
						fling(-initialVelocity) ;
					}
					else
					{
						fix();
					}
					if (mVelocityTracker != null)
					{
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}		
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * 滑动到指定位置
	 * @param pos
	 */
	protected void scrollTo(int pos)
	{
		if (bVertical)
		{
			llView.scrollTo(0, pos);
			// Picks the index nearest the centre, rounding halves down: view 200, item 40, pos 60
			// give off = 140, and 140/40 = 3 with remainder 20, which is not above 20, so the
			// index is 3.
			int off = this.getHeight()/2 + pos - mChildHeight/2;
			int mod = off%mChildHeight;
			int sel = off/mChildHeight;
			if (mod > mChildHeight/2)
				sel++;
			if (sel != mSelIndex)
				mSelIndex = sel;
		}
		else
		{
			llView.scrollTo(pos, 0);
			int off = this.getWidth()/2 + pos - mChildWidth/2;
			int mod = off%mChildWidth;
			int sel = off/mChildWidth;
			if (mod > mChildWidth/2)
				sel++;
			if (sel != mSelIndex)
				mSelIndex = sel;
		}
	}
	
	/**
	 * 将指定值滑到中间位置
	 * @param pos
	 */
	public void scrollToItem(int pos)
	{
		final int off = mChildHeight*pos;
		if (bVertical)
		{
			// Centres item pos without animation: item 3, 40 px items and a 200 px view give 20 +
			// 120 - 100 = 40, and scrollTo(40) then reports index 3. mScrollY is set too, so the
			// next drag starts from here.
			int y = (mChildHeight/2 + off) - getHeight()/2;
			mScrollY = y;
			scrollTo(y);
		}
		else
		{
			int x = (mChildWidth/2 + off)  - getWidth()/2;
			mScrollX = x;
			scrollTo(x);
		}
	}
	/**
	 * 获取当前约在中间的项文本
	 * @return
	 */
	public String getText()
	{
		String ret = null;
		if (mSelIndex >= 0 && mSelIndex < llView.getChildCount())
		{
			final View vw = llView.getChildAt(mSelIndex);
			ret = ((TextView)vw).getText().toString();
		}
		return ret;
	}
	/**
	 * 选项数量
	 * @return
	 */
	public int getItemCount()
	{
		return llView.getChildCount();
	}
	
	/**
	 * 获取指定索引项 View
	 * @return
	 */
	public View getItem(int pos)
	{
		return llView.getChildAt(pos);
	}
	/**
	 * 获取当前索引
	 * @return
	 */
	public int getIndex()
	{
		return mSelIndex;
	}
	/**
	 * 获取当前约在中间的项
	 * @return
	 */
	public int getNumber()
	{
		// Labels are padded with spaces, hence the trim; text that is not an integer, or a null
		// from getText, makes this throw.
		String str = getText();
		return Integer.parseInt(str.trim());
	}
	
	protected int getNewX(int now)
	{
		int tmp = now;
		tmp += mChildWidth*10;
		int mod = tmp%mChildWidth;
		if (mod > mChildWidth/2)
			tmp += mChildWidth - mod;
		else
			tmp -= mod;
		tmp -= mChildWidth*10;
		return tmp;
	}
	
	protected int getNewY(int now)
	{
		int tmp = now;
		// Rounds to the nearest multiple of the item height, halves down. Adding ten items first
		// keeps the remainder non-negative for offsets down to minus ten items, since Java's %
		// keeps the dividend's sign: item 40 and now = -70 give 330, remainder 10, rounded to 320,
		// then back to -80. These multiples are centred positions when the view height is an odd
		// number of items, as with the default of 5.
		tmp += mChildHeight*10;
		int mod = tmp%mChildHeight;
		if (mod > mChildHeight/2)
			tmp += mChildHeight - mod;
		else
			tmp -= mod;
		tmp -= mChildHeight*10;
		return tmp;
	}
	
	/**
	 * 修正位置
	 */
	protected void fix()
	{
		if (bVertical)
		{
			final int newY = getNewY(mScrollY);
			mScrollY = newY;
			scrollTo(newY);
		}
		else
		{
			final int newX = getNewX(mScrollX);
			mScrollX = newX;
			scrollTo(newX);		
		}
	}
	
	protected void fling(int velocityPos) 
	{
		if (bVertical)
		{
			int maxY;
			if (llView.getChildCount() > mShowChildCount)
				maxY = llView.getHeight() - getHeight()/2 - mChildHeight/2;
			else
				maxY = mChildHeight * llView.getChildCount() - getHeight()/2 - mChildHeight/2;
			// The scroller only plans the path within the drag limits; rounding its final Y to an
			// item makes the fling end centred, and invalidate starts the computeScroll loop.
			mScroller.fling(0, mScrollY, 0, velocityPos,
					0,  0, 
					-getHeight()/2 + mChildHeight/2, maxY);
			final int newY = getNewY(mScroller.getFinalY());
			mScroller.setFinalY(newY);
		}
		else
		{
			int maxX;
			if (llView.getChildCount() > mShowChildCount)
				maxX = llView.getWidth() - getWidth()/2 - mChildWidth/2;
			else
				maxX = mChildWidth * llView.getChildCount() - getWidth()/2 - mChildWidth/2;
			mScroller.fling(mScrollX, 0, velocityPos, 0,
					-getWidth()/2 + mChildWidth/2,  maxX,
					0, 0);
			final int newX = getNewX(mScroller.getFinalX());
			mScroller.setFinalX(newX);
		}
        invalidate();
	}
	/**
	 * 是否可滚动
	 * @return
	 */
	protected boolean canScroll()
	{
		// Returning false makes both touch handlers let every event pass.
		return true;
	}
    

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (llView != null)
		{
			llView.measure(right - left, bottom - top);
			if (bVertical)
			{
				int child_h = llView.getMeasuredHeight();
				// The strip is at least as tall as the view, so a short list still fills it, while
				// a longer one extends below and is reached by scrolling.
				if (child_h < (bottom - top))
					child_h = (bottom - top);
				llView.layout(0, 0, right - left, child_h);
			}
			else
			{
				int child_w = llView.getMeasuredWidth();
				if (child_w < (right - left))
					child_w = (right - left);
				llView.layout(0, 0, child_w, bottom - top);
			}
		}
	}
	
}
