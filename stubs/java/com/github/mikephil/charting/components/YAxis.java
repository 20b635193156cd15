// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public int textColor = 0xFF000000;
    public Float axisMax;
    public boolean startAtZero = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
