/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): a chart's legend. The stand-in
 * charts draw no legend, so the settings are accepted and not kept.
 */
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Each enum here holds only some of the library's constants; the library's vertical alignment,
     * for one, also has CENTER and BOTTOM.
     */
    public enum LegendPosition {
        RIGHT_OF_CHART, ABOVE_CHART_CENTER
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendDirection {
        RIGHT_TO_LEFT
    }

    public enum LegendForm {
        CIRCLE
    }

    public void setEnabled(boolean enabled) {
    }

    public void setPosition(LegendPosition position) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDirection(LegendDirection direction) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setXOffset(float offset) {
    }
}
