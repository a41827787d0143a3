// Stand-in for the app's own server (SearchAPI's far end): a small HTTP server on 127.0.0.1 that computes its answers from the request and its own small data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubdata.MapData;

/**
 * Endpoints (GET unless said):
 *   autocomplete?keyword=&city=       place names of stubdata.MapData, comma separated
 *   POST share  (type,title,addr,ll,tel) stores the place, answers {"pid":N}; share/index/N shows it
 *   tmc/check?model=&serial=          "ok" for a known pair, else "refused"
 *   tmc/traffic?city=                 {"city","time":slot yyyyMMddHHmm,"span":"5","text":"road:state;.."}
 *   food/shops?lat=&lng=&range=&shopType=&sort=&page=  CategoryNavs, Shops, RecordCount, PageCount
 *   reviews?shopId=&page=             Reviews, RecordCount, PageCount
 *   update                            {"versionCode":N,"versionName","updateLog"}
 * Shop coordinates are Baidu (BD-09) degrees, as the app's food search sends its centre.
 */
public class StubServer {
	private static final String[][] TMC_PAIRS = { { "CRUZE", "SN1001" }, { "MALIBU", "SN2002" },
			{ "EPICA", "SN3003" }, { "SAIL", "SN4004" } };
	private static final String[] STATES = { "畅通", "缓行", "拥堵" };
	private static final String[][] ROADS = {
			{ "常州", "延陵西路", "和平北路", "通江大道", "关河路", "晋陵路" },
			{ "北京", "长安街", "二环路", "三环路", "京藏高速", "中关村大街" },
			{ "上海", "延安高架", "内环高架", "南北高架", "中山北路", "世纪大道" } };
	private static final int[] CAT_IDS = { 101, 102, 103, 104, 105 };
	private static final String[] CAT_NAMES = { "火锅", "川菜", "江浙菜", "西餐", "小吃快餐" };
	private static final String[][] SHOP_NAMES = {
			{ "小龙坎火锅", "海底捞火锅", "德庄火锅", "重庆鸡公煲", "老码头火锅" },
			{ "蜀香阁", "川味观", "麻辣诱惑", "眉州东坡", "巴蜀人家" },
			{ "常州宾馆中餐厅", "外婆家", "绿茶餐厅", "天目湖鱼头馆", "新荣记" },
			{ "必胜客", "王品牛排", "萨莉亚", "豪客来", "花园西餐厅" },
			{ "马复兴面馆", "迎桂馄饨", "加蟹小笼包", "肯德基", "麦当劳" } };
	private static final String[] PHRASES = { "味道不错，还会再来", "服务热情，上菜很快",
			"环境一般，价格实惠", "排队有点久，但值得", "分量足，朋友都喜欢" };
	private static final double CENTER_LAT = 31.7840, CENTER_LNG = 119.9620; // 常州, BD-09

	private final HttpServer server;
	private final int versionCode;
	private final List<Map<String, String>> shared = new ArrayList<Map<String, String>>();

