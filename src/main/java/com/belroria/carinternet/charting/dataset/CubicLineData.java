/*
 * Data container for CubicLineDataSet sets that adds constructors wrapping a single set, including
 * one that generates x labels from the set's entry count. It also looks up highlighted entries by
 * set and x index, and pushes a dividing-line width or color to each set.
 */
package com.belroria.carinternet.charting.dataset;

import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class CubicLineData extends BarLineScatterCandleData<CubicLineDataSet> {

    /**
     * 默认构造函数。不要使用添加数据集或x值。
     */
    public CubicLineData() {
        super();
    }

    /**
     * 接受x值的arraylist的构造函数。
     */
    public CubicLineData(List<String> xVals) {
        super(xVals);
    }

    /**
     * 接受x值的字符串数组
     */
    public CubicLineData(String[] xVals) {
        super(xVals);
    }

    /**
     * 接受x值和数据集的数组列表。
     */
    public CubicLineData(List<String> xVals, List<CubicLineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /**
     * 字符串数组和列表数据集的方法
     */
    public CubicLineData(String[] xVals, List<CubicLineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /**
     * 使用一个数据集的便利方法
     */
    public CubicLineData(CubicLineDataSet dataSet) {
        // The x labels are built from the set's entries, one per entry.
        super(getXValus(dataSet), toList(dataSet));
    }

    /**
     * 字符串数组和线dataset.
     */
    public CubicLineData(String[] xVals, CubicLineDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    /**
     * Wraps one set in a new list for the base constructor.
     */
    private static List<CubicLineDataSet> toList(CubicLineDataSet dataSet) {
        List<CubicLineDataSet> sets = new ArrayList<CubicLineDataSet>();
        sets.add(dataSet);
        return sets;
    }


    /**
     * Labels are plain indices, so a set with 4 entries gives "0", "1", "2", "3".
     */
    private static List<String> getXValus(CubicLineDataSet cubicLineDataSet) {
        List<CubicEntry> entryList = cubicLineDataSet.getYVals();
        ArrayList<String> xValus = new ArrayList<>();
        for (int i = 0; i < entryList.size(); i++) {
            xValus.add(i + "");
        }
        return xValus;
    }


    /**
     * 为给定的突出显示对象返回条目。(get Entry in ITS position )
     */
    @Override
    public CubicEntry getEntryForHighlight(Highlight highlight) {
        // An out-of-range set index returns null instead of failing; otherwise the entry at the
        // highlight's x index in that set is returned.
        return highlight.getDataSetIndex() >= mDataSets.size() ? null
                : mDataSets.get(highlight.getDataSetIndex())
                .getEntryForXIndex(highlight.getXIndex());
    }


    /**
     * Only sets present at the time of the call are updated; sets added later keep their own
     * width.
     */
    public void setDividingLineWidth(float f) {
        for (CubicLineDataSet lineDataSet : mDataSets) {
            lineDataSet.setDividingLineWidth(f);
        }
    }


    /**
     * Like setDividingLineWidth, this applies the color only to sets already present.
     */
    public void setDividingLineColor(int color) {
        for (CubicLineDataSet lineDataSet : mDataSets) {
            lineDataSet.setDividingLineColor(color);
        }

    }
}
