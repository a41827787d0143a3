/*
 * Drives the home map through AppDriver. Each test launches the app and taps btn_tiaoguo to reach
 * HomeActivity. It then checks the map camera, markers, popups, dialogs, toasts and the texts
 * handed to the Wi-Fi service. Map state is read from the AMap object, partly through private
 * fields by reflection. Settings live in preferences and singletons, so freshSettings runs before
 * and after each test.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.MyActivity;
import com.solritro.chevrolet.view.PoiDetailActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the home map. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
	// 上海雪佛兰4S店 and 和平饭店 in the stand-in map data (GCJ-02)
	private static final double LAT = 31.10832, LNG = 121.38456, LAT2 = 31.2405, LNG2 = 121.49056;
	/**
	 * JUnit builds a new instance per test, so each test gets a driver that has just reset the
	 * statics.
	 */
	private final AppDriver driver = new AppDriver();

	/** The app keeps its settings in singletons that outlive a test; start and leave them fresh. */
	@Before
	@After
	public void freshSettings() {
		// Preferences are cleared before UserData reloads them, so one test's saved choice cannot
		// reach the next. Satellite off and traffic on are then set as the defaults.
		NaviAsstApp.mPref.edit().clear().commit();
		UserData.getInstance().initPreferenceData();
		UserData.getInstance().setbShowMapSatellite(false);
		UserData.getInstance().setbShowMapTraffic(true);
		CommonData.getInstance().setdest(null);
		CommonData.getInstance().setWifiApUseFul(false);
	}

	/**
	 * Launches for 3 s of app time, taps btn_tiaoguo, and returns the activity then on top.
	 */
	private HomeActivity home() {
		driver.start();
		driver.click(R.id.btn_tiaoguo);
		return (HomeActivity) driver.top();
	}

	/**
	 * Sets the last connection type to 0 and marks the hotspot link as usable, before tests that
	 * expect texts to be sent.
	 */
	private void wifiLinkUp() {
		UserData.getInstance().saveLastConnetType(0);
		CommonData.getInstance().setWifiApUseFul(true);
	}

	private MapView mapView() {
		return (MapView) driver.top().findViewById(R.id.mapView);
	}

	private CameraPosition camera() {
		return mapView().getMap().getCameraPosition();
	}

	private static void assertAt(double lat, double lng, LatLng p) {
		// A tolerance of 1e-5 degrees, about a metre of latitude.
		assertEquals(lat, p.latitude, 1e-5);
		assertEquals(lng, p.longitude, 1e-5);
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	private List<String> markerTitles() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Marker m : (List<Marker>) field(mapView().getMap(), AMap.class, "markers"))
			titles.add(m.getTitle());
		return titles;
	}

	/** The texts the app handed to the Wi-Fi link service since the driver last looked. */
	private List<String> sentOverWifi() {
		List<String> sent = new ArrayList<String>();
		Intent i;
		// Drains the application's whole started-service queue, so the driver's settle never sees
		// these intents. Only intents with WIFI_SERVICE 2 are kept, as their WIFI_WRITE text.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (i.getIntExtra("WIFI_SERVICE", -1) == 2)
				sent.add(i.getStringExtra("WIFI_WRITE"));
		return sent;
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Goes straight to the MapView with equal down and event times. No looper runs here, so
		// callers settle afterwards.
		mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void drag(float dx, float dy) {
		float x = mapView().getWidth() / 2f, y = mapView().getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Moves halfway and then the full distance, lifts at the end point, and then runs the app
		// for 3 s.
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		driver.settle();
	}

	private String popupText(int id) {
		TextView v = (TextView) mapView().findViewById(id);
		// Null when the popup is not inside the map view; the tests use this to check that no
		// popup shows.
		return v == null ? null : v.getText().toString();
	}

	private void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aFixMovesTheMarkerAndOnlyTheFirstFixMovesTheCamera() throws Exception {
		// The fix is set before launch so it is there when the map starts. The second fix gets 11
		// s of app time and must move only the marker.
		AppDriver.fix(LAT, LNG);
		HomeActivity home = home();
		Marker marker = (Marker) field(home, HomeActivity.class, "marker");
		assertAt(LAT, LNG, marker.getPosition());
		assertAt(LAT, LNG, camera().target);
		assertEquals(18, camera().zoom, 0);

		AppDriver.fix(LAT2, LNG2);
		driver.settle(11000);
		assertAt(LAT2, LNG2, marker.getPosition());
		assertAt(LAT, LNG, camera().target);
	}

	@Test
	public void aFailedFixLeavesMarkerAndCameraAndSaysSo() throws Exception {
		// No fix is simulated, so the test expects a failure toast and a camera below zoom 18.
		HomeActivity home = home();
		LatLng before = camera().target;
		assertEquals("GPS定位失败", ShadowToast.getTextOfLatestToast());
		assertAt(before.latitude, before.longitude, ((Marker) field(home, HomeActivity.class, "marker")).getPosition());
		assertTrue(camera().zoom < 18);
	}

	@Test
	public void zoomButtonsZoomStopAtTheLimitsAndSendTheCentre() {
		AppDriver.fix(LAT, LNG);
		HomeActivity home = home();
		wifiLinkUp();
		View up = home.findViewById(R.id.img_btn_zoom_up), down = home.findViewById(R.id.img_btn_zoom_down);
		// Drains earlier sends so that the list below holds only what the zoom click sent.
		sentOverWifi();
		up.performClick();
		// Only the looper runs, for 400 ms, so the service intents stay queued for sentOverWifi
		// instead of being taken by settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(19, camera().zoom, 0);
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		List<String> sent = sentOverWifi();
		assertFalse(sent.isEmpty());
		// Tags are removed and the rest is split on commas: longitude comes first, then latitude.
		String[] l = sent.get(0).replaceAll("<[^>]*>", "").split(",");
		assertEquals(LNG, Double.parseDouble(l[0]), 1e-5);
		assertEquals(LAT, Double.parseDouble(l[1]), 1e-5);
		assertTrue(sent.get(0).startsWith("<kml><L>"));

		// From 19, 16 presses reach 3; the extra press checks that the zoom goes no lower.
		for (int i = 0; i < 17; i++)
			down.performClick();
		driver.settle();
		assertEquals(3, camera().zoom, 0);
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());
	}

	@Test
	public void locateMeBringsTheCameraBackToTheFixKeepingTheZoom() {
		AppDriver.fix(LAT, LNG);
		home();
		driver.click(R.id.img_btn_zoom_up);
		// The drag moves the camera off the fix, by more than 1e-4 degrees, so the button has
		// something to undo.
		drag(-150, -150);
		assertTrue(Math.abs(camera().target.latitude - LAT) > 1e-4);
		driver.click(R.id.btn_location_me);
		assertAt(LAT, LNG, camera().target);
		assertEquals(19, camera().zoom, 0);
	}

	@Test
	public void locateMeFromMoreThan10kmAwayAlsoZoomsIn() {
		AppDriver.fix(LAT, LNG);
		HomeActivity home = home();
		// From 18, ten presses leave zoom 8, the level asserted after the drag.
		for (int i = 0; i < 10; i++)
			home.findViewById(R.id.img_btn_zoom_down).performClick();
		drag(-150, 0);
		assertEquals(8, camera().zoom, 0);
		driver.click(R.id.btn_location_me);
		assertAt(LAT, LNG, camera().target);
		assertEquals(18, camera().zoom, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real widths
	public void longPressGivesAPointWithItsAddressThatIsSentOrShownInDetail() {
		AppDriver.fix(31.819220, 119.967980); // 肯德基(新北万达店), among other places within 800 m
		home();
		wifiLinkUp();
		// A down with no up, held for 1 s of app time, acts as a long press at the map centre.
		touch(MotionEvent.ACTION_DOWN, mapView().getWidth() / 2f, mapView().getHeight() / 2f);
		driver.settle(1000);
		assertEquals("地图选点", popupText(R.id.PoiName));
		assertEquals("常州市新北区通江中路88号万达广场1楼", popupText(R.id.PoiAddress));

		sentOverWifi();
		driver.swipe(mapView().findViewById(R.id.ImageButtonRight), 0, 0); // the long address wraps: the send button is clear of 「+」
		List<String> sent = sentOverWifi();
		// The point is given longitude first, then latitude, then a trailing 1, each coordinate
		// with six decimals.
		assertTrue(sent.get(0), sent.get(0).matches("<kml><P>119\\.9679\\d\\d,31\\.8192\\d\\d,1</P></kml>"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A swipe with zero offsets is a tap through the real touch path, unlike performClick.
		driver.swipe(driver.top().findViewById(R.id.img_btn_zoom_up), 0, 0);
		assertEquals(19, camera().zoom, 0);
		sentOverWifi();

		// the popup stands above its point: a press just below and right of it gives a new point further south
		float x = mapView().getWidth() * 7 / 8f, y = mapView().getHeight() / 2f + 30;
		touch(MotionEvent.ACTION_DOWN, x, y);
		driver.settle(1000);
		touch(MotionEvent.ACTION_UP, x, y);
		driver.settle(500);
		assertTrue(driver.top() instanceof HomeActivity);
		mapView().findViewById(R.id.ImageButtonRight).performClick();
		sent = sentOverWifi();
		// Splitting on commas and angle brackets puts the latitude at index 5, after "", kml, "",
		// P and the longitude. It must be south of the first point.
		assertTrue(sent.get(0), Double.parseDouble(sent.get(0).split("[,<>]")[5]) < 31.8192);

		// Tapping the popup body opens the detail screen, and its poi_item extra must carry the
		// address.
		driver.swipe(mapView().findViewById(R.id.LinearLayoutPopup), 0, 0);
		driver.settle();
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertTrue(driver.top().getIntent().getStringExtra("poi_item").contains("万达广场1楼"));
	}

	/** The traffic flag and the map type the home map was given. */
	private String layers(AppDriver d) throws Exception {
		AMap map = ((MapView) d.top().findViewById(R.id.mapView)).getMap();
		// Both values come from private AMap fields, joined by a comma, for example true and
		// MAP_TYPE_NORMAL.
		return field(map, AMap.class, "trafficEnabled") + "," + field(map, AMap.class, "mapType");
	}

	@Test
	public void layersDialogChoiceReachesTheMapAndSurvivesANewStart() throws Exception {
		home();
		assertEquals("true," + AMap.MAP_TYPE_NORMAL, layers(driver));
		driver.click(R.id.btn_ditu);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(View.INVISIBLE, dlg.findViewById(R.id.iv_atellite).getVisibility());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.iv_traffic).getVisibility());
		// Each layout click toggles its choice, turning satellite on and traffic off; btn_left
		// applies both and closes the dialog.
		dlg.findViewById(R.id.layout_satellite).performClick();
		dlg.findViewById(R.id.layout_traffic).performClick();
		dlg.findViewById(R.id.btn_left).performClick();
		assertFalse(dlg.isShowing());
		assertEquals("false," + AMap.MAP_TYPE_SATELLITE, layers(driver));

		// A second driver resets the statics as a new process would, so the layers can only come
		// from saved preferences.
		AppDriver again = new AppDriver();
		again.start();
		again.click(R.id.btn_tiaoguo);
		assertEquals("false," + AMap.MAP_TYPE_SATELLITE, layers(again));
		again.click(R.id.btn_ditu);
		dlg = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.iv_atellite).getVisibility());
		assertEquals(View.INVISIBLE, dlg.findViewById(R.id.iv_traffic).getVisibility());
	}

	@Test
	public void layersDialogCancelKeepsTheSavedChoices() {
		home();
		driver.click(R.id.btn_ditu);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.layout_satellite).performClick();
		// btn_right closes without applying, so both the reopened dialog and UserData still show
		// satellite off.
		dlg.findViewById(R.id.btn_right).performClick();
		assertFalse(dlg.isShowing());
		driver.click(R.id.btn_ditu);
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_atellite).getVisibility());
		assertFalse(UserData.getInstance().isShowMapSatellite());
	}

	@Test
	public void aMychevyLinkOpensHomeOnThePlaceAndSendsIt() {
		AppDriver.server();
		wifiLinkUp();
		// The from value marks the place to be sent at once. ll gives latitude first, and the
		// title and address are percent-encoded UTF-8.
		driver.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chevyasst://poi?ll=" + LAT + "," + LNG
				+ "&title=%E5%B7%A5%E5%8E%82&addr=%E6%B2%AA%E9%97%B5%E8%B7%AF&from=MYCHEVY&tel=021-64321234")));
		assertTrue(driver.top() instanceof HomeActivity);
		assertEquals("工厂", popupText(R.id.PoiName));
		assertEquals("沪闵路", popupText(R.id.PoiAddress));
		assertEquals(LAT, camera().target.latitude, 0.01);
		assertEquals(LNG, camera().target.longitude, 0.01);
		assertEquals(18, camera().zoom, 0);
		assertTrue(ShadowToast.showedToast("发送成功"));
	}

	@Test
	public void anOrdinaryLinkIsOnlyShownAndOneWithoutLlChangesNothing() {
		AppDriver.server();
		wifiLinkUp();
		driver.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chevrolet://poi?ll=" + LAT + "," + LNG + "&title=A")));
		assertEquals("A", popupText(R.id.PoiName));
		assertFalse(ShadowToast.showedToast("发送成功"));

		// A link without ll must leave no popup and the camera below zoom 18.
		driver.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chevrolet://poi?title=B&addr=C")));
		assertNull(popupText(R.id.PoiName));
		assertTrue(camera().zoom < 18);
		assertFalse(ShadowToast.showedToast("发送成功"));
	}

	@Test
	public void aDestinationFromTheUnitDrawsAWalkRouteThatStopRemoves() throws Exception {
		AppDriver.fix(LAT, LNG);
		HomeActivity home = home();
		// The destination string puts longitude first, then latitude.
		CommonData.getInstance().setdest(LNG2 + "," + LAT2);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MyActivity.INTENT_ACTION_NAVI));
		driver.settle();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith("车机发来了一个目的地"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		driver.settle();
		assertTrue(driver.top() == home);
		View stop = home.findViewById(R.id.btn_stopoffline_navi);
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertTrue(markerTitles().contains("起点") && markerTitles().contains("终点"));
		// The camera centres between start and end: (31.10832 + 31.2405) / 2 = 31.17441.
		assertEquals((LAT + LAT2) / 2, camera().target.latitude, 1e-3);
		// The destination is consumed once the route is drawn.
		assertNull(CommonData.getInstance().getdest());

		driver.click(R.id.btn_stopoffline_navi);
		assertEquals(View.GONE, stop.getVisibility());
		assertFalse(markerTitles().contains("起点") || markerTitles().contains("终点"));
	}

	@Test
	public void backTwiceWithin10sExitsAndOnceShowsTheNotice() throws Exception {
		AppDriver.fix(LAT, LNG);
		HomeActivity home = home();
		// The first back only shows a toast. A second back within the window finishes home and
		// starts the Wi-Fi service with WIFI_SERVICE 4.
		back(home);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		driver.settle();
		assertFalse(home.isFinishing());
		// Drains the queue so that the next intent read is the one the second back starts.
		sentOverWifi();
		back(home);
		assertTrue(home.isFinishing());
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(4, stop.getIntExtra("WIFI_SERVICE", -1));
		// settle closes the finished activity, which leaves the stack empty.
		driver.settle();
		assertNull(driver.top());

		// the location stops with the map: the GPS is let go and a later fix moves nothing
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// No GPS request remains once the activity is destroyed.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Marker marker = (Marker) field(home, HomeActivity.class, "marker");
		AppDriver.fix(LAT2, LNG2);
		driver.settle(11000);
		assertAt(LAT, LNG, marker.getPosition());
	}
}
