/*
 * Robolectric tests that open the car list, the Baidu point picker and the shop reviews by intent,
 * and that call FoodSearchApi directly, all through one AppDriver. Each test starts its screen
 * with driver.startIntent, then moves the app forward with settle or until before it asserts on
 * the views or on the CommonData singleton, which the screens write into. Server availability is
 * switched with AppDriver.noServer and AppDriver.server between steps; this is how the failure
 * footer and the automatic retry are reached. Touch mode is turned on only for the review list and
 * is reset by restore after every test.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.api.FoodSearchApi;
import com.solritro.chevrolet.model.Shop;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.view.CarListActivity;
import com.solritro.chevrolet.view.MapSelectPointActivity;
import com.solritro.chevrolet.view.ReviewActivity;
import com.solritro.chevrolet.view.SettingActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: screens started by intent (car list, Baidu point select, shop reviews) and FoodSearchApi. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restore() {
		// openReviews turns touch mode on; resetting it here stops that setting from carrying into
		// the next test.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
	}

	/**
	 * Reads the text of a view on the topmost activity; a missing id ends in a
	 * NullPointerException rather than an assertion failure.
	 */
	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	// ---- car list

	@Test
	public void carListShowsSixBrandsAndTappingOneStoresItAndReturnsToSettings() {
		driver.startIntent(new Intent(app, CarListActivity.class));
		ViewGroup table = (ViewGroup) driver.top().findViewById(R.id.tableview_setting);
		// Six child rows in the table, one per brand.
		assertEquals(6, table.getChildCount());
		assertEquals("凯迪拉克", ((TextView) table.getChildAt(2).findViewById(R.id.title)).getText().toString());
		// Index 2 is the third row, the same row whose title is checked just above.
		table.getChildAt(2).performClick();
		driver.settle();
		// A tap stores the brand name in CommonData and then closes the list, leaving
		// SettingActivity on top.
		assertEquals("凯迪拉克", CommonData.getInstance().getCars());
		assertTrue(driver.top() instanceof SettingActivity);
	}

	// ---- Baidu map point select

	/** The app has started and home has a fix near Changzhou; then the screen opens by intent. */
	private MapSelectPointActivity selectPoint(int flags) {
		// The location is set before the start so that the home map already has a position;
		// clicking btn_tiaoguo moves past the first screen.
		AppDriver.fix(31.7850, 119.9658);
		driver.start();
		driver.click(R.id.btn_tiaoguo);
		// The same object is expected back as the map centre, so assertSame checks identity, not
		// only equal coordinates.
		GeoPoint here = CommonData.getInstance().getLocalLoc();
		Intent intent = new Intent(app, MapSelectPointActivity.class);
		// The intent flags pick the mode: 0 yields the start point and 1 yields the end point, as
		// the two tests below show.
		intent.setFlags(flags);
		MapSelectPointActivity a = (MapSelectPointActivity) driver.startIntent(intent);
		MapView map = (MapView) a.findViewById(R.id.mapView);
		assertSame(here, map.getMapCenter());
		// E6 units, i.e. 31.79 and 119.97 degrees.
		map.getController().setCenter(new GeoPoint(31790000, 119970000)); // the user drags the map
		// The right title-bar button confirms the point and finishes the activity.
		driver.click(R.id.btn_navibar_right);
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void mapSelectReturnsTheMapCentreAsTheStart() {
		MapSelectPointActivity a = selectPoint(0);
		// Result code for the start point; the end mode returns 18.
		assertEquals(16, shadowOf(a).getResultCode());
		// the Baidu centre as an AMap (GCJ-02) point, within about 10 m
		assertEquals(31.784124, CommonData.getInstance().getRouteCalStartPt().getLatitudeE6() / 1E6, 1e-4);
		assertEquals(119.963483, CommonData.getInstance().getRouteCalStartPt().getLongitudeE6() / 1E6, 1e-4);
	}

	@Test
	public void mapSelectWithFlagOneReturnsTheEnd() {
		MapSelectPointActivity a = selectPoint(1);
		// Flag 1 also changes the title bar text.
		assertEquals("选择终点", ((TextView) a.findViewById(R.id.txt_navibar_title)).getText().toString());
		assertEquals(18, shadowOf(a).getResultCode());
		assertEquals(119.963483, CommonData.getInstance().getRouteCalEndPt().getLongitudeE6() / 1E6, 1e-4);
	}

	// ---- shop reviews

	private ListView openReviews(int shopId) {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user scrolls by touch
		Intent intent = new Intent(app, ReviewActivity.class);
		intent.putExtra("shopId", shopId);
		driver.startIntent(intent);
		return (ListView) driver.top().findViewById(R.id.review_list);
	}

	@Test
	public void reviewsLoadPageByPageUntilNoMore() {
		// shop 1001 has 15 reviews: two pages
		ListView list = openReviews(1001);
		driver.until(() -> list.getAdapter().getCount() > 1);
		// After the first page arrives, the count must be exactly 11.
		assertEquals(11, list.getAdapter().getCount()); // ten reviews and the footer
		// Selecting position 10, the footer, makes the list ask for the next page.
		list.setSelection(10);
		driver.until(() -> list.getAdapter().getCount() > 11);
		// 15 reviews plus the footer gives 16, and the footer text reports that no more pages
		// remain.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("没有更多了", text(R.id.pull_to_load_text));
	}

	@Test
	public void reviewsWithNoServerShowTheErrorFooterAndLoadOnceItIsBack() throws Exception {
		AppDriver.noServer();
		ListView list = openReviews(1002);
		// The footer shows the failure text after the fetch fails.
		driver.until(() -> text(R.id.pull_to_load_text).equals("加载失败，请重试"));
		assertEquals("加载失败，请重试", text(R.id.pull_to_load_text));
		// On failure the footer spinner is hidden and only the footer row remains, so the count is
		// 1.
		assertEquals(View.GONE, driver.top().findViewById(R.id.pull_to_load_progress).getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		// the server is back: the screen tries again and loads the first page
		AppDriver.server();
		// Nothing is clicked here: the screen retries on its own once the server answers again.
		assertTrue(driver.until(() -> list.getAdapter().getCount() > 1));
		assertEquals("正在加载…", text(R.id.pull_to_load_text)); // more pages to come
		assertEquals(View.VISIBLE, driver.top().findViewById(R.id.pull_to_load_progress).getVisibility());

		// a shop whose reviews failed, closed and reopened with the server back
		AppDriver.noServer();
		openReviews(1003);
		driver.until(() -> text(R.id.pull_to_load_text).equals("加载失败，请重试"));
		// Back closes the failed screen before the server returns; reopening the same shop must
		// then start a fresh load.
		driver.top().onBackPressed();
		driver.settle();
		AppDriver.server();
		ListView again = openReviews(1003);
		assertTrue(driver.until(() -> again.getAdapter().getCount() > 1));
	}

	// ---- FoodSearchApi

	private static class Pages implements FoodSearchApi.FoodSearchResultListener {
		/**
		 * One entry per onSuccess call, in arrival order.
		 */
		final List<List<Shop>> pages = new ArrayList<List<Shop>>();
		/**
		 * -1 means nothing has been received yet; the tests wait for these to change.
		 */
		int total = -1, error = -1;

		@Override
		public void onSuccess(int page, int totalRecordCount, ArrayList<Shop> shops) {
			// Pages must arrive as 1, 2, ... with none skipped or repeated; a second delivery of
			// the same page fails here.
			assertEquals(pages.size() + 1, page);
			pages.add(shops);
			total = totalRecordCount;
		}

		@Override
		public void onFailed(int errorType) {
			error = errorType;
		}
	}

	@Test
	public void foodSearchGivesTheFirstPageThenLaterPages() {
		Pages got = new Pages();
		// The constructor starts the first-page request by itself; the test does nothing else
		// before waiting for it.
		FoodSearchApi api = new FoodSearchApi(new GeoPoint(31784000, 119962000), 5000, 0, 1, got);
		assertNull(api.getPage(2)); // asked before the first page came: the answer is still page 1
		driver.until(() -> got.pages.size() == 1);
		assertEquals(10, got.pages.get(0).size());
		assertEquals(25, got.total);
		// 25 records at 10 per page gives 3 pages (25 / 10 rounded up).
		assertEquals(3, api.getTotalPageCount());
		// A page not yet loaded gives null and starts its request.
		assertNull(api.getPage(2));
		assertNull(api.getPage(2)); // asked again while it comes: one answer
		driver.until(() -> got.pages.size() == 2);
		// Extra time so that a duplicate answer for page 2 would already have arrived before the
		// count is checked.
		driver.settle(500);
		assertEquals(2, got.pages.size());
		assertEquals(10, got.pages.get(1).size());
		// Once a page has arrived, getPage returns the stored shops instead of null.
		assertEquals(got.pages.get(1).get(0).getShopName(), api.getPage(2).get(0).getShopName());
		assertEquals(got.pages.get(0).get(3).getShopName(), api.getPage(1).get(3).getShopName());
	}

	@Test
	public void foodSearchWithNoServerReportsANetworkError() throws Exception {
		AppDriver.noServer();
		Pages got = new Pages();
		new FoodSearchApi(new GeoPoint(31784000, 119962000), 5000, 0, 1, got);
		driver.until(() -> got.error >= 0);
		// Without a server, onFailed is called with the network error type and no page is
		// delivered.
		assertEquals(FoodSearchApi.SEARCH_ERROR_NETWORK, got.error);
		assertTrue(got.pages.isEmpty());
	}
}
