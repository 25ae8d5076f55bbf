/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): one bar: x position, height and
 * any object attached to it.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y, null);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
