/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): the settings both axes of a bar
 * chart take. The stand-in charts draw no axes, so the settings are accepted and not kept.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

    public void setEnabled(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setAxisMinValue(float min) {
    }
}
