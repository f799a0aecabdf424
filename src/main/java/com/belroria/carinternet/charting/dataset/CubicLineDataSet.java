package com.belroria.carinternet.charting.dataset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.BarLineScatterCandleDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data set that expands its values on construction: a point is put between each pair of
 * neighbours, and the list is padded with -1 entries up to mCountSize.
 */
public class CubicLineDataSet extends BarLineScatterCandleDataSet<CubicEntry>{

    private static final String TAG="CubicLineDataSet";
    /**
     * Target length of the padded list in getList. It is static, so it is shared by every
     * instance, and a change affects all data sets built afterwards.
     */
    protected static int mCountSize=11;
    public CubicLineDataSet(List<CubicEntry>yValues,String label){
        super(getList(yValues),label);
        // This runs after the field initializer sets mCircleColors to null, so this default list
        // is the one that stays.
        mCircleColors=new ArrayList<>();
        mCircleColors.add(Color.rgb(140,234,255));
        // Replaces the raw 0.5 default with 0.5 dp converted to pixels.
        mHighlightLineWidth= Utils.convertDpToPixel(0.5f);
    }
    /**圆点集合*/
    private List<Integer> mCircleColors=null;
    /**圆点内层颜色*/
    private int mCircleColorHole=Color.WHITE;
    /**圆点半径*/
    private float mCircleSize=8f;
    /** the intensity of the cubic lines */
    private float mCubicIntensity = 0.2f;

    /**
     * 在相邻的点之间插入中间点，并用 -1 补足到 mCountSize 个点
     */
    private static List<CubicEntry> getList(List<CubicEntry>yVals){
        // Changes the x-index of the caller's entries. Inserted points sit at even indices and
        // original points at odd ones. Empty input yields mCountSize entries of -1.
        List<CubicEntry> entrieList= new ArrayList<>();
        entrieList.addAll(yVals);
        int i=0;
        int slot =0;
        for(  i=0;i< yVals.size();i++){
            CubicEntry entry=yVals.get(i);
            if(i>=0&&i<  yVals.size()-1){
                CubicEntry entryNext=yVals.get(i+1);
                // slot is 2*(i+1): the slot just after yVals[i] in the expanded list.
                slot=slot+2;
                //两个点对比
                if(entryNext.getVal()<0){
                    //-1的情况
                    CubicEntry entry1=entryNext.copy();
                    entry1.setVal(0);
                    entry1.setXIndex(slot);
                    entryNext.setXIndex(slot+1);
                    entrieList.add(slot,entry1);
                    // Ends the loop, so later entries get no inserted points, keep their old
                    // x-index, and the last-element branch never runs.
                    break;
                }
                float n=Math.abs( entry.getVal()- entryNext.getVal());
                CubicEntry entry1=null;
                if(n==0){
                    // Equal neighbours give half their value, e.g. 6 and 6 give 3.
                    n =entry.getVal();
                    //两个点的值相等
                    entry1=new CubicEntry(n/2,slot);
                }else{
                    // The inserted point dips below both neighbours. For 10 and 4: m=3 and
                    // min-m=1, which is under 2, so 1 is used. For 10 and 6: min-m=4 is not under
                    // 3, so min/2=3 is used.
                    float m=n/2;
                    float min=Math.min(entry.getVal(),entryNext.getVal());

                    if(min-m>0&&min-m<min/2){
                        entry1=new CubicEntry(min-m,slot);
                    }else{
                        entry1=new CubicEntry(min/2,slot);
                    }
                }
                // For the first pair, the inserted point goes at index 0 before the first value,
                // and a copy also goes between the first two values.
                if(i==0){
                    entry.setXIndex(i+1);
                    entry1.setXIndex(i);
                    entrieList.add(i,entry1);

                    CubicEntry my=entry1.copy();
                    my.setXIndex(slot);
                    entrieList.add(slot,my);
                    entryNext.setXIndex(slot+1);
                }else{
                    entryNext.setXIndex(slot+1);
                    entrieList.add(slot,entry1);
                }
            }else if(i==yVals.size()-1){
                // With ten entries, the new last point repeats the value of the second-to-last
                // entry. With two to nine entries, a zero is appended. Otherwise (one input, or
                // eleven or more entries) a zero is inserted before the last value and another
                // zero is appended.
                if(entrieList.size()==mCountSize-1){
                    CubicEntry my=entrieList.get(entrieList.size()-2);
                    entrieList.add(new CubicEntry(my.getVal(),entrieList.size()));
                }    else if(entrieList.size()>1&&entrieList.size()<mCountSize-1){
                    entrieList.add(new CubicEntry(0,entrieList.size()));
                }else{
                    CubicEntry entryH=entry.copy();
                    entryH.setVal(0);
                    entryH.setXIndex(slot);
                    entry.setXIndex(slot+1);
                    entrieList.add(slot,entryH);
                    entrieList.add(new CubicEntry(0,entrieList.size()));
                }
            }
        }
        // Pads to exactly mCountSize. Longer lists are left as they are.
        if(entrieList.size()<mCountSize){
            for(int j=entrieList.size();j<mCountSize;j++){
                entrieList.add(new CubicEntry(-1f,j));
            }
        }

        return entrieList;
    }
    @Override
    public DataSet<CubicEntry> copy() {
        List<CubicEntry> yValues = new ArrayList<CubicEntry>();
        for (int i = 0; i < mYVals.size(); i++)
            yValues.add(mYVals.get(i).copy());
        CubicLineDataSet copied = new CubicLineDataSet(new ArrayList<CubicEntry>(), getLabel());
        copied.mYVals = yValues;
        // Entries are copied one by one, but the color lists are shared by reference with this
        // set.
        copied.mColors=this.mColors;
        copied.mCircleSize = mCircleSize;
        copied.mCircleColors = mCircleColors;
        copied.mDashPathEffect = mDashPathEffect;
        copied.mDrawCircles=mDrawCircles;
        copied.mDrawCubic=mDrawCubic;
        copied.mHighLightColor = mHighLightColor;
        return copied;
    }
    /**
     * 绘制分割线颜色
     */
    private int mDividingLineColor=Color.GRAY;

