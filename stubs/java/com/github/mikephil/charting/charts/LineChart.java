// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws one line data set: optional grid background, left Y labels (6), X labels from the
 * formatter, grid lines, fill, line, circles and value labels. Without data it draws the no-data
 * text. No touch, zoom, highlight, legend, description or right axis.
 */
public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawGridBackground;
    private float extraBottomOffset;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /**
     * Ignored in this stub, whereas in MPAndroidChart this turns scaling on both axes on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Has no effect here, whereas the library uses it to decide whether a tap highlights the
     * nearest value.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Ignored here, whereas the library draws a border around the chart's content area when this
     * is true.
     */
    public void setDrawBorders(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** in dp */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 8 * density;
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.dataSet.values.isEmpty()) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.dataSet;
        List<Entry> values = set.values;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (axisLeft.startAtZero) yMin = Math.min(0, yMin);
        if (axisLeft.axisMax != null) yMax = axisLeft.axisMax;
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;

        // plot area
        paint.setTextSize(axisLeft.textSize * density);
        float left = pad + (axisLeft.enabled ? paint.measureText(label(yMax)) + pad : 0);
        float top = pad + 12 * density;
        float right = getWidth() - pad;
        paint.setTextSize(xAxis.textSize * density);
        float bottom = getHeight() - pad - extraBottomOffset * density
                - (xAxis.enabled && xAxis.drawLabels ? paint.getTextSize() + pad : 0);
        RectF plot = new RectF(left, top, right, bottom);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }

        paint.setStrokeWidth(density);
        if (axisLeft.enabled) {
            paint.setTextSize(axisLeft.textSize * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < 6; i++) {
                float v = yMin + (yMax - yMin) * i / 5;
                float y = bottom - (v - yMin) / (yMax - yMin) * plot.height();
                if (axisLeft.drawGridLines) {
                    paint.setColor(Color.rgb(200, 200, 200));
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(axisLeft.textColor);
                canvas.drawText(label(v), left - pad / 2, y + paint.getTextSize() / 3, paint);
            }
        }
        if (xAxis.enabled) {
            paint.setTextSize(xAxis.textSize * density);
            paint.setTextAlign(Paint.Align.CENTER);
            int count = Math.max(2, xAxis.labelCount);
            for (int i = 0; i < count; i++) {
                float v = xMin + (xMax - xMin) * i / (count - 1);
                float x = left + (v - xMin) / (xMax - xMin) * plot.width();
                if (xAxis.drawGridLines) {
                    paint.setColor(Color.rgb(200, 200, 200));
                    if (xAxis.gridDashLength > 0) {
                        paint.setPathEffect(new DashPathEffect(new float[]{xAxis.gridDashLength,
                                xAxis.gridDashSpace}, xAxis.gridDashPhase));
                    }
                    canvas.drawLine(x, top, x, bottom, paint);
                    paint.setPathEffect(null);
                }
                if (xAxis.drawLabels) {
                    String text = xAxis.valueFormatter != null
                            ? xAxis.valueFormatter.getFormattedValue(v, xAxis) : label(v);
                    float half = paint.measureText(text) / 2;
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, x)),
                            bottom + pad / 2 + paint.getTextSize(), paint);
                }
            }
            if (xAxis.drawAxisLine) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }

        // the line, its fill, circles and values
        float[] px = new float[values.size()], py = new float[values.size()];
        Path line = new Path();
        for (int i = 0; i < values.size(); i++) {
            px[i] = left + (values.get(i).getX() - xMin) / (xMax - xMin) * plot.width();
            py[i] = bottom - (values.get(i).getY() - yMin) / (yMax - yMin) * plot.height();
            if (i == 0) line.moveTo(px[i], py[i]);
            else line.lineTo(px[i], py[i]);
        }
        canvas.save();
        canvas.clipRect(plot);
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px[px.length - 1], bottom);
            fill.lineTo(px[0], bottom);
            fill.close();
            paint.setColor(set.fillColor);
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth * density);
        paint.setColor(set.color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
        float radius = 4 * density;
        paint.setTextSize(9 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < px.length; i++) {
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(px[i], py[i], radius, paint);
                if (set.circleHoleRadius > 0 && set.circleHoleRadius < 4) {
                    paint.setColor(set.circleHoleColor);
                    canvas.drawCircle(px[i], py[i], set.circleHoleRadius * density, paint);
                }
            }
            if (data.drawValues) {
                float v = values.get(i).getY();
                String text = set.valueFormatter != null
                        ? set.valueFormatter.getFormattedValue(v, values.get(i), 0, viewPortHandler) : label(v);
                paint.setColor(Color.BLACK);
                canvas.drawText(text, px[i], py[i] - radius - 2 * density, paint);
            }
        }
    }

    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }
}
