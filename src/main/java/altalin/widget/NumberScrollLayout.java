/*
 * Row of NumberScrollView wheels, one per item_count (1 by default), placed side by side in equal
 * columns and centred vertically. The row takes its height from the first wheel and its width from
 * the size its parent offers; any other child is stretched over the whole area.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class NumberScrollLayout extends ViewGroup 
{
	public final static int ID_NUMSCROLL = 1010;
	private LinkedList<NumberScrollView> aryNumScroll;
	
	public NumberScrollLayout(Context context)
	{
		super(context);
		initUI(context, null);
	}

	public NumberScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context, attrs);
	}

	public NumberScrollLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width_measure = r - l;
		final int height_measure = b - t;
		final int childCount = this.getChildCount();
		final int scrollCount = aryNumScroll.size();
		// Column width per wheel: 300 px and 3 wheels give 100 px each. The column is chosen by
		// child index, so wheels are expected to come before any other children.
		final int vw_w = width_measure/scrollCount;
		for(int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			child.measure(width_measure, height_measure);
			if (child instanceof NumberScrollView)
			{
				// Offset that centres the wheel; a 200 px wheel in a 260 px row starts at y = 30.
				int offy = (height_measure - child.getMeasuredHeight())/2; 
				child.layout(vw_w * i, offy, vw_w * (i+1), child.getMeasuredHeight() + offy);
			}
			else
			{
				child.layout(0, 0, r -l , b - t);
			}
		}
}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int count = aryNumScroll.size();
		if (count > 0)
		{
			View child = aryNumScroll.get(0);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), child.getMeasuredHeight());
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void initUI(Context context, AttributeSet attrs)
	{
		// Without attributes (created from code) fall back to the default count
		final int nItemCount = attrs != null
				? attrs.getAttributeIntValue("http://org.altalin.widget", "item_count", 1)
				: 1;
		aryNumScroll = new LinkedList<NumberScrollView>();
		for (int i = 0; i < nItemCount; i++)
		{
			NumberScrollView vw = new NumberScrollView(context);
			// Wheels get consecutive ids from ID_NUMSCROLL, so the second one is found as
			// ID_NUMSCROLL + 1.
			vw.setId(i + ID_NUMSCROLL);
			aryNumScroll.add(vw);
			addView(vw);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
}
