/*
 * Draws a horizontal timeline split into nICount intervals whose nICount+1 boundary labels live in
 * lstTime, and lets the user pick one interval. onDraw paints a gray track with labelled dots,
 * colours blue each interval that holds at least one item of the current mode, highlights the
 * selected interval and draws a rounded marker holding strTimeNum and strTimeDes at fXPos. Touches
 * go through calXPos to setISelect, which moves fXPos and, when flagged as changed, reports the
 * new range through listenerProgress. goNext and goPrev move the selection with wrap-around. All
 * sizes scale by ratio, which is derived from the screen size.
 */
package altalin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.navigation.entity.ItemCarDetailManager;
import com.belroria.navigation.imp.Item;
import com.belroria.navigation.imp.OnProgressChangedListener;
import com.belroria.carinternet.utils.DateUtil;

import java.util.LinkedList;

public class ProgressCar extends ImageView {
	private String TAG = "ProgressCar";
	protected Paint paint;
	RectF rectF;

	/**
	 * Left edge of the marker. 0 means not yet placed, and onDraw then puts it at lineX + 10.
	 */
	float fXPos;
	int clrBlue;
	int nICount;// 区间数
	int nISelect;// 当前选中的区间
	LinkedList<String> lstTime;
	/**
	 * Scale factor: the smaller of screen width / 480 and height / 800. For example, a 720x1280
	 * screen gives min(1.5, 1.6) = 1.5, so textSize_16 becomes 24.
	 */
	private float ratio;

	private int lineX;
	private int lineY;
	private int cricleBig;
	/**
	 * Vertical shift applied to the track, dots, labels and marker, set to 18 * ratio.
	 */
	private float yOffset;

	private int textSize_14;
	private int textSize_16;
	private int textSize_20;
	private Context context;

	private LinkedList<Item> lstItem;

	/**
	 * Number and description drawn inside the marker. setTimeString replaces them but does not
	 * redraw, so they show on the next invalidate.
	 */
	private String strTimeNum = "3";
	private String strTimeDes = "分钟前";

	OnProgressChangedListener listenerProgress;

	private boolean isPic = true;

	public ProgressCar(Context context) {
		super(context);

		initUI(context);
	}

	public ProgressCar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public ProgressCar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void setProgressChangedListener(
			OnProgressChangedListener listenerProgress) {
		this.listenerProgress = listenerProgress;
	}

	public OnProgressChangedListener getListenerProgress() {
		return listenerProgress;
	}

	public void setItemDetailPics(LinkedList<Item> lstItem) {
		this.lstItem = lstItem;
	}

	/**
	 * settingSize must run first, because the text size and yOffset below read ratio. lstTime gets
	 * nICount + 1 = 6 placeholder labels so drawing and getTimeRange can index every boundary
	 * before setTimeRange is called.
	 */
	public void initUI(Context context) {
		this.context = context;
		settingSize();

		paint = new Paint();
		// 创建画笔
		paint.setAntiAlias(true);

		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSize_16);

		Rect rect = new Rect(0, 0, 10, 20);
		rectF = new RectF(rect);

		fXPos = 0;

		yOffset = 18 * ratio;

		clrBlue = getResources().getColor(R.color.blue_sky);

