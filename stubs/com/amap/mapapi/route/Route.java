// Stand-in for the legacy AMap SDK's Route: drive and bus plans computed from the two end points and the shared map data.
package com.amap.mapapi.route;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import stubdata.MapData;

public class Route {

	public static class FromAndTo {
		final GeoPoint from;
		final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	private final GeoPoint start;
	private final String startPlace;
	private final List<Segment> steps = new ArrayList<Segment>();
	private final List<String> descriptions = new ArrayList<String>();
	private String overview;
	private int length;

	private Route(GeoPoint start) {
		this.start = start;
		MapData.Place p = MapData.nearest(lat(start), lng(start));
		startPlace = p != null ? p.name : "起点";
	}

	/**
	 * Bus modes 1 (no subway), 2 (fastest), 3 (fewest transfers), 4 (least walking) give three plans
	 * of walk and ride steps (Segment), none for points more than 100 km apart; drive modes 11 (avoid
	 * tolls), 12 (fastest), 13 (shortest) give one plan of DriveSegment steps. Without a network it
	 * fails, as the SDK does.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
		if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
			throw new AMapException("起点或终点无效");
		}
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			throw new AMapException("http连接失败 - ConnectionException");
		}
		List<Route> routes = new ArrayList<Route>();
		// The AMap SDK asks its servers and returns routes that follow the roads; here every plan
		// lies on the straight line between the two ends, with lengths taken from that line times
		// a fixed factor and road and stop names taken from the nearest place in MapData.
		if (mode >= 10) {
			routes.add(drive(fromAndTo.from, fromAndTo.to, mode));
		} else if (distance(fromAndTo.from, fromAndTo.to) <= 100000) {
			for (int k = 0; k < 3; k++) {
				routes.add(bus(fromAndTo.from, fromAndTo.to, mode, k));
			}
		}
		return routes;
	}

	private static Route drive(GeoPoint a, GeoPoint b, int mode) {
		Route r = new Route(a);
		double d = distance(a, b);
		double factor = mode == 13 ? 1.2 : (mode == 11 ? 1.4 : 1.3);
		int n = Math.max(3, Math.min(6, 3 + (int) (d / 5000)));
		int seed = (a.toString() + b).hashCode() & 0x7fffffff;
		// uneven pieces of the straight line, weights 1..4 taken from the points
		int[] w = new int[n];
		int sum = 0;
		for (int i = 0; i < n; i++) {
			w[i] = 1 + ((seed >> (2 * i)) & 3);
			sum += w[i];
		}
		String[] turns = { "左转", "右转", "直行" };
		StringBuilder roads = new StringBuilder();
		int acc = 0;
		for (int i = 0; i < n; i++) {
			GeoPoint p = between(a, b, (double) acc / sum);
			acc += w[i];
			GeoPoint q = between(a, b, (double) acc / sum);
			int len = (int) Math.round(distance(p, q) * factor);
			String road = roadNear(between(p, q, 0.5));
			String action = i == n - 1 ? "到达终点" : turns[(seed >> i) % 3];
			r.add(new DriveSegment(p, q, road, action, len, minutes(len, 40)), len,
					"沿" + road + "行驶" + meters(len) + (i == n - 1 ? "，到达终点" : "后" + action));
			if (roads.indexOf(road) < 0) {
				roads.append(roads.length() > 0 ? "→" : "").append(road);
			}
		}
		r.overview = roads + "\n全程" + meters(r.length);
		return r;
	}

	private static Route bus(GeoPoint a, GeoPoint b, int mode, int plan) {
		Route r = new Route(a);
		double d = distance(a, b);
		int seed = ((a.toString() + b).hashCode() * 31 + plan * 977) & 0x7fffffff;
		double walk = Math.max(100, Math.min(800, d * 0.08)) * (1 + plan * 0.25) * (mode == 4 ? 0.5 : 1);
		walk = Math.min(walk, d * 0.2);
		boolean transfer = mode != 3 && plan == 1 && d > 3000;
		List<GeoPoint> stops = new ArrayList<GeoPoint>();
		stops.add(between(a, b, walk / Math.max(d, 1)));
		if (transfer) {
			stops.add(between(a, b, 0.5));
		}
		stops.add(between(a, b, 1 - walk / Math.max(d, 1)));

		int w1 = (int) Math.round(distance(a, stops.get(0)));
		r.add(new Segment(a, stops.get(0)), w1,
				"从起点步行" + w1 + "米到达" + stopName(stops.get(0)));
		StringBuilder lines = new StringBuilder();
		int stopCount = 0;
		int busLen = 0;
		for (int i = 0; i + 1 < stops.size(); i++) {
			GeoPoint on = stops.get(i);
			GeoPoint off = stops.get(i + 1);
			String line = ((seed / (i == 0 ? 1 : 211)) % 200 + 1) + "路";
			int len = (int) Math.round(distance(on, off) * 1.25);
			int count = Math.max(1, len / 900);
			r.add(new Segment(on, off), len,
					"在" + stopName(on) + "上车，乘坐" + line + "，经过" + count + "站，到达" + stopName(off) + "下车");
			lines.append(lines.length() > 0 ? "→" : "").append(line);
			stopCount += count;
			busLen += len;
		}
		GeoPoint last = stops.get(stops.size() - 1);
		int w2 = (int) Math.round(distance(last, b));
		r.add(new Segment(last, b), w2, "步行" + w2 + "米到达终点");
		r.overview = lines + "\n乘车" + stopCount + "站 约" + meters(busLen) + " 步行" + (w1 + w2) + "米";
		return r;
	}

	private void add(Segment seg, int len, String description) {
		steps.add(seg);
		descriptions.add(description);
		length += len;
	}

	public int getStepCount() {
		return steps.size();
	}

	public Segment getStep(int index) {
		return steps.get(index);
	}

	public String getStepedDescription(int index) {
		return descriptions.get(index);
	}

	public GeoPoint getStartPos() {
		return start;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public String getOverview() {
		return overview;
	}

	/** Metres. */
	public int getLength() {
		return length;
	}