    public int getDividingLineColor() {
        return mDividingLineColor;
    }

    public void setDividingLineColor(int dividingLineColor) {
        mDividingLineColor = dividingLineColor;
    }

    /**
     * 绘制分割线的粗细
     */
    private float mDividingLineWidth=2f;

    public float getDividingLineWidth() {
        return mDividingLineWidth;
    }

    public void setDividingLineWidth(float dividingLineWidth) {
        mDividingLineWidth = dividingLineWidth;
    }

    /**
     * 获取三次曲线的绘制强度
     * @return
     */
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    /**
     * Sets the intensity for cubic lines (if enabled). Max = 1f = very cubic, Min = 0.05f = low cubic effect, Default: 0.2f
     * @param intensity
     */
    public void setCubicIntensity(float intensity) {
        // Clamps to the range 0.05 to 1.
        if (intensity > 1f)
            intensity = 1f;

        if (intensity < 0.05f)
            intensity = 0.05f;

        this.mCubicIntensity = intensity;
    }


    /**是否绘制圆点*/
    private boolean mDrawCircles=true;
    /**三次绘制线*/
    private boolean mDrawCubic=false;
    /**
     * Returns the size in pixels in which the cicle will be drawn.
     * Default: 8f
     *
     * @return
     */
    public float getCircleSize() {
        return mCircleSize;
    }

    /**
     * sets the size (radius) of the circle shpaed value indicators
     *
     * @param size
     */
    public void setCircleSize(float size) {
        // Input is in dp and is stored in pixels. The 8f default is not converted.
        mCircleSize = Utils.convertDpToPixel(size);
    }

    /**
     * Enables the line to be drawn in dashed mode, e.g. like this
     * "- - - - - -".
     *
     * @param lineLength the length of the line pieces
     * @param spaceLength the length of space inbetween the pieces
     * @param phase offset, in degrees (normally, use 0)
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[] {
                lineLength, spaceLength
        }, phase);
    }

    /**
     * Disables the line to be drawn in dashed mode.
     */
    public void disableDashedLine() {
        mDashPathEffect = null;
    }

    /**
     * Returns true if the dashed-line effect is enabled, false if not.
     * Default: disabled
     *
     * @return
     */
    public boolean isDashedLineEnabled() {
        return mDashPathEffect == null ? false : true;
    }

    /**
     * returns the DashPathEffect that is used for creating the dashed line.
     *
     * @return
     */
    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    /**
     * Enables / disables the drawing of the small circles of the line chart.
     *
     * @param enabled
     */
    public void setDrawCircles(boolean enabled) {
        this.mDrawCircles = enabled;
    }

