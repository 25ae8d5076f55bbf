/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): the slices of a pie; slice
 * spacing, selection shift and label placement only affect drawing and are not kept.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition {
        INSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setXValuePosition(ValuePosition position) {
    }
}
