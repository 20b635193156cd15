// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Labels are drawn below the chart and kept inside the view. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public int labelCount = 6;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;
    public float gridDashLength, gridDashSpace, gridDashPhase;
    public IAxisValueFormatter valueFormatter;

    /** The stand-in always spreads the labels evenly from the first to the last x. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setPosition(XAxisPosition pos) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashLength = lineLength;
        gridDashSpace = spaceLength;
        gridDashPhase = phase;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        valueFormatter = f;
    }
}
