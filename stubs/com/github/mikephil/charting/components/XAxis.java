// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.components;

/** The x axis; its labels, line and grid are not drawn by this stand-in. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /**
     * MPAndroidChart defaults to TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
