/*
 * Feeds the list of driving steps, one row per DriveSegment. refresh replaces the contents with a
 * copy of the given list and addInfo appends one item, and both notify the ListView. Each row
 * shows distance, action and road name joined by dashes.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.mapapi.route.DriveSegment;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DrivingListAdapter extends BaseAdapter
{
	private ArrayList<DriveSegment> array_data = null;
	private final LayoutInflater inflater;

	public DrivingListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		array_data = new ArrayList<DriveSegment>();
	}

	public void addInfo(DriveSegment info)
	{
		array_data.add(info);
		notifyDataSetChanged();
	}

	public void refresh(List<DriveSegment> array_data)
	{
		// Copying means a caller that later clears its own list, as DrivingActivity does, leaves
		// these rows unchanged until the next refresh.
		this.array_data = new ArrayList<DriveSegment>(array_data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return array_data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return array_data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is simply the position, so it is stable only until the data is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, and only its text is reset below.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_row_driving, null);
		}
		DriveSegment info = array_data.get(position);
		String content = (CommonUtils.stringDistance(info.getLength())+"-"+info.getActionDescription()+"-"+info.getRoadName());
		TextView tv_title = ((TextView) convertView.findViewById(R.id.tv_content));
		tv_title.setText(content);
		return convertView;
	}

}
