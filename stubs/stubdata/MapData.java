// Stand-in map data shared by every search, suggestion and geocode stand-in: reads places.tsv (GCJ-02 degrees).
package stubdata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places come from the bundled places.tsv resource, read once into an unmodifiable list. Search,
 * nearby and nearest only filter that local list instead of asking an online map service. Lines
 * without exactly seven tab-separated fields are skipped.
 */
public final class MapData {
	public static final class Place {
		public final String name, address, tel, type, city;
		public final double lat, lng;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			tel = f[2];
			type = f[3];
			city = f[4];
			lat = Double.parseDouble(f[5]);
			lng = Double.parseDouble(f[6]);
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(
						MapData.class.getResourceAsStream("places.tsv"), "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					String[] f = line.split("\t");
					if (f.length == 7)
						list.add(new Place(f));
				}
				r.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	private static boolean has(String text, String part) {
		return text.toLowerCase().contains(part.toLowerCase());
	}

	public static List<Place> search(String keyword, String city) {
		List<Place> res = new ArrayList<Place>();
		for (Place p : all()) {
			boolean k = keyword == null || keyword.length() == 0 || has(p.name, keyword)
					|| has(p.type, keyword) || has(p.address, keyword);
			boolean c = city == null || city.length() == 0 || has(p.city, city)
					|| has(city, p.city);
			if (k && c)
				res.add(p);
		}
		return res;
	}

	public static List<Place> nearby(String keyword, final double lat, final double lng,
			int radiusMeters) {
		List<Place> res = new ArrayList<Place>();
		for (Place p : search(keyword, null))
			if (distance(lat, lng, p.lat, p.lng) <= radiusMeters)
				res.add(p);
		Collections.sort(res, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		return res;
	}

	public static Place nearest(double lat, double lng) {
		List<Place> res = nearby(null, lat, lng, Integer.MAX_VALUE);
		return res.isEmpty() ? null : res.get(0);
	}

	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double dLat = r2 - r1, dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static <T> List<T> page(List<T> list, int pageIndex0, int pageSize) {
		int from = Math.max(0, pageIndex0) * pageSize;
		if (from >= list.size())
			return new ArrayList<T>();
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}
}
