/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): a labelled list of entries with
 * its colours and value display settings. The stand-in charts draw neither, so colours and
 * display settings are accepted and not kept.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private List<T> values;

    private final String label;

    protected DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    /**
     * The library also recomputes the set's minimum and maximum when values are set; nothing is
     * derived here.
     */
    public void setValues(List<T> values) {
        this.values = values;
    }

    public void setColor(int color) {
    }

    public void setColors(int[] colors) {
    }

    public void setColors(List<Integer> colors) {
    }

    @Override
    public void setDrawValues(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setVisible(boolean visible) {
    }
}
