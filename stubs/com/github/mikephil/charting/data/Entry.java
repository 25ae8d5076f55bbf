/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): one value of a chart: its x
 * position, its y value and any object attached to it.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;

    private final float y;

    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
