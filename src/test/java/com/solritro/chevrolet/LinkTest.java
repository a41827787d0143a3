/*
 * Drives the app through AppDriver under Robolectric to check the link to the navigation unit over
 * Bluetooth and Wi-Fi, and the messages sent over each link. Bluetooth runs on Robolectric's
 * shadow adapter and devices. The test plays the unit on the single RFCOMM socket: it reads the
 * socket's output sink and writes into its input feeder. For Wi-Fi, a NaviUnit client plays the
 * unit by connecting to local port 9500. A receiver registered before each test records the link
 * states the app broadcasts. After each test the Wi-Fi unit is closed and the Wi-Fi service is
 * sent message 4. Helpers let the app run for real time, because the link threads do not run on
 * the main looper alone.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.FindBTDeviceActivity;
import com.solritro.chevrolet.view.GuideLineActivity;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.InsertFindBTDeviceActivity;
import com.solritro.chevrolet.view.InsertWifiApActivity;
import com.solritro.chevrolet.view.InsertWifiApWaitForLinkActivity;
import com.solritro.chevrolet.view.OpenBlueToothActivity;
import com.solritro.chevrolet.view.OpneWifiApActivity;
import com.solritro.chevrolet.view.SettingActivity;
import com.solritro.chevrolet.view.WifiApWaitForLinkActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import naviunit.NaviUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: the link to the navigation unit over Bluetooth and Wi-Fi, and what goes over it. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * The one unit address: it is used for the paired device, for every socket lookup and as the
	 * saved last unit.
	 */
	private static final String UNIT = "00:11:22:33:44:55";
	/**
	 * Place message: group 1 is the longitude and group 2 the latitude, which is the order
	 * assertAt reads them in, followed by a fixed 1.
	 */
	private static final Pattern P = Pattern.compile("<kml><P>([-\\d.]+),([-\\d.]+),1</P></kml>");
	/**
	 * Map-centre message: the same longitude, latitude order, followed by any integer.
	 */
	private static final Pattern L = Pattern.compile("<kml><L>([-\\d.]+),([-\\d.]+),(\\d+)</L></kml>");
	private final AppDriver driver = new AppDriver();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * States from broadcasts of type 1, in arrival order. Tests compare its toString, so "[2, 3]"
	 * means exactly states 2 then 3 arrived.
	 */
	private final List<Integer> btStates = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Set only by unitJoins, so endProcess closes it only in the Wi-Fi tests.
	 */
	private NaviUnit wifiUnit;

	/**
	 * Registered before any test step, so the state broadcasts from the app's first start are not
	 * missed.
	 */
	@Before
	public void listenToTheLink() {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// A missing type reads as 0 and is ignored; a missing state would be recorded as
				// -1.
				if (i.getIntExtra("type", 0) == 1)
					btStates.add(i.getIntExtra("state", -1));
			}
		}, new IntentFilter("com.cheverolet.action.BT"));
	}

	/**
	 * Runs after every test, whichever link the test used; the 100 ms settle gives the Wi-Fi
	 * service time to handle message 4.
	 */
	@After
	public void endProcess() throws Exception {
		if (wifiUnit != null)
			wifiUnit.close();
		FunctionUtils.sendMsg2WiFiService(app, 4, null);
		driver.settle(100);
	}

	// ---- Bluetooth: the system and the unit ----

	private BluetoothDevice device(String address, String name) {
		// The shadow name is what the device lists and the connected-device name later show.
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	/**
	 * The unit is the only bonded device, so it is row 0 of the app's device list in every test
	 * that clicks that row.
	 */
	private BluetoothDevice pairedUnit() {
		BluetoothDevice d = device(UNIT, "MyCar");
		shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(d));
		return d;
	}

	/** The one socket Robolectric hands out for RFCOMM; its far end is the unit. */
	private BluetoothSocket socket() throws IOException {
		// A fresh random UUID still yields that same socket, so the helpers below may call this as
		// often as they like.
		return adapter.getRemoteDevice(UNIT).createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** What the unit reads from the Bluetooth socket until the text holds the marker ("" reads what is there). */
	private String btReceived(String marker) throws Exception {
		// The loop runs at least 5 rounds (about 500 ms) and at most 100 (about 10 s). With marker
		// "" the text always contains it, so exactly 5 rounds pass; tests use this to drain
		// earlier output before a step.
		InputStream in = shadowOf(socket()).getOutputStreamSink();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 100 && (i < 5 || !sb.toString().contains(marker)); i++) {
			driver.settle(100);
			// read may return fewer bytes than were allocated, so only the count it returned is
			// decoded.
			while (in.available() > 0) {
				byte[] b = new byte[in.available()];
				sb.append(new String(b, 0, in.read(b), "UTF-8"));
			}
		}
		// Fails with the missing marker in the message if 10 s pass without it.
		assertTrue("unit got no " + marker, sb.toString().contains(marker));
		return sb.toString();
	}

	private void btUnitSends(String text) throws Exception {
		// Flushing after the write makes the bytes readable on the app's side of the socket.
		shadowOf(socket()).getInputStreamFeeder().write(text.getBytes("UTF-8"));
		shadowOf(socket()).getInputStreamFeeder().flush();
	}

	/** A later start: Bluetooth on, link type Bluetooth and the unit saved from an earlier link. */
	private void startWithLastUnit() {
		// The device must be paired and the adapter on before start, so the reconnect at launch
		// can find the saved address.
		pairedUnit();
		shadowOf(adapter).setEnabled(true);
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 1).putString("BLUETOOTH_LAST_CONNECT", UNIT).commit();
		driver.start();
	}

	// ---- Wi-Fi ----

	private void fillHotspot(String name, String password) {
		((EditText) driver.top().findViewById(R.id.username)).setText(name);
		((EditText) driver.top().findViewById(R.id.pwd)).setText(password);
	}

	private NaviUnit unitJoins() throws Exception {
		// Connects as the unit, then runs the app until CommonData reports the Wi-Fi link usable.
		// A further 300 ms lets the screens react to the link.
		wifiUnit = NaviUnit.connect("127.0.0.1", 9500);
		waitFor("link up", () -> CommonData.getInstance().getWifiApUseFul());
		driver.settle(300);
		return wifiUnit;
	}

	/** A later start with link type Wi-Fi and the hotspot saved: guide, open it, the unit joins. */
	private NaviUnit startLinkedOverWifi() throws Exception {
		// Link type 0 with a saved name and 8-character key. In the guide, the connect button and
		// then the confirm button on the hotspot screen open the hotspot with these values.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 0).putString("WIFIAP_SSID", "CarLink")
				.putString("WIFIAP_KEY", "12345678").commit();
		driver.start();
		tap(R.id.btn_lianjie);
		tap(R.id.btn_quxiao);
		NaviUnit unit = unitJoins();
		waitForTop(HomeActivity.class);
		return unit;
	}

	/** Taps a view of the top screen and lets the app run briefly. */
	private void tap(int id) {
		// A missing view fails here with the id and the top screen, rather than with a null
		// pointer later.
		View v = driver.top().findViewById(id);
		assertNotNull("no view " + id + " in " + driver.top(), v);
		v.performClick();
		driver.settle(500);
	}

	/** Runs the app until the condition holds (the link threads need real time too). */
	private void waitFor(String what, BooleanSupplier condition) {
		// driver.until reports whether the condition held before it gave up, so a timeout fails
		// with the given text.
		assertTrue(what, driver.until(condition));
	}

	private void waitForTop(final Class<?> screen) {
		// The message is built before waiting, so on failure it names the screen that was on top
		// at the start.
		waitFor(screen.getSimpleName() + " on top, not " + driver.top(), () -> screen.isInstance(driver.top()));
	}

	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	// ---- the home map ----

	private LatLng mapCentre() {
		return ((MapView) driver.top().findViewById(R.id.mapView)).getMap().getCameraPosition().target;
	}

	private void touch(View v, long down, int action, float x, float y) {
		// Every event of one gesture shares the same down time; the event time is always now.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Long-presses the map's centre, which opens the popup of that point once its address is found. */
	private LatLng longPressMapCentre() {
		View map = driver.top().findViewById(R.id.mapView);
		LatLng centre = mapCentre();
		long t = SystemClock.uptimeMillis();
		// The press is held for 1 s of settling before the up event, long enough to count as a
		// long press. The centre is read first, so it is the point the popup refers to.
		touch(map, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f);
		driver.settle(1000);
		touch(map, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f);
		driver.settle(500);
		return centre;
	}

	private void sendFromPopup() {
		// ImageButtonRight is the send button of the popup opened by the long press.
		driver.top().findViewById(R.id.ImageButtonRight).performClick();
		driver.settle(500);
	}

	/**
	 * find moves forward in the text, so each call checks the next message. The tolerance is 2e-5
	 * degrees on each axis.
	 */
	private static void assertAt(LatLng p, Matcher m) {
		assertTrue("no message", m.find());
		assertEquals(p.longitude, Double.parseDouble(m.group(1)), 2e-5);
		assertEquals(p.latitude, Double.parseDouble(m.group(2)), 2e-5);
	}

	private void okOnNotConnectedDialog() {
		// The latest dialog must be the not-connected one; btn_left confirms it and leads to
		// whatever screen the app offers next.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("未连接车机", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.btn_left).performClick();
		driver.settle(500);
	}

	// ==== Job 3: Bluetooth ====

	@Test
	public void guideTurnsBluetoothOnListsPairedAndFoundUnitsAndConnects() {
		// The adapter starts off while the unit is already paired. The guide shows the turn-on
		// screen, btn_l turns the adapter on, and the test itself sends the ON broadcast before
		// waiting for the device list.
		shadowOf(adapter).setEnabled(false);
		pairedUnit();
		driver.start();
		tap(R.id.btn_choseBT);
		tap(R.id.btn_lianjie);
		assertTrue(driver.top() instanceof OpenBlueToothActivity);
		tap(R.id.btn_l);
		assertTrue(adapter.isEnabled());
		Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		on.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
		app.sendBroadcast(on);
		waitForTop(FindBTDeviceActivity.class);
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		// The found device "Other" is listed after the paired unit, which is why the count is 2
		// and row 1 is titled "Other".
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:55:44:33:22:11", "Other"));
		app.sendBroadcast(found);
		driver.settle(200);
		ListView list = (ListView) driver.top().findViewById(R.id.new_devices);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Other", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("ItemTitle"));
		// Clicking row 0, the paired unit, connects. The states go 2 then 3, and the address is
		// saved for the next start.
		shadowOf(list).performItemClick(0);
		waitForTop(HomeActivity.class);
		assertEquals(BluetoothService.STATE_CONNECTED, NaviAsstApp.getShareBTService().getState());
		assertEquals("[2, 3]", btStates.toString());
		assertEquals(UNIT, NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null));
	}

	/** An adapter that refuses enable() at once while refuse is set, as in flight mode. */
	@Implements(BluetoothAdapter.class)
	public static class RefusingAdapter extends ShadowBluetoothAdapter {
		/**
		 * Static, so the shadow instance Robolectric creates sees what the test sets; the test
		 * sets it back to false itself.
		 */
		static boolean refuse;

		@Implementation
		protected boolean enable() {
			// While refusing, the && never reaches super.enable(), so the shadow adapter stays
			// off.
			return !refuse && super.enable();
		}
	}

	@Test
	@Config(shadows = RefusingAdapter.class)
	public void bluetoothThatFailsToTurnOnLetsTheUserTryAgainOrGoBack() {
		shadowOf(adapter).setEnabled(false);
		driver.start();
		tap(R.id.btn_choseBT);
		tap(R.id.btn_lianjie);
		RefusingAdapter.refuse = true; // no broadcast follows a refusal
		tap(R.id.btn_l);
		// After a refusal the button stays enabled, so the user can try again. After an accepted
		// enable it is disabled while the app waits for the adapter.
		assertTrue(driver.top().findViewById(R.id.btn_l).isEnabled());
		RefusingAdapter.refuse = false;
		tap(R.id.btn_l);
		assertFalse(driver.top().findViewById(R.id.btn_l).isEnabled());
		// The adapter is kept off so it agrees with the OFF broadcast that follows TURNING_ON;
		// that pair is how a failed start looks, and it re-enables the button.
		shadowOf(adapter).setEnabled(false); // the adapter fails to come on
		for (int state : new int[] { BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_OFF }) {
			Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
			changed.putExtra(BluetoothAdapter.EXTRA_STATE, state);
			app.sendBroadcast(changed);
		}
		driver.settle(500);
		assertTrue(driver.top() instanceof OpenBlueToothActivity);
		assertTrue(driver.top().findViewById(R.id.btn_l).isEnabled());
		// Both the down and the up events are dispatched, in that order, to go back to the guide.
		driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitForTop(GuideLineActivity.class);
	}

	@Test
	public void nextStartReconnectsTheLastUnit() {
		startWithLastUnit();
		waitForTop(HomeActivity.class);
		assertEquals(BluetoothService.STATE_CONNECTED, NaviAsstApp.getShareBTService().getState());
		assertEquals("MyCar", CommonData.getInstance().getConnectedDeviceName());
	}

	@Test
	public void withoutAutoConnectTheNextStartShowsTheGuide() {
		// With auto-connect off, the saved unit is not dialled: the guide shows and no state is
		// broadcast at all.
		NaviAsstApp.mPref.edit().putBoolean("SETTING_AUTO_CONNECT", false).commit();
		startWithLastUnit();
		waitForTop(GuideLineActivity.class);
		assertTrue(btStates.isEmpty());
	}

	@Test
	public void settingsShowTheLinkAndDisconnectIt() {
		startWithLastUnit();
		waitForTop(HomeActivity.class);
		tap(R.id.btn_setting);
		assertEquals("断开连接", text(R.id.connect_title));
		assertEquals("已配对 MyCar", text(R.id.connect_state));
		// Disconnecting from settings appends state 0, and the link row changes back to its
		// connect title with an empty state.
		tap(R.id.btn_connect);
		assertEquals(BluetoothService.STATE_NONE, NaviAsstApp.getShareBTService().getState());
		assertEquals("[2, 3, 0]", btStates.toString());
		assertEquals("连接车机", text(R.id.connect_title));
		assertEquals("", text(R.id.connect_state));
	}

	@Test
	public void failedConnectIsToldAndTheListStartsOver() throws Exception {
		pairedUnit();
		shadowOf(adapter).setEnabled(true);
		// Closing the socket before start makes the app's connect attempt fail. Only states 2 and
		// 0 follow, and the device list is enabled again for another try.
		socket().close(); // the unit is out of reach: connecting fails
		driver.start();
		tap(R.id.btn_choseBT);
		tap(R.id.btn_lianjie);
		shadowOf((ListView) driver.top().findViewById(R.id.new_devices)).performItemClick(0);
		waitFor("state none", () -> btStates.contains(0));
		driver.settle(300);
		assertEquals("连接车机失败", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof FindBTDeviceActivity);
		assertTrue(driver.top().findViewById(R.id.new_devices).isEnabled());
		assertEquals("[2, 0]", btStates.toString());
	}

	@Test
	public void whatTheUnitSendsOverBluetoothReachesTheApp() throws Exception {
		startWithLastUnit();
		waitForTop(HomeActivity.class);
		// Drains what the app sent on connecting, so the next read holds only the answer to
		// EX_Model.
		btReceived("");
		btUnitSends("<kml><SN>CT8,A1234</SN></kml>");
		// The unit's comma-separated traffic text is stored with a semicolon: "CT8,A1234" becomes
		// "CT8;A1234".
		waitFor("traffic text stored", () -> "CT8;A1234".equals(UserData.getInstance().getTmcInfo()));
		// the unit asks for ex mode: home answers with its map centre
		btUnitSends("<kml><EX_Model>9</EX_Model></kml>");
		assertAt(mapCentre(), L.matcher(btReceived("</kml>")));
		// Closing the feeder ends the stream the app reads from the unit, which takes the service
		// back to STATE_NONE.
		shadowOf(socket()).getInputStreamFeeder().close();
		waitFor("link lost", () -> NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE);
	}

	// ==== Job 4: Wi-Fi ====

	@Test
	public void guideOpensTheHotspotAndTheUnitLinks() throws Exception {
		driver.start();
		tap(R.id.btn_choseWiFi);
		tap(R.id.btn_lianjie);
		assertTrue(driver.top() instanceof OpneWifiApActivity);
		// A 7-character password keeps confirm disabled; the 8-character one used next enables it.
		fillHotspot("CarLink", "1234567");
		assertFalse(driver.top().findViewById(R.id.btn_quxiao).isEnabled());
		fillHotspot("CarLink", "12345678");
		tap(R.id.btn_quxiao);
		assertTrue(driver.top() instanceof WifiApWaitForLinkActivity);
		assertEquals("热点名称:CarLink", text(R.id.text1));
		assertEquals("密       码:12345678", text(R.id.text2));
		unitJoins();
		waitForTop(HomeActivity.class);
		// After the link comes up, the saved last link type is 0.
		assertEquals(0, UserData.getInstance().getLastConnectType());
	}

	@Test
	public void settingsOpenTheHotspotWaitForTheUnitAndDisconnect() throws Exception {
		// Link type 0 without a saved hotspot. Skipping the guide and opening settings shows the
		// open-hotspot entry, which goes through the Insert screens instead of the guide's.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 0).commit();
		driver.start();
		tap(R.id.btn_tiaoguo);
		tap(R.id.btn_setting);
		assertEquals("开启热点", text(R.id.connect_title));
		tap(R.id.btn_connect);
		assertTrue(driver.top() instanceof InsertWifiApActivity);
		fillHotspot("CarLink", "12345678");
		tap(R.id.btn_quxiao);
		assertTrue(driver.top() instanceof InsertWifiApWaitForLinkActivity);
		assertEquals("CarLink", text(R.id.username));
		assertEquals("请将您的导航仪连接至如下网络", text(R.id.Text1));
		unitJoins();
		assertEquals("已和您的导航仪连接", text(R.id.Text1));
		// The right navigation-bar button on the wait screen drops the link; the app then returns
		// to settings, which show the open-hotspot title again.
		tap(R.id.btn_navibar_right);
		waitFor("link down", () -> !CommonData.getInstance().getWifiApUseFul());
		waitForTop(SettingActivity.class);
		assertEquals("开启热点", text(R.id.connect_title));
	}

	@Test
	public void unitLeavingTheWifiLinkIsShown() throws Exception {
		NaviUnit unit = startLinkedOverWifi();
		// Closing the client is the unit leaving; the app shows a toast and settings then show the
		// waiting title.
		unit.close();
		waitFor("link down", () -> !CommonData.getInstance().getWifiApUseFul());
		driver.settle(300);
		assertEquals("导航仪已断开", ShadowToast.getTextOfLatestToast());
		tap(R.id.btn_setting);
		assertEquals("等待连接", text(R.id.connect_title));
	}

	// ==== Job 5: sending a place and the map centre ====

	@Test
	public void popupSendsThePlaceOverBluetoothInBothProtocols() throws Exception {
		startWithLastUnit();
		waitForTop(HomeActivity.class);
		LatLng place = longPressMapCentre();
		// Drains the messages of the map move and the popup, so got holds only what the send
		// produced.
		btReceived("");
		sendFromPopup();
		String got = btReceived("</Placemark>");
		assertAt(place, P.matcher(got));
		assertTrue(got, got.contains("<name>地图选点</name>"));
		// The second protocol is an XML document after "SK" that spans lines, so DOTALL lets .*
		// cross them; its coordinates end in ,0.
		assertAt(place, Pattern.compile("SK<\\?xml.*<coordinates>([-\\d.]+),([-\\d.]+),0</coordinates>", Pattern.DOTALL)
				.matcher(got));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popupSendsThePlaceAndMovesSendTheCentreOverWifi() throws Exception {
		NaviUnit unit = startLinkedOverWifi();
		LatLng place = longPressMapCentre();
		// Discards Wi-Fi messages until 300 ms pass with none, so the next message is the place
		// that was sent.
		while (unit.nextMessage(300) != null) {
		}
		sendFromPopup();
		assertAt(place, P.matcher(unit.nextMessage(5000)));
		View map = driver.top().findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		// Drags the map by 60 by 40 pixels. The centre must move more than 1e-4 in longitude from
		// the place, and an L message with the new centre follows.
		touch(map, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, t, MotionEvent.ACTION_MOVE, 160, 140);
		touch(map, t, MotionEvent.ACTION_UP, 160, 140);
		driver.settle(500);
		assertTrue(Math.abs(mapCentre().longitude - place.longitude) > 1e-4);
		assertAt(mapCentre(), L.matcher(unit.nextMessage(5000)));
	}

	@Test
	public void zoomSendsTheMapCentreWithItsScale() throws Exception {
		startWithLastUnit();
		waitForTop(HomeActivity.class);
		// Reads all output up to the end of the first LookAt; the loop below keeps the last
		// EX_Scale in it, or 0 if there is none.
		Matcher before = Pattern.compile("<EX_Scale>(\\d+)</EX_Scale>").matcher(btReceived("</LookAt>"));
		int meters = 0;
		while (before.find())
			meters = Integer.parseInt(before.group(1));
		// Zooming out must send the new centre with a larger scale in metres than before.
		tap(R.id.img_btn_zoom_down);
		String got = btReceived("</LookAt>");
		assertAt(mapCentre(), L.matcher(got));
		Matcher after = Pattern.compile("<EX_Scale>(\\d+)</EX_Scale>").matcher(got);
		assertTrue(got, after.find());
		assertTrue(got, Integer.parseInt(after.group(1)) > meters);
	}

	@Test
	public void notConnectedOverBluetoothOffersTheDeviceListThenSends() throws Exception {
		pairedUnit();
		shadowOf(adapter).setEnabled(true);
		// Link type Bluetooth with nothing saved, so start stops at the guide; skipping it reaches
		// home without a link.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 1).commit();
		driver.start();
		waitForTop(GuideLineActivity.class);
		tap(R.id.btn_tiaoguo);
		waitForTop(HomeActivity.class);
		LatLng place = longPressMapCentre();
		sendFromPopup();
		okOnNotConnectedDialog();
		// Confirming the not-connected dialog opens the device picker; picking the unit connects
		// it, and a second send then arrives.
		assertTrue(driver.top() instanceof InsertFindBTDeviceActivity);
		shadowOf((ListView) driver.top().findViewById(R.id.new_devices)).performItemClick(0);
		waitForTop(HomeActivity.class);
		btReceived("");
		sendFromPopup();
		assertAt(place, P.matcher(btReceived("</Placemark>")));
	}

	@Test
	public void notLinkedOverWifiOffersTheHotspotThenTheWaitScreen() throws Exception {
		// Link type Wi-Fi with no hotspot saved: the first failed send opens hotspot entry. After
		// it is filled in and left, the second failed send opens the wait screen instead.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 0).commit();
		driver.start();
		tap(R.id.btn_tiaoguo);
		longPressMapCentre();
		sendFromPopup();
		okOnNotConnectedDialog();
		assertTrue(driver.top() instanceof InsertWifiApActivity);
		fillHotspot("CarLink", "12345678");
		tap(R.id.btn_quxiao);
		tap(R.id.btn_navibar_left);
		driver.top().onBackPressed();
		waitForTop(HomeActivity.class);
		sendFromPopup();
		okOnNotConnectedDialog();
		assertTrue(driver.top() instanceof InsertWifiApWaitForLinkActivity);
	}

	@Test
	public void withoutALinkTypeTheDialogOffersSettings() {
		// With no link type chosen, confirming the dialog opens settings.
		driver.start();
		tap(R.id.btn_tiaoguo);
		longPressMapCentre();
		sendFromPopup();
		okOnNotConnectedDialog();
		assertTrue(driver.top() instanceof SettingActivity);
	}
}
