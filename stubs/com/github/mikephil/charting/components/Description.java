// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.components;

/** The chart's description; this stand-in draws none. */
public class Description extends ComponentBase {
}
