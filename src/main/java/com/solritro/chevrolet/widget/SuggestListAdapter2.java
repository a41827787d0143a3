/*
 * Binds search-associate items into list_row_suggest_item rows showing the keyword and an icon
 * chosen by name; refresh replaces the whole list and notifies the view.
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
import com.solritro.chevrolet.model.SearchAssociateItem;

import java.util.ArrayList;

/**
 * SuggestListAdapter2 extends the Base Adapter
 * @attention The Adapter Saved only SearchAssociateItem Object
 * */
public class SuggestListAdapter2 extends BaseAdapter {
	private final LayoutInflater inflater;

	/**
	 * Holds the list passed to refresh itself, not a copy, so the caller's later edits show up in
	 * getCount and getView; a null list makes getCount throw.
	 */
	private ArrayList<SearchAssociateItem> array_associate = null;

	
	public SuggestListAdapter2 (Context context) {
		inflater = LayoutInflater.from(context);
		array_associate = new ArrayList<SearchAssociateItem>();
	}
	
	
	public void refresh(ArrayList<SearchAssociateItem> list) {
		array_associate = list;
		notifyDataSetChanged();
	}
	

	public int getCount() {
		return array_associate.size();

	}
	
	public Object getItem(int position) {
		return array_associate.get(position);

	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//没有可复用的行视图时重新创建
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_suggest_item, null);
		}
		
		//获取历史记录清空TextView
		TextView titleclear = (TextView)convertView.findViewById(R.id.txt_clear);
		//获取实际搜索历史TextView
		TextView title = (TextView)convertView.findViewById(R.id.txt_suggest_title);
		//获取描述内容TextView
		TextView address = (TextView)convertView.findViewById(R.id.txt_suggest_address);
		//获取左边图标
		ImageView image = (ImageView)convertView.findViewById(R.id.history_image);


			// The shared layout's clear and address views are hidden, leaving only the keyword and
			// icon.
			titleclear.setVisibility(View.GONE);
			title.setText(array_associate.get(position).getKeyword());
			// Resolves "drawable/" plus the item's image name in this app's package; an unknown
			// name yields id 0 and no icon.
			image.setImageResource(inflater.getContext().getResources().getIdentifier("drawable/"+array_associate.get(position).getImagename(), null, inflater.getContext().getPackageName()));
			address.setVisibility(View.GONE);

		return convertView;

	}
}
