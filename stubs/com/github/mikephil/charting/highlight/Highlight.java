/*
 * Stand-in for the chart renderer (com.github.mikephil.charting): the point a listener is told was
 * selected; the stand-in charts draw no values, so none is ever selected.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
