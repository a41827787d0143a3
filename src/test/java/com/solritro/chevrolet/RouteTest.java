/*
 * Robolectric tests that drive the route screen the way a user would: each test opens
 * RouteCalActivity through open, fills the start and end by typing, voice, map pick, favourites or
 * my position, then presses the right navigation button. It then checks which screen comes up and
 * which route CommonData holds. The helpers look views up on driver.top() at every call, so they
 * always act on whatever screen the last tap brought up. Nearly every interaction is followed by
 * driver.settle, so that posted work and searches finish before views, toasts, dialogs, alarms and
 * notifications are read.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.route.DriveSegment;
import com.amap.mapapi.route.Route;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.view.AMapSelectPointActivity;
import com.solritro.chevrolet.view.BusSchemeActivity;
import com.solritro.chevrolet.view.DrivingActivity;
import com.solritro.chevrolet.view.FavoriteSelectActivity;
import com.solritro.chevrolet.view.RouteAMapActivity;
import com.solritro.chevrolet.view.RouteCalActivity;
import com.solritro.chevrolet.widget.DateTimeWheel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubdata.MapData;

/** Job 11: route planning (RouteCalActivity opened by intent, as a shortcut would), plans, map, reservation. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();
	/**
	 * The Robolectric application, used for the intent's context, the shared preferences and the
	 * system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** With a fix, the phone is near Changzhou station; the home map takes it, then the shortcut opens the screen. */
	private RouteCalActivity open(boolean fix) {
		// Without the fix no location is set, which myPositionWithoutAFixIsRefused relies on to
		// see the refusal and an empty start.
		if (fix) {
			AppDriver.fix(31.7850, 119.9658);
		}
		driver.start();
		// This tap goes to whatever screen driver.start put on top, before the route screen is
		// started over it.
		tap(R.id.btn_tiaoguo);
		return (RouteCalActivity) driver.startIntent(new Intent(app, RouteCalActivity.class));
	}

	/** A click, then the app runs on for a second of its time. */
	private void tap(int id) {
		// The id is looked up on the current top activity, so the same id can reach a different
		// view after a screen change; an id that the top screen lacks gives a NullPointerException
		// here.
		driver.top().findViewById(id).performClick();
		driver.settle(1000);
	}

	private EditText field(int id) {
		return (EditText) driver.top().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	/** Types into the end field and picks the first place the list under it offers. */
	private void typeEnd(String words) {
		// Focus comes first so that the suggestion list and the pick belong to the end field; the
		// focused field is what decides which point a pick fills.
		field(R.id.et_end).requestFocus();
		field(R.id.et_end).setText(words);
		driver.settle(1000);
		// The list is filled by the suggestion search that the settle above lets finish; clicking
		// before it has run would find no row 1.
		ListView list = (ListView) driver.top().findViewById(R.id.lv_history_suggest);
		shadowOf(list).performItemClick(1); // row 0 is the "my position" header
		driver.settle(1000);
	}

	private ListView dialogList(String title) {
		// The title check fails the test if the expected picker did not open, before its list is
		// handed back.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dlg.findViewById(R.id.title)).getText().toString());
		return (ListView) dlg.findViewById(R.id.lv_list);
	}

	private Route route() {
		// Read fresh on each call, so after a new search it gives the newest plan.
		return CommonData.getInstance().getRoute();
	}

	private static GeoPoint e6(double lat, double lng) {
		// Degrees to micro-degrees, truncated toward zero rather than rounded; both sides of an
		// assertAt go through the same truncation, which keeps them comparable.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	private static void assertAt(GeoPoint want, GeoPoint got) {
		// Comparing the printed forms makes assertAt an exact match, unlike assertNear.
		assertEquals(want.toString(), got.toString());
	}

	/** Within about 10 m (the app's BD-09 points come back through an approximate inverse). */
	private static void assertNear(double lat, double lng, GeoPoint got) {
		// At about 31.8°N, 1e-4 degrees is about 11 m of latitude and about 9.4 m of longitude.
		assertEquals(lat, got.getLatitudeE6() / 1E6, 1e-4);
		assertEquals(lng, got.getLongitudeE6() / 1E6, 1e-4);
	}

	private void favourite(String title, double lat, double lng) throws Exception {
		// One favourite under the key "k"; the whole SETTING_MY_FAVORITE value is replaced, so
		// after each call exactly one favourite is stored.
		JSONObject f = new JSONObject().put("title", title).put("snippet", "").put("lat", lat).put("lon", lng).put("id", "f1");
		// commit writes synchronously, so the favourite is already stored when the screen that
		// lists it opens.
		app.getSharedPreferences(NaviAsstApp.PREF_NAME, 0).edit()
				.putString(Flag.SETTING_MY_FAVORITE, new JSONObject().put("k", f).toString()).commit();
	}

	/** Minutes in "1小时5分钟" or "12分钟". */
	private static int minutes(String s) {
		// Both groups are optional, so the pattern also matches empty text at every position;
		// those matches add 0. For example, "1小时5分钟" gives 60 + 5 = 65, and "时间：12分钟" gives empty
		// matches and then 12. Every match in the text is added, so on a longer text every hour
		// and minute figure is summed.
		Matcher m = Pattern.compile("(?:(\\d+)小时)?(?:(\\d+)分钟)?").matcher(s);
		int sum = 0;
		while (m.find()) {
			sum += (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1)))
					+ (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
		}
		return sum;
	}

	/** Drive plan to the end typed in, from my position. */
	private DrivingActivity drive(String end) {
		// open(true) makes my position the start; btn_car selects driving before the search button
		// is pressed.
		open(true);
		typeEnd(end);
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		return (DrivingActivity) driver.top();
	}

	@Test
	public void typedStartAndEndArePickedFromMatchingPlaces() {
		open(true);
		// Both fields hold only typed text with no point, so the search first asks for a start and
		// then for an end, each picked from a list of matching places.
		field(R.id.et_start).requestFocus();
		field(R.id.et_start).setText("火车站");
		field(R.id.et_end).requestFocus();
		field(R.id.et_end).setText("红梅");
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		ListView starts = dialogList("选择起点");
		assertEquals("常州火车站", starts.getAdapter().getItem(0));
		shadowOf(starts).performItemClick(0);
		driver.settle(1000);
		ListView ends = dialogList("选择终点");
		assertEquals("红梅阁中餐厅", ends.getAdapter().getItem(0));
		assertEquals("红梅公园", ends.getAdapter().getItem(1));
		// Row 1 is picked so the test shows that the chosen row, not simply the first, becomes the
		// end.
		shadowOf(ends).performItemClick(1);
		driver.settle(1000);
		// With no btn_car tap the search gives bus plans.
		assertTrue(driver.top() instanceof BusSchemeActivity);
		assertEquals("常州火车站", text(R.id.tv_start));
		assertEquals("红梅公园", text(R.id.tv_end));
	}

	@Test
	public void aStartPickedFromItsListKeepsThePointOfTheFocusedEnd() {
		open(true);
		typeEnd("恐龙园");
		// The end already holds a point from typeEnd; only the start is typed, and the end is
		// given focus again before searching.
		field(R.id.et_start).requestFocus();
		field(R.id.et_start).setText("火车站");
		field(R.id.et_end).requestFocus();
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		shadowOf(dialogList("选择起点")).performItemClick(0);
		driver.settle(1000);
		assertTrue(driver.top() instanceof BusSchemeActivity); // no second list for the end
		assertEquals("中华恐龙园", text(R.id.tv_end));
	}

	@Test
	public void startPickedOnTheMap() {
		open(true);
		tap(R.id.btn_start_add_pos);
		// The set-start dialog offers a map pick, a voice input and more; this takes the map.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_map_select).performClick();
		driver.settle(1000);
		assertTrue(driver.top() instanceof AMapSelectPointActivity);
		assertEquals("选择起点", text(R.id.txt_navibar_title));
		assertNear(31.7850, 119.9658, ((MapView) driver.top().findViewById(R.id.mapView)).getMapCenter()); // opens on me
		((MapView) driver.top().findViewById(R.id.mapView)).getController().setCenter(e6(31.78, 119.96)); // the user pans
		tap(R.id.btn_navibar_right);
		// A map pick fills the start with a fixed label instead of a place name; the point itself
		// is the map centre.
		assertEquals("地图上的点", field(R.id.et_start).getText().toString());
		typeEnd("恐龙园");
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof DrivingActivity);
		// Both sides go through e6 with the same numbers, so the drive starts exactly at the
		// panned centre.
		assertAt(e6(31.78, 119.96), route().getStep(0).getFirstPoint());
	}

	@Test
	public void aPickerLeftWithoutAPointLetsTheNextTypedEndBeLookedUp() {
		open(true);
		typeEnd("恐龙园");
		// The left button leaves the picker without a point, and the end text is then replaced by
		// hand without picking a suggestion, so the search must look the end up and offer a list.
		tap(R.id.btn_map_select_pos);
		assertTrue(driver.top() instanceof AMapSelectPointActivity);
		tap(R.id.btn_navibar_left);
		field(R.id.et_end).setText("红梅公园");
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		assertEquals("红梅公园", dialogList("选择终点").getAdapter().getItem(0));
	}

	@Test
	public void endTakenFromFavourites() throws Exception {
		favourite("恐龙园北门", 31.832877, 119.979245); // 中华恐龙园 as the app stores places (BD-09)
		open(true);
		tap(R.id.btn_fav_input);
		assertTrue(driver.top() instanceof FavoriteSelectActivity);
		assertEquals("选择终点", text(R.id.txt_navibar_title));
		shadowOf((ListView) driver.top().findViewById(R.id.list_fav)).performItemClick(0);
		driver.settle(1000);
		assertEquals("恐龙园北门", field(R.id.et_end).getText().toString());
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		assertEquals("恐龙园北门", text(R.id.tv_end));
		// The stored BD-09 favourite comes back as the same end point that
		// swapExchangesTextsAndPoints uses for 中华恐龙园, within assertNear's tolerance.
		assertNear(31.826820, 119.972740, route().getStep(route().getStepCount() - 1).getLastPoint());
	}

	@Test
	public void voiceFillsTheEndAndOffersMatchingPlaces() {
		RouteCalActivity screen = open(true);
		tap(R.id.btn_voice_input);
		// Child 0 of the voice box is the text field and child 1 the button that submits what it
		// holds.
		ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		box.getChildAt(1).performClick(); // nothing heard: it listens again
		driver.settle(1000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((EditText) box.getChildAt(0)).setText("恐龙园。");
		box.getChildAt(1).performClick();
		driver.settle(1000);
		assertEquals("恐龙园", field(R.id.et_end).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_history_suggest);
		// Row 1 because row 0 is the my-position header, as in typeEnd.
		assertEquals("中华恐龙园", ((com.amap.mapapi.core.PoiItem) list.getAdapter().getItem(1)).getTitle());
		shadowOf(list).performItemClick(1);
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof BusSchemeActivity);
		assertEquals("中华恐龙园", text(R.id.tv_end));
	}

	@Test
	public void voiceFromTheSetStartDialogFillsTheStart() {
		open(true); // the end field has the focus
		tap(R.id.btn_start_add_pos);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_voice).performClick();
		driver.settle(1000);
		ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText("火车站");
		box.getChildAt(1).performClick();
		driver.settle(1000);
		assertEquals("火车站", field(R.id.et_start).getText().toString());
		// The voice result went to the start, which the dialog was opened for, even though the end
		// had focus; the end stays empty.
		assertEquals("", field(R.id.et_end).getText().toString());
	}

	@Test
	public void aStartSearchWithoutMatchClosesItsProgressAndSaysSo() {
		open(true);
		field(R.id.et_end).requestFocus();
		field(R.id.et_end).setText("不存在的地方");
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		assertEquals("没有找到结果", ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog(); // none when the answer came within the dialog's 10 ms show delay
		assertTrue(progress == null || !progress.isShowing());
	}

	@Test
	public void myPositionFillsTheStartAndTheFocusedEnd() {
		open(true);
		assertEquals("我的位置", field(R.id.et_start).getText().toString());
		tap(R.id.btn_my_pos);
		assertEquals("我的位置", field(R.id.et_end).getText().toString());
		tap(R.id.btn_navibar_right);
		assertEquals("起点和终点太近", ShadowToast.getTextOfLatestToast()); // both hold the fix
	}

	@Test
	public void myPositionWithoutAFixIsRefused() {
		open(false);
		// Without a fix, the screen refuses my position when it opens: the notice shows and the
		// start stays empty.
		assertEquals("尚未定位，请稍候", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(R.id.et_start).getText().toString());
	}

	@Test
	public void swapExchangesTextsAndPoints() {
		open(true);
		typeEnd("恐龙园");
		tap(R.id.btn_start_end_switch);
		assertEquals("中华恐龙园", field(R.id.et_start).getText().toString());
		assertEquals("我的位置", field(R.id.et_end).getText().toString());
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof DrivingActivity);
		// The start is the place's point exactly, while the end is my position, which needs
		// assertNear.
		assertAt(e6(31.826820, 119.972740), route().getStep(0).getFirstPoint());
		assertNear(31.7850, 119.9658, route().getStep(route().getStepCount() - 1).getLastPoint()); // my position
	}

	@Test
	public void clearEmptiesOnlyItsOwnField() {
		open(true);
		typeEnd("恐龙园");
		// Clearing the start hides only its own clear button; the end keeps its text and its clear
		// button.
		tap(R.id.btn_clear_start);
		assertEquals("", field(R.id.et_start).getText().toString());
		assertEquals(View.INVISIBLE, driver.top().findViewById(R.id.btn_clear_start).getVisibility());
		assertEquals(View.VISIBLE, driver.top().findViewById(R.id.btn_clear_end).getVisibility());
		// my position goes into the start only because the start has focus again, which gives both
		// fields a point.
		field(R.id.et_start).requestFocus();
		tap(R.id.btn_my_pos);
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof BusSchemeActivity); // the end kept its point: no list to pick from
	}

	@Test
	public void missingStartOrEndIsRefusedWithItsNotice() {
		open(true);
		// With the end empty, the end notice comes first, even though the start holds my position.
		tap(R.id.btn_navibar_right);
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		// The end still has focus, so my position fills the end and leaves only the start missing.
		tap(R.id.btn_clear_start);
		tap(R.id.btn_my_pos);
		tap(R.id.btn_navibar_right);
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof RouteCalActivity);
	}

	@Test
	public void busPlansListTheirStepsAndOneOpensOnTheMap() {
		open(true);
		typeEnd("恐龙园");
		tap(R.id.btn_navibar_right);
		// The plan list is the last child of layout_content.
		ViewGroup content = (ViewGroup) driver.top().findViewById(R.id.layout_content);
		ExpandableListView plans = (ExpandableListView) content.getChildAt(content.getChildCount() - 1);
		ExpandableListAdapter a = plans.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertTrue(((Map<?, ?>) a.getGroup(0)).get("distance").toString().startsWith("乘车"));
		// Child 1 of a plan is its boarding step and the last child its arrival at the end.
		assertTrue(((Map<?, ?>) a.getChild(0, 1)).get("c").toString().contains("上车"));
		assertTrue(((Map<?, ?>) a.getChild(0, a.getChildrenCount(0) - 1)).get("c").toString().contains("到达终点"));
		plans.expandGroup(1);
		// Child 1 of group 1 has a flat position only once the group is expanded.
		plans.performItemClick(null, plans.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		driver.settle(1000);
		assertTrue(driver.top() instanceof RouteAMapActivity);
		assertEquals("公交方案", text(R.id.txt_navibar_title));
		// The route opened is group 1's, since its overview starts with that group's g text.
		assertTrue(route().getOverview().startsWith(((Map<?, ?>) a.getGroup(1)).get("g").toString()));
		boolean drawn = false;
		for (Object o : ((MapView) driver.top().findViewById(R.id.mapView)).getOverlays())
			drawn |= o instanceof com.amap.mapapi.map.RouteOverlay;
		assertTrue(drawn);
		MapView map = (MapView) driver.top().findViewById(R.id.mapView);
		tap(R.id.btn_scroll_left); // from the step opened back to the first
		// The loop then walks steps 1 to n-1; one more press stays on the last step and disables
		// the right button.
		assertAt(route().getStep(0).getFirstPoint(), map.getMapCenter());
		int n = route().getStepCount();
		for (int i = 1; i < n; i++) {
			tap(R.id.btn_scroll_right);
			assertAt(route().getStep(i).getFirstPoint(), map.getMapCenter());
		}
		tap(R.id.btn_scroll_right); // on the last step
		assertAt(route().getStep(n - 1).getFirstPoint(), map.getMapCenter());
		assertFalse(driver.top().findViewById(R.id.btn_scroll_right).isEnabled());
	}

	@Test
	public void busPlanButtonSearchesAgainInItsMode() {
		open(true);
		typeEnd("恐龙园");
		tap(R.id.btn_navibar_right);
		// The fewest-transfers button runs a new search and is shown as selected.
		tap(R.id.btn_transfer_first);
		assertTrue(driver.top().findViewById(R.id.btn_transfer_first).isSelected());
		ViewGroup content = (ViewGroup) driver.top().findViewById(R.id.layout_content);
		ExpandableListAdapter a = ((ExpandableListView) content.getChildAt(content.getChildCount() - 1)).getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			assertFalse(((Map<?, ?>) a.getGroup(g)).get("g").toString().contains("→")); // fewest transfers: one line each
	}

	@Test
	public void aCancelledBusSearchKeepsTheShownPlansAndTheirRoutes() {
		open(true);
		typeEnd("恐龙园");
		tap(R.id.btn_navibar_right);
		synchronized (MapData.class) { // the map data is held, so the new search waits as on a slow network
			driver.top().findViewById(R.id.btn_transfer_first).performClick();
			// 100 ms of looper time lets the click's work run until the progress dialog with its
			// cancel button shows, while the search itself waits on the lock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The settle runs after the lock is released, when the waiting search could finish; the
		// shown plans must not turn into its result.
		driver.settle(1000);
		ViewGroup content = (ViewGroup) driver.top().findViewById(R.id.layout_content);
		ExpandableListView plans = (ExpandableListView) content.getChildAt(content.getChildCount() - 1);
		String shown = ((Map<?, ?>) plans.getExpandableListAdapter().getGroup(1)).get("g").toString();
		assertTrue(shown.contains("→")); // still the fastest plans: the second one changes lines
		plans.expandGroup(1);
		plans.performItemClick(null, plans.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		driver.settle(1000);
		// The route opened belongs to the kept plan, not to the cancelled search.
		assertTrue(route().getOverview().startsWith(shown));
	}

	/** Route planning from here to a favourite in 上海, 东方明珠. */
	private void openToShanghai() throws Exception {
		// An end in another city: the bus search finds nothing and the drive is long.
		favourite("东方明珠", 31.239690, 121.499760);
		open(true);
		tap(R.id.btn_fav_input);
		shadowOf((ListView) driver.top().findViewById(R.id.list_fav)).performItemClick(0);
		driver.settle(1000);
	}

	@Test
	public void noBusBetweenCitiesIsSaidAndClosesThePlans() throws Exception {
		openToShanghai();
		tap(R.id.btn_navibar_right);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof RouteCalActivity);
	}

	/** The search's error is shown and its progress is closed (none shows when the answer came within its 10 ms delay). */
	private void assertSearchFailed() {
		assertEquals("http连接失败 - ConnectionException", ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress == null || !progress.isShowing());
		// The reset clears the latest toast, so the next assertSearchFailed cannot pass on an
		// earlier search's notice.
		ShadowToast.reset();
	}

	@Test
	public void withoutNetworkEachSearchShowsItsErrorAndClosesItsProgress() {
		open(true);
		typeEnd("恐龙园");
		// The network goes away after typeEnd, so the place lookup has already succeeded and only
		// the later searches fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.btn_navibar_right);
		// The bus and the drive screens still open and show the error; the third search, for a
		// typed end without a point, fails at the place lookup.
		assertTrue(driver.top() instanceof BusSchemeActivity);
		assertSearchFailed();
		tap(R.id.btn_navibar_left);
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof DrivingActivity);
		assertSearchFailed();
		tap(R.id.btn_navibar_left);
		field(R.id.et_end).setText("红梅公园");
		driver.settle(1000);
		tap(R.id.btn_navibar_right);
		assertSearchFailed();
	}

	@Test
	public void driveStepsWithTotalTimeAndTheMapStepsThrough() {
		DrivingActivity screen = drive("恐龙园");
		// On the drive screen layout_content is a ListView with one row per DriveSegment.
		ListView steps = (ListView) screen.findViewById(R.id.layout_content);
		int n = steps.getAdapter().getCount(), total = 0;
		assertEquals(route().getStepCount(), n);
		for (int i = 0; i < n; i++)
			total += minutes(((DriveSegment) steps.getAdapter().getItem(i)).getConsumeTime());
		// Under an hour, the total has only a minute part; longDriveCountsHoursInTheTotal covers
		// the hour form.
		assertTrue(text(R.id.tv_info).startsWith("时间：" + total + "分钟"));
		tap(R.id.btn_navibar_right);
		assertTrue(driver.top() instanceof RouteAMapActivity);
		assertEquals("驾车方案", text(R.id.txt_navibar_title));
		MapView map = (MapView) driver.top().findViewById(R.id.mapView);
		View prev = driver.top().findViewById(R.id.btn_scroll_left), next = driver.top().findViewById(R.id.btn_scroll_right);
		// The map starts before the first step, so the back button is off and the first press of
		// next shows step 0.
		assertFalse(prev.isEnabled());
		for (int i = 0; i < n; i++) {
			tap(R.id.btn_scroll_right);
			assertAt(route().getStep(i).getFirstPoint(), map.getMapCenter());
		}
		assertFalse(next.isEnabled());
		// One step back from the last lands on step n-2 and turns next on again.
		tap(R.id.btn_scroll_left);
		assertAt(route().getStep(n - 2).getFirstPoint(), map.getMapCenter());
		assertTrue(next.isEnabled());
	}

	@Test
	public void longDriveCountsHoursInTheTotal() throws Exception {
		openToShanghai();
		tap(R.id.btn_car);
		tap(R.id.btn_navibar_right);
		int total = 0;
		for (int i = 0; i < route().getStepCount(); i++)
			total += minutes(((DriveSegment) route().getStep(i)).getConsumeTime());
		// Over two hours, so an hour part is shown: for example, 185 minutes must read 3小时5分钟,
		// from 185 / 60 = 3 and 185 % 60 = 5.
		assertTrue(total > 120);
		assertTrue(text(R.id.tv_info).startsWith("时间：" + total / 60 + "小时" + total % 60 + "分钟"));
	}

	/** Drags a wheel of the reservation dialog by rows (negative: back). */
	private DateTimeWheel spin(int wheel, int rows) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The date-time wheel is child 0 of contentView; wheel chooses one of its columns, and
		// column 0 moves the day, as futureReservation shows.
		DateTimeWheel w = (DateTimeWheel) ((ViewGroup) dlg.findViewById(R.id.contentView)).getChildAt(0);
		View v = w.getChildAt(wheel);
		// For rows = -30 at density 1, dy is -1620, so the finger moves from y 5000 down to 6620.
		float dy = rows * 54 * app.getResources().getDisplayMetrics().density; // 1.5 rows of 36dp each
		long t = SystemClock.uptimeMillis();
		// All three events carry the same time t.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5000 - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5000 - dy, 0));
		return w;
	}

	@Test
	public void reservationInThePastIsRefused() {
		drive("恐龙园");
		tap(R.id.btn_reservation);
		assertEquals("选择预约时间", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// Dragging the second and third columns far back leaves today at 00:00, a time already
		// past.
		spin(1, -30);
		spin(2, -70); // today 00:00
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		driver.settle(300);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("预约时间已过，请重新选择", ((TextView) notice.findViewById(R.id.message)).getText().toString());
		// A refused time schedules no alarm.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void futureReservationSetsTheAlarmWhoseNoticeAsksToSendThePlace() {
		drive("恐龙园");
		// Read before the reservation, this is the drive time from the info text, as the sum of
		// its hour and minute figures.
		int total = minutes(text(R.id.tv_info));
		tap(R.id.btn_reservation);
		Calendar when = spin(0, 1).getDateTimeWheel(); // tomorrow, this minute
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		driver.settle(1000);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// For example, a 25-minute drive and a chosen time of 10:00 tomorrow give an alarm due at
		// 09:35.
		long due = when.getTimeInMillis() - total * 60000L; // early by the drive time
		assertEquals(due, alarm.getTriggerAtMs());
		assertEquals("已经成功预约，将在" + new SimpleDateFormat("MM月dd日HH时mm分").format(due) + "提示发送中华恐龙园到您的导航仪。",
				ShadowToast.getTextOfLatestToast());
		// Firing the alarm delivers its intent, after which the notice is read from the posted
		// notifications.
		shadowOf(am).fireAlarm(alarm);
		driver.settle(1000);
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("预约时间到了，请发送中华恐龙园到您的导航仪。", shadowOf(note).getContentText().toString());
		// a reservation for another place: its alarm names that place
		tap(R.id.btn_navibar_left);
		// The search button is not preceded by btn_car here, and btn_reservation is then looked
		// for on the screen it opens, so the driving mode chosen earlier has to still hold.
		typeEnd("红梅公园");
		tap(R.id.btn_navibar_right);
		tap(R.id.btn_reservation);
		spin(0, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		driver.settle(1000);
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		driver.settle(1000);
		// get(0) is read again after the second alarm and must now name 红梅公园.
		note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("预约时间到了，请发送红梅公园到您的导航仪。", shadowOf(note).getContentText().toString());
	}
}
