/*
 * Loads the city table once from the raw citylist plist resource and answers lookups over it: by
 * city code, by the city nearest a map point, and by keyword for a filtered, sectioned list. Code
 * and point lookups scan every item in order. searchByKeyword fills curCityListItems and
 * initial_letters, which getCurCityItems and getCurCitySections then read. One overload instead
 * asks a reverse-geocoding service over HTTP and reads the city from its XML reply.
 */
package com.solritro.chevrolet.model;

import android.net.ParseException;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.xml.plist.PListXMLHandler;
import com.solritro.chevrolet.utils.xml.plist.PListXMLParser;
import com.solritro.chevrolet.utils.xml.plist.domain.Array;
import com.solritro.chevrolet.utils.xml.plist.domain.Dict;
import com.solritro.chevrolet.utils.xml.plist.domain.PListObject;
import com.solritro.chevrolet.utils.xml.plist.domain.PListObjectType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CityList {

	private static CityList sharedCityList = null;

	private Array cityListObj;
	private ArrayList<CityBasicItem> cityListItems;

	/**
	 * Holds the result of the last searchByKeyword call. The same list is cleared and refilled on
	 * each search, so a caller holding it sees it change.
	 */
	private ArrayList<CityBasicItem> curCityListItems;
	/**
	 * Sorted, de-duplicated initial letters of the current results; null until the first search.
	 */
	private Set<String> initial_letters;

	public static CityList getInstance() {
		if (sharedCityList == null) {
			sharedCityList = new CityList();
			sharedCityList.init();
		}
		return sharedCityList;
	}

	public CityList() {
		cityListObj = null;
		cityListItems = null;
		curCityListItems = new ArrayList<CityBasicItem>();
		initial_letters = null;
	}

	/**
	 * Reads the resource as UTF-8 text, parses it as a plist, and only if the root is an array
	 * turns each element into a CityBasicItem. Each element is cast to Dict, so an entry that is
	 * not a dictionary throws ClassCastException. On a caught failure, cityListItems stays null
	 * and the code lookups return null.
	 */
	public void init() {

		long time1 = System.nanoTime();
		long time2;
		try {
			InputStream is = NaviAsstApp.app.getResources().openRawResource(R.raw.citylist);
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}

			String plistXml = writer.toString();

			PListXMLHandler handler = new PListXMLHandler();
			PListXMLParser parse = new PListXMLParser();
			parse.setHandler(handler);
			parse.parse(plistXml);

			PListObject rootElement = handler.getPlist().getRootElement();

			if (rootElement.getType() == PListObjectType.ARRAY) {
				cityListObj = (Array) rootElement;
			}
			// Both catch blocks return, so time2 is definitely assigned when the timing log below
			// reads it.
			time2 = System.nanoTime();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		LOG.d("init city list time " + (System.nanoTime() - time1) + "  " + (time2 - time1));

		if (cityListObj != null) {
			cityListItems = new ArrayList<CityBasicItem>();
			Iterator<PListObject> it = cityListObj.iterator();
			while (it.hasNext()) {
				Dict cityItem = (Dict) it.next();
				cityListItems.add(new CityBasicItem(cityItem));
			}

		}
	}

	/**
	 * Matches the code case-insensitively, and the first match wins. Returns null when nothing
	 * matches or the table was never loaded.
	 */
	public String getCityNameByCode(String citycode) {

		if (cityListItems != null) {
			for (int i = 0; i < cityListItems.size(); i++) {
				CityBasicItem item = cityListItems.get(i);
				if (item.getCode().equalsIgnoreCase(citycode)) {
					return item.getName();
				}
			}
		}
		return null;
	}

	public CityBasicItem getCityByCityCode(String citycode) {
		if (cityListItems != null) {
			for (int i = 0; i < cityListItems.size(); i++) {
				CityBasicItem item = cityListItems.get(i);
				if (item.getCode().equalsIgnoreCase(citycode)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the code of the nearest city, using distance from CommonUtils.distanceBetween. The
	 * search starts from a 1e9 ceiling, so an empty list, or every distance at or above it, yields
	 * the empty string. Ties keep the earlier city because the comparison is strict.
	 */
	public String getCityCodeByGeoPoint(GeoPoint gpt) {

		String code = "";
		double mindistance = 1000000000;
		for (int i = 0; i < cityListItems.size(); i++) {
			CityBasicItem item = cityListItems.get(i);

			double tmpdistance = CommonUtils.distanceBetween(gpt, item.getCoord());
			if (mindistance > tmpdistance) {
				code = item.getCode();
				mindistance = tmpdistance;
			}
		}
		return code;
	}

	/**
	 * Same nearest-city scan as getCityCodeByGeoPoint, but returns the name.
	 */
	public String getCityNameByGeoPoint(GeoPoint gpt) {

		String cityName = "";
		double mindistance = 1000000000;
		for (int i = 0; i < cityListItems.size(); i++) {
			CityBasicItem item = cityListItems.get(i);

			double tmpdistance = CommonUtils.distanceBetween(gpt, item.getCoord());
			if (mindistance > tmpdistance) {
				cityName = item.getName();
				mindistance = tmpdistance;
			}
		}
		return cityName;
	}

	/**
	 * v is never read; it only selects this overload, which queries the remote service instead of
	 * the local table. Coordinates are sent as longitude,latitude in decimal degrees, e.g.
	 * longitudeE6 116400000 and latitudeE6 39900000 become "&location=116.4,39.9". Any network or
	 * parse failure yields null.
	 */
	public String getCityNameByGeoPoint(GeoPoint gpt, int v) {
		String cityName;
		String city_loc = null;

		String location = "&location="+String.valueOf(gpt.getLongitudeE6()/ 1000000.0)+","+String.valueOf(gpt.getLatitudeE6()/ 1000000.0);
		String urlString = "http://api.map.baidu.com/telematics/v3/reverseGeocoding?coord_type=gcj02&ak=YOUR_BAIDU_AK"+location;
		try {
		   city_loc = HttpGetServe(urlString);
		} catch (Exception ex) {

		   ex.printStackTrace();
		}
		cityName = getcityName(city_loc);
		// drop the trailing character of the returned city name
		if(cityName != null&& cityName.length() != 0){
			cityName = cityName.substring(0,cityName.length()-1);
		}
		return cityName;
	}
	

	/**
	 * Parses the reply as XML with entity expansion turned off and returns the text of the first
	 * city element. A null reply or malformed XML gives null. So does a missing city element,
	 * through the caught NullPointerException.
	 */
	private String getcityName(String city_loc){
		String cityname = null;
		
		if(city_loc == null){
			cityname = null;
		}else{
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(city_loc));
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			NodeList node = root.getElementsByTagName("city");
			Node cityNode = node.item(0);
			Node cityTextNode = cityNode.getFirstChild();
			cityname = cityTextNode.getNodeValue();
		} catch (Exception e) {
			   e.printStackTrace();
			}
		}
		return cityname;

	}
	//HTTP GET 连接访问
	private String HttpGetServe(String urlString) throws Exception{
		 
		 // Returns the response body only on HTTP 200, and null for any other status or a caught
		 // transport error. Each request uses a new client with 5-second connect and read
		 // timeouts.
		 HttpResponse response;
		 HttpGet request = new HttpGet(urlString);
		 String responseString = null;
		  try {
		   HttpClient client = new DefaultHttpClient();
		   client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		   client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		   
		   response = client.execute(request);
		  } catch (ClientProtocolException e) {
		   e.printStackTrace();
		   return responseString;
		  } catch (IOException e) {
		   e.printStackTrace();
		   return responseString;
		  }
		  if (response!= null) {
		   if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    try {
		     responseString = EntityUtils.toString(response.getEntity()); 
		    } catch (ParseException e) {
		     e.printStackTrace();
		     return responseString;
		    } catch (IOException e) {
		     e.printStackTrace();
		     return responseString;
		    }
		    
		   }
		  }
		  return responseString;
	}

	/**
	 * Same nearest-city scan, returning the cityId read at load time. Returns 1 when the list is
	 * empty or no city falls under the starting ceiling.
	 */
	public Integer getDianpingCodeByGeoPoint(GeoPoint gpt) {

		Integer code = 1;
		double mindistance = 1000000000;
		for (int i = 0; i < cityListItems.size(); i++) {
			CityBasicItem item = cityListItems.get(i);
			double tmpdistance = CommonUtils.distanceBetween(gpt, item.getCoord());
			if (mindistance > tmpdistance) {
				code = item.getDianpinCode();
				mindistance = tmpdistance;
			}
		}
		return code;
	}

	public ArrayList<CityBasicItem> getAllCityList() {
		return cityListItems;
	}

	/**
	 * A null or empty keyword, or "all" in any case, keeps every city. Otherwise a city is kept
	 * when the keyword appears, ignoring case, in its name, in its pinyin with spaces removed, or
	 * in the initials of its space-separated pinyin syllables. For example, pinyin "bei jing"
	 * matches "jing", "beij" and "bj".
	 */
	public void searchByKeyword(String keyword) {
		curCityListItems.clear();
		initial_letters = new TreeSet<String>();

		for (int i = 0; i < cityListItems.size(); i++) {
			CityBasicItem item = cityListItems.get(i);

			if (keyword != null && keyword.compareToIgnoreCase("all") != 0 && keyword.length() >= 1) {
				boolean bMatchFullName = item.getName().toLowerCase().indexOf(keyword.toLowerCase()) >= 0;
				boolean bMatchPinyin = item.getPinyin().replaceAll(" ", "").toLowerCase().indexOf(keyword.toLowerCase()) >= 0;
				// Splitting on single spaces can yield empty pieces; the loop skips them so they
				// add no initial.
				String[] array = item.getPinyin().toLowerCase().split(" ");
				StringBuilder firstLetter = new StringBuilder();
				for (int k = 0; k < array.length; k++) {
					String splitItem = array[k];
					if (splitItem == null || splitItem.length() < 1)
						continue;

					firstLetter.append(splitItem.charAt(0));
				}

				boolean bMatchFirstLetter = firstLetter.toString().indexOf(keyword.toLowerCase()) >= 0;
				if (!bMatchFullName && !bMatchPinyin && !bMatchFirstLetter) {
					continue;
				}
			}
			curCityListItems.add(item);
			initial_letters.add(item.getInitial_letter());
		}
	}

	public ArrayList<CityBasicItem> getCurCityItems() {
		return curCityListItems;
	}

	/**
	 * Requires searchByKeyword to have run first, since initial_letters is null until then.
	 * Letters come back in TreeSet sort order.
	 */
	public Object[] getCurCitySections() {
		return initial_letters.toArray(new String[initial_letters.size()]);
	}

}
