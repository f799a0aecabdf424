/*
 * Shows a traffic label whose text and background are picked by speed. Below 20 uses index 3,
 * below 40 uses index 2, and anything else uses index 1. Index 0 appears only as the layout-editor
 * preview. Setup calls setValue(-1), so the view starts at index 3.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belroria.carinternet.R;

public class TextViewTraffic extends TextView {
	private int[]    nBackgroundResIDs = {
			R.drawable.text_traffic_0,
			R.drawable.text_traffic_1,
			R.drawable.text_traffic_3,
			R.drawable.text_traffic_5 
	};
	
	private String[] strAryDesc;
	
	private int nValue;
	
	public TextViewTraffic(Context context) {
		super(context);
		initUI(context);
	}

	public TextViewTraffic(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public TextViewTraffic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context){
		setTextSize(13);
		setPadding(8, 5, 8, 5);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		
		if(isInEditMode()){
			setText("Loading...");
			setBackgroundResource(R.drawable.text_traffic_0);
		}
		else{
			strAryDesc = getResources().getStringArray(R.array.array_traffic_hot);
			
			setValue(-1);
		}
	}
	
	public void setValue(String strValue){
		// Null or empty is treated as 0. Decimals are truncated, so "35.9" becomes 35, which
		// selects index 2. A non-numeric string throws NumberFormatException.
		if(strValue==null || strValue.isEmpty()) {
			setValue(0);
		}
		else {
			int spd = (int)Double.parseDouble(strValue);
			setValue(spd);
		}
	}
	//速度值
	public void setValue(int spd){
		nValue = spd;
		if(nValue < 20){
			drawValue(3);
		}
		else if(nValue < 40){
			drawValue(2);
		}
		else{
			drawValue(1);
		}
	}
	
	private void drawValue(int idx){
		// strAryDesc comes from the array resource and must have at least four entries, since
		// indices up to 3 are used.
		setText(strAryDesc[idx]);
		setBackgroundResource(nBackgroundResIDs[idx]);
		invalidate();
	}

}
