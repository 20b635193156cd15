/*
 * Shows a dialog with three LoopView wheels for year, month and day, and reports the chosen date
 * through the Builder's listener. A wheel index is the shown value minus one, or minus minYear on
 * the year wheel. update() cuts the month wheel to maxMonth in maxYear and the day wheel to the
 * month's length, or to maxDay in the max month; it runs at start and after each year or month
 * selection. OK reports {year, month, day} and dismisses the dialog; Cancel, like any other
 * cancel, reaches the listener's onCancel.
 */
package com.ixderex.date;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.ixderex.vivancut3pro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels, capped at the max date. The Builder takes the selection as
 * value - 1 (year, month, day) and the max date as real values (month 1-12).
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        /** date = {year, month 1-12, day} */
        void onDateSelected(int[] date);

        void onCancel();
    }

    private final LoopView yearView, monthView, dayView;
    private final int minYear, maxYear, maxMonth, maxDay;

    private DatePickerDialog(final Builder b) {
        super(b.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        yearView = findViewById(R.id.loop_year);
        monthView = findViewById(R.id.loop_month);
        dayView = findViewById(R.id.loop_day);
        maxYear = b.maxYear;
        maxMonth = b.maxMonth;
        maxDay = b.maxDay;
        // The builder gives the year minus one, so it is raised back here and capped at maxYear.
        int year = Math.min(b.selectYear + 1, maxYear);
        // The year wheel covers at least the ten years before maxYear and reaches further back for
        // an older selection: with maxYear Y and a chosen year of Y-3, it runs from Y-10 to Y and
        // starts at index 7.
        minYear = Math.min(year, maxYear - 10);
        yearView.setItems(range(minYear, maxYear), year - minYear);
        monthView.setItems(range(1, 12), b.selectMonth);
        dayView.setItems(range(1, 31), b.selectDay);
        update();
        // No listener goes on the day wheel, because only year and month change how many days
        // exist.
        LoopView.OnItemSelectedListener onSelect = index -> update();
        yearView.setListener(onSelect);
        monthView.setListener(onSelect);
        findViewById(R.id.bt_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are refitted before they are read, so the day index fits the chosen
                // month even when a scroll has not yet been reported through the listener.
                update();
                b.listener.onDateSelected(new int[]{minYear + LoopView.getSelectItem(yearView),
                        LoopView.getSelectItem(monthView) + 1, LoopView.getSelectItem(dayView) + 1});
                dismiss();
            }
        });
        findViewById(R.id.bt_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                b.listener.onCancel();
            }
        });
    }

    // fits the month and day wheels to the selected year and month, capped at the max date
    private void update() {
        int year = minYear + LoopView.getSelectItem(yearView);
        resize(monthView, year == maxYear ? maxMonth : 12);
        int month = LoopView.getSelectItem(monthView) + 1;
        Calendar c = Calendar.getInstance();
        c.clear();
        // After c.clear(), setting day 1 keeps the calendar inside the chosen month. A leftover
        // day such as 31 would roll February into March and give the wrong month length.
        c.set(year, month - 1, 1);
        resize(dayView, year == maxYear && month == maxMonth ? maxDay : c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static void resize(LoopView v, int count) {
        if (v.items.size() != count) {
            // setItems resets the scroll, so the old selection is carried over and clamped. For
            // example, with day 31 selected, choosing April gives 30 rows and index 29, which is
            // day 30.
            v.setItems(range(1, count), Math.min(LoopView.getSelectItem(v), count - 1));
        }
    }

    private static List<String> range(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(String.valueOf(i));
        return list;
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear, selectMonth, selectDay, maxYear, maxMonth, maxDay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder setMaxDay(int maxDay) {
            this.maxDay = maxDay;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(this);
        }
    }
}
