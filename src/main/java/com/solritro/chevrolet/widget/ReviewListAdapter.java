/*
 * Backs a list view with Review rows: callers append with addItem or swap the whole set with
 * refresh, each of which asks the view to redraw, and getView fills a recycled or newly inflated
 * review_item row from the Review at that position.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.Review;
import com.solritro.chevrolet.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Never null: created empty in the constructor and replaced only by a copy in refresh.
	 */
	private ArrayList<Review> array_data = null;

	public ReviewListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		array_data = new ArrayList<Review>();
	}

	public void addItem(final Review reviewItem) {
		array_data.add(reviewItem);
		notifyDataSetChanged();
	}

	public void refresh(List<Review> list) {
		// Copies the list, so later changes by the caller don't reach the adapter until the next
		// refresh; a null list throws here.
		array_data = new ArrayList<Review>(list);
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
		// 没有可复用的行视图时重新创建
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.review_item, null);
		}

		Review review = array_data.get(position);
		// 获取页面资源
		TextView userName = (TextView) convertView.findViewById(R.id.txt_username);
		TextView avgPrice = (TextView) convertView.findViewById(R.id.text2_value);
		RatingBar starScore = (RatingBar) convertView.findViewById(R.id.rate_score);
		TextView reviewContent = (TextView) convertView.findViewById(R.id.txt_content);
		TextView reviewTime = (TextView) convertView.findViewById(R.id.txt_timestamp);
		
		userName.setText(review.getUserNickName());
		avgPrice.setText("人均:￥" + review.getAvgPrice());
		// Both branches set visibility because a recycled row may still carry the state of the
		// review it last showed; a price of 0 or below hides the field.
		if (review.getAvgPrice() <= 0) {
			avgPrice.setVisibility(View.GONE);
		} else {
			avgPrice.setVisibility(View.VISIBLE);
		}
		
		// Divides by 10 in float, so a star value of 45 gives a rating of 4.5 rather than the 4
		// that integer division would give.
		starScore.setRating((float) review.getStar() / 10);
		reviewContent.setText(review.getReviewBody());
		reviewTime.setText(DateUtil.format(review.getTime()));
		
		return convertView;

	}
}
