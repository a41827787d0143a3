/*
 * Robolectric tests that drive the app through its settings screen, the tmc live-traffic sign-up,
 * the update check at start, and the help and about pages, asserting on the top activity, view
 * texts, toasts and dialogs. Each test uses one AppDriver. Helpers either skip the first-run link
 * choice to reach settings, or save a Bluetooth unit and a location fix so the start links by
 * itself and hands back the unit's side of the socket. Update tests set the chevrolet.server
 * system property to a StubServer before starting. AppDriver.newProcess() runs after every test.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.AboutActivity;
import com.solritro.chevrolet.view.ChoseConnectTypeForGuide;
import com.solritro.chevrolet.view.HelpActivity;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.InsertFindBTDeviceActivity;
import com.solritro.chevrolet.view.InsertWifiApActivity;
import com.solritro.chevrolet.view.SettingActivity;
import com.solritro.chevrolet.view.SplashScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 12 and 13: settings (link type and connect row), live traffic, update check, help and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Bluetooth address of the unit: linkedStart saves it as the last-connected device and builds
	 * the unit's device and socket from it.
	 */
	private static final String UNIT = "00:11:22:33:44:55";
	/**
	 * JUnit builds a new instance for each test, so every test gets its own driver; app and
	 * adapter are looked up afresh each time.
	 */
	private final AppDriver driver = new AppDriver();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Runs after every test, a failed one included.
	 */
	@After
	public void endProcess() {
		AppDriver.newProcess();
	}

	/**
	 * Works for any TextView subclass, such as EditText or Button. It throws ClassCastException if
	 * id names another kind of view, and NullPointerException if the top activity has no such
	 * view.
	 */
	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	/**
	 * Depends on a fresh start landing on the link choice, whose skip (btn_tiaoguo) leads home, as
	 * StartTest checks. The final assert stops the test at once if that path changes.
	 */
	private void skipToSettings() {
		driver.start();
		driver.click(R.id.btn_tiaoguo);
		driver.click(R.id.btn_setting);
		assertTrue(driver.top() instanceof SettingActivity);
	}

	/** A fix near Changzhou, the unit paired before and Bluetooth on: the start links up by itself. */
	private BluetoothSocket linkedStart() throws Exception {
		// 31.7850 N, 119.9658 E lies in Changzhou, which is why the traffic test expects Changzhou
		// road data in what the unit receives.
		AppDriver.fix(31.7850, 119.9658);
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice unit = adapter.getRemoteDevice(UNIT);
		shadowOf(unit).setName("MyCar");
		// commit() writes synchronously, so the link type and last unit are stored before start
		// reads the preferences.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 1).putString("BLUETOOTH_LAST_CONNECT", UNIT).commit();
		driver.start();
		assertTrue(driver.top() instanceof HomeActivity);
		assertEquals(3, NaviAsstApp.getShareBTService().getState());
		// A socket for the same unit and the standard Serial Port Profile UUID. Tests read what
		// the app sent through its output sink and feed the unit's messages through its input
		// feeder.
		return unit.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/**
	 * Goes from home to settings and then to the tmc screen, types both fields and ticks the box.
	 * It returns only once NaviAsstApp.isCheck is true, so callers can assert straight away on the
	 * toast, the box and the service.
	 */
	private void openTmcAndCheck(String model, String serial) {
		driver.click(R.id.btn_setting);
		driver.click(R.id.btn_tmc);
		((EditText) driver.top().findViewById(R.id.EditTextXinHao)).setText(model);
		((EditText) driver.top().findViewById(R.id.EditTextXuLieHao)).setText(serial);
		driver.click(R.id.checkBox1);
		driver.until(() -> NaviAsstApp.isCheck);
	}

	private boolean checked() {
		return ((CheckBox) driver.top().findViewById(R.id.checkBox1)).isChecked();
	}

	/** Everything the unit has received so far. */
	private static String received(BluetoothSocket socket) {
		// read(b) consumes the buffered bytes, so each call returns only what arrived since the
		// previous call. A caller that polls must append the pieces, as the traffic test does.
		try {
			InputStream sink = shadowOf(socket).getOutputStreamSink();
			byte[] b = new byte[sink.available()];
			sink.read(b);
			return new String(b, "UTF-8");
		} catch (IOException e) {
			// Rethrown unchecked, so callers such as the polling lambda in the traffic test need
			// not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The property is JVM-wide and is never cleared here, so later starts in the same test reuse
	 * the URL, which the update tests rely on for their second and third starts.
	 */
	private static void startWithServer(AppDriver d, String url) {
		System.setProperty("chevrolet.server", url);
		d.start();
	}

	/** Runs the app until cond holds (the server answers on other threads), for at most 5 s of app time. */

	private void press(AppDriver d, int which) {
		// The update answer comes back on other threads, so this first waits for the latest dialog
		// to be showing. which is one of the DialogInterface.BUTTON_* constants.
		d.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
	}

	// ---- settings: link type and connect row

	@Test
	public void settingsShowTheLinkTypeAndTheConnectRowOpensPairingOrHotspot() {
		// Bluetooth is on, so once Bluetooth is chosen the connect row offers to connect to the
		// unit and opens pairing, instead of turning Bluetooth on as in the Bluetooth-off test.
		shadowOf(adapter).setEnabled(true);
		skipToSettings();
		// With no link type chosen, the type label shows the no-choice text and the connect row is
		// disabled.
		assertEquals("未选择", text(R.id.connecttype_state));
		assertFalse(driver.top().findViewById(R.id.btn_connect).isEnabled());
		driver.click(R.id.btn_connecttype);
		driver.click(R.id.btn_choseBT);
		// Choosing a type from settings returns to settings and opens no guide, unlike the
		// first-run choice in StartTest.
		assertTrue(driver.top() instanceof SettingActivity);
		assertEquals("蓝牙", text(R.id.connecttype_state));
		assertEquals("连接车机", text(R.id.connect_title));
		driver.click(R.id.btn_connect);
		assertTrue(driver.top() instanceof InsertFindBTDeviceActivity);
		// Back, then settle, so that settings is on top again before the type is changed to WiFi.
		driver.top().onBackPressed();
		driver.settle();
		driver.click(R.id.btn_connecttype);
		driver.click(R.id.btn_choseWiFi);
		assertEquals("WiFi", text(R.id.connecttype_state));
		assertEquals("开启热点", text(R.id.connect_title));
		// With WiFi chosen, the tmc row is hidden.
		assertEquals(View.GONE, driver.top().findViewById(R.id.btn_tmc).getVisibility());
		driver.click(R.id.btn_connect);
		assertTrue(driver.top() instanceof InsertWifiApActivity);
	}

	@Test
	public void wifiSettingsListenOnceToTheLinkHoweverOftenTheyComeBack() {
		// Link type 0 makes settings open in WiFi mode, where it registers a receiver for the WiFi
		// socket action.
		NaviAsstApp.mPref.edit().putInt("GUIDE_CONNECTTYPE", 0).commit();
		skipToSettings();
		Intent socket = new Intent("com.solritro.chevrolet.wifi.socket");
		// The receiver count taken on the first visit must not grow after settings is left for
		// help and resumed twice, so settings must not register again on each return.
		int receivers = shadowOf(app).getReceiversForIntent(socket).size();
		for (int i = 0; i < 2; i++) {
			driver.click(R.id.btn_help);
			driver.top().onBackPressed();
			driver.settle();
		}
		assertTrue(driver.top() instanceof SettingActivity);
		assertEquals(receivers, shadowOf(app).getReceiversForIntent(socket).size());
	}

	@Test
	public void withBluetoothOffTheConnectRowTurnsItOnAndFollowsTheAdapter() {
		// With Bluetooth off, the connect row switches the adapter on in place and stays on
		// settings. The row's label only changes when a state-changed broadcast with STATE_ON
		// arrives, which this test sends itself.
		shadowOf(adapter).setEnabled(false);
		skipToSettings();
		driver.click(R.id.btn_connecttype);
		driver.click(R.id.btn_choseBT);
		assertEquals("打开蓝牙", text(R.id.connect_title));
		driver.click(R.id.btn_connect);
		assertTrue(adapter.isEnabled());
		assertTrue(driver.top() instanceof SettingActivity);
		Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		on.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
		app.sendBroadcast(on);
		driver.settle();
		assertEquals("连接车机", text(R.id.connect_title));
	}

	// ---- live traffic

	@Test
	public void knownPairStartsTheTrafficToTheUnitAndUncheckingStopsIt() throws Exception {
		// CRUZE with SN1001 is the pair the server accepts; the next test shows that SN2002 is
		// refused.
		BluetoothSocket unit = linkedStart();
		openTmcAndCheck("CRUZE", "SN1001");
		assertTrue(TMCService.GetisStart());
		StringBuilder got = new StringBuilder();
		// Keeps polling the unit's socket, appending each piece, until a <T> tag has arrived. The
		// whole text must then hold a kml message whose T starts with Changzhou and that names a
		// road there.
		driver.until(() -> got.append(received(unit)).indexOf("<T>") >= 0);
		assertTrue(got.toString(), got.indexOf("<kml><T>常州,") >= 0 && got.indexOf("延陵西路:") > 0);
		assertEquals("数据发送成功！", ShadowToast.getTextOfLatestToast());
		// Back on settings the tmc row reads as subscribed, and reopening tmc shows the box still
		// ticked.
		driver.click(R.id.btn_navibar_left);
		assertEquals("已开通", text(R.id.tmc_state));
		driver.click(R.id.btn_tmc);
		assertTrue(checked());
		// Unticking stops the service at once, with no server round trip, and settings then shows
		// the not-subscribed state.
		driver.click(R.id.checkBox1);
		assertFalse(TMCService.GetisStart());
		driver.click(R.id.btn_navibar_left);
		assertEquals("未开通", text(R.id.tmc_state));
	}

	@Test
	public void unknownPairIsRefusedAndAnUnreachableServerIsANetworkError() throws Exception {
		linkedStart();
		openTmcAndCheck("CRUZE", "SN2002");
		assertEquals("型号或序列号无效", ShadowToast.getTextOfLatestToast());
		assertFalse(checked());
		assertFalse(TMCService.GetisStart());
		assertTrue(driver.top().findViewById(R.id.EditTextXinHao).isFocusable());

		// With the server gone, ticking again ends in the network-error toast and an unticked box.
		AppDriver.noServer();
		driver.click(R.id.checkBox1);
		driver.until(() -> NaviAsstApp.isCheck);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertFalse(checked());
	}

	@Test
	public void withNoLinkCheckingSaysTheLinkIsMissingAndUnchecks() {
		skipToSettings();
		driver.click(R.id.btn_connecttype);
		driver.click(R.id.btn_choseBT);
		driver.click(R.id.btn_tmc);
		((EditText) driver.top().findViewById(R.id.EditTextXinHao)).setText("CRUZE");
		((EditText) driver.top().findViewById(R.id.EditTextXuLieHao)).setText("SN1001");
		driver.click(R.id.checkBox1);
		assertEquals("蓝牙未连接，请连接蓝牙！", ShadowToast.getTextOfLatestToast());
		assertFalse(checked());
		assertFalse(TMCService.GetisStart());
		// The typed pair is still saved, as model;serial, even though no link was up.
		assertEquals("CRUZE;SN1001", UserData.getInstance().getTmcInfo());
	}

	@Test
	public void trafficCodesSentByTheUnitAreStoredAndFillTheTmcScreen() throws Exception {
		// The unit's comma-separated SN text is stored in the same model;serial form the tmc
		// screen saves, and the tmc screen splits it back into its two fields.
		BluetoothSocket unit = linkedStart();
		OutputStream toApp = shadowOf(unit).getInputStreamFeeder();
		toApp.write("<kml><SN></SN></kml>".getBytes("UTF-8")); // no codes yet: the link reads on
		toApp.write("<kml><SN>MALIBU,SN2002</SN></kml>".getBytes("UTF-8"));
		toApp.flush();
		// The unit's messages are read on another thread, so the test waits until the info is
		// stored.
		driver.until(() -> UserData.getInstance().getTmcInfo() != null);
		assertEquals("MALIBU;SN2002", UserData.getInstance().getTmcInfo());
		driver.click(R.id.btn_setting);
		driver.click(R.id.btn_tmc);
		assertEquals("MALIBU", text(R.id.EditTextXinHao));
		assertEquals("SN2002", text(R.id.EditTextXuLieHao));
	}

	// ---- update check

	@Test
	public void newerVersionShowsTheDialogLaterGoesOnAndSettingsSaysSo() {
		// This server answers with a newer version. Later (the negative button) dismisses the
		// dialog and the start continues to the link choice; settings then reports an update, and
		// its update row shows the dialog again.
		StubServer newer = StubServer.start(0, 11);
		try {
			startWithServer(driver, newer.url());
			assertTrue(driver.top() instanceof SplashScreenActivity);
			press(driver, DialogInterface.BUTTON_NEGATIVE);
			driver.settle();
			assertTrue(driver.top() instanceof ChoseConnectTypeForGuide);
			driver.click(R.id.btn_tiaoguo);
			driver.click(R.id.btn_setting);
			assertEquals("有更新版本", text(R.id.update_state));
			driver.click(R.id.btn_update);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Stopped in finally, so a failed assertion still frees the server.
			newer.stop();
		}
	}

	@Test
	public void updateNowQuitsAndIgnoreGoesOnAndIsRemembered() {
		// Three starts share one server. The first picks update now (positive) and ends with no
		// activity left. The second sees the dialog again and picks ignore (neutral). The third
		// must go straight to the link choice.
		StubServer newer = StubServer.start(0, 12);
		try {
			startWithServer(driver, newer.url());
			press(driver, DialogInterface.BUTTON_POSITIVE);
			driver.settle();
			assertNull(driver.top());
			AppDriver second = new AppDriver();
			startWithServer(second, newer.url());
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			press(second, DialogInterface.BUTTON_NEUTRAL);
			second.until(() -> second.top() instanceof ChoseConnectTypeForGuide);
			assertTrue(second.top() instanceof ChoseConnectTypeForGuide);
			AppDriver third = new AppDriver();
			startWithServer(third, newer.url());
			third.until(() -> third.top() instanceof ChoseConnectTypeForGuide);
			assertTrue(third.top() instanceof ChoseConnectTypeForGuide);
			// No new dialog was shown on the third start: the latest dialog is still the one the
			// second start asked with, so the ignore choice was remembered.
			assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			newer.stop();
		}
	}

	@Test
	public void withNoServerTheStartGoesOnAndSettingsSaysUpToDate() throws Exception {
		// With no server the check fails quietly. No dialog appears, the start continues to the
		// link choice, and settings reports the app as up to date.
		startWithServer(driver, AppDriver.noServer());
		driver.until(() -> driver.top() instanceof ChoseConnectTypeForGuide);
		assertTrue(driver.top() instanceof ChoseConnectTypeForGuide);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		driver.click(R.id.btn_tiaoguo);
		driver.click(R.id.btn_setting);
		assertEquals("已是最新版", text(R.id.update_state));
	}

	// ---- help and about

	@Test
	public void helpFromSettingsShowsTheHelpPage() {
		// Opened from settings, help loads CommonData.url_help under the help title.
		skipToSettings();
		driver.click(R.id.btn_help);
		assertTrue(driver.top() instanceof HelpActivity);
		assertEquals("帮助", text(R.id.txt_navibar_title));
		assertEquals(CommonData.url_help, shadowOf((WebView) driver.top().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void helpShowsTheGivenPageUnderTheGivenTitle() {
		// Started directly with title and url extras, help shows that page under that title.
		Intent intent = new Intent(app, HelpActivity.class);
		intent.putExtra("title", "使用说明");
		intent.putExtra("url", AppDriver.server().url() + "share/index/1");
		driver.startIntent(intent);
		assertEquals("使用说明", text(R.id.txt_navibar_title));
		assertEquals(AppDriver.server().url() + "share/index/1", shadowOf((WebView) driver.top().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionName() {
		skipToSettings();
		driver.click(R.id.btn_about);
		assertTrue(driver.top() instanceof AboutActivity);
		assertEquals("v1.0.0", text(R.id.tv_title_version));
	}
}
