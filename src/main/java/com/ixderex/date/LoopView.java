/*
 * Draws a scrollable wheel of strings. Drags, flings and taps change totalScrollY, onDraw paints
 * the rows around the centre from it, and getSelectItem turns it into the selected index. A
 * touch-down stops any running animation. A tap aims at the tapped row, a fling hands its velocity
 * to a LoopTimerTask, and a released drag is settled using the leftover part of a row. Only one
 * Timer runs at a time, because newTimer cancels the previous one; after snapping, notifySelected
 * passes the index to the listener.
 */
package com.ixderex.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Wheel of text items. The shown item is initPosition + totalScrollY / pitch(), wrapped when isLoop.
 * Animations run as TimerTasks (LoopTimerTask: fling, MTimer: snap, MyTimerTask: go to an item)
 * on a new Timer each, 10 ms per tick, and post to handler (MessageHandler).
 */
public class LoopView extends View {

    interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    Handler handler;
    int totalScrollY;
    boolean isLoop;
    int initPosition;
    float lineSpacingMultiplier = 2.0F;
    int textHeight;
    List<String> items = new ArrayList<>();

    private Timer timer;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        textHeight = fm.descent - fm.ascent;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                totalScrollY += (int) distanceY;
                if (!isLoop) {
                    // Without looping, a drag stops at the list ends: with 12 items, initPosition
                    // 3 and pitch 60, the scroll stays within -180..480, which is index 0..11.
                    totalScrollY = Math.max(-initPosition * pitch(),
                            Math.min((items.size() - 1 - initPosition) * pitch(), totalScrollY));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Timer t = newTimer();
                t.schedule(new LoopTimerTask(LoopView.this, velocityY, t), 0, 10);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a tap on an item above or below the middle scrolls to it
                int target = getSelectItem(LoopView.this) + Math.round((e.getY() - getHeight() / 2f) / pitch());
                if (!isLoop) target = Math.max(0, Math.min(items.size() - 1, target));
                Timer t = newTimer();
                t.schedule(new MyTimerTask(LoopView.this, target, t), 0, 10);
                return true;
            }
        });
    }

    void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows items with the given one selected. */
    void setItems(List<String> items, int index) {
        cancelTimer();
        this.items = items;
        initPosition = index;
        // Zeroing the scroll makes initPosition alone decide the centre item.
        totalScrollY = 0;
        invalidate();
    }

    int pitch() {
        return (int) (lineSpacingMultiplier * textHeight);
    }

    static int getSelectItem(LoopView v) {
        int size = v.items.size();
        int index = v.initPosition + Math.round((float) v.totalScrollY / v.pitch());
        // Looping wraps in both directions, so index -1 of 12 becomes 11; without looping, the
        // index is clamped to the list.
        return v.isLoop ? (index % size + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    /** Settles on the nearest item after a fling or scroll. */
    static void settle(LoopView v) {
        Timer t = v.newTimer();
        // Java's remainder keeps the sign: a scroll of 130 with pitch 60 passes 10, and -130
        // passes -10.
        t.schedule(new MTimer(v, v.totalScrollY % v.pitch(), t), 0, 10);
    }

    /** Snapping done: report the selected item. */
    void notifySelected() {
        if (listener != null) listener.onItemSelected(getSelectItem(this));
    }

    private Timer newTimer() {
        cancelTimer();
        timer = new Timer();
        return timer;
    }

    private void cancelTimer() {
        if (timer != null) timer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle(this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(pitch() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) return;
        int pitch = pitch();
        int steps = (int) Math.floor((float) totalScrollY / pitch);
        // Using floor keeps offset within 0..pitch-1 for negative scrolls too: -70 with pitch 60
        // gives steps -2 and offset 50.
        int offset = totalScrollY - steps * pitch;
        float centerY = getHeight() / 2f;
        // Shifts the baseline so the glyphs are centred vertically on y.
        float textShift = -(paint.descent() + paint.ascent()) / 2;
        // One extra row on each side fills the edges while rows are partly scrolled into view.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + steps + i;
            if (isLoop) {
                index = (index % size + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * pitch - offset;
            paint.setColor(Math.abs(y - centerY) < pitch / 2f ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(items.get(index), getWidth() / 2f, y + textShift, paint);
        }
        paint.setColor(Color.parseColor("#CCCCCC"));
        // The two lines frame the one-pitch-high centre band where the selected row sits.
        canvas.drawLine(0, centerY - pitch / 2f, getWidth(), centerY - pitch / 2f, paint);
        canvas.drawLine(0, centerY + pitch / 2f, getWidth(), centerY + pitch / 2f, paint);
    }
}
