/*
 * Shows map search results (PoiItem) as list rows of title and address; rows are added one at a
 * time or replaced in bulk, each change notifying the list, and getView binds a reused or freshly
 * inflated list_row_route_cal_item row.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.mapapi.core.PoiItem;
import com.solritro.chevrolet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RouteCalListAdapter extends the Base Adapter
 * @attention The Adapter Saved only PoiItem Object
 * */
public class RouteCalListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<PoiItem> array_data = null;
	
	public RouteCalListAdapter (Context context) {
		inflater = LayoutInflater.from(context);
		array_data = new ArrayList<PoiItem>();
	}
	
	public void addInfo (final PoiItem info) {
		array_data.add(info);
		notifyDataSetChanged();
	}
	
	public void refresh(List<PoiItem> list) {
		// Holds a copy of the given list; a null list throws here.
		array_data = new ArrayList<PoiItem>(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return array_data.size();
	}
	
	public Object getItem(int position) {
		return array_data.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//没有可复用的行视图时重新创建
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_route_cal_item, null);
		}

		PoiItem info = array_data.get(position);
		//获取poi title TextView
		TextView poi_title = (TextView)convertView.findViewById(R.id.txt_poi_title);
		poi_title.setText(info.getTitle());
		
		//获取poi address TextView
		TextView poi_desc = (TextView)convertView.findViewById(R.id.txt_poi_address);
		String addr = info.getSnippet();
		// An address counts only with at least two characters after trimming, so null, blank or a
		// single visible character such as " x " hides the line.
		if (addr != null && addr.trim().length() > 1) {
			poi_desc.setText(addr);
			poi_desc.setVisibility(View.VISIBLE);
		} else {
			poi_desc.setVisibility(View.GONE); 
			// Clearing the text as well leaves no old address in a recycled row.
			poi_desc.setText("");
		}
		
		return convertView;

	}
}
