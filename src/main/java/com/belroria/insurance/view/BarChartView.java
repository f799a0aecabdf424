/*
 * Custom view that draws a twelve-month income bar chart: getData stores the entries and an
 * optional date range and triggers a redraw, and onDraw rebuilds all labels and bars each time.
 * Month labels start at the range's start month and wrap through the year. The label and bar for
 * the current month get a green-blue gradient. Months with no matching entry get a short flat
 * placeholder bar. Bar heights are scaled against the largest value, with a floor of 50.
 */
package com.belroria.insurance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.IncomeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BarChartView extends View {

    private static final String TAG = BarChartView.class.getSimpleName();
    private Context mContext;
    private Paint axisLinePaint, titlePaint, recPaint, moneyPaint;
    private List<String> xTitles;
    private int textSize;
    /**
     * Corner radii pairs in Path order top-left, top-right, bottom-right, bottom-left, so only the
     * top of each bar is rounded.
     */
    private float[] radii = new float[]{10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f};
    private List<IncomeEntity> incomeList;
    private String startdata;
    private String enddata;
    private String curDate;
    /**
     * Column indices that still lack a bar in the current draw; each matched entry removes its
     * index.
     */
    private ArrayList<Integer> hasData;

    public BarChartView(Context context) {
        super(context);
        init(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        axisLinePaint = new Paint();
        titlePaint = new Paint();
        recPaint = new Paint();
        moneyPaint = new Paint();
        textSize = DensityUtil.spTopx(12, mContext);
        axisLinePaint.setColor(0xffBFC4C7);
        axisLinePaint.setStrokeWidth(DensityUtil.spTopx(1, mContext));
        titlePaint.setColor(0xffFC9D46);
        titlePaint.setTextSize(textSize);
        moneyPaint.setColor(0xffF55A5A);
        moneyPaint.setTextSize(textSize);
        titlePaint.setStrokeWidth(1);
    }

    /**
     * Either date may be empty; a midnight time is appended to each date for DateUtil.getMonth,
     * and their first four characters are compared as the year.
     */
    public void getData(List<IncomeEntity> dataList, String startDate, String endDate) {
        this.incomeList = dataList;
        startdata = startDate;
        enddata = endDate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Baseline 100 px above the bottom; bars stand on it and labels sit below it at height
        // minus 35.
        canvas.drawLine(20, height - 100, width - 20, height - 100, axisLinePaint);
        xTitles = new ArrayList<>();
        hasData = new ArrayList<>();

        curDate = DateUtil.getNowMonth();
        int startTime, endTime;
        // With both dates set, the axis starts at the start date's month; otherwise it starts at
        // the current month and startTime equals endTime.
        if (StringUtils.isValid(startdata) && StringUtils.isValid(enddata)) {
            startTime = DateUtil.getMonth(startdata + " 00:00:00") + 1;
            endTime = DateUtil.getMonth(enddata + " 00:00:00") + 1;
        } else {
            startTime = DateUtil.getMonth(DateUtil.getString(new Date())) + 1;
            endTime = startTime;
        }

        // Labels run from startTime to 12 and then wrap from 1, so there are always twelve
        // two-digit labels; for startTime 5 they read 05 to 12, then 01 to 04.
        for (int i = startTime; i <= 12; i++) {
            String str;
            if (i < 10) {
                str = "0" + i;
            } else {
                str = "" + i;
            }
            xTitles.add(str);
        }

        for (int i = 1; i < startTime; i++) {
            String str;
            if (i < 10) {
                str = "0" + i;
            } else {
                str = "" + i;
            }
            xTitles.add(str);
        }

        if (xTitles != null && xTitles.size() > 0) {
            int xAxisLength = width;
            int columCount = xTitles.size() + 1;
            // The width is split into thirteen steps; with width 1300, step is 100, and column i's
            // label and bar begin at (i + 1) * 100 - 15.
            int step = xAxisLength / columCount;

            Shader titleShader = new LinearGradient(0, height - 35 - textSize, 0, height - 35, Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
            for (int i = 0; i < columCount - 1; i++) {
                // Small tick under the column's centre, half a text size to the right of its left
                // edge.
                canvas.drawLine((i + 1) * step - 15 + textSize / 2, height - 100, (i + 1) * step - 15 + textSize / 2, height - 85, axisLinePaint);
                titlePaint.setStrokeWidth(1);
                // A label matching the current month gets the gradient, except at the first or
                // last column when startTime equals endTime. In that case the year of startdata or
                // enddata must match the current year, and the last column without an end date
                // stays plain. titlePaint is reused, so every branch sets the shader explicitly.
                if (curDate.substring(4).equals(xTitles.get(i))) {
                    if (i == 0) {
                        if (startTime == endTime) {
                            if (!StringUtils.isValid(startdata)) {
                                titlePaint.setShader(titleShader);
                            } else {
                                if (curDate.substring(0, 4).equals(startdata.substring(0, 4)))
                                    titlePaint.setShader(titleShader);
                                else
                                    titlePaint.setShader(null); //去掉渐变
                            }

                        } else {
                            titlePaint.setShader(titleShader);
                        }
                    } else if (i == columCount - 2) {
                        if (startTime == endTime) {
                            if (!StringUtils.isValid(enddata)) {
                                titlePaint.setShader(null);
                            } else {
                                if (curDate.substring(0, 4).equals(enddata.substring(0, 4)))
                                    titlePaint.setShader(titleShader);
                                else
                                    titlePaint.setShader(null);  //去掉渐变
                            }
                        } else {
                            titlePaint.setShader(titleShader);
                        }
                    } else
                        titlePaint.setShader(titleShader);
                } else
                    titlePaint.setShader(null);  //去掉渐变
                canvas.drawText(xTitles.get(i), (i + 1) * step - 15, height - 35, titlePaint);
            }

            //初始化：全部柱状图默认视为无数据
            for (int i = 0; i < xTitles.size(); i++) {
                hasData.add(i);
            }

            if (incomeList != null) {
                int thisCount = incomeList.size();
                int maxHight = 400;
                // count is the value drawn at full height: the largest entry, or 50 when the
                // largest is below 50, so small values do not fill the chart.
                float maxValue = getMaxValue();
                int count;
                if (maxValue < 50)
                    count = 50;
                else
                    count = (int) maxValue;
                MyLog.d(TAG, "thisCount: " + thisCount);
                for (int i = 0; i < thisCount; i++) {
                    float value = incomeList.get(i).value;
                    int v = NumberUtil.convertFloatToInt(value);
                    String date = incomeList.get(i).month;
                    String month = "";
                    // Only the last two characters of the entry's month string are matched against
                    // the labels; shorter strings match none.
                    if (date.length() >= 2) {
                        month = date.substring(date.length() - 2, date.length());//取出月份
                    }
                    for (int j = 0; j < xTitles.size(); j++) {
                        if (month.equals(xTitles.get(j))) {
                            // A month number shown in the first column belongs to the start year,
                            // and one in the last column belongs to the end year, so an entry from
                            // another year is skipped there.
                            if (j == 0 && StringUtils.isValid(startdata)) {
                                String start_date = startdata.substring(0, 4);
                                MyLog.d(TAG, start_date);
                                if (!start_date.equals(date.substring(0, 4))) {
                                    continue;
                                }
                            }
                            if (j == xTitles.size() - 1 && StringUtils.isValid(enddata)) {
                                String end_date = enddata.substring(0, 4);
                                MyLog.d(TAG, end_date);
                                if (!end_date.equals(date.substring(0, 4))) {
                                    continue;
                                }
                            }

                            // 对hasData里相同index的值进行删除
                            if (hasData != null && hasData.size() > 0) {
                                // Removing the index stops the placeholder loop from drawing a
                                // stub under this bar.
                                for (int k = 0; k < hasData.size(); k++) {
                                    if (j == hasData.get(k)) {
                                        hasData.remove(k);
                                    }
                                }
                            }

                            // num is the gap below full height. With count 200 and value 50, num
                            // is 150, rh is 400 * 150 / 200 = 300 and the top sits at 400; value
                            // 200 gives a top of 100. Values above count clamp num to 0.
                            int num = count - (int) (value);
                            if (num < 0) {
                                num = 0;
                            }

                            RectF rect = new RectF();
                            rect.left = (j + 1) * step - 15;       // 矩形左边线
                            rect.right = ((j + 1) * step - 15) + textSize; // 矩形右边线
                            int rh = maxHight * num / count;
                            rect.top = rh + 100;      // 矩形上边线
                            // On short views the top is pulled to 130 px above the bottom, so the
                            // bar keeps a height of 30 px.
                            if (rect.top > height - 120) {
                                rect.top = height - 130;
                            }
                            rect.bottom = height - 100;   // 矩形下边线
                            // The amount text sits 20 px above the bar top.
                            float moneyY = rect.top - 20;

                            // An entry whose month string equals curDate exactly gets the
                            // green-blue gradient on both bar and amount. Other entries get an
                            // orange gradient bar, with the amount in moneyPaint's plain red.
                            if (curDate.equals(date)) {
                                Shader shader = new LinearGradient(0, rect.top, 0, rect.bottom, Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                                Shader shader1 = new LinearGradient(0, moneyY - textSize, 0, moneyY, Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                                recPaint.setShader(shader);
                                moneyPaint.setShader(shader1);
                                Path path = new Path();
                                path.addRoundRect(rect, radii, Path.Direction.CW);
                                canvas.drawPath(path, recPaint);

                                // The amount text starts half a text size to the left of the bar.
                                canvas.drawText("¥" + v, (j + 1) * step - 15 - textSize / 2, moneyY, moneyPaint); //画金钱
                            } else {
                                Shader shader = new LinearGradient(0, rect.top, 0, rect.bottom, Color.parseColor("#fc9455"), Color.parseColor("#fca637"), Shader.TileMode.CLAMP);
                                recPaint.setShader(shader);
                                moneyPaint.setShader(null);
                                Path path = new Path();
                                path.addRoundRect(rect, radii, Path.Direction.CW);
                                canvas.drawPath(path, recPaint);
                                canvas.drawText("¥" + v, (j + 1) * step - 15 - textSize / 2, moneyY, moneyPaint); //画金钱
                            }


                        }
                    }
                }
            }

            // The remaining indices get a fixed 20 px stub in solid yellow. The shader is cleared
            // because a Paint with a shader ignores its color, and recPaint still holds the last
            // bar's gradient.
            for (int i = 0; i < hasData.size(); i++) {
                int n = hasData.get(i);
                RectF rect = new RectF();
                rect.left = (n + 1) * step - 15;       // 矩形左边线
                rect.right = ((n + 1) * step - 15) + textSize; // 矩形右边线
                rect.top = height - 120;      // 矩形上边线
                rect.bottom = height - 100;   // 矩形下边线
                recPaint.setColor(0xfffed55b);
                recPaint.setShader(null);
                Path path = new Path();
                path.addRoundRect(rect, radii, Path.Direction.CW);
                canvas.drawPath(path, recPaint);
            }
        }
    }

    /**
     * Returns 0 for an empty list or when no value is positive; it is only called once incomeList
     * is known to be non-null.
     */
    private float getMaxValue() {
        float max = 0;
        for (int i = 0; i < incomeList.size(); i++) {
            if (max < incomeList.get(i).value) {
                max = incomeList.get(i).value;
            }
        }

        return max;
    }

}
