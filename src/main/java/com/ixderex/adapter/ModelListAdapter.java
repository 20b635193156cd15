/*
 * Supplies an AdapterView with one inflated text row per string of the list passed in. The list is
 * kept by reference, not copied, so later changes to it show after notifyDataSetChanged().
 * Positions double as item ids.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.vivancut3pro.R;

import java.util.List;

/**
 * One text row per string, in list order.
 */
public class ModelListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> rows;

    public ModelListAdapter(Context context, List<String> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it; recycled rows skip this and only get new text.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_model_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_model_list_text)).setText(rows.get(position));
        return convertView;
    }
}
