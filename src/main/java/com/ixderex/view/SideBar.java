/*
 * Lays out the index letters in equal rows from the top and highlights the row under the finger.
 * Each change of row is reported to the listener and shown in the overlay TextView. choose holds
 * the last reported row, so moving within one row fires no repeat callback; lifting or cancelling
 * the touch resets it and hides the overlay.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical letter index. Touching a letter reports it and shows it in the overlay TextView.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Held by reference, so editing the list after setIndexText changes what the next redraw and
     * touch use.
     */
    private ArrayList<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * -1 means no row is touched; any other value is an index into letters.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        textDialog = textView;
        // Needs a non-null view; the overlay starts hidden and shows only while a letter is
        // touched.
        textDialog.setVisibility(View.INVISIBLE);
    }

    public void setIndexText(ArrayList<String> indexText) {
        letters = indexText;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    // row height: an even share of the height, at most two text heights
    private float rowHeight() {
        // Example: 27 letters in 540 px with 42 px text give min(20, 84), so rows are 20 px. With
        // 5 letters the even share is 108 px, so rows cap at 84 px and sit at the top. Math.max(1,
        // ...) avoids dividing by zero on an empty list.
        return Math.min((float) getHeight() / Math.max(1, letters.size()), paint.getTextSize() * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#00bcef") : Color.parseColor("#333333"));
            float y = row * i + row / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) textDialog.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        // Example: y 95 with 20 px rows picks index 4. A touch below the last row gives an index
        // past the list and is ignored, but the event is still consumed.
        int index = (int) (event.getY() / rowHeight());
        if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            String s = letters.get(index);
            if (listener != null) listener.onTouchingLetterChanged(s);
            if (textDialog != null) {
                textDialog.setText(s);
                textDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }
}
