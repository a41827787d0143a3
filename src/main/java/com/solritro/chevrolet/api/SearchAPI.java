/*
 * Builds the server requests for autocomplete, sharing a place, the live-traffic check and the
 * food and review pages, and hands each one to the shared asynchronous client. Every URL is
 * getServerUrl plus a path and a query whose text values pass through encode. The answer goes to
 * the caller's handler on the caller's looper. Tmc_Check alone wraps the answer: it clears
 * NaviAsstApp.isCheck first and turns the reply into one message on the given Handler.
 */
package com.solritro.chevrolet.api;

import android.os.Handler;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.http.AsyncHttpClient;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.widget.MyPoiInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Requests to the app's own server. Every address is built from getServerUrl, the one setting
 * that says where the server is.
 */
public class SearchAPI {

	/** Tmc_Check results sent to its handler; msg.obj holds the server's answer or error text. */
	public static final int TMC_CHECK_OK = 0x7101;
	private static final int TMC_CHECK_REFUSED = 0x7102;
	public static final int TMC_CHECK_FAILED = 0x7103;

	/**
	 * Created on the first getInstance call and kept for the life of the process; the class holds
	 * no other state.
	 */
	private static SearchAPI mSearchAPI = null;

	public static SearchAPI getInstance() {
		if (mSearchAPI == null) {
			mSearchAPI = new SearchAPI();
		}
		return mSearchAPI;
	}

	/**
	 * Base URL of the server, ending with '/'. Set by the system property "chevrolet.server".
	 */
	public static String getServerUrl() {
		// Read on every call, so a changed property takes effect on the next request; paths are
		// appended without a slash, hence the trailing '/'.
		return System.getProperty("chevrolet.server", "http://127.0.0.1:8089/");
	}

	static String encode(String s) {
		try {
			// Form encoding in UTF-8: null becomes "", and "a b&c" becomes "a+b%26c", so a value
			// cannot split the query. Java always supports UTF-8, so the catch is not reached in
			// practice.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private AsyncHttpClient client() {
		return HttpClientUtils.getInstance().getAsyncHttpClient();
	}

	/**
	 * Answers the matching place names of the current city, separated by commas.
	 */
	public void getAutoComplete(String keyword, AsyncHttpResponseHandler handler) {
		client().get(getServerUrl() + "autocomplete?keyword=" + encode(keyword) + "&city="
				+ encode(CommonData.getInstance().getCityName()), handler);
	}

	/**
	 * query is the form text built by the caller ("&title=..&addr=..&ll=..&tel=.."). The server
	 * stores the place and answers {"pid": N}.
	 */
	public void postPoiInfo(MyPoiInfo item, String query, int shareType, AsyncHttpResponseHandler handler) {
		// The body is "type=" followed by query exactly as given, so query must start with '&' and
		// already be encoded; shareType 2 with "&title=x" sends "type=2&title=x".
		client().post(getServerUrl() + "share", "type=" + shareType + query, handler);
	}

	/**
	 * Asks the server whether the model and serial may use live traffic, then sends handler one
	 * message: TMC_CHECK_OK, TMC_CHECK_REFUSED, or TMC_CHECK_FAILED when the server
	 * could not be reached.
	 */
	public void Tmc_Check(String model, String serial, final Handler handler) {
		// Cleared before the request goes out; NaviAsstApp sets it back when the answer message
		// arrives.
		NaviAsstApp.isCheck = false;
		client().get(getServerUrl() + "tmc/check?model=" + encode(model) + "&serial=" + encode(serial),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Only a trimmed answer of exactly "ok" passes; any other text, such as
						// "OK" or an empty body, counts as a refusal.
						int what = "ok".equals(content.trim()) ? TMC_CHECK_OK : TMC_CHECK_REFUSED;
						handler.obtainMessage(what, content.trim()).sendToTarget();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.obtainMessage(TMC_CHECK_FAILED, content).sendToTarget();
					}
				});
	}

	/**
	 * One page (ten shops) of the shops within range metres of center. The answer holds
	 * CategoryNavs, Shops, RecordCount and PageCount.
	 */
	public void food_searchShop(int cityId, GeoPoint center, int range, int shopType, int sort,
			int page, AsyncHttpResponseHandler handler) {
		StringBuilder url = new StringBuilder(getServerUrl()).append("food/shops?cityId=").append(cityId)
				.append("&range=").append(range).append("&shopType=").append(shopType)
				.append("&sort=").append(sort).append("&page=").append(page)
				.append("&lat=").append(center.getLatitudeE6() / 1E6)
				.append("&lng=").append(center.getLongitudeE6() / 1E6);
		client().get(url.toString(), handler);
	}

	/**
	 * One page (ten reviews) of a shop's reviews: Reviews, RecordCount, PageCount.
	 */
	void getShopReviews(int shopId, int page, AsyncHttpResponseHandler handler) {
		client().get(getServerUrl() + "reviews?shopId=" + shopId + "&page=" + page, handler);
	}
}
