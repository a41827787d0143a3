/*
 * Feeds a search drop-down with either place suggestions or search history, never both: whenever
 * the suggestion list is non-empty, getCount, getItem and getView all read from it, otherwise from
 * the history list. refresh keeps the caller's suggestion list itself rather than a copy, and
 * refreshHistory empties that list in place before installing the history, which is what switches
 * the adapter into history mode.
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
import com.solritro.chevrolet.model.SearchHistoryItem;
import com.solritro.chevrolet.model.SuggestPlace;

import java.util.ArrayList;

/**
 * SuggestListAdapter extends the Base Adapter
 * @attention The Adapter shows SuggestPlace Objects, or SearchHistoryItem Objects when there are no suggestions
 * */
public class SuggestListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<SuggestPlace> array_suggest_place = null;
	private ArrayList<SearchHistoryItem> array_history = null;
	
	public SuggestListAdapter (Context context) {
		inflater = LayoutInflater.from(context);
		array_suggest_place = new ArrayList<SuggestPlace>();
		array_history = new ArrayList<SearchHistoryItem>();
	}
	
	public void refresh(ArrayList<SuggestPlace> list) {
		array_suggest_place = list;
		notifyDataSetChanged();
	}
	
	public void refreshHistory(ArrayList<SearchHistoryItem> list) {
		// Clears the very list passed to the last refresh, so the caller's list is emptied too.
		array_suggest_place.clear();
		array_history = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Same test as getItem and getView; the three must stay in step or positions would index
		// the wrong list.
		return array_suggest_place.size()>0?array_suggest_place.size():array_history.size();
	}
	
	public Object getItem(int position) {
		return array_suggest_place.size()>0?array_suggest_place.get(position):array_history.get(position);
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

		if (array_suggest_place.size() > 0 ) {
			SuggestPlace info = array_suggest_place.get(position);
			titleclear.setText("");
			// Resource 0 removes any icon a recycled history row left behind.
			image.setImageResource(0);
			// A present but blank name shows the address as the title and hides the address line;
			// a null name falls to the else branch.
			if (info.name != null && info.name.trim().length() < 1) {
				title.setText(info.address);
				address.setVisibility(View.GONE);
			} else {
				title.setText(info.name);
				if (info.address != null && info.address.length() > 0) {
					address.setText(info.address);
					address.setVisibility(View.VISIBLE);
				} else {
					address.setVisibility(View.GONE);
				}
			}	
		}
		else
		{
			// The history entry whose keyword equals this fixed text is the clear row: its text
			// goes to txt_clear and the title and icon are emptied.
			if(array_history.get(position).getKeyword().equals("清空历史搜索记录"))
			{
				titleclear.setText(array_history.get(position).getKeyword());
				title.setText("");
				image.setImageResource(0);
				address.setVisibility(View.GONE);
			}
			else
			{
				titleclear.setText("");
				title.setText(array_history.get(position).getKeyword());
				// Looks up a drawable named by the item's image name in this app's package;
				// getIdentifier returns 0 when none exists, leaving no icon.
				image.setImageResource(inflater.getContext().getResources().getIdentifier("drawable/"+array_history.get(position).getImagename(), null, inflater.getContext().getPackageName()));
				
				address.setVisibility(View.GONE);
			}
		}
		
		return convertView;

	}
}
