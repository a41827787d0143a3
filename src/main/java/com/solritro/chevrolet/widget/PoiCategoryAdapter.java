/*
 * List adapter for POI categories given as two parallel arrays of resource IDs, string titles and
 * drawable icons, with row i showing title i and icon i.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.chevrolet.R;

public class PoiCategoryAdapter extends BaseAdapter{
	private final LayoutInflater inflater;
	private Context mContext;
	private int[] poi_icons = null;
	private int[] poi_titles = null;
	
	public PoiCategoryAdapter(Context context,int[] icons,int[] titles) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.poi_icons = icons;
		this.poi_titles = titles;
	}

	@Override
	public int getCount() {
		// The count follows the titles, so icons needs at least as many entries or getView throws.
		return poi_titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title's string resource ID boxed as an Integer, not the text.
		return poi_titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    //自定义渲染
	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		
		// A row is inflated only when no recycled view is given; the address field is hidden on
		// every row, reused or new.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_row_poi_item, null);
		}
		
		//标题
		TextView poi_title = (TextView)convertView.findViewById(R.id.txt_poi_title);
		//地址
		TextView poi_address = (TextView)convertView.findViewById(R.id.txt_poi_address);
		poi_address.setVisibility(View.GONE);
		//图钉标志
		ImageView ic = (ImageView) convertView.findViewById(R.id.img_marker);
		
		poi_title.setText(poi_titles[index]);
		ic.setImageResource(poi_icons[index]);

		return convertView;
	}
}
