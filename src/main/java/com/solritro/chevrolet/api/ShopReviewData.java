package com.solritro.chevrolet.api;

import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.model.Review;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a shop's reviews from the server page by page (ten a page) and keeps them in page order.
 * A new instance saves itself in CommonData and asks for its first page at once.
 */
public class ShopReviewData {
	private int shopId;
	private int loadedPage = 0;
	private int requestPage = 0;
	private int totalPageCount = 0;
	private int totalRecordCount = 0;
	private ArrayList<Review> reviews = new ArrayList<Review>();
	private ReviewResultListener listener;

	public ShopReviewData(int shopId, int page, ReviewResultListener listener) {
		this.shopId = shopId;
		this.listener = listener;
		CommonData.getInstance().saveShopReviewData(this);
		getPage(page);
	}

	/**
	 * Asks for the page after the last loaded one; pages below 1 count as 1. A page already
	 * loaded, a page further ahead, or a repeat while a request runs is ignored. ReviewActivity
	 * asks for no page past the last.
	 */
	public void getPage(int page) {
		if (page <= 0) {
			page = 1;
		}
		if (page != loadedPage + 1 || page == requestPage) {
			return;
		}
		requestPage = page;
		SearchAPI.getInstance().getShopReviews(shopId, page, handler);
	}

	private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			int page = requestPage;
			requestPage = 0;
			try {
				JSONObject obj = new JSONObject(content);
				JSONArray list = obj.getJSONArray("Reviews");
				ArrayList<Review> pageReviews = new ArrayList<Review>();
				for (int i = 0; i < list.length(); i++) {
					pageReviews.add(new Review(list.getJSONObject(i)));
				}
				totalRecordCount = obj.getInt("RecordCount");
				totalPageCount = obj.getInt("PageCount");
				reviews.addAll(pageReviews);
				loadedPage = page;
			} catch (JSONException e) {
				LOG.d("review parse error: " + e.getMessage());
				if (listener != null) {
					listener.onFailed(FoodSearchApi.SEARCH_ERROR_PARSE);
				}
				return;
			}
			if (listener != null) {
				listener.onSucc(page, totalRecordCount);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			requestPage = 0;
			if (listener != null) {
				listener.onFailed(FoodSearchApi.SEARCH_ERROR_NETWORK);
			}
		}
	};

	public List<Review> getAllReviewList() {
		return reviews;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public int getShopId() {
		return shopId;
	}

	public void setResultListener(ReviewResultListener listener) {
		this.listener = listener;
	}

	public interface ReviewResultListener {
		void onSucc(int page, int totalResults);

		void onFailed(int statusCode);
	}
}
