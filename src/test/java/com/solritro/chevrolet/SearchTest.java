/*
 * Robolectric tests for search: typed keywords with suggestions, voice input, nearby categories,
 * the history list and its persistence, and the result screen's paging, markers and popup. Private
 * helpers wrap AppDriver: home starts the app, optionally with a location in Changzhou, and skips
 * ChoseConnectTypeForGuide when it comes up; searchBar opens NewPoiSearchBar; type and search fill
 * the box and press the button; tap and clickRow settle for 1000 ms after each action so that
 * posted and delayed work has run. rows and history read adapter items rather than views, so they
 * also cover rows that are not on screen. Search history and the last page result live in
 * CommonData, and assigning a new AppDriver restarts the app over the same saved state.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.solritro.chevrolet.model.SearchHistoryItem;
import com.solritro.chevrolet.model.SuggestPlace;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.view.ChoseConnectTypeForGuide;
import com.solritro.chevrolet.view.NewPoiSearchBar;
import com.solritro.chevrolet.view.PoiCategoryActivity;
import com.solritro.chevrolet.view.PoiDetailActivity;
import com.solritro.chevrolet.view.SearchResultActivity;
import com.solritro.chevrolet.widget.MyPoiInfo;
import com.solritro.chevrolet.widget.ProgressDialogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: keyword, voice and nearby search, history, categories, and the result list and map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Label of the last history row; history() returns it as the final keyword.
	 */
	private static final String CLEAR = "清空历史搜索记录";
	/**
	 * Not final: the history tests assign a new driver to restart the app.
	 */
	private AppDriver driver = new AppDriver();

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the runtime class
	 * itself, so a field declared in a superclass throws NoSuchFieldException.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A location fix in 常州, so the home map centres there. */
	private static void fixInChangzhou() {
		AppDriver.fix(31.7800, 119.9600);
	}

	/** A click followed by a short run of the app (markers come 500 ms after the map loads). */
	private void tap(int id) {
		// Looks up the view first so that a missing id fails with the id and the top activity
		// named, rather than a NullPointerException.
		View v = driver.top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " in " + driver.top());
		}
		v.performClick();
		driver.settle(1000);
	}

	private void home(boolean locatedInChangzhou) {
		if (locatedInChangzhou) {
			fixInChangzhou();
		}
		// The connect-type screen only appears on some starts, so it is skipped only when it is
		// the first activity.
		if (driver.start() instanceof ChoseConnectTypeForGuide) {
			tap(R.id.btn_tiaoguo);
		}
	}

	private NewPoiSearchBar searchBar() {
		home(true);
		// Tapping the home search box opens the search screen, which the cast then expects.
		tap(R.id.edittext_poi_search);
		return (NewPoiSearchBar) driver.top();
	}

	private void type(String text) {
		((EditText) driver.top().findViewById(R.id.edittext_poi_search)).setText(text);
		// The wait lets text watchers react, e.g. the suggestion request.
		driver.settle(1000);
	}

	private void search(String keyword) {
		type(keyword);
		tap(R.id.btn_search);
	}

	private ListView list(int id) {
		return (ListView) driver.top().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	/** Titles of the result list's rows. */
	private List<String> rows() {
		ListView lv = list(R.id.list_search_result);
		List<String> titles = new ArrayList<String>();
		// Footer rows are excluded by subtracting getFooterViewsCount, so only result titles are
		// returned.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			titles.add(((MyPoiInfo) lv.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Keywords of the history list on the search screen. */
	private List<String> history() {
		ListView lv = list(R.id.list_poi_search);
		List<String> keywords = new ArrayList<String>();
		// Every adapter row is read, including the clear row at the end.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			keywords.add(((SearchHistoryItem) lv.getAdapter().getItem(i)).getKeyword());
		}
		return keywords;
	}

	private void clickRow(ListView lv, int position) {
		// getChildAt only sees laid-out rows, so position must be a visible row.
		lv.performItemClick(lv.getChildAt(position), position, position);
		driver.settle(1000);
	}

	/** The grid tile with this label on any page of the nearby screen. */
	private void clickTile(String label) {
		ViewPager pager = (ViewPager) driver.top().findViewById(R.id.view_pager);
		// Moving to the last page makes the pager create its pages; only pages that exist as pager
		// children are then searched.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		driver.settle(1000);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.gridview);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each grid item is a map whose "ItemText" entry holds the tile label.
				if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) {
					grid.performItemClick(null, i, i);
					driver.settle(1000);
					return;
				}
			}
		}
		throw new AssertionError("no tile " + label);
	}

	/**
	 * Depth-first search in child order; returns the first view of the type, or null if none
	 * matches.
	 */
	private static View first(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Speaks into the recogniser: its text box stands for the microphone, its first button ends. */
	private Dialog speak(String words) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) first(d.getWindow().getDecorView(), EditText.class)).setText(words);
		first(d.getWindow().getDecorView(), Button.class).performClick();
		driver.settle(1000);
		return d;
	}

	@Test
	public void typingShowsServerSuggestionsAndOnePicksItsPlace() {
		searchBar();
		search("天宁寺"); // a history row and the clear row, whose views the suggestions reuse
		tap(R.id.btn_navibar_left);
		type("肯德基");
		ListView suggestions = list(R.id.list_poi_search);
		// the answer comes over HTTP from the stand-in server
		for (int i = 0; i < 20 && suggestions.getVisibility() != View.VISIBLE; i++) {
			// Up to 20 waits of 500 ms, so 10 s of app time for the answer.
			driver.settle(500);
		}
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals(2, suggestions.getAdapter().getCount());
		assertEquals("肯德基(南大街店)", ((SuggestPlace) suggestions.getAdapter().getItem(0)).name);
		assertEquals("肯德基(新北万达店)", ((SuggestPlace) suggestions.getAdapter().getItem(1)).name);
		for (int i = 0; i < 2; i++) {
			// The suggestion rows reuse the history and clear rows' views, so each row must have
			// its clear text emptied and its history icon removed.
			assertEquals("", ((TextView) suggestions.getChildAt(i).findViewById(R.id.txt_clear)).getText().toString());
			assertNull(((ImageView) suggestions.getChildAt(i).findViewById(R.id.history_image)).getDrawable());
		}

		// Picking a suggestion searches its name, so the result list holds only that place.
		clickRow(suggestions, 1);
		assertTrue(driver.top() instanceof SearchResultActivity);
		assertEquals("搜索：肯德基(新北万达店)", text(R.id.txt_navibar_title));
		assertEquals(Arrays.asList("肯德基(新北万达店)"), rows());
	}

	@Test
	public void resultsPageUpAndDownWithNumberedMarkers() throws Exception {
		searchBar();
		search("美食");
		SearchResultActivity result = (SearchResultActivity) driver.top();
		List<String> page1 = rows();
		assertEquals(10, page1.size());
		// The first page disables page up.
		assertEquals("第1页", text(R.id.txt_page_num));
		assertFalse(driver.top().findViewById(R.id.btn_page_up).isEnabled());

		// Private array of the current page's markers on the activity, read by reflection.
		Marker[] markers = (Marker[]) get(result, "marker_list");
		int[] icons = { R.drawable.mark_1, R.drawable.mark_2, R.drawable.mark_3, R.drawable.mark_4, R.drawable.mark_5,
				R.drawable.mark_6, R.drawable.mark_7, R.drawable.mark_8, R.drawable.mark_9, R.drawable.mark_10 };
		for (int i = 0; i < 10; i++) {
			assertEquals(page1.get(i), markers[i].getTitle());
			// The marker's icon wraps a bitmap whose shadow records its resource id, so marker i
			// must use mark_(i+1).
			Object bitmap = get(get(markers[i], "icon"), "bitmap");
			assertEquals(icons[i], ((ShadowBitmap) Shadow.extract(bitmap)).getCreatedFromResId());
		}
		assertEquals(page1.get(0), text(R.id.PoiName));
		// Scrolling right moves the popup to the next place and opens that marker's info window.
		tap(R.id.btn_scroll_right);
		assertEquals(page1.get(1), text(R.id.PoiName));
		assertTrue(markers[1].isInfoWindowShown());
		tap(R.id.btn_scroll_left);
		assertEquals(page1.get(0), text(R.id.PoiName));

		tap(R.id.btn_page_down);
		assertEquals("第2页", text(R.id.txt_page_num));
		// Page 2 holds a single place, 11 results in all, and is the last, so page down is
		// disabled.
		assertEquals(1, rows().size());
		assertFalse(page1.contains(rows().get(0)));
		assertFalse(driver.top().findViewById(R.id.btn_page_down).isEnabled());
		// the map follows the page: its one place, where the search found it
		assertEquals(rows().get(0), markers[0].getTitle());
		assertEquals(rows().get(0), text(R.id.PoiName));
		// The place as stored in the last page result; its marker must sit at that position within
		// 1e-4 degrees.
		com.amap.api.services.core.LatLonPoint found = CommonData.getInstance().getPoiPageResult().getPois().get(0).getLatLonPoint();
		assertEquals(found.getLatitude(), markers[0].getPosition().latitude, 1e-4);
		assertEquals(found.getLongitude(), markers[0].getPosition().longitude, 1e-4);
		tap(R.id.btn_scroll_right);
		// With one place on the page, scrolling right keeps the popup on that place.
		assertEquals(rows().get(0), text(R.id.PoiName));

		tap(R.id.btn_page_up);
		assertEquals("第1页", text(R.id.txt_page_num));
		assertEquals(page1, rows());
		assertEquals(page1.get(0), text(R.id.PoiName));
		tap(R.id.btn_scroll_right); // as far as this page goes, not the one-place page last searched
		assertEquals(page1.get(1), text(R.id.PoiName));
		// A row on the restored first page still opens its own detail.
		clickRow(list(R.id.list_search_result), 2);
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertEquals(page1.get(2), text(R.id.txt_poi_title));
	}

	@Test
	public void eachPageKeepsItsRowsInAnyOrderAndPagingGoesOnAfterADetail() {
		searchBar();
		search("常州"); // four pages
		SearchResultActivity result = (SearchResultActivity) driver.top();
		List<String> page1 = rows();
		tap(R.id.btn_page_down);
		List<String> page2 = rows();
		// Going back to page 1 and then forward twice must reach page 3, not stop at the loaded
		// page 2.
		tap(R.id.btn_page_up);
		tap(R.id.btn_page_down);
		tap(R.id.btn_page_down);
		assertEquals("第3页", text(R.id.txt_page_num));
		assertFalse(rows().contains(page2.get(0)));
		tap(R.id.btn_page_up);
		// Paging back shows the loaded rows in their order, with the popup on the first row.
		assertEquals(page2, rows());
		assertEquals(page2.get(0), text(R.id.PoiName));
		tap(R.id.btn_page_up);
		assertEquals(page1, rows());

		// a row's detail and back: the next unloaded pages still come to this screen
		clickRow(list(R.id.list_search_result), 0);
		assertTrue(driver.top() instanceof PoiDetailActivity);
		tap(R.id.btn_navibar_left);
		tap(R.id.btn_page_down);
		tap(R.id.btn_page_down);
		tap(R.id.btn_page_down);
		// The later pages land on the same activity instance, not a new result screen.
		assertEquals(result, driver.top());
		assertEquals("搜索：常州", text(R.id.txt_navibar_title));
		assertEquals("第4页", text(R.id.txt_page_num));
		assertFalse(page1.contains(rows().get(0)));
		assertFalse(page2.contains(rows().get(0)));
	}

	@Test
	public void aCancelledNextPageLeavesThePageShownAndTheNextTapBringsIt() {
		searchBar();
		search("常州"); // four pages
		List<String> page1 = rows();
		// No settle here, so the progress dialog is still open when it is cancelled.
		driver.top().findViewById(R.id.btn_page_down).performClick();
		// the user cancels before the page comes (the stand-in answers at once: the cancel goes first)
		Dialog progress = ProgressDialogUtils.getCurrentDialog();
		// Calls the dialog's cancel listener directly, as a cancel by the user would.
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		driver.settle(1000);
		// The cancel leaves page 1 and its rows in place.
		assertEquals("第1页", text(R.id.txt_page_num));
		assertEquals(page1, rows());

		// The next tap loads page 2, which shows the cancelled request did not block later
		// requests.
		tap(R.id.btn_page_down);
		assertEquals("第2页", text(R.id.txt_page_num));
		assertFalse(page1.contains(rows().get(0)));
	}

	@Test
	public void popupSendsThePlaceAndNameAndRowOpenTheirDetail() {
		searchBar();
		search("美食");
		List<String> page1 = rows();
		// With no car linked, this button opens the not-linked dialog; its right button closes it.
		tap(R.id.ImageButtonRight);
		Dialog notLinked = ShadowDialog.getLatestDialog();
		assertTrue(notLinked.isShowing());
		assertEquals("未连接车机", ((TextView) notLinked.findViewById(R.id.title)).getText().toString());
		notLinked.findViewById(R.id.btn_right).performClick();

		// The popup opens the detail of the place it shows, the first row.
		tap(R.id.LinearLayoutPopup);
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertEquals(page1.get(0), text(R.id.txt_poi_title));
		tap(R.id.btn_navibar_left);

		clickRow(list(R.id.list_search_result), 2);
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertEquals(page1.get(2), text(R.id.txt_poi_title));
	}

	@Test
	public void emptyKeywordShowsTheNotice() {
		searchBar();
		((EditText) driver.top().findViewById(R.id.edittext_poi_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		driver.settle(1000);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof NewPoiSearchBar);
	}

	@Test
	public void keywordWithoutMatchShowsNoResultAndIsStillRemembered() {
		searchBar();
		search("火星基地");
		assertEquals("没有找到结果", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof NewPoiSearchBar);
		// A keyword with no results is still stored first in history.
		assertEquals("火星基地", CommonData.getInstance().getGsonHistory().get(0).getKeyword());
	}

	@Test
	public void historyKeepsEachSearchFirstOnceAndSurvivesRestart() throws Exception {
		searchBar();
		search("天宁寺");
		tap(R.id.btn_navibar_left);
		search("肯德基");
		tap(R.id.btn_navibar_left);
		// Newest keyword first, the clear row always last.
		assertEquals(Arrays.asList("肯德基", "天宁寺", CLEAR), history());
		search("天宁寺");
		tap(R.id.btn_navibar_left);
		// Searching an earlier keyword again moves it to the front and does not add a second copy.
		assertEquals(Arrays.asList("天宁寺", "肯德基", CLEAR), history());

		// A new driver restarts the app; the history must come back from storage.
		driver = new AppDriver();
		searchBar();
		assertEquals(Arrays.asList("天宁寺", "肯德基", CLEAR), history());
	}

	@Test
	public void historyDeletesOneFromItsMenuAndTheClearRowEmptiesIt() throws Exception {
		searchBar();
		search("天宁寺");
		tap(R.id.btn_navibar_left);
		search("肯德基");
		tap(R.id.btn_navibar_left);

		// Row 1 is the older keyword; a long click opens its menu, whose first item deletes it.
		list(R.id.list_poi_search).getChildAt(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		driver.settle(1000);
		assertEquals(Arrays.asList("肯德基", CLEAR), history());

		// Row 1 is now the clear row; clicking it empties the list and stays on the search screen.
		clickRow(list(R.id.list_poi_search), 1);
		assertEquals(0, list(R.id.list_poi_search).getAdapter().getCount());
		assertTrue(driver.top() instanceof NewPoiSearchBar);

		// After a restart the cleared history stays empty.
		driver = new AppDriver();
		searchBar();
		assertEquals(0, history().size());
	}

	@Test
	public void voiceWordsRunTheSameSearch() {
		home(true);
		tap(R.id.btn_voice_search);
		// The trailing punctuation is dropped: the title and history show the words without it.
		speak("天宁寺。");
		assertTrue(driver.top() instanceof SearchResultActivity);
		assertEquals("搜索：天宁寺", text(R.id.txt_navibar_title));
		assertEquals(Arrays.asList("天宁寺素斋馆", "天宁寺"), rows());
		// one page: no page buttons
		assertEquals(View.GONE, driver.top().findViewById(R.id.btn_page_down).getVisibility());
		assertEquals("天宁寺", CommonData.getInstance().getGsonHistory().get(0).getKeyword());
	}

	@Test
	public void voiceWithoutWordsListensAgain() {
		home(true);
		tap(R.id.btn_voice_search);
		// Empty words keep the recogniser open and do not leave the search screen.
		Dialog recogniser = speak("");
		assertTrue(recogniser.isShowing());
		assertTrue(driver.top() instanceof NewPoiSearchBar);
	}

	@Test
	public void nearbyCategorySearchesAroundTheMapCentre() {
		// no fix: the map stays on its first centre (北京) while the city is 常州
		home(false);
		tap(R.id.btn_nearby);
		tap(R.id.btn_food);
		assertTrue(driver.top() instanceof SearchResultActivity);
		// The food search runs around the map's first centre, so a Beijing result comes back.
		assertEquals(Arrays.asList("全聚德烤鸭店(前门店)"), rows());
	}

	@Test
	public void nearbyStationsAndGridTilesFollowTheirOwnRules() {
		home(false);
		tap(R.id.btn_nearby);
		// 火车站 is one of the names searched in the city, not around the centre
		tap(R.id.btn_train_station);
		assertEquals(Arrays.asList("常州火车站", "如家快捷酒店(常州火车站店)"), rows());
		// Back to the nearby screen; a grid tile searches around the map centre, not in the city.
		tap(R.id.btn_navibar_left);
		clickTile("景点");
		assertEquals(Arrays.asList("故宫博物院"), rows());
	}

	@Test
	public void moreOpensCategoriesWhoseChildShowsNearbyPlaces() {
		home(true);
		tap(R.id.btn_nearby);
		// The more tile opens the category screen instead of searching.
		clickTile("更多");
		assertTrue(driver.top() instanceof PoiCategoryActivity);
		assertEquals("周边分类", text(R.id.txt_navibar_title));

		ExpandableListView categories = (ExpandableListView) driver.top().findViewById(R.id.list_poi_category);
		categories.expandGroup(0);
		// Flat list position of child 0 of group 0, valid only after the group is expanded.
		int child = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		categories.performItemClick(null, child, 0);
		driver.settle(1000);
		assertTrue(driver.top() instanceof SearchResultActivity);
		assertEquals("周边：中餐厅", text(R.id.txt_navibar_title));
		// A child category searches nearby and names itself in the title.
		assertEquals(Arrays.asList("常州银丝面馆", "蜀香川菜馆", "红梅阁中餐厅", "天宁寺素斋馆"), rows());
	}
}
