package com.belroria.carinternet.charting.inerfaces;

import com.belroria.carinternet.charting.dataset.CubicEntry;

/**
 * Selection callback that receives the selected point as a CubicEntry, so listeners need no cast.
 */
public interface OnCharValueSelectedListener{
    /**
     * Called when a value has been selected inside the chart.
     *
     * @param e The selected Entry.
     * @param dataSetIndex The index in the datasets array of the data object
     *            the Entrys DataSet is in.
     */
    public void onValueSelected(CubicEntry e, int dataSetIndex);

    /**
     * Called when nothing has been selected or an "un-select" has been made.
     */
    public void onNothingSelected();
}
