/*
 * Shows a string with every run of digits and dots enlarged 1.5 times and bolded, and other runs
 * appended as plain text. setTextEx walks the trimmed string with calSubString, which shares its
 * cursor state (nPosNow, strSubNow, isNowNum) through fields, and appendSub writes each finished
 * run in the style that matches it.
 */
package altalin.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDesc extends TextView {
    public String strOriginal;//原始字符串
    public int    nPosNow;//查找用坐标量
    public String strSubNow;//临时存放子字符串
    boolean isNowNum = false;//当前是否数字

	public TextViewDesc(Context context) {
		super(context);
		initUI(context);
	}

	public TextViewDesc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public TextViewDesc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void initUI(Context context) {

	}


    private void setRelativeFontSpan(String strSub)  
    {  
        int siz = strSub.length();  
        SpannableString spanString = new SpannableString(strSub);   
  
        // Both spans cover the whole run, so every character of the number is enlarged and bold.
        RelativeSizeSpan sizeSpan =  new RelativeSizeSpan(1.5f);   
        spanString.setSpan(sizeSpan, 0, siz,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);   
  
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);  
        spanString.setSpan(styleSpan, 0, siz,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
        
        append(spanString);
    }  
    
    private boolean isNum(char ch){
		// A dot counts as numeric, so "3.5" stays one enlarged run.
		if((ch>='0'&&ch<='9') || ch=='.'){
			return true;
		}
		
		return false;
    }
    
    /**
     * Gathers the run that starts at nPosNow. It returns false with nPosNow moved to the next run
     * when the character type changes, and true when the run reaches the end. For "12km": the
     * first call gathers "12", hits 'k', sets nPosNow to 2 and returns false; the second gathers
     * "km" and returns true.
     */
    public boolean calSubString(){
    	strSubNow = "";
    	isNowNum = false;
    	
    	int siz = strOriginal.length();
    	for(int i = nPosNow; i < siz; i++){
    		char ch = strOriginal.charAt(i);
    		if(i == nPosNow){
    			isNowNum = isNum(ch);
    			strSubNow += ch;
    		}
    		else{
    			if(isNowNum != isNum(ch)){
    				nPosNow = i;//到了下一次判断的时区起始地方
    				return false;
    			}
    			else{
    				strSubNow += ch;
    			}
    		}
    		
    		if(i == siz-1){
    			return true;
    		}
    	}
    	
    	// 没有剩余字符，结束
    	return true;
    }
    
    private void appendSub(){
    	if(isNowNum){
			setRelativeFontSpan(strSubNow);
		}
		else{
			append(strSubNow);
		}
    }
    
    /**
     * Each false result appends the finished run and loops. A true result breaks the loop, leaving
     * the final run for the appendSub after it. A string that is empty after trimming appends one
     * empty run.
     */
    public void setTextEx(String str){
    	strOriginal = str.trim();
    	nPosNow = 0;
    	strSubNow = "";
    	
    	setText("");
    	
    	//循环遍历，生成字符串
    	while(true){
    		boolean isOK = calSubString();
    		if(isOK){
    			break;
    		}
    		
    		appendSub();
    	}
    	appendSub();//输出最后的
    }
}
