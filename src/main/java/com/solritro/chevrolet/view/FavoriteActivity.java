/*
 * Shows the user's stored favorite places and the places shared with them as two swipeable pages,
 * each a list with its own context menu. Both lists are reloaded from UserData on every resume,
 * and each deletion writes back to UserData and saves it. The visible page lives in curPage and is
 * changed by the tab buttons, a horizontal fling, or the choice returned from
 * FavoriteMenuActivity. Each of these paths calls setupTitleView and then changePage, so the tabs,
 * the title flipper and the content flipper stay on the same page. Row taps open PoiDetailActivity
 * with the place serialized by CommonData.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.model.PoiShareItem;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.FavoriteListAdapter;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.SharePoiListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private ListView listview_favorite;
	private ListView listview_share;

	private SharePoiListAdapter share_poi_list_adapter;
	private FavoriteListAdapter favorite_list_adapter;

	private ImageButton btn_back;
	private ArrayList<MyPoiInfo> array_favorite_poi;
	private View layout_btn;
	private RelativeLayout layout_empty_favorite;
	private RelativeLayout layout_empty_share;

	private RadioButton btn_fav;
	private RadioButton btn_share;

	private ArrayList<PoiShareItem> array_share_poi;

	/**
	 * Index of the visible page: 0 for favorites and 1 for shared places. It is also the child
	 * index that both flippers show.
	 */
	private int curPage = 0;
	private ViewFlipper viewFlipper;
	private ViewFlipper viewFlipperTitle;
	private GestureDetector mGestureDetector;

	private LinearLayout layout_indicators;
	private ImageView ivIndicator;
	private ImageView[] ivIndicators;

	/**
	 * Request code for FavoriteMenuActivity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_MENU_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_favorite);

		// setupView must run first, because it binds the radio buttons that setupTitleView then
		// styles.
		setupView();
		setupTitleView(curPage);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads both lists from stored user data each time the screen comes forward. The
		// context-menu handlers also call onResume directly after a delete to get the same reload.
		loadFromJSON();
		favorite_list_adapter.refresh(array_favorite_poi);
		share_poi_list_adapter.refresh(array_share_poi);
	}

	private AdapterView.OnItemClickListener favoriteItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showPoiDetail(pos);
		}
	};

	private void showPoiDetail(int id) {
		// Out-of-range positions are ignored, so a tap on a row past the end of the current list
		// starts nothing.
		if (id < array_favorite_poi.size()) {
			Intent intent = new Intent(this, PoiDetailActivity.class);

			// The place is passed under the key "poi_item" as the string form of the object that
			// CommonData builds from it.
			intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(array_favorite_poi.get(id))
					.toString());

			startActivity(intent);
		}
	}

	private void showSharePoiDetail(int id) {
		if (id < array_share_poi.size()) {
			Intent intent = new Intent(this, PoiDetailActivity.class);

			intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(array_share_poi.get(id).poi_item)
					.toString());

			startActivity(intent);

			// set has readed
			array_share_poi.get(id).setReaded(true);
			// The read flag is kept by replacing the stored item in CommonData with the updated
			// one.
			CommonData.getInstance().replacePoiShareItem(array_share_poi.get(id));
		}

	}

	private AdapterView.OnItemClickListener shareItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			showSharePoiDetail(pos);

			// The unread mark is hidden on the tapped row view itself, so it disappears without
			// waiting for the adapter to refresh.
			ImageView imgUnread = (ImageView) view.findViewById(R.id.img_unread);
			if (imgUnread != null) {
				imgUnread.setVisibility(View.GONE);
			}
		}

	};

	private void loadFromJSON() {
		// A null parse result counts as no shared places: the list is emptied and the empty-state
		// layout is shown.
		List<PoiShareItem> poi_share = CommonData.PoiShareListFrom(UserData.getInstance().getPoiShare());
		if (poi_share != null) {
			array_share_poi.clear();
			array_share_poi.addAll(poi_share);

			layout_empty_share.setVisibility(View.GONE);
		} else {
			array_share_poi.clear();
			layout_empty_share.setVisibility(View.VISIBLE);
		}

		// Sorting runs after either branch, so shared places are always shown in the order
		// PoiShareItem.createCompare defines.
		Collections.sort(array_share_poi, PoiShareItem.createCompare());

		// Favorites follow the same rule: a null result clears the list and shows the empty-state
		// layout.
		List<MyPoiInfo> fav_my = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
		if (fav_my != null) {
			array_favorite_poi.clear();
			array_favorite_poi.addAll(fav_my);

			layout_empty_favorite.setVisibility(View.GONE);
		} else {
			// clear favorite list
			array_favorite_poi.clear();
			layout_empty_favorite.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or unrelated results are ignored. A null intent leaves curPage unchanged,
		// while an intent without a "page" extra selects page 0.
		if (requestCode == REQUEST_MENU_DIALOG && resultCode == RESULT_OK) {
			if (data != null) {
				curPage = data.getIntExtra("page", 0);
			}

			// flipping view
			viewFlipper.clearAnimation();
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, android.R.anim.fade_out));
			
			viewFlipperTitle.clearAnimation();
			viewFlipperTitle.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			viewFlipperTitle.setOutAnimation(AnimationUtils.loadAnimation(
					this, android.R.anim.fade_out));
			
			setupTitleView(curPage);
			changePage(curPage);
			
		}
	}

	private void setupTitleView(int page) {
		// The active tab is checked, drawn black and disabled, so it cannot be clicked again; the
		// other tab is white and enabled.
		if (page == 0) {
			btn_fav.setChecked(true);
			btn_fav.setTextColor(Color.BLACK);
			btn_fav.setEnabled(false);
			
			btn_share.setTextColor(Color.WHITE);
			btn_share.setEnabled(true);
			
		} else {
			btn_share.setChecked(true);
			btn_share.setTextColor(Color.BLACK);
			btn_fav.setEnabled(true);
			
			btn_fav.setTextColor(Color.WHITE);
			btn_share.setEnabled(false);
			
		}
	}

	private void setupView() {
		// The activity itself is the gesture listener; only onFling acts, and dispatchTouchEvent
		// feeds it every touch.
		mGestureDetector = new GestureDetector(this);

		layout_btn = findViewById(R.id.segment_btns);
		btn_fav = (RadioButton)findViewById(R.id.tvTitleFav);
		btn_share = (RadioButton)findViewById(R.id.tvTitleShare);
		btn_fav.setOnClickListener(radio_listener);
		btn_share.setOnClickListener(radio_listener);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper_my_favorite);
		viewFlipperTitle = (ViewFlipper) findViewById(R.id.flipper_title); 
		// Tapping the title opens the page menu; its choice comes back in onActivityResult.
		viewFlipperTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteActivity.this, FavoriteMenuActivity.class);
				// The current page is sent along so the menu can mark its button as selected.
				intent.putExtra("page", curPage);
				startActivityForResult(intent, REQUEST_MENU_DIALOG);
			}
		});
		
		listview_share = (ListView) findViewById(R.id.list_share);
		listview_favorite = (ListView) findViewById(R.id.list_favorite);

		// Both lists are created once here. loadFromJSON later clears and refills these same lists
		// in place.
		array_favorite_poi = new ArrayList<MyPoiInfo>();
		array_share_poi = new ArrayList<PoiShareItem>();
		
		layout_empty_favorite = (RelativeLayout) findViewById(R.id.layout_empty_favorite_bg);
		layout_empty_share = (RelativeLayout) findViewById(R.id.layout_empty_share);
		
		favorite_list_adapter = new FavoriteListAdapter(this, new FavoriteListAdapter.OnItemButtonClickListener() {

			@Override
			public void onItemNavigationClick(int position) {
				// Records an analytics event, then starts navigation to the favorite at the
				// pressed position.
				MobclickAgent.onEvent(FavoriteActivity.this, "destfromfavoriteview");
				
				sendToNavi(array_favorite_poi.get(position), 1);
			}
			
		});
		
		share_poi_list_adapter = new SharePoiListAdapter(this, new com.solritro.chevrolet.widget.SharePoiListAdapter.OnItemButtonClickListener() {

			@Override
			public void onItemNavigationClick(int position) {
				// Shared rows navigate to the place held in the item's poi_item.
				sendToNavi(array_share_poi.get(position).poi_item, 1);
			}

		});

		favorite_list_adapter.setShowMarker(false);
		
		// Only the favorites adapter is filled here; the shared adapter first receives data in
		// onResume.
		loadFromJSON();
		favorite_list_adapter.refresh(array_favorite_poi);

		listview_favorite.setAdapter(favorite_list_adapter);
		listview_favorite.setOnItemClickListener(favoriteItemClick);
		listview_favorite.setCacheColorHint(Color.TRANSPARENT);
		listview_favorite.setOnItemLongClickListener(favoriteItemLongClick);

		listview_favorite.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				// Group ContextMenu.NONE, which is 0, marks favorite entries. Item ids 0 to 3 mean
				// detail, map, delete one and delete all, and onContextItemSelected matches on
				// them.
				menu.add(ContextMenu.NONE, 0, 0, R.string.menu_view_detail);
				menu.add(ContextMenu.NONE, 1, 0, R.string.menu_view_in_map);	
				menu.add(ContextMenu.NONE, 2, 0, R.string.menu_delete_item);
				menu.add(ContextMenu.NONE, 3, 0, R.string.menu_delete_all);

			}

		});

		listview_share.setAdapter(share_poi_list_adapter);
		listview_share.setOnItemClickListener(shareItemClick);
		listview_share.setCacheColorHint(Color.TRANSPARENT);
		listview_share.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Group 1 marks shared entries, with id 0 for delete one and id 1 for delete all.
				menu.add(1, 0, 0, R.string.menu_delete_item);
				menu.add(1, 1, 0, R.string.menu_delete_all);
			}

		});

		// Starts on child 0, the favorites page, which matches the initial curPage of 0.
		viewFlipper.setDisplayedChild(0);
		
		btn_back = (ImageButton)layout_btn.findViewById(R.id.btn_navibar_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		layout_indicators = (LinearLayout) findViewById(R.id.layout_indicators);
		// Two indicator images, one per page, are built and added to layout_indicators. Each gets
		// horizontal padding from CommonUtils.px2dip applied to 8.
		ivIndicators = new ImageView[2]; 
		
		for (int i = 0; i < 2; i++) {
			ivIndicator = new ImageView(this);
			ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ivIndicator.setPadding(CommonUtils.px2dip(this, 8), 0,
					CommonUtils.px2dip(this, 8), 0);
			ivIndicators[i] = ivIndicator;

			if (i == 0) {
				ivIndicators[i].setImageResource(0);
			} else {
				ivIndicators[i].setImageResource(0);
			}
			layout_indicators.addView(ivIndicators[i]);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the pressed row's position in whichever list opened the menu.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (item.getGroupId() == 1) {
			if (item.getItemId() == 0) {
				// The adapter's item id for that row is used as the index into array_share_poi and
				// is checked against its size before use.
				int id_share = (int) share_poi_list_adapter.getItemId(menuInfo.position);

				if (id_share < array_share_poi.size()) {
					// The shared item's update time, as a string, is the key CommonData uses to
					// remove it from stored data.
					String keyword = array_share_poi.get(id_share).getUpdateTime().toString();

					array_share_poi.remove(id_share);
					share_poi_list_adapter.refresh(array_share_poi);

					// user data remove
					CommonData.getInstance().removePoiShareItem(keyword);
					// user data save
					UserData.getInstance().saveToPreference();

					// onResume reloads both lists from the data just saved and refreshes both
					// adapters.
					onResume();
				}

			} else if (item.getItemId() == 1) {
				array_share_poi.clear();
				share_poi_list_adapter.refresh(array_share_poi);

				UserData.getInstance().removeAllShare();
				UserData.getInstance().saveToPreference();

				onResume();
			}

			share_poi_list_adapter.notifyDataSetChanged();

		} else if (item.getGroupId() == 0) {
			// The same index rule holds for favorites: an index past the end skips every action.
			int id_fav = (int) favorite_list_adapter.getItemId(menuInfo.position);

			if (id_fav >= array_favorite_poi.size()) {
				return super.onContextItemSelected(item);
			}

			if (item.getItemId() == 0) {
				// go to poi detail
				showPoiDetail(id_fav);
			} else if (item.getItemId() == 1) {
				// show in map view
				Intent intent = new Intent(this, PoiMapViewActivity.class);
				intent.putExtra("poi_item", CommonData.getInstance().MyPoiInfoToObject(array_favorite_poi.get(id_fav))
						.toString());

				startActivity(intent);
			} else if (item.getItemId() == 2) {
				// delete selected item
				String keyword = String.valueOf(array_favorite_poi.get(id_fav).getMyLatLng().lat)
						+ String.valueOf(array_favorite_poi.get(id_fav).getMyLatLng().lng)
						+ array_favorite_poi.get(id_fav).getAdress().toString()
						+ array_favorite_poi.get(id_fav).getTitle().toString();

				array_favorite_poi.remove(id_fav);
				favorite_list_adapter.refresh(array_favorite_poi);

				// user data remove
				CommonData.getInstance().removeFavorite(keyword);
				// user data save
				UserData.getInstance().saveToPreference();

				onResume();
			} else if (item.getItemId() == 3) {
				// clear all
				array_favorite_poi.clear();
				favorite_list_adapter.refresh(array_favorite_poi);

				// Delete all clears the stored favorites through UserData and saves before
				// reloading.
				UserData.getInstance().removeMyFavorite();
				UserData.getInstance().saveToPreference();

				onResume();
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The lists take the touches, so the swipe detector sees each one before they do; a swipe
	 * that flips the page is no row tap.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// True comes back only from onFling, and only when it changed page. The event still
		// reaches the views, but as ACTION_CANCEL.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean bChange = false;

		// A fling counts once the horizontal travel passes 20 pixels; a drag from x 300 to x 250
		// gives 50 and flips. Either direction toggles between pages 0 and 1, and the two branches
		// differ only in their slide animations.
		if (e1.getX() - e2.getX() > 20) {
			// change page

			// flipping view
			viewFlipper.clearAnimation();
			viewFlipper
					.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_out));
			
			if (curPage == 0) {
				curPage = 1;
			} else if (curPage == 1) {
				curPage = 0;
			}
			
			viewFlipperTitle.clearAnimation();
			viewFlipperTitle
					.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
			viewFlipperTitle.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_out));
			
			setupTitleView(curPage);
			changePage(curPage);
			
			bChange = true;
		}

		else if (e2.getX() - e1.getX() > 20) {
			// change page

			// flipping view
			viewFlipper.clearAnimation();
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_right_out));
			
			if (curPage == 0) {
				curPage = 1;
			} else if (curPage == 1) {
				curPage = 0;
			}
			
			viewFlipperTitle.clearAnimation();
			viewFlipperTitle
					.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_left_in));
			viewFlipperTitle.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_right_out));
			
			setupTitleView(curPage);
			changePage(curPage);
			
			bChange = true;
		}

		// Stays false for a fling with 20 pixels or less of horizontal travel, so the touch
		// reaches the lists unchanged.
		return bChange;
	}
	
	private View.OnClickListener radio_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab sets curPage itself before syncing the title and content, since changePage
			// never touches curPage.
			switch (v.getId()) {
			case R.id.tvTitleFav:
				curPage = 0;
				setupTitleView(0);	
				
				changePage(0);
				break;
				
			case R.id.tvTitleShare:
				curPage = 1;
				setupTitleView(1);	
				
				changePage(1);
				break;
				
			default:
				break;
			}
		}
		
	};

	/**
	 * Child 0 of both flippers is the favorites page and child 1 the shared page.
	 */
	private void changePage(int page) {
		
		// The title and content flippers switch together, so the header always names the page
		// shown.
		viewFlipperTitle.setDisplayedChild(page);
		viewFlipper.setDisplayedChild(page);

		for (int i = 0; i < ivIndicators.length; i++) {
			ivIndicators[page].setImageResource(0);
			
			if (page != i) {
				ivIndicators[i].setImageResource(0);
			}
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private AdapterView.OnItemLongClickListener favoriteItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Returning false leaves the long press unconsumed, so the list goes on to open the
			// context menu set up in setupView.
			return false;
		}

	};
}
