/*
 * Backs a list of statistics rows, each showing a brand, a model and a cut count from three
 * parallel string lists read by the same position. The row count comes from the brand list, so the
 * model and count lists must be at least as long, or get throws IndexOutOfBoundsException. Cells
 * are inflated once and reused through a ViewHolder kept in the view tag.
 */
package com.ixderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.vivancut3pro.R;

import java.util.List;

public class DayStatisticsListAdapeter extends BaseAdapter {
	private Context mContext;
	private List<String> ListBrand;
	private List<String> ListModel;
	private List<String> ListCutNum;

	public DayStatisticsListAdapeter(Context context, List<String> brands,
                                     List<String> models, List<String> cutNums) {
		mContext = context;
		ListBrand = brands;
		ListModel = models;
		ListCutNum = cutNums;
	}

	public int getCount() {
		return ListBrand.size();
	}

	public Object getItem(int item) {
		return ListBrand.get(item);

	}

	public long getItemId(int id) {
		return id;
	}
	
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated with a null parent and its three text views are cached; a
		// recycled cell gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.brand_name, null);
			holder.brand_tx = convertView.findViewById(R.id.tv_product_brand);
			holder.model_tx = convertView.findViewById(R.id.tv_product_model);
			holder.cut_num_tx = convertView.findViewById(R.id.tv_product_cut_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Unlike ClassModelListAdapter, there are no null or empty checks, so every row overwrites
		// all three texts.
		holder.brand_tx.setText(ListBrand.get(position));
		holder.model_tx.setText(ListModel.get(position));
		holder.cut_num_tx.setText(ListCutNum.get(position));

		return convertView;
	}
	
	static class ViewHolder {
		TextView brand_tx ;
		TextView model_tx ;
		TextView cut_num_tx ;
	}
}
