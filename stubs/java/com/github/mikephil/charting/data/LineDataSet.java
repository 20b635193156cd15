// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class LineDataSet {

    /** The stand-in draws straight segments only. */
    public enum Mode { LINEAR }

    public final List<Entry> values;
    public int color = 0xFF8CEAFF;
    public float lineWidth = 1f;
    public boolean drawCircles = true;
    public int circleColor = 0xFF8CEAFF;
    public float circleHoleRadius = 2f;
    public int circleHoleColor = 0xFFFFFFFF;
    public boolean drawFilled;
    public int fillColor = 0xFF8CEAFF;
    public IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** in dp */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /** in dp; a hole is drawn only when it is smaller than the circle (4 dp) */
    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public void setMode(Mode mode) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setValueFormatter(IValueFormatter f) {
        valueFormatter = f;
    }
}
