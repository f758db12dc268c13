// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.components;

/** A y axis; the chart draws the left one (labels outside the content, grid, axis line). */
public class YAxis extends AxisBase {
}
