/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): prints a value (a share, in a
 * chart that uses percent values) with one decimal and a percent sign, e.g. "37.5 %".
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // No digit grouping, unlike the library: 1234.5 gives "1234.5 %", not "1,234.5 %".
        return format.format(value) + " %";
    }
}
