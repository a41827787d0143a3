/*
 * Lists the reviews of one shop and loads further pages as the user scrolls. The shopId extra
 * selects a cached ShopReviewData from CommonData, or a new one when none is cached. In both cases
 * reviewListener receives the page results. Reaching the footer requests page curPage+1 while
 * loadingMore is true. onSucc records the page, refreshes the adapter with the whole accumulated
 * list and decides from totalResults whether more remain.
 */
package com.solritro.chevrolet.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.ShopReviewData;
import com.solritro.chevrolet.model.Review;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.widget.ReviewListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends Activity {
	private int shopId;
	private List<Review> reviewArrays = new ArrayList<Review>();
	private ListView listView;
	private int totalReviewCount = 0;
	private ReviewListAdapter listAdapter;
	private ShopReviewData mReviewResult;
	/**
	 * Starts true so that the first scroll to the footer requests a page; cleared when the cache
	 * holds at most one page or when every result has been loaded.
	 */
	private boolean loadingMore = true;
	private ProgressBar loadingMoreProgress = null;
	private TextView loadingMoreText = null;
	/**
	 * Last page reported by onSucc, starting at 1; the next request is always this plus one.
	 */
	private int curPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_list);
		// A missing extra gives shop 0.
		shopId = getIntent().getIntExtra("shopId", 0);
		curPage = 1;
		setupNavigationBar();
		findAllView();
	}

	private void setupNavigationBar() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReviewActivity.this.finish();
			}

		});

		TextView txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_reviews));
	}

	private void findAllView() {

		listView = (ListView) findViewById(R.id.review_list);
		listView.setDividerHeight(0);
		listView.setHeaderDividersEnabled(false);
		listView.setCacheColorHint(0);
		// footer view
		RelativeLayout loadmoreView =(RelativeLayout) LayoutInflater.from(ReviewActivity.this).inflate(R.layout.refresh_footer, null);
		loadingMoreProgress =  (ProgressBar) loadmoreView.findViewById(R.id.pull_to_load_progress);
		loadingMoreText = (TextView) loadmoreView.findViewById(R.id.pull_to_load_text);
		// Added before setAdapter, which ListView requires on versions before API 19.
		listView.addFooterView(loadmoreView); 
		
		listAdapter = new ReviewListAdapter(this);
		listView.setAdapter(listAdapter);

		mReviewResult = CommonData.getInstance().getShopReviewList(shopId);
		
		if( mReviewResult == null){
			mReviewResult = new ShopReviewData(shopId, 0, reviewListener);
		}else{
			mReviewResult.setResultListener(reviewListener);
			// With at most one cached page, no further pages are requested and the footer's text
			// and spinner are hidden, though the footer row stays in the list.
			if(mReviewResult.getTotalPageCount() <= 1){
				loadingMore = false;
				loadingMoreText.setVisibility(View.GONE);
				loadingMoreProgress.setVisibility(View.GONE);
			}
			listAdapter.refresh(mReviewResult.getAllReviewList());
		}
		
		setupLoadMore();
	}
	
	private void setupLoadMore(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so equality means the footer is on screen,
				// e.g. first 5 and 6 visible gives 11 with 10 reviews plus the footer.
				int visibleEnd = firstVisibleItem + visibleItemCount;
				LOG.d("onScroll " + firstVisibleItem + "  " + visibleItemCount + "  " + totalItemCount);
				if (visibleEnd == totalItemCount && !loadingMore){
					listAdapter.notifyDataSetChanged();
				}           
				if (visibleEnd == totalItemCount && loadingMore){
					if(mReviewResult != null){
						// curPage changes only in onSucc, so this keeps asking for the same next
						// page until its result arrives.
						mReviewResult.getPage(curPage+1);
					}
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private ShopReviewData.ReviewResultListener reviewListener = new ShopReviewData.ReviewResultListener() {

		@Override
		public void onSucc(int page, int totalResults) {
			LOG.d("on Succ " + page + " record: " + totalResults);
			curPage = page;
			if(mReviewResult.getAllReviewList() != null){
				listAdapter.refresh(mReviewResult.getAllReviewList());
				// With 25 results in total and 20 loaded, loading continues; once all 25 are
				// loaded, the footer shows the no-more label.
				if(totalResults > mReviewResult.getAllReviewList().size()){
					loadingMore = true; 					
					loadingMoreText.setText(CommonUtils.getStringByResId(R.string.pull_to_refresh_footer_refreshing_label));
					loadingMoreProgress.setVisibility(View.VISIBLE);
				}else{
					loadingMore = false;	
					loadingMoreText.setText(CommonUtils.getStringByResId(R.string.pull_to_refresh_footer_no_more));
					loadingMoreProgress.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onFailed(int statusCode) {
			// loadingMore is left unchanged, so a later scroll to the footer requests the same
			// page again.
			loadingMoreText.setText(CommonUtils.getStringByResId(R.string.pull_to_refresh_footer_error));
			loadingMoreProgress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// The data stays cached in CommonData; its listener is this screen.
		mReviewResult.setResultListener(null);
		super.onDestroy();
	}
}
