/*
 * Backs an Android list or grid of models from three parallel string lists (names, image URLs,
 * grade numbers as text), all read by the same position. getCount takes its size from the name
 * list, so the URL and grade lists, when not empty, need at least that many entries. getView
 * inflates a cell only when no recycled view is passed in, and caches its subviews in a ViewHolder
 * stored as the view's tag. It then binds the name, starts a Glide image load with a placeholder
 * and shows one to five grade icons.
 */
package com.ixderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixderex.util.GlideApp;
import com.ixderex.vivancut3pro.R;

import java.util.List;

public class ClassModelListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Names decide the item count and the value getItem returns; the other two lists are matched
	 * to them by index only.
	 */
	private List<String> modelName;
	private List<String> modelUrl;
	private List<String> modelGrade;
	


	public ClassModelListAdapter(Context context, List<String> ListName,
                                 List<String> ListUrl,List<String> ListGrade) {
		mContext = context;
		modelName = ListName;
		modelUrl = ListUrl;
		modelGrade = ListGrade;
	}

	public int getCount() {
		// A null name list throws here, though getView allows for null lists.
		return modelName.size();

	}

	public Object getItem(int item) {
		return modelName.get(item);

	}

	public long getItemId(int id) {
		// The position doubles as the id, so ids are not stable if the lists change order.
		return id;

	}

	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already holds its ViewHolder in its tag, so inflating and findViewById
		// run only for new cells.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent is why the InflateParams lint warning is suppressed.
			convertView = inflater.inflate(R.layout.model_classify_circle_gird, null);
			holder.name = convertView.findViewById(R.id.ItemText);
			holder.iv = convertView.findViewById(R.id.ItemImage);
			holder.iv1  = convertView.findViewById(R.id.grade1);
			holder.iv2  = convertView.findViewById(R.id.grade2);
			holder.iv3  = convertView.findViewById(R.id.grade3);
			holder.iv4  = convertView.findViewById(R.id.grade4);
			holder.iv5  = convertView.findViewById(R.id.grade5);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// An empty list skips binding, so a recycled cell keeps the text from its previous row.
		if(modelName!=null && modelName.size()!=0) {
			holder.name.setText(modelName.get(position));
		}

		if(modelUrl!=null && modelUrl.size()!=0) {
			// The placeholder stays until the image arrives, and dontAnimate turns off Glide's
			// cross-fade into the loaded image.
			GlideApp.with(mContext).load(modelUrl.get(position)).apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate()).into(holder.iv);
		}

		if(modelGrade!=null && modelGrade.size()!=0) {
			// A non-numeric grade string makes parseInt throw NumberFormatException and stops this
			// row from binding.
			int grade=Integer.parseInt(modelGrade.get(position));
			// Every branch sets all five icons because a recycled cell may still show more icons
			// from another row. Grade 3 shows icons 1 to 3 and hides 4 and 5; grades 0 and 1 both
			// show one icon, and 6 or any other value, negative included, shows all five.
			if (grade == 0 || grade ==1){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.GONE);
				holder.iv3.setVisibility(View.GONE);
				holder.iv4.setVisibility(View.GONE);
				holder.iv5.setVisibility(View.GONE);
			} else if (grade == 2){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.GONE);
				holder.iv4.setVisibility(View.GONE);
				holder.iv5.setVisibility(View.GONE);
			} else if (grade == 3){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv4.setVisibility(View.GONE);
				holder.iv5.setVisibility(View.GONE);
			} else if (grade == 4){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv4.setVisibility(View.VISIBLE);
				holder.iv5.setVisibility(View.GONE);
			} else if (grade == 5){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv4.setVisibility(View.VISIBLE);
				holder.iv5.setVisibility(View.VISIBLE);
			} else if (grade == 6){
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv4.setVisibility(View.VISIBLE);
				holder.iv5.setVisibility(View.VISIBLE);
			}else {
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv4.setVisibility(View.VISIBLE);
				holder.iv5.setVisibility(View.VISIBLE);
			}
		}

		return convertView;

	}

	/**
	 * Caches a cell's subviews: the name text, the main image and the five grade icons.
	 */
	static class ViewHolder {
		TextView name ;
		ImageView iv;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		ImageView iv5;

	}
}