	private StubServer(int port, int versionCode) throws IOException {
		this.versionCode = versionCode;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Port 0 takes any free port. The update version comes from "stubserver.versionCode" (10, the app's own: no update). */
	public static StubServer start(int port) {
		return start(port, Integer.getInteger("stubserver.versionCode", 10));
	}

	public static StubServer start(int port, int versionCode) {
		try {
			return new StubServer(port, versionCode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** args: [port (8089)] [update versionCode]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StubServer s = args.length > 1 ? start(port, Integer.parseInt(args[1])) : start(port);
		System.out.println("stub server at " + s.url());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		InputStream in = ex.getRequestBody();
		parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), q);
		String path = ex.getRequestURI().getPath();
		String body;
		int status = 200;
		if (path.equals("/autocomplete")) {
			body = autoComplete(q.get("keyword"), q.get("city"));
		} else if (path.equals("/share") && ex.getRequestMethod().equals("POST")) {
			synchronized (shared) {
				// Shared places live only in this in-memory list and are lost when the server
				// stops. The pid is the 1-based list position, so the first share gets pid 1.
				shared.add(q);
				body = "{\"pid\":" + shared.size() + "}";
			}
		} else if (path.startsWith("/share/index/")) {
			body = sharedPlace(path.substring("/share/index/".length()));
			if (body == null) {
				status = 404;
				body = "";
			}
		} else if (path.equals("/tmc/check")) {
			body = tmcCheck(q.get("model"), q.get("serial")) ? "ok" : "refused";
		} else if (path.equals("/tmc/traffic")) {
			body = traffic(q.containsKey("city") ? q.get("city") : "");
		} else if (path.equals("/food/shops")) {
			body = shops(q);
		} else if (path.equals("/reviews")) {
			body = reviews(num(q, "shopId", 0), Math.max(1, num(q, "page", 1)));
		} else if (path.equals("/update")) {
			body = "{\"versionCode\":" + versionCode + ",\"versionName\":\"1." + Math.max(0, versionCode / 10 - 1)
					+ "." + versionCode % 10 + "\",\"updateLog\":" + str("版本 " + versionCode + "：修复问题，改进路况服务") + "}";
		} else {
			status = 404;
			body = "not found: " + path;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String text, Map<String, String> q) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static int num(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double dbl(Map<String, String> q, String key) {
		try {
			return Double.parseDouble(q.get(key));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String autoComplete(String keyword, String city) {
		StringBuilder sb = new StringBuilder();
		if (keyword == null || keyword.trim().isEmpty())
			return "";
		String k = keyword.trim().toLowerCase();
		for (MapData.Place p : MapData.search(k, city)) {
			if (p.name.toLowerCase().contains(k) && sb.length() < 400)
				sb.append(sb.length() > 0 ? "," : "").append(p.name.replace(',', ' '));
		}
		return sb.toString();
	}

	private String sharedPlace(String pid) {
		synchronized (shared) {
			int i = Integer.parseInt(pid) - 1;
			if (i < 0 || i >= shared.size())
				return null;
			Map<String, String> p = shared.get(i);
			return p.get("title") + "\n" + p.get("addr") + "\n" + p.get("ll") + "\n" + p.get("tel");
		}
	}

	/**
	 * Only the four fixed model and serial pairs in TMC_PAIRS pass, compared ignoring case.
	 */
	private static boolean tmcCheck(String model, String serial) {
		for (String[] pair : TMC_PAIRS)
			if (pair[0].equalsIgnoreCase(model) && pair[1].equalsIgnoreCase(serial))
				return true;
		return false;
	}

	/** Each road's state follows from its name and the 5-minute slot; rush hours are worse. */
	private static String traffic(String city) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / 5 * 5);
		long slot = c.getTimeInMillis() / 300000;
		int hour = c.get(Calendar.HOUR_OF_DAY);
		boolean rush = (hour >= 7 && hour < 9) || (hour >= 17 && hour < 19);
		String[] roads = { city + "环路", city + "大道", city + "中路" };
		for (String[] r : ROADS)
			if (city.contains(r[0]))
				roads = java.util.Arrays.copyOfRange(r, 1, r.length);
		StringBuilder sb = new StringBuilder();
		for (String road : roads) {
			// Road states are not measured. Each level is the road name's hash times 7 plus the
			// 5-minute slot number, mod 3. In rush hours the level rises one step, but never past
			// index 2.
			int level = (int) Math.floorMod(road.hashCode() * 7L + slot, 3L);
			if (rush && level < 2)
				level++;
			sb.append(sb.length() > 0 ? ";" : "").append(road).append(':').append(STATES[level]);
		}
		return "{\"city\":" + str(city) + ",\"time\":\"" + new SimpleDateFormat("yyyyMMddHHmm").format(c.getTime())
				+ "\",\"span\":\"5\",\"text\":" + str(sb.toString()) + "}";
	}

	/** Shop i lies on a spiral around the centre: 250 m + 160 m per shop. */
	private static double[] shopLoc(int i) {
		double a = Math.toRadians(i * 137.5), r = 250 + i * 160;
		return new double[] { CENTER_LAT + r * Math.cos(a) / 111320,
				CENTER_LNG + r * Math.sin(a) / (111320 * Math.cos(Math.toRadians(CENTER_LAT))) };
	}

	private static String shops(Map<String, String> q) {
		final double lat = dbl(q, "lat"), lng = dbl(q, "lng");
		int range = num(q, "range", 0), shopType = num(q, "shopType", 0), sort = num(q, "sort", 1);
		int page = Math.max(1, num(q, "page", 1));
		final boolean hasCenter = !Double.isNaN(lat) && !Double.isNaN(lng);
		int[] counts = new int[CAT_IDS.length];
		List<Integer> found = new ArrayList<Integer>();
		// The same 25 shops appear for every request. Shop i sits on the spiral from shopLoc and
		// belongs to category i % 5, and its price and power come from the fixed formulas below.
		for (int i = 0; i < 25; i++) {
			double[] ll = shopLoc(i);
			if (hasCenter && range > 0 && MapData.distance(lat, lng, ll[0], ll[1]) > range)
				continue;
			counts[i % 5]++;
			if (shopType == 0 || shopType == 10 || CAT_IDS[i % 5] == shopType)
				found.add(i);
		}
		Comparator<Integer> order;
		if (sort == 2)
			order = Comparator.comparingInt(i -> -power(i));
		else if (sort == 3)
			order = Comparator.comparingInt(StubServer::price);
		else
			order = Comparator.comparingDouble(i -> hasCenter ? MapData.distance(lat, lng, shopLoc(i)[0], shopLoc(i)[1]) : i);
		found.sort(order);
		StringBuilder sb = new StringBuilder("{\"CategoryNavs\":[{\"CategoryID\":10,\"CategoryName\":\"全部\",\"ShopCount\":");
		int all = 0;
		for (int n : counts)
			all += n;
		sb.append(all).append('}');
		for (int c = 0; c < CAT_IDS.length; c++)
			if (counts[c] > 0)
				sb.append(",{\"CategoryID\":").append(CAT_IDS[c]).append(",\"CategoryName\":").append(str(CAT_NAMES[c]))
						.append(",\"ShopCount\":").append(counts[c]).append('}');
		sb.append("],\"Shops\":[");
		List<Integer> pageList = MapData.page(found, page - 1, 10);
		for (int k = 0; k < pageList.size(); k++) {
			int i = pageList.get(k);
			double[] ll = shopLoc(i);
			String region = Math.abs(ll[0] - CENTER_LAT) > Math.abs(ll[1] - CENTER_LNG)
					? (ll[0] > CENTER_LAT ? "新北区" : "武进区") : (ll[1] > CENTER_LNG ? "天宁区" : "钟楼区");
			sb.append(k > 0 ? "," : "").append("{\"ShopID\":").append(1001 + i)
					.append(",\"ShopName\":").append(str(SHOP_NAMES[i % 5][i / 5]))
					.append(",\"RegionName\":").append(str(region))
					.append(",\"CategoryName\":").append(str(CAT_NAMES[i % 5]))
					.append(",\"Latitude\":").append(String.format(Locale.US, "%.6f", ll[0]))
					.append(",\"Longitude\":").append(String.format(Locale.US, "%.6f", ll[1]))
					.append(",\"AvgPrice\":").append(price(i)).append(",\"ShopPower\":").append(power(i))
					.append(",\"DefaultPic\":\"\",\"AltName\":\"\",\"PhoneNo\":\"0519-8").append(6100000 + i * 1373)
					.append("\",\"PhoneNo2\":\"\",\"ShopTags\":").append(str(CAT_NAMES[i % 5]))
					.append(",\"DishTags\":\"\",\"WriteUp\":\"\"}");
		}
		return sb.append("],\"RecordCount\":").append(found.size()).append(",\"PageCount\":")
				.append((found.size() + 9) / 10).append('}').toString();
	}

	private static int price(int i) {
		return new int[] { 90, 70, 110, 120, 25 }[i % 5] + i * 7 % 30;
	}

	private static int power(int i) {
		return 30 + i * 3 % 21;
	}

	/** 15 to 25 reviews per shop (15 + shopId % 11), ten a page, newest first. */
	private static String reviews(int shopId, int page) {
		// Reviews are generated, not stored. Nickname, price, star and phrase all derive from
		// shopId and the review index. Each review's time steps back one day per index from now.
		int count = 15 + Math.abs(shopId) % 11;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder("{\"Reviews\":[");
		for (int i = (page - 1) * 10; i < Math.min(count, page * 10); i++) {
			int h = Math.abs(shopId * 31 + i * 17);
			sb.append(i > (page - 1) * 10 ? "," : "").append("{\"UserNickName\":").append(str("食客" + (h % 1000)))
					.append(",\"AvgPrice\":").append(i % 4 == 0 ? 0 : 20 + h % 80)
					.append(",\"Star\":").append(30 + h % 5 * 5)
					.append(",\"ReviewBody\":").append(str(PHRASES[h % PHRASES.length]))
					.append(",\"Time\":\"").append(fmt.format(new Date(now - i * 86400000L - h % 3600 * 1000L)))
					.append("\"}");
		}
		return sb.append("],\"RecordCount\":").append(count).append(",\"PageCount\":").append((count + 9) / 10)
				.append('}').toString();
	}
}
