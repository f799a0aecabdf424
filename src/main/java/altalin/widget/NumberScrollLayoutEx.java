/*
 * Variant of the wheel row that defaults to three wheels and splits the width unevenly: the first
 * wheel takes the left half and the next two share the right half. Height comes from the first
 * wheel, each wheel is centred vertically, and any child that is not a wheel covers the whole
 * area.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class NumberScrollLayoutEx extends ViewGroup 
{
	public final static int ID_NUMSCROLL = 1010;
	private LinkedList<NumberScrollView> aryNumScroll;
	
	public NumberScrollLayoutEx(Context context)
	{
		super(context);
		initUI(context, null);
	}

	public NumberScrollLayoutEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context, attrs);
	}

	public NumberScrollLayoutEx(Context context, AttributeSet attrs, int defStyle)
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
		// Half the width; with 400 px, wheel 0 spans 0–200, wheel 1 spans 200–300 and wheel 2
		// spans 300–400.
		final int vw_w = width_measure/2;
		
		
		for(int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			child.measure(width_measure, height_measure);
			if (child instanceof NumberScrollView)
			{
				final int offy = (height_measure - child.getMeasuredHeight())/2;
				// Placement goes by child index, so only the first three children get wheel slots;
				// a wheel at a later index is measured but not positioned in this pass.
				switch(i){
				case 0:
					child.layout(0, offy, vw_w, child.getMeasuredHeight() + offy);
					break;
				case 1:
					child.layout( vw_w, offy, vw_w/2+vw_w, child.getMeasuredHeight() + offy);
					break;
				case 2:
					child.layout( vw_w/2+vw_w, offy, vw_w * 2, child.getMeasuredHeight() + offy);
					break;
				default:
					break;
				}
				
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
			// The first wheel stands in for all of them when deciding the row's height.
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
				? attrs.getAttributeIntValue("http://org.altalin.widget", "item_count", 3)
				: 3;
		aryNumScroll = new LinkedList<NumberScrollView>();
		for (int i = 0; i < nItemCount; i++)
		{
			NumberScrollView vw = new NumberScrollView(context);
			// Consecutive ids starting at ID_NUMSCROLL let callers look up each wheel by its
			// position.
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