    /**
     * Returns true, if the drawing of circles is enabled, false if not.
     *
     * @return
     */
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic=enabled;
    }

    public boolean isDrawCubicEnabled() {
        return mDrawCubic;
    }

    /**
     * Returns all colors specified for this DataSet.
     * 获取所有颜色
     *
     * @return
     */
    public List<Integer> getCircleColors() {
        return mCircleColors;
    }

    /**
     * Sets the circle colors that should be used for this DataSet.
     * 设置数据源所需要的颜色
     *
     * @param colors
     */
    public void setCircleColors(List<Integer> colors) {
        this.mCircleColors = colors;
    }

    public void setCircleColors(int[] colors) {
        this.mCircleColors= ColorTemplate.createColors(colors);
    }

    /**获取索引位置的颜色值*/
    public int getCircleColor(int index) {
        // Cycles through the list: with 3 colors, index 4 uses color 1. An empty list, e.g. after
        // resetCircleColors, makes the modulo throw ArithmeticException.
        return mCircleColors.get(index % mCircleColors.size());
    }

    /**
     * Sets colors to be used for the DataSet
     *
     * @param colors
     */
    public void setCircleColors(int[] colors, Context c) {

        List<Integer> clrs = new ArrayList<Integer>();

        for (int color : colors) {
            // Each value is treated as a color resource id and resolved through the Context's
            // resources.
            clrs.add(c.getResources().getColor(color));
        }

        mCircleColors = clrs;
    }

    /**
     * Sets the one and ONLY color that should be used for this DataSet. Internally, this recreates the colors array and adds the specified color.
     *设置数据源颜色
     * @param color
     */
    public void setCircleColor(int color) {
        // Replaces the whole list, so this color becomes the only one.
        resetCircleColors();
        mCircleColors.add(color);
    }

    public void resetCircleColors() {
        mCircleColors = new ArrayList<>();
    }

    /**
     * Sets the color of the inner circle of the line-circles
     *设置线圈的颜色
     * @param color
     */
    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    /**
     * Returns the color of the inner circle of the line-circles.
     *
     * @return
     */
    public int getCircleHoleColor() {
        return mCircleColorHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole=enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }
    /**是否绘制圆圈内层*/
    private boolean mDrawCircleHole=true;



    /** the width of the drawn data lines */
    private float mLineWidth = 2.5f;
    public void setLineWidth(float width) {

        // Clamps to 0.2 to 10 dp before converting to pixels. The 2.5f default is stored
        // unconverted.
        if (width < 0.2f)
            width = 0.2f;

        if (width > 10.0f)
            width = 10.0f;

        mLineWidth = Utils.convertDpToPixel(width);
    }
    public float getLineWidth() {
        return mLineWidth;
    }
    /**
     * color that is used for filling the line surface area between lines in
     * LineChart.
     */
    private int mFillColor = Color.rgb(140, 234, 255);

    /**
     * Returns the color that is used for filling the line.
     *获取区域填充的颜色
     * @return
     */
    public int getFillColor() {
        return mFillColor;
    }

    /**
     * Sets the color that is used for filling the area below the line.
     * 设置区域填充的颜色
     * @param color
     */
    public void setFillColor(int color) {
        mFillColor = color;
    }
    /**
     * set to true if the DataSet should be drawn filled
     */
    private boolean mDrawFilled = false;

    public void setDrawFilled(boolean filled) {
        mDrawFilled=filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
    /**
     * if true, vertical highlight indicator lines are enabled (drawn)
     */
    protected boolean mDrawVerticalHighlightIndicator = true;

    /**
     * if true, horizontal highlight indicator lines are enabled (drawn)
     */
    protected boolean mDrawHorizontalHighlightIndicator = true;

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.mDrawVerticalHighlightIndicator = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        setDrawVerticalHighlightIndicator(enabled);
        setDrawHorizontalHighlightIndicator(enabled);
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlightIndicator;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }


    protected float mHighlightLineWidth = 0.5f;

    public void setHighlightLineWidth(float width){
        // Input is in dp and is stored in pixels.
        mHighlightLineWidth=Utils.convertDpToPixel(width);
    }
    public float getHighlightLineWidth(){
        return mHighlightLineWidth;
    }

}
