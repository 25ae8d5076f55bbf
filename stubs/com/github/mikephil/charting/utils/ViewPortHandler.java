/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): the view-port handle a value
 * formatter is given; the stand-in charts lay nothing out, so it carries nothing.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
