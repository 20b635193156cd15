/*
 * Draws a grey full ring, a blue arc from the top showing progress as a share of max, and the
 * percentage centred inside. The setters store volatile fields and call postInvalidate, so a
 * worker thread can update the values while the redraw still runs on the UI thread.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress with the percentage in the middle. setMax/setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int max = 100;
    private volatile int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for an 80 dp square; resolveSize shrinks it to fit an AT_MOST limit or takes an
        // EXACTLY size as given.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 6;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is inset by half the stroke width so the ring's outer edge touches the
        // shorter side instead of being clipped.
        float r = Math.min(cx, cy) - stroke / 2;
        // Multiplies in long so that 100 times a large progress does not overflow. Example:
        // progress 37 of max 50 gives 74. The result is capped at 100, and a max of 0 or less
        // shows 0.
        int percent = max > 0 ? (int) Math.min(100, 100L * progress / max) : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.parseColor("#00bcef"));
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // -90 starts the arc at 12 o'clock; 74 percent sweeps 266.4 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        // Moving the baseline by half of descent plus ascent centres the glyphs vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
