// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    public boolean enabled = true;
    public boolean drawGridLines = true;
    /** in dp */
    public float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
