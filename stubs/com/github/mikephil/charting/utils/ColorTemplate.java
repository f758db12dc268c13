// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
