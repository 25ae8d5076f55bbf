/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): a data set as a chart's data
 * hands it out.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    void setDrawValues(boolean enabled);
}
