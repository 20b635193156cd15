/*
 * Backs a sorted brand list: each cell shows a BrandSortModel's name and a logo that GlideUtil
 * loads into the cell's ImageView. The logo is found by name rather than position, so the sorted
 * list can be reordered while showNames and logoUrls keep their own order. getPositionForSection
 * lets an index bar jump to the first brand under a letter.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.util.BrandSortModel;
import com.ixderex.util.GlideUtil;
import com.ixderex.vivancut3pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand cells (logo and name) in sorted order. A cell's logo is the URL at the index of its name
 * in showNames (logoUrls is index-aligned with showNames, not with the sorted list).
 */
public class SortAdapter extends BaseAdapter {

    private final Context context;
    private final List<BrandSortModel> list;
    private final ArrayList<String> showNames;
    private final ArrayList<String> logoUrls;

    public SortAdapter(Context context, List<BrandSortModel> list, ArrayList<String> showNames,
                       ArrayList<String> logoUrls) {
        this.context = context;
        this.list = list;
        this.showNames = showNames;
        this.logoUrls = logoUrls;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First position whose sort letter starts with section, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            // section is a character code compared with the upper-cased first sort letter: section
            // 'B' (66) matches the first model whose letters start with b or B, and -1 means no
            // brand sits under that letter.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_brand, parent, false);
        }
        String name = list.get(position).getName();
        ((TextView) convertView.findViewById(R.id.tv_sort_brand_name)).setText(name);
        int index = showNames.indexOf(name);
        // A name missing from showNames, or one whose index runs past the end of logoUrls, gives a
        // null URL; that null is still passed to GlideWithPlaceHolder.
        String url = index >= 0 && index < logoUrls.size() ? logoUrls.get(index) : null;
        GlideUtil.GlideWithPlaceHolder(context, url, true)
                .into((ImageView) convertView.findViewById(R.id.iv_sort_brand_logo));
        return convertView;
    }
}