	public GeoPoint getLowerLeftPoint() {
		return corner(true);
	}

	public GeoPoint getUpperRightPoint() {
		return corner(false);
	}

	private GeoPoint corner(boolean lower) {
		int lat = lower ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		int lon = lat;
		for (Segment s : steps) {
			for (GeoPoint p : new GeoPoint[] { s.getFirstPoint(), s.getLastPoint() }) {
				lat = lower ? Math.min(lat, p.getLatitudeE6()) : Math.max(lat, p.getLatitudeE6());
				lon = lower ? Math.min(lon, p.getLongitudeE6()) : Math.max(lon, p.getLongitudeE6());
			}
		}
		return new GeoPoint(lat, lon);
	}

	private static String stopName(GeoPoint p) {
		MapData.Place place = MapData.nearest(lat(p), lng(p));
		return (place != null ? place.name : "路口") + "站";
	}

	/** The road of the nearest place's address: "新北区太湖东路9号" gives "太湖东路". */
	private static String roadNear(GeoPoint p) {
		MapData.Place place = MapData.nearest(lat(p), lng(p));
		String s = place != null && place.address != null ? place.address.replaceAll("[0-9-]+号.*$", "") : "";
		s = s.substring(Math.max(s.lastIndexOf('区'), Math.max(s.lastIndexOf('市'), s.lastIndexOf('县'))) + 1);
		return s.length() > 0 ? s : "无名道路";
	}

	private static int minutes(int meters, int kmh) {
		return Math.max(1, (int) Math.round(meters * 60.0 / (kmh * 1000)));
	}

	private static String meters(int m) {
		return m >= 1000 ? String.format("%.1f公里", m / 1000.0) : m + "米";
	}

	private static GeoPoint between(GeoPoint a, GeoPoint b, double t) {
		return new GeoPoint((int) Math.round(a.getLatitudeE6() + (b.getLatitudeE6() - a.getLatitudeE6()) * t),
				(int) Math.round(a.getLongitudeE6() + (b.getLongitudeE6() - a.getLongitudeE6()) * t));
	}

	private static double distance(GeoPoint a, GeoPoint b) {
		return MapData.distance(lat(a), lng(a), lat(b), lng(b));
	}

	private static double lat(GeoPoint p) {
		return p.getLatitudeE6() / 1E6;
	}

	private static double lng(GeoPoint p) {
		return p.getLongitudeE6() / 1E6;
	}
}
