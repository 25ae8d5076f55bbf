/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): a bar chart's x axis. The
 * stand-in charts draw no axes, so the settings are accepted and not kept.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Holds only BOTTOM, while the library also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelCount(int count) {
    }

    public void setAxisMaxValue(float max) {
    }

    public void setGranularity(float granularity) {
    }
}
