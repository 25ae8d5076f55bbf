/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): a bar chart's left or right
 * y axis. The stand-in charts draw no axes, so the settings are accepted and not kept.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * The library also has INSIDE_CHART.
     */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setSpaceTop(float percent) {
    }
}
