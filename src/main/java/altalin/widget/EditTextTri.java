/*
 * Text field that paints a light-grey, anti-aliased rounded outline inset 2 px from its edges and
 * then draws its normal content inside that frame.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextTri extends EditText 
{

	Paint mPaint;
	Rect mRect;
	RectF mRectF;
	
	public EditTextTri(Context context) 
	{
		super(context);
		initUI(context);
	}
	
	public EditTextTri(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	public EditTextTri(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	void initUI(Context context)
	{
		mPaint =new Paint();
		// The view has no size during construction, so this rectangle is only a placeholder that
		// onDraw resizes on every pass.
		mRect = new Rect(2, 2, this.getWidth()  - 2, this.getHeight() -2);
		mRectF = new RectF(mRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		final int width = this.getWidth();
		final int height = this.getHeight();
		
		mRect.set(2, 2, width - 2, height - 2);
		mRectF.set(mRect);
		// A radius of half the height makes the ends semicircular; a 40 px tall field gets a 20 px
		// radius.
		float roundPx = height/2;
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffcccccc);
		
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);
		super.onDraw(canvas);
	}
}
