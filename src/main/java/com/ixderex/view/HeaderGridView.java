/*
 * Wraps the caller's adapter in an inner adapter that reserves one grid row per header, so headers
 * span the full width above the items. Each header sits in a FrameLayout measured to the grid's
 * inner width. The inner adapter returns that container in the row's first cell and blank fillers
 * in the other cells. onMeasure keeps the column count the adapter uses in step with the grid, and
 * change events from the wrapped adapter are passed on so the grid refreshes.
 */
package com.ixderex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows. Each header takes numColumns positions (the header and
 * invisible fillers) before adapter item 0. Add headers before setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FrameLayout containers, not the caller's views, in the order they were added; the
     * list index is the header's row.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FrameLayout container = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Uses the grid's measured width minus its horizontal padding. For example, 1080
                // px with 20 px of padding on each side gives 1040 px, so the header spans all
                // columns instead of one cell.
                int width = HeaderGridView.this.getMeasuredWidth()
                        - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                // AT_MOST lets a nested grid in the header measure all of its rows
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        container.addView(v);
        headers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call builds a new wrapper that starts at one column; the next onMeasure sets the
        // real count.
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getNumColumns can be AUTO_FIT before layout, so only a positive count is copied. When
        // the count changes, the notify makes the grid call getCount again and rebuild rows with
        // the new header positions.
        if (headerAdapter != null && getNumColumns() > 0 && headerAdapter.columns != getNumColumns()) {
            headerAdapter.columns = getNumColumns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter adapter;
        /**
         * Starts at 1 so that headerCount and position / columns are valid, and never divide by
         * zero, before the first measure.
         */
        int columns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                // Passing the wrapped adapter's notifications on keeps getCount in step when items
                // change; without this the grid would keep the old count.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        int headerCount() {
            // Example: 2 headers in a 3-column grid reserve positions 0 to 5, so adapter item 0 is
            // at position 6.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCount() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells and fillers are never enabled; item positions are shifted back by
            // headerCount before the wrapped adapter is asked.
            return position >= headerCount() && adapter.isEnabled(position - headerCount());
        }

        @Override
        public Object getItem(int position) {
            return position < headerCount() ? null : adapter.getItem(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCount() ? -1 : adapter.getItemId(position - headerCount());
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // A negative header view type keeps the grid from recycling these views into item
            // slots, because each header container is a single instance returned every time.
            return position < headerCount() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCount()) {
                return adapter.getView(position - headerCount(), convertView, parent);
            }
            // With 3 columns, positions 3, 4 and 5 map to header 1: position 3 returns the
            // container, and 4 and 5 get fillers.
            final View header = headers.get(position / columns);
            if (position % columns == 0) {
                return header;
            }
            // filler: same height as its header, so the next row starts below the header
            View filler = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The filler's width follows its cell and its height copies the header's last
                    // measured height, so the row is as tall as the header; a new filler is made
                    // on each call.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            // INVISIBLE keeps the filler's space in the row while drawing nothing.
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }
}
