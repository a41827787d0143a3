/*
 * Backs a ListView of shops from a search. Each row shows the name, the region and category, the
 * distance and a compass arrow toward the shop from the current location, an average price when
 * one is known, a star rating, and a remote picture loaded asynchronously by the shared Universal
 * Image Loader. The constructor sets up the display options and initializes that shared loader.
 * Items arrive through addItem or refresh, and stopLoaderImage lets the owner halt pending image
 * loads.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.Shop;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Shop> array_data = null;
    /**
     * This is the process-wide ImageLoader singleton, so stopping it affects every user of the
     * loader, not just this list.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private Context mContext;
    
    public FoodListAdapter(Context context) {

    	mInflater = LayoutInflater.from(context);
    	array_data = new ArrayList<Shop>();
    	mContext = context;
		// Shows the default food picture while loading and when the URL is empty, caches in memory
		// and on disk, and draws the picture with corners rounded at radius 5.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_food_list_default)
		.showImageForEmptyUri(R.drawable.bg_food_list_default)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(5)) //圆角 显示
		.build();

		// Initializes the shared loader with default settings; displayImage in getView needs an
		// initialized loader.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }
    
    public void stopLoaderImage() {
    	if (mImageLoader != null) {
    		mImageLoader.stop();
    	}
    }

    
    public void addItem(Shop shop) {
    	array_data.add(shop);
    	this.notifyDataSetChanged();
    }

    
    public void refresh(List<Shop> list) {
    	// Takes a copy of the list, so rows change only through refresh or addItem.
    	array_data = new ArrayList<Shop>(list);
    	this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	return array_data.size();
    }

    @Override
    public Object getItem(int position) {
        return array_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Reuses the recycled row when one is given; every view below is set again so no value
        // from an earlier shop stays visible.
        if (convertView == null) {

        	view = mInflater.inflate(R.layout.list_item_food_result, null);
        } else {

            view = convertView;
        }


        Shop item = array_data.get(position);
        
        TextView tv_title = (TextView)view.findViewById(R.id.txt_title);
        tv_title.setText(item.getShopName());
        
        TextView tv_type = (TextView)view.findViewById(R.id.txt_type);
        // Joins the region name, three spaces and the category name, so region A and category B
        // give "A   B".
        tv_type.setText(new StringBuilder(String.valueOf("".equals(item.getRegionName())?"":item.getRegionName()))
        		.append("   ")
        		.append(item.getCategoryName())
        		.toString()
        );
        
        TextView tv_distance = (TextView)view.findViewById(R.id.txt_distance);
        // Shop coordinates are scaled to microdegrees for the GeoPoint, truncating toward zero.
        String distance = CommonUtils.stringDistanceBetween(CommonData.getInstance().getLocalLoc(), 
        		new GeoPoint((int)(item.getLatitude()*1e6), (int)(item.getLongitude()*1e6)));
        tv_distance.setText(String.valueOf(distance));
        
        TextView tv_avg_price = (TextView)view.findViewById(R.id.txt_avg_price);
        // A price of zero or below hides the text with INVISIBLE rather than GONE, so the row
        // keeps its layout space.
        if (item.getAvgPrice() > 0) {
        	String avg_price = new StringBuilder(mContext.getString(R.string.food_avg_price)).append(item.getAvgPrice()).toString();
        	tv_avg_price.setText(avg_price);
        	tv_avg_price.setVisibility(View.VISIBLE);
        } else {
        	tv_avg_price.setVisibility(View.INVISIBLE);
        }
 
        ImageView img_ic = (ImageView)view.findViewById(R.id.img_ic);
        String img_url = item.getDefaultPic();

        mImageLoader.displayImage(img_url, img_ic, options);
        
        RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        // Shop power is divided by ten, so a value of 35 shows 3.5 stars.
        float starNum = item.getShopPower()/10.0f;
        ratingBar.setRating(starNum);
        
        /** 搜索列表中商户距离位置指南针 */
        ImageView img_direct_arrow = (ImageView)view.findViewById(R.id.img_pos_arrow);
        // The arrow bitmap is decoded again for every row bound, then rotated by the calcAngle
        // value divided by ten, e.g. 450 turns it by 45.0.
        Bitmap mySourceBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.direct_mapserch_arrow);
		int degree = CommonUtils.calcAngle(CommonData.getInstance().getLocalLoc(), item.getShopLoc());
        Bitmap bitmap = CommonUtils.rotate(mySourceBmp, degree/10.0f);
        img_direct_arrow.setImageBitmap(bitmap);
        
        return view;


    }
}
