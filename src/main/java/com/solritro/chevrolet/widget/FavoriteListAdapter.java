/*
 * Backs a ListView of saved points of interest. Each row shows a title, an address that is hidden
 * when blank, a marker image chosen by position, a distance from the current location with part of
 * it in red, and a send button whose click reports the row position to an
 * OnItemButtonClickListener. Data enters through addPoiInfo or refresh, and both call
 * notifyDataSetChanged so the list asks getCount and getView again. The flags set through
 * setShowMarker and hiddenMarker decide in getView which marker style is drawn and whether the
 * marker image is hidden.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

    /**
     * Row data in display order; getView and getItem index it by list position, and refresh
     * replaces it with a copy of the caller's list.
     */
    private ArrayList<MyPoiInfo> array_favorite_poi = null;
    /**
     * Once hiddenMarker sets this to false, getView hides the marker image of every row it binds;
     * no method sets it back to true.
     */
    private boolean showMarker = true;
    /**
     * True selects the ten numbered drawables; false draws the plain mark_list drawable with the
     * one-based position written into the img_txt text view.
     */
    private boolean showListMarker = true;
    private Context mContext = null;
    private final LayoutInflater inflater;
    private int[]poi_markers = {R.drawable.mark_list_1,
    		R.drawable.mark_list_2,
    		R.drawable.mark_list_3,
    		R.drawable.mark_list_4,
    		R.drawable.mark_list_5,
    		R.drawable.mark_list_6,
    		R.drawable.mark_list_7,
    		R.drawable.mark_list_8,
    		R.drawable.mark_list_9,
    		R.drawable.mark_list_10
    };
    private OnItemButtonClickListener onItemButtonClickListener = null;


    /**
     * The listener may be null, in which case clicks on a row's send button are ignored.
     */
    public FavoriteListAdapter(Context context,OnItemButtonClickListener l) {
    	inflater = LayoutInflater.from(context);
        mContext = context;
        onItemButtonClickListener = l;
        array_favorite_poi = new ArrayList<MyPoiInfo>();
    }
    
    public void addPoiInfo(MyPoiInfo pois) {
    	array_favorite_poi.add(pois);
    	notifyDataSetChanged();
    }
    
    /**
     * Copies the list, so later changes to the caller's list do not alter the rows until refresh
     * is called again.
     */
    public void refresh(List<MyPoiInfo> list) {
        array_favorite_poi = new ArrayList<MyPoiInfo>(list);
        notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
        return array_favorite_poi.size();
    }
    
    /**
     * Takes effect only for rows bound after this call, since it does not call
     * notifyDataSetChanged itself.
     */
    public void setShowMarker(boolean state) {
        showListMarker = state;
    }
    
    public void hiddenMarker() {
    	showMarker = false;
    }

    @Override
    public Object getItem(int position) {
        return array_favorite_poi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with an item across refresh or
        // addPoiInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates without a parent only when no recycled row is offered; a recycled row keeps
            // whatever earlier binds set, so each view below is set again.
            convertView = inflater.inflate(R.layout.list_row_poi_item, null);
        }
        
        MyPoiInfo item = array_favorite_poi.get(position);
        
        TextView poi_title = (TextView) convertView.findViewById(R.id.txt_poi_title);
        poi_title.setText(item.getTitle());


        TextView poi_desc = (TextView) convertView.findViewById(R.id.txt_poi_address);
        poi_desc.setText(item.getAdress());
        // An address that is null, empty or a single character after trimming counts as blank and
        // hides the address line, e.g. " A " trims to length 1 and is hidden.
        if (item.getAdress() != null
                && item.getAdress().trim().length() > 1) {
            poi_desc.setVisibility(View.VISIBLE);
        } else {
            poi_desc.setVisibility(View.GONE);
        }
        
        if (showListMarker) {
        	// poi_markers has ten entries, so only indices 0 to 9 can be looked up; later rows show
        	// no marker image.
        	if (position < 10) {
        		Drawable drawable = mContext.getResources().getDrawable(poi_markers[position]);
        		ImageView ic = (ImageView)convertView.findViewById(R.id.img_marker);
                TextView text = (TextView)convertView.findViewById(R.id.img_txt);
        		text.setVisibility(View.GONE);
        		ic.setImageDrawable(drawable);
        	} else {
        		((ImageView)convertView.findViewById(R.id.img_marker)).setImageDrawable(null);
        	}
        } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.mark_list);
                ImageView ic = (ImageView)convertView.findViewById(R.id.img_marker);
                TextView text = (TextView)convertView.findViewById(R.id.img_txt);
                ic.setImageDrawable(drawable);
                // Example: position 0 shows "1" and position 11 shows "12" over the plain marker.
                text.setText(String.valueOf(position+1));
        }


        if (!showMarker) {
        	((ImageView)convertView.findViewById(R.id.img_marker)).setVisibility(View.GONE);
        }
        
        TextView distance = (TextView)convertView.findViewById(R.id.txt_distance);
        if (distance != null) {
        	try {
        		// Degrees are scaled to microdegrees and truncated by the int cast, e.g. a
        		// latitude of 31.2304567 becomes 31230456.
        		GeoPoint loc = new GeoPoint((int)(item.getMyLatLng().lat*1E6), (int)(item.getMyLatLng().lng*1E6));
        		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder( 
        				CommonUtils.getStringByResId(R.string.poi_detail_dis) + CommonUtils.stringDistanceBetween(CommonData.getInstance().getLocalLoc(), loc)); // 指定位置的字为红色 
        		// Colours red the characters from index 3 up to two before the end, e.g. indices 3
        		// to 7 of a 10-character text; a text shorter than five characters makes setSpan
        		// throw, and the catch below hides the view.
        		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),3, mSpannableStringBuilder.length()-2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        		distance.setText(mSpannableStringBuilder);
        		distance.setVisibility(View.VISIBLE);
        	} catch (Exception e) {
        		e.printStackTrace();
        		distance.setVisibility(View.GONE);
        	}
        }
        
		RelativeLayout rightBtn = (RelativeLayout)convertView.findViewById(R.id.layout_poi_send);
		// Each bind installs a new listener that holds its own copy of the position, so a recycled
		// row reports the position it was last bound to.
		final int listPosition = position;
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemButtonClickListener != null) {
					onItemButtonClickListener.onItemNavigationClick(listPosition);
				}
			}
		});

        return convertView;
    }
    
    /**
     * Receives the list position of the row whose send button was clicked; getItem with that
     * position gives the matching MyPoiInfo.
     */
    public interface OnItemButtonClickListener {
    	void onItemNavigationClick(int pos);
    }



}