		nICount = 5;
		nISelect = 0;
		lstTime = new LinkedList<String>();
		for (int i = 0; i < nICount + 1; i++) {
			lstTime.add("00:00");
		}
	}

	private void settingSize() {
		float ratioW = Local.G_SCR_W / 480.0f;
		float ratioH = Local.G_SCR_H / 800.0f;
		ratio = Math.min(ratioW, ratioH);

		textSize_14 = (int) (14 * ratio);
		textSize_16 = (int) (16 * ratio);
		textSize_20 = (int) (20 * ratio);
		lineX = (int) (20 * ratio);
		lineY = (int) (5 * ratio);

		cricleBig = (int) (5 * ratio);
	}

	/**
	 * Start and end labels of the selected interval. For example, nISelect 2 gives lstTime[2] +
	 * "-" + lstTime[3].
	 */
	public String getTimeRange() {
		return lstTime.get(nISelect) + "-" + lstTime.get(nISelect + 1);
	}

	public LinkedList<String> getLstTime() {
		return lstTime;
	}

	/**
	 * Copies lst into the existing slots in reverse order (with size 6, lst[5] goes to slot 0).
	 * lst needs at least that many entries, and a null entry keeps the old label. Afterwards the
	 * last interval (size - 2) is selected without notifying the listener.
	 */
	public void setTimeRange(LinkedList<String> lst) {
		int size = lstTime.size();
		for (int i = 0; i < size; i++) {
			String item = lst.get(size - i - 1);
			if (item != null) {
				lstTime.set(i, item);
			}
		}

		setISelect(size - 2, false);

		this.invalidate();
	}

	public void setTimeString(String strNum, String strDes) {
		strTimeNum = strNum;
		strTimeDes = strDes;
	}

	/**
	 * The circle radius is a fixed 5 px. The coloured fill uses a stroke of cricleBig, and the
	 * white 2 * ratio ring drawn last outlines it. The label is centred under the dot at 25 *
	 * ratio below yOffset. Every draw helper sets its own style and colour because they all share
	 * one Paint.
	 */
	public void drawItemCircle(Canvas canvas, int xpos, int idx, int clr) {
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(clr);
		paint.setStrokeWidth(cricleBig);
		canvas.drawCircle(xpos, lineY + yOffset, 5, paint);

		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1 * ratio);
		paint.setTextSize(textSize_14);
		canvas.drawText(lstTime.get(idx), xpos, 25 * ratio + yOffset, paint);

		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * ratio);
		canvas.drawCircle(xpos, lineY + yOffset, 5, paint);
	}

	public void drawItemLineItem(Canvas canvas, int xs, int xe, int clr) {
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(clr);
		paint.setStrokeWidth(5 * ratio);
		canvas.drawLine(xs, lineY + yOffset, xe, lineY + yOffset, paint);
	}

	/**
	 * Counts items whose time lies strictly between s and e. In picture mode only nRT == 1 counts;
	 * otherwise only nRT == 2. An item exactly on a boundary is not counted. Each Item is cast to
	 * ItemCarRaw, so the list must hold only that type.
	 */
	public int includeImg(long s, long e) {
		int siz = 0;
		for (Item item : lstItem) {
			ItemCarDetailManager.ItemCarRaw det = (ItemCarDetailManager.ItemCarRaw) item;

			long d = DateUtil.getLong_HSM(det.strTime);
			if (d > s && d < e) {
				if(det.nRT == 1 && isPic){
					siz++;
				}
				if(det.nRT == 2 && !isPic){
					siz++;
				}
			}
		}

		return siz;
	}

	/**
	 * Does not redraw; the new mode applies on the next onDraw.
	 */
	public void changeMode(boolean isPic) {
		this.isPic = isPic;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		getHeight();

		drawItemLineItem(canvas, lineX, w - lineX, Color.GRAY);

		// Integer width of one interval. For example, width 480, lineX 20 and nICount 5 give 88,
		// so the dots sit at 20, 108, ..., 460.
		int space = (w - lineX * 2) / nICount;
		for (int i = 0; i < nICount + 1; i++) {
			int xpos = lineX + i * space;
			drawItemCircle(canvas, xpos, i, Color.GRAY);
		}

		if (fXPos == 0) {
			fXPos = lineX + 10;
		}

		// 加入有没有图片的区域
		for (int i = 0; i < lstTime.size() - 1; i++) {
			if (lstItem != null) {
				// Labels are hours and minutes, so ":00" is appended to match the format parsed
				// from each item's strTime.
				long s = DateUtil.getLong_HSM(lstTime.get(i) + ":00");
				long e = DateUtil.getLong_HSM(lstTime.get(i + 1) + ":00");

				int size = includeImg(s, e);
				if (size > 0) {
					// Inset by cricleBig at each end so the boundary dots stay gray.
					int xpos = lineX + i * space;
					drawItemLineItem(canvas, xpos + cricleBig, xpos + space
							- cricleBig, clrBlue);
				}
			}
		}

		// 选中的高亮
		if (nISelect != -1) {
			// Drawn after the coverage segments so the selection paints over them.
			int xpos = lineX + nISelect * space;
			drawItemLineItem(canvas, xpos, xpos + space, clrBlue);
			drawItemCircle(canvas, xpos, nISelect, clrBlue);
			drawItemCircle(canvas, xpos + space, nISelect + 1, clrBlue);
		}

		// 画摸块
		paint.setStyle(Style.FILL);
		paint.setColor(clrBlue);
		// The marker spans from yOffset - ratio to yOffset + 20 and is space - 20 wide. Since
		// setISelect puts fXPos at the interval start + 10, the marker sits 10 px inside each end
		// of the selected interval.
		float ys = yOffset - 1 * ratio;
		float ye = yOffset + 2 * 10;
		rectF.set(fXPos, ys, fXPos + space - 2 * 10, ye);
		canvas.drawRoundRect(rectF, lineY, lineY, paint);

		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_14);
		paint.setTypeface(Typeface.DEFAULT);
		canvas.drawText(strTimeDes, rectF.centerX() + 5, yOffset - 3 * ratio,
				paint);
		float wa = paint.measureText(strTimeDes);

		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		float wb = paint.measureText(strTimeNum);
		// The description is centred at centerX + 5, and the number is shifted left by half of
		// each width, so the number ends where the description starts.
		canvas.drawText(strTimeNum, rectF.centerX() + 5 - wa / 2 - wb / 2,
				yOffset - 3 * ratio, paint);
		paint.setTypeface(Typeface.DEFAULT);

		// Centre of the marker, used for three white grip lines at -8, 0 and +8 px.
		float cxpos = fXPos + (space - 2 * 10) / 2;
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * ratio);
		int iw = 8;
		for (int i = -1; i < 2; i++) {
			canvas.drawLine(cxpos + i * iw, ys + 2 * ratio, cxpos + i * iw, ye
					- 2 * ratio, paint);
		}

		// Called last, so the ImageView's own drawable is painted over the timeline.
		super.onDraw(canvas);
	}

	public void calXPos(float xpos) {
		int w = getWidth();
		int space = (w - lineX * 2) / nICount;

		// Interval index by truncation. For example, x 200 with lineX 20 and space 88 gives 180 /
		// 88 = 2. Indices of nICount or more (the right padding) and the current selection are
		// ignored, so the listener fires only on a real change.
		int xtab = (int) ((xpos - lineX) / space);
		if (xtab < nICount && xtab != nISelect) {
			setISelect(xtab, true);
		}
	}

	/**
	 * Only grows lstTime to iCount + 1 labels, never shrinks it. It does not reset the selection
	 * or redraw.
	 */
	public void setICount(int iCount) {
		this.nICount = iCount;
		while (lstTime.size() < iCount + 1) {
			lstTime.add("00:00");
		}
	}

	/**
	 * fXPos depends on the current width, so it matches the drawn intervals only once the view is
	 * laid out. changed decides whether the listener hears about the move; programmatic moves pass
	 * false.
	 */
	public void setISelect(int iSelect, boolean changed) {
		int w = getWidth();
		int space = (w - lineX * 2) / nICount;

		this.nISelect = iSelect;

		this.fXPos = lineX + 10 + nISelect * space;

		if (listenerProgress != null && changed) {
			listenerProgress.onProgressChanged(getTimeRange());
		}
	}

	/**
	 * Past the last interval, wraps to 0.
	 */
	public void goNext() {
		int sel = nISelect + 1;
		if (sel >= nICount) {
			sel = 0;
		}

		setISelect(sel, false);

		this.invalidate();
	}

	/**
	 * Before the first interval, wraps to nICount - 1.
	 */
	public void goPrev() {
		int sel = nISelect - 1;

		if (sel < 0) {
			sel = nICount - 1;
		}

		setISelect(sel, false);

		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		final float xpos = event.getX();
		Log.i("onTouchEvent", "=================xxxxxxxxxxxx");
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			calXPos(xpos);
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			calXPos(xpos);
			this.invalidate();
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
