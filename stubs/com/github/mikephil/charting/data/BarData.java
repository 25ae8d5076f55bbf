/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): the series of a bar chart; bar
 * width only affects drawing and is not kept.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public void setBarWidth(float width) {
    }
}
