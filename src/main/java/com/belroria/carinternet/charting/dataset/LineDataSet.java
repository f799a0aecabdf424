package com.belroria.carinternet.charting.dataset;

import com.github.mikephil.charting.data.Entry;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 折线数据集：只在 mVisibleCircleValueSet 里的 x 索引上画圆点和数值（CustomLineChartRenderer），
 * X 轴在这些索引的标签后面画高亮底色（XAxisRendererCustomLineChart）。
 */
public class LineDataSet extends com.github.mikephil.charting.data.LineDataSet {

    /** 显示圆点和数值的 x 索引 */
    private Set<Integer> mVisibleCircleValueSet = new TreeSet<>();

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** 返回的是集合本身，调用方直接往里加索引 */
    public Set<Integer> getmVisibleCircleValueSet() {
        return mVisibleCircleValueSet;
    }
}
