/*
 * Drives the app through AppDriver to check place detail screens, sharing through the umeng
 * controller, favourites and shared places kept in the app's preferences, and places that arrive
 * by SMS. Each test reaches home by skipping the guide, then opens a point's detail by
 * long-pressing the map centre. Helpers click and then run the app for a set time. What goes to
 * the unit over Wi-Fi is read from the WIFI_WRITE extra of started-service intents, without the
 * services running. Positions are checked by regex as longitude, latitude. Private fields of the
 * share controller are read by reflection. SMS are built as PDUs and sent in an ordered broadcast.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.service.AppRegister;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.Flag;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.FavoriteActivity;
import com.solritro.chevrolet.view.FavoriteSelectActivity;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.PoiCategoryActivity;
import com.solritro.chevrolet.view.PoiDetailActivity;
import com.solritro.chevrolet.view.PoiMapViewActivity;
import com.solritro.chevrolet.view.RouteCalActivity;
import com.solritro.chevrolet.view.SearchResultActivity;
import com.solritro.chevrolet.widget.MySearch;
import com.solritro.chevrolet.widget.ProgressDialogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: place detail, sharing, favourites and shared places, the navicon SMS (jobs 9, 10, 14). */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
	/**
	 * POINT is the title a map-picked point gets; QJD is the title of the first result found
	 * around it.
	 */
	private static final String POINT = "地图选点", QJD = "全聚德烤鸭店(前门店)";
	/**
	 * Not final: the restart test replaces it to start the app again on the preferences it left.
	 */
	private AppDriver driver = new AppDriver();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void detailShowsSendsAndMapsThePlace() {
		home(true);
		CommonData.getInstance().setWifiApUseFul(true); // the unit has linked up over Wi-Fi
		LatLng point = camera();
		pointDetail();
		assertEquals(POINT, text(R.id.txt_poi_title));
		assertEquals("地址：北京市东城区景山前街4号", text(R.id.txt_poi_address));
		assertEquals(View.GONE, driver.top().findViewById(R.id.btn_action_call).getVisibility());
		tap(R.id.btn_action_go);
		assertAt(point, "P", toUnit(100));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_show_map);
		assertTrue(driver.top() instanceof PoiMapViewActivity);
		// With no tag, assertAt matches the bare "lng,lat" built from the map screen's camera,
		// checking that the camera is at the point.
		assertAt(point, null, camera().longitude + "," + camera().latitude);
		assertEquals(POINT, text(R.id.PoiName));
		tap(R.id.img_btn_zoom_up);
		String sent = toUnit(500);
		assertEquals(18, map().getCameraPosition().zoom, 0);
		assertAt(camera(), "L", sent);
	}

	@Test
	public void foundPlaceIsCalledSearchedAroundAndNotFavouredTwice() {
		home(false);
		pointDetail();
		placeDetail();
		assertEquals(QJD, text(R.id.txt_poi_title));
		assertEquals("电话：010-67011379", text(R.id.txt_poi_phone));
		tap(R.id.btn_action_call);
		assertEquals("tel://010-67011379", dialled());
		Activity first = driver.top();
		click(R.id.btn_search_poi_nearby);
		assertTrue(driver.top() instanceof PoiCategoryActivity);
		assertEquals(QJD + " 周边分类", text(R.id.txt_navibar_title));
		ExpandableListView cats = (ExpandableListView) driver.top().findViewById(R.id.list_poi_category);
		cats.expandGroup(0); // 餐饮, then 中餐厅 around the place
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		driver.settle(800);
		row(list(R.id.list_search_result), 0); // the same place on a second detail screen
		assertEquals(QJD, text(R.id.txt_poi_title));
		click(R.id.btn_save_to_fav);
		// Three backs leave the second detail, the results and the categories, returning to the
		// first detail of the same place.
		for (int i = 0; i < 3; i++)
			back();
		assertSame(first, driver.top());
		assertEquals("添加到收藏夹", text(R.id.txt_sav));
		tap(R.id.btn_save_to_fav);
		driver.settle(200);
		// The dialog is kept to check later that the second notice replaced it.
		assertEquals("已经收藏过了", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText());
		android.app.Dialog notice = ShadowDialog.getLatestDialog();
		driver.settle(700);
		tap(R.id.btn_save_to_fav); // again while the 2 s notice shows
		// The second tap comes 700 ms into the first notice. 1300 ms later is 2000 ms from the
		// first, which has ended, while the second still has 700 ms left.
		driver.settle(1300); // past the first notice's time, within the second's
		assertFalse(notice.isShowing()); // the second notice took its place
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Saving the same place from two detail screens and tapping again leaves a single
		// favourite.
		assertEquals(1, UserData.getInstance().getMyFavorite().length());
	}

	@Test
	public void aTileOnASecondDetailOpensNewResultsAboveTheFirstDetail() {
		home(false);
		pointDetail();
		Activity pointScreen = driver.top();
		placeDetail();
		AdapterView<?> grid = (AdapterView<?>) driver.top().findViewById(R.id.gridview);
		// Tile 1's label, read from its adapter row, must reach the results screen as the keyword
		// extra.
		String keyword = (String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(1)).get("ItemText");
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		driver.settle(800);
		assertTrue(driver.top() instanceof SearchResultActivity);
		assertEquals(keyword, driver.top().getIntent().getStringExtra("keyword"));
		assertEquals("中石化加油站(三环路)", rowText(list(R.id.list_search_result), 0));
		back();
		// One back from the new results returns straight to the first detail.
		assertSame(pointScreen, driver.top());
	}

	@Test
	public void aCancelledSearchAroundADetailOpensNothingAndTheClosedDetailIsLetGo() {
		home(false);
		pointDetail();
		Activity detail = driver.top();
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		android.app.Dialog progress = ProgressDialogUtils.getCurrentDialog();
		// The cancel listener is called by hand before the search answers. After 800 ms the detail
		// is still on top, and once it is closed the search listener no longer points to it.
		shadowOf(progress).getOnCancelListener().onCancel(progress); // cancelled before the answer
		driver.settle(800);
		assertSame(detail, driver.top());
		back();
		assertTrue(driver.top() instanceof HomeActivity);
		assertNotSame(detail, MySearch.mListener);
	}

	@Test
	public void favouritesStopAt99() throws Exception {
		// 99 favourites are stored before start, so saving one more is refused with a toast and
		// the count stays 99.
		favourites(99);
		home(false);
		pointDetail();
		click(R.id.btn_save_to_fav);
		assertEquals("收藏夹已满", ShadowToast.getTextOfLatestToast());
		assertEquals("添加到收藏夹", text(R.id.txt_sav));
		assertEquals(99, UserData.getInstance().getMyFavorite().length());
	}

	@Test
	public void swipesFlipTheFavouritePagesWhileTheListStillScrollsAndOpensARow() throws Exception {
		// 40 favourites are enough for the list to scroll.
		favourites(40);
		home(false);
		click(R.id.btn_favorite);
		ViewFlipper pages = (ViewFlipper) driver.top().findViewById(R.id.flipper_my_favorite);
		ViewFlipper titles = (ViewFlipper) driver.top().findViewById(R.id.flipper_title);
		ListView favs = list(R.id.list_favorite);
		// A 120-pixel swipe left flips both the page and the title to the shared list; a swipe
		// right on that list flips back. A 200-pixel upward swipe only scrolls.
		swipe(favs, -120, 0);
		assertTrue(driver.top() instanceof FavoriteActivity); // a swipe opens no row
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(1, titles.getDisplayedChild());
		assertTrue(((RadioButton) driver.top().findViewById(R.id.tvTitleShare)).isChecked());
		swipe(list(R.id.list_share), 120, 0);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals(0, titles.getDisplayedChild());
		assertTrue(((RadioButton) driver.top().findViewById(R.id.tvTitleFav)).isChecked());
		swipe(favs, 0, -200);
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(favs.getFirstVisiblePosition() > 0);
		// The title is read at first visible + 1 because getChildAt(1) is the second visible row,
		// which the zero-length swipe then taps.
		String title = rowText(favs, favs.getFirstVisiblePosition() + 1);
		swipe(favs.getChildAt(1), 0, 0); // a tap
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertEquals(title, text(R.id.txt_poi_title));
	}

	@Test
	public void shareUploadsOnceAndHandsTheLinkToEachTarget() throws Exception {
		home(false);
		pointDetail();
		Object umeng = field(driver.top(), "mController");
		share(R.id.btn_sms, umeng);
		assertEquals(SHARE_MEDIA.SMS, field(umeng, "platform"));
		String content = (String) field(umeng, "shareContent");
		// Group 1 is the share address without the number and group 2 the number; the page at that
		// address starts with the title and address.
		Matcher link = Pattern.compile("(http\\S+/share/index/)(\\d+)").matcher(content);
		assertTrue(content, content.startsWith("名称：" + POINT) && link.find());
		assertTrue(link.group(1).startsWith(AppDriver.server().url()));
		assertTrue(get(link.group()).startsWith(POINT + "\n北京市东城区景山前街4号\n"));
		// Waits into the next second, so a second upload would have a different key and would show
		// in the count of shared places.
		nextSecond();
		share(R.id.btn_weixin, umeng);
		assertEquals(SHARE_MEDIA.WEIXIN, field(umeng, "platform"));
		assertTrue(((String) field(umeng, "shareContent")).contains(link.group() + " "));
		// The next number returns no page, so sharing to a second target reused the first link.
		// The list still holds two shared entries.
		assertNull(get(link.group(1) + (Integer.parseInt(link.group(2)) + 1))); // no second upload
		click(R.id.btn_navibar_left);
		click(R.id.btn_favorite);
		assertEquals(2, list(R.id.list_share).getAdapter().getCount());
	}

	@Test
	public void shareWithoutTheServerShowsTheNetworkError() throws Exception {
		home(false);
		pointDetail();
		Object umeng = field(driver.top(), "mController");
		// With the server gone, the loop polls the latest dialog up to 100 times until it shows
		// the network error; the controller never gets a platform.
		AppDriver.noServer();
		click(R.id.btn_action_share);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sms).performClick();
		String shown = "";
		for (int i = 0; i < 100 && !shown.equals("网络错误"); i++) {
			driver.settle(0);
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			shown = d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.message)).getText().toString() : "";
		}
		assertEquals("网络错误", shown);
		assertNull(field(umeng, "platform"));
	}

	@Test
	public void favouriteToggleAndSharesSurviveARestartInTheirTabs() throws Exception {
		home(false);
		pointDetail();
		// Add, remove, add: the button text follows each toggle, and one favourite is left before
		// the share.
		click(R.id.btn_save_to_fav);
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals("取消收藏", text(R.id.txt_sav));
		click(R.id.btn_save_to_fav);
		assertEquals("添加到收藏夹", text(R.id.txt_sav));
		click(R.id.btn_save_to_fav);
		share(R.id.btn_sms, field(driver.top(), "mController"));
		click(R.id.btn_navibar_left);
		for (int i = 0; i < 2; i++) // back twice leaves the app
			driver.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.settle(500);
		JSONObject shares = new JSONObject(NaviAsstApp.mPref.getString(Flag.SETTING_SHARE_POI, null));
		shares.put("x", new JSONObject().put("poi_item", new JSONObject().put("title", "x")).toString()); // stored without its time
		NaviAsstApp.mPref.edit().putString(Flag.SETTING_SHARE_POI, shares.toString()).commit();
		// A new driver starts the app again, reading the favourites and shares written before.
		driver = new AppDriver();
		home(false);
		click(R.id.btn_favorite);
		assertEquals(1, list(R.id.list_favorite).getAdapter().getCount());
		assertEquals(POINT, rowText(list(R.id.list_favorite), 0));
		assertEquals(1, list(R.id.list_share).getAdapter().getCount()); // the share without its time is left out
		assertEquals(POINT, rowText(list(R.id.list_share), 0));
		ViewFlipper pages = (ViewFlipper) driver.top().findViewById(R.id.flipper_my_favorite);
		// Tapping the title opens the choice of page; btn_share and btn_fav switch to it, and
		// choosing the page already shown keeps it.
		click(R.id.flipper_title);
		click(R.id.btn_share);
		assertEquals(1, pages.getDisplayedChild());
		assertTrue(((RadioButton) driver.top().findViewById(R.id.tvTitleShare)).isChecked());
		contextMenu(list(R.id.list_share), 0); // delete the shared place
		assertEquals(0, list(R.id.list_share).getAdapter().getCount());
		click(R.id.flipper_title);
		click(R.id.btn_fav);
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(((RadioButton) driver.top().findViewById(R.id.tvTitleFav)).isChecked());
		click(R.id.flipper_title);
		click(R.id.btn_fav); // the page already shown stays
		assertEquals(0, pages.getDisplayedChild());
		click(R.id.tvTitleShare);
		assertEquals(1, pages.getDisplayedChild());
		click(R.id.flipper_title);
		// The title's choice marks the share entry as selected while the shared page is shown.
		assertTrue(driver.top().findViewById(R.id.btn_share).isSelected());
		click(R.id.btn_share);
		assertEquals(1, pages.getDisplayedChild());
	}

	@Test
	public void favouriteOpensShowsOnMapSendsAndDeletes() {
		// Entry 1 of a favourite's context menu shows it on the map, the row's send view sends a P
		// message, and entry 2 deletes it. With none left, the empty background shows.
		home(true);
		CommonData.getInstance().setWifiApUseFul(true);
		LatLng point = camera();
		pointDetail();
		click(R.id.btn_save_to_fav);
		click(R.id.btn_navibar_left);
		click(R.id.btn_favorite);
		ListView favs = list(R.id.list_favorite);
		row(favs, 0);
		assertTrue(driver.top() instanceof PoiDetailActivity);
		assertEquals("取消收藏", text(R.id.txt_sav));
		back();
		contextMenu(favs, 1);
		assertTrue(driver.top() instanceof PoiMapViewActivity);
		assertAt(point, null, camera().longitude + "," + camera().latitude);
		back();
		favs.getAdapter().getView(0, null, favs).findViewById(R.id.layout_poi_send).performClick();
		assertAt(point, "P", toUnit(100));
		contextMenu(favs, 2);
		assertEquals(0, favs.getAdapter().getCount());
		assertEquals(View.VISIBLE, driver.top().findViewById(R.id.layout_empty_favorite_bg).getVisibility());
	}

	@Test
	public void favouritePickerGivesTheRouteItsEnd() {
		home(false);
		pointDetail();
		click(R.id.btn_save_to_fav);
		click(R.id.btn_navibar_left);
		// The route screen opens straight from an intent; picking the first favourite fills the
		// end field with its title.
		driver.startIntent(new Intent(app, RouteCalActivity.class));
		click(R.id.btn_fav_input);
		assertTrue(driver.top() instanceof FavoriteSelectActivity);
		assertEquals("选择终点", text(R.id.txt_navibar_title));
		row(list(R.id.list_fav), 0);
		assertTrue(driver.top() instanceof RouteCalActivity);
		assertEquals(POINT, text(R.id.et_end));
	}

	@Test
	public void naviconSmsBecomesAnUnreadSharedPlaceAndANotification() throws Exception {
		home(false);
		// The link carries ll as latitude,longitude, with title, address and two phone numbers
		// split by ';'. The notification opens home on the place, the shared row is marked unread
		// until opened, and calling dials the first number.
		sms("13800138000", "来自车友的地点 http://navicon.example/s?ll=39.90901,116.41066&title="
				+ URLEncoder.encode("北京饭店", "UTF-8") + "&addr=" + URLEncoder.encode("东长安街33号", "UTF-8")
				+ "&tel=010-111;010-222");
		Notification n = notifications().getNotification(1);
		assertTrue(n.tickerText.toString().startsWith("13800138000"));
		driver.startIntent(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(driver.top() instanceof HomeActivity);
		assertEquals("北京饭店", text(R.id.PoiName));
		click(R.id.btn_favorite);
		click(R.id.tvTitleShare);
		ListView shared = list(R.id.list_share);
		assertEquals(View.VISIBLE, shared.getAdapter().getView(0, null, shared).findViewById(R.id.img_unread).getVisibility());
		row(shared, 0);
		assertEquals("北京饭店", text(R.id.txt_poi_title));
		assertEquals("地址：东长安街33号", text(R.id.txt_poi_address));
		tap(R.id.btn_action_call);
		assertEquals("tel://010-111", dialled());
		back();
		assertEquals(View.GONE, shared.getAdapter().getView(0, null, shared).findViewById(R.id.img_unread).getVisibility());
		Intent wx = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// The first receiver for this action must be AppRegister; the broadcast is sent to run it
		// once.
		assertTrue(shadowOf(app).getReceiversForIntent(wx).get(0) instanceof AppRegister);
		app.sendBroadcast(wx); // registers the app with WeChat
		driver.settle(0);
	}

	@Test
	public void smsWithoutPlaceGivesThePlainNoticeAndOtherSmsPassOn() throws Exception {
		home(false);
		final int[] passedOn = { 0 };
		IntentFilter later = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		later.setPriority(-1); // below the app's receiver
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passedOn[0]++;
			}
		}, later);
		// A navicon message without a place still notifies, with the sender shown without its '+',
		// and is not passed to the lower receiver. The other message is passed on, adding no
		// notification and no shared place.
		sms("+8613900139000", "navicon: 打开导航助手查看");
		Notification n = notifications().getNotification(1);
		assertTrue(n.tickerText.toString().startsWith("13900139000"));
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("poi_item"));
		assertEquals(0, passedOn[0]);
		sms("10086", "余额提醒 ll=39.9,116.4");
		assertEquals(1, passedOn[0]);
		assertEquals(1, notifications().getAllNotifications().size());
		assertEquals(0, UserData.getInstance().getPoiShare().length());
	}

	// ---- helpers ----

	private void home(boolean wifi) {
		driver.start();
		if (wifi)
			click(R.id.btn_choseWiFi);
		click(R.id.btn_tiaoguo);
	}

	/** Long-presses the middle of the home map and opens the point's detail from its popup. */
	private void pointDetail() {
		View map = driver.top().findViewById(R.id.mapView);
		// The centre of the map in its own coordinates; the up event comes 1000 ms after the down,
		// with 1 s of settling between them.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		driver.settle(1000);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		driver.settle(800);
		// LinearLayoutPopup is the popup shown over the pressed point; clicking it opens the
		// detail.
		click(R.id.LinearLayoutPopup);
	}

	/** From a detail: 美食 around it, then the first result's detail (全聚德, with a phone). */
	private void placeDetail() {
		AdapterView<?> grid = (AdapterView<?>) driver.top().findViewById(R.id.gridview);
		// Tile 0 of the detail's grid searches around the place; the first result row then opens
		// its detail.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		driver.settle(800);
		assertTrue(driver.top() instanceof SearchResultActivity);
		row(list(R.id.list_search_result), 0);
	}

	private void favourites(int n) throws Exception {
		// Written straight to the preferences before start, so the app loads them. Keys k0, k1, …
		// share one position and differ only in title.
		JSONObject favs = new JSONObject();
		for (int i = 0; i < n; i++)
			favs.put("k" + i, new JSONObject().put("title", "f" + i).put("snippet", "a").put("lat", 31.7).put("lon", 119.9));
		app.getSharedPreferences(NaviAsstApp.PREF_NAME, 0).edit().putString(Flag.SETTING_MY_FAVORITE, favs.toString()).commit();
	}

	private void swipe(View v, float dx, float dy) {
		driver.swipe(v, dx, dy);
		driver.settle(800);
	}

	private void share(int target, Object umeng) throws Exception {
		// The platform field changes once the share goes through; the loop waits up to 20 × 500 ms
		// for that.
		Object before = field(umeng, "platform");
		click(R.id.btn_action_share);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
		for (int i = 0; i < 20 && field(umeng, "platform") == before; i++)
			driver.settle(500);
	}

	private static void nextSecond() throws InterruptedException {
		// Sleeps until 10 ms past the next whole second: at 300 ms into a second it sleeps 710 ms.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000); // shared places are keyed by the second
	}

	private void back() {
		driver.top().onBackPressed();
		driver.settle(800);
	}

	private void click(int id) {
		// tap clicks with no settling; click adds 800 ms for the screen change.
		tap(id);
		driver.settle(800);
	}

	private void tap(int id) {
		driver.top().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		return (ListView) driver.top().findViewById(id);
	}

	private static String rowText(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_poi_title)).getText().toString();
	}

	private void row(ListView list, int i) {
		// Passes the row's view, position and adapter id, as a real click on the row would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		driver.settle(800);
	}

	private void contextMenu(ListView list, int item) {
		// The menu is always shown for the first visible row; item is the index of the menu entry
		// to click.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		driver.settle(800);
	}

	private String dialled() {
		// Takes the next activity started by the app, which must be a dial, and returns its tel
		// URI.
		Intent dial = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	private com.amap.api.maps.AMap map() {
		return ((MapView) driver.top().findViewById(R.id.mapView)).getMap();
	}

	private LatLng camera() {
		return map().getCameraPosition().target;
	}

	/** Runs the app for ms without the host starting services; returns what went to the Wi-Fi link. */
	private String toUnit(long ms) {
		// Only the main looper is idled, so services are queued, not run. Each started-service
		// intent is drained, and only those carrying WIFI_WRITE add to the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		StringBuilder sent = new StringBuilder();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getStringExtra("WIFI_WRITE") != null)
				sent.append(i.getStringExtra("WIFI_WRITE"));
		return sent.toString();
	}

	/** Text holds "lng,lat" (inside a kml tag when tag is given) within 1e-4 of p. */
	private static void assertAt(LatLng p, String tag, String text) {
		// With tag "P" the text must hold <kml><P>lng,lat,N</P></kml>. Both values may be negative
		// and must lie within 1e-4 of p.
		String num = "(-?[\\d.]+),(-?[\\d.]+)";
		Matcher m = Pattern.compile(tag == null ? num : "<kml><" + tag + ">" + num + ",\\d+</" + tag + "></kml>").matcher(text);
		assertTrue(text, m.find());
		assertEquals(p.longitude, Double.parseDouble(m.group(1)), 1e-4);
		assertEquals(p.latitude, Double.parseDouble(m.group(2)), 1e-4);
	}

	private void sms(String from, String text) throws Exception {
		// One PDU per 70 characters, rounding up: 75 characters give (75 + 69) / 70 = 2 parts, of
		// 70 and 5 characters.
		byte[][] pdus = new byte[(text.length() + 69) / 70][];
		for (int i = 0; i < pdus.length; i++)
			pdus[i] = pdu(from, text.substring(i * 70, Math.min(text.length(), i * 70 + 70)));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		// Sent ordered, so receiver priorities decide the order and a receiver can stop it from
		// going further.
		app.sendOrderedBroadcast(sms, null);
		driver.settle(800);
	}

	/** A GSM SMS-DELIVER PDU with UCS-2 text. */
	private static byte[] pdu(String from, String text) {
		// Bytes follow the GSM SMS-DELIVER layout: SMSC length 0, first octet 4, sender digit
		// count, then type 0x91 with '+' or 0x81 without. The digits follow as swapped pairs, then
		// PID 0, DCS 8 for UCS-2, and seven timestamp bytes of 0x11.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		o.write(0);
		o.write(4);
		o.write(digits.length());
		o.write(from.startsWith("+") ? 0x91 : 0x81);
		// An odd count is padded with F. The digits "12345" become "12345F", written as 0x21 0x43
		// 0xF5.
		digits += digits.length() % 2 == 1 ? "F" : "";
		for (int i = 0; i < digits.length(); i += 2)
			o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		o.write(0);
		o.write(8);
		for (int i = 0; i < 7; i++)
			o.write(0x11);
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length is in bytes: 70 characters give 140, which fits in one byte.
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 gives null, which the share test uses to show that no page
		// exists.
		if (c.getResponseCode() != 200)
			return null;
		InputStream in = c.getInputStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Object field(Object o, String name) throws Exception {
		// Looks for the field on the class and then on each superclass. The NoSuchFieldException
		// is rethrown only once the top class, which has no superclass, also lacks it.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}
}
