/*
 * Drives a request, parse and append cycle for one shop's reviews. getPage starts one request at a
 * time, and the handler appends either a whole page or nothing. The listener then hears the page
 * number and total count, or an error code. requestPage guards against overlapping requests, and
 * loadedPage decides which page comes next.
 */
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
 * A new instance asks for its first page at once, and saves itself in CommonData once a page
 * has loaded, so a shop whose reviews failed to load is asked again when it is reopened.
 */
public class ShopReviewData {
	private int shopId;
	/**
	 * Last page appended to reviews; 0 before the first page arrives.
	 */
	private int loadedPage = 0;
	/**
	 * Page being fetched, or 0 when idle; any nonzero value makes getPage return at once.
	 */
	private int requestPage = 0;
	private int totalPageCount = 0;
	private int totalRecordCount = 0;
	private ArrayList<Review> reviews = new ArrayList<Review>();
	private ReviewResultListener listener;

	public ShopReviewData(int shopId, int page, ReviewResultListener listener) {
		this.shopId = shopId;
		this.listener = listener;
		// The listener is stored first so that the answer to this first request reaches it.
		getPage(page);
	}

	/**
	 * Asks for the page after the last loaded one, whichever page the caller counts on, so a
	 * retry after a failure asks for the page that failed. A repeat while a request runs is
	 * ignored. ReviewActivity asks only while reviews are missing.
	 */
	public void getPage(int page) {
		if (requestPage != 0) {
			return;
		}
		requestPage = loadedPage + 1;
		SearchAPI.getInstance().getShopReviews(shopId, requestPage, handler);
	}

	private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			// Cleared before parsing so the listener may call getPage from inside onSucc or
			// onFailed.
			int page = requestPage;
			requestPage = 0;
			try {
				JSONObject obj = new JSONObject(content);
				JSONArray list = obj.getJSONArray("Reviews");
				// The page is parsed into its own list first. A bad entry halfway through leaves
				// reviews and loadedPage untouched, so the next getPage asks for the same page
				// again.
				ArrayList<Review> pageReviews = new ArrayList<Review>();
				for (int i = 0; i < list.length(); i++) {
					pageReviews.add(new Review(list.getJSONObject(i)));
				}
				// Both totals are overwritten by every page, so they follow the latest answer.
				totalRecordCount = obj.getInt("RecordCount");
				totalPageCount = obj.getInt("PageCount");
				reviews.addAll(pageReviews);
				loadedPage = page;
				CommonData.getInstance().saveShopReviewData(ShopReviewData.this);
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
