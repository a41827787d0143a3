/*
 * Lists shared points of interest with a numbered marker, address, red-highlighted distance from
 * the current location, an unread badge and a send button per row. Items come in through
 * addPoiInfo or refresh, and hiddenMarker turns marker icons off for rows bound afterwards. Clicks
 * on a row's send area go to the OnItemButtonClickListener given at construction, with the row
 * position.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.PoiShareItem;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SharePoiListAdapter extends the Base Adapter
 * @attention The Adapter Saved only PoiShareItem Object
 * */
public class SharePoiListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<PoiShareItem> array_share_poi = null;
	private boolean showMarker = true;
	private Context mContext = null;
	
	private int[] poi_markers = { R.drawable.mark_list_1,
			R.drawable.mark_list_2, R.drawable.mark_list_3,
			R.drawable.mark_list_4, R.drawable.mark_list_5,
			R.drawable.mark_list_6, R.drawable.mark_list_7,
			R.drawable.mark_list_8, R.drawable.mark_list_9,
			R.drawable.mark_list_10 };
	/**
	 * May be null, in which case send-button clicks do nothing.
	 */
	private OnItemButtonClickListener onItemButtonClickListener = null;
	public static interface OnItemButtonClickListener {
		public void onItemNavigationClick(int position);
	};
	public SharePoiListAdapter (Context context, OnItemButtonClickListener listener) {
		inflater = LayoutInflater.from(context);
		array_share_poi = new ArrayList<PoiShareItem>();
		mContext = context;
		onItemButtonClickListener = listener;
	}
	
	public void addPoiInfo (final PoiShareItem pois) {
		array_share_poi.add(pois);
		notifyDataSetChanged();
	}
	
	public void refresh(List<PoiShareItem> list) {
		array_share_poi = new ArrayList<PoiShareItem>(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return array_share_poi.size();
	}
	/**
	 * One-way: nothing sets showMarker back to true, so every row bound after this call hides its
	 * marker icon.
	 */
	public void hiddenMarker() {
		this.showMarker = false;
	}
	public Object getItem(int position) {
		return array_share_poi.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//没有可复用的行视图时重新创建
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_poi_item, null);
		}

		PoiShareItem poi_item = array_share_poi.get(position);
		//获取poi title TextView
		TextView poi_title = (TextView)convertView.findViewById(R.id.txt_poi_title);
		poi_title.setText(poi_item.getTitle());
		
		//获取poi address TextView
		TextView poi_desc = (TextView)convertView.findViewById(R.id.txt_poi_address);
		poi_desc.setText(poi_item.poi_item.getAdress());
		poi_desc.setVisibility(View.VISIBLE);
		
		//设置POI类型图片
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.mark_list);
		ImageView ic = (ImageView)convertView.findViewById(R.id.img_marker); 
		TextView text = (TextView)convertView.findViewById(R.id.img_txt);
		ic.setImageDrawable(drawable);
		// Rows are numbered from 1, so position 0 shows "1".
		text.setText(String.valueOf((position+1)));
		if (!showMarker) {
			ic.setVisibility(View.GONE);
		}
		
		//计算当前位置与目标Poi之间的距离
		TextView distance = (TextView) convertView.findViewById(R.id.txt_distance);
		if (distance != null) {
			// Any failure while building the text is printed and hides the view, so it shows no
			// other row's distance.
			try {
				// Converts degrees to integer microdegrees for the GeoPoint, e.g. a latitude of
				// 39.9 becomes 39900000; digits past the sixth decimal are dropped.
				GeoPoint pt = new GeoPoint((int)(poi_item.poi_item.getMyLatLng().lat*1E6), (int)(poi_item.poi_item.getMyLatLng().lng*1E6));
				// The text is the poi_detail_dis label followed by the distance string from the
				// stored current location to this point.
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder (new StringBuilder(String.valueOf(CommonUtils.getStringByResId(R.string.poi_detail_dis))).append( CommonUtils.stringDistanceBetween(CommonData.getInstance().getLocalLoc(), pt)).toString());
				// Colors from index 3 up to two characters before the end red, e.g. indices 3 to 7
				// of a 10-character text; text shorter than 5 characters makes setSpan throw,
				// which lands in the catch below.
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 3, mSpannableStringBuilder.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				distance.setText(mSpannableStringBuilder);
				
				// Set visible explicitly because a recycled row may have had this view hidden by
				// an earlier failure.
				distance.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				distance.setVisibility(View.GONE);
			}
		}
		
		RelativeLayout rightBtn = (RelativeLayout)convertView.findViewById(R.id.layout_poi_send);
		// A new listener is attached on every bind, so a recycled row reports its current
		// position, not the one it was first built for.
		final int listPosition = position;  
		rightBtn.setOnClickListener(new View.OnClickListener() {  
					public void onClick(View v) {
						if (onItemButtonClickListener != null) {
							onItemButtonClickListener.onItemNavigationClick(listPosition);
						}
				}  
		});
		
		
		ImageView unread = (ImageView)convertView.findViewById(R.id.img_unread);
		// The view is optional in the layout; read items hide the badge and unread ones show it.
		if (unread != null) {
			unread.setVisibility(poi_item.isReaded() ? View.GONE : View.VISIBLE);
		}
		
		return convertView;

	}
}
