/*
 * Builds and sends map-center and destination messages to a car unit, and reads traffic info sent
 * back by it. setMapCenter and PostPlaceInfo each build two forms of one request: a short kml
 * string and a fuller KML DOM sent with an "SK" prefix. UserData's last connect type picks the
 * route. Type 1 sends both forms over the shared Bluetooth service; any other value sends only the
 * short one through the WiFi service via FunctionUtils. ParseTMCBuffer parses incoming XML with
 * XMLfromString and stores the SN text in UserData. The last built look-at and placemark documents
 * stay in instance fields.
 */
package com.solritro.chevrolet.api;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.widget.MyPoiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NaviProtcolAPI
{
	private NAVI_STATES commStates = NAVI_STATES.STATE_NO;
	private Context mContext;

	private boolean bRequesting = false;

	// XML protcol tags
	public static final String tag_model = "EX_Model";
	public static final String tag_kml = "kml";
	public static final String tag_lookat = "LookAt";
	public static final String tag_placemark = "Placemark";
	public static final String tag_point = "Point";
	public static final String tag_id = "EX_Id";
	public static final String tag_copyrights = "EX_CopyRights";
	public static final String tag_coord = "coordinates";
	public static final String tag_name = "name";
	public static final String tag_phonenumber = "EX_phoneNumber";
	public static final String tag_address = "EX_address";
	public static final String tag_maxsendpoints = "EX_MaxSendPoints";
	public static final String tag_sendpoints = "EX_SendPoints";
	public static final String tag_unique_no = "EX_UniqueNo";
	public static final String tag_updatetime = "EX_UpdateTime";
	public static final String tag_address_book_update_time = "EX_addressBookUpateTime";

	public static final String tag_lat = "latitude";
	public static final String tag_lon = "longitude";
	public static final String tag_scale = "EX_Scale";
	public static final String tag_Go = "EX_Go";
	public static final String tag_markedPoints = "EX_MarkedPoint";

	public static final String tag_max_send_points = "EX_MaxSendPoints";
	public static final String tag_send_points = "EX_SendPoints";
	public static final String tag_addrUpdateTime = "EX_addressBookUpdateTime";
	public static final String tag_uniqueNo = "EX_UniqueNo";

	public static final String tag_update_time = "EX_UpdateTime";

	/**
	 * Traffic data arrives as the text of the first SN element under a kml root.
	 */
	public static final String tag_tmc = "SN";
	/**
	 * The text of the EX_Model element at the start of every DOM request.
	 */
	public String app_model = "001";
	public String navcon_id = null;

	/**
	 * Only setMapCenter and PostPlaceInfo assign these fields, to lastLookAtRequest and
	 * lastPlacemarkRequest, each replaced per call.
	 */
	private Document lastModelRequest = null;
	private Document lastLookAtRequest = null;
	private Document lastPlacemarkRequest = null;
	private Document lastAddressbookRquest = null;

	public NaviProtcolAPI(Context mContext)
	{
		this.mContext = mContext;
	}

	public enum NaviCommandState {
		command_state_model, command_state_lookat, command_state_placemark, command_state_sync_bookmark;
	}

	public enum NAVI_STATES
	{
		STATE_NO, STATE_CONFIRM, STATE_ACCEPT
	}

	/**
	 * 蓝牙传过来的交通信息
	 */
	public void ParseTMCBuffer(String buffer)
	{
		// doc is null when the buffer is not well-formed XML. XMLfromString has already logged the
		// cause.
		Document doc = XMLfromString(buffer);
		if (doc == null)
		{
			// xml格式有误
			LOG.d("Parse Bluetooth error!");
		} else
		{
			Element e_root = doc.getDocumentElement();
			LOG.d(e_root.getNodeName());
			// 判断是哪家协议
			if (e_root.getNodeName().equalsIgnoreCase(tag_kml))
			{
				// 取SN节点中的交通信息
				NodeList node_tmc = e_root.getElementsByTagName(tag_tmc);
				LOG.d("node tmc length: " + node_tmc.getLength());
				if (node_tmc.getLength() > 0)
				{
					Element e_tmc = (Element) node_tmc.item(0);
					String tmc = e_tmc.getTextContent();
					if (tmc != null)
					{
						// Only text with exactly one comma is stored, with the comma turned into a
						// semicolon: "12,34" becomes "12;34". Text with no comma or with several
						// commas leaves the stored value unchanged.
						String[] strArr = tmc.split(",");
						if (strArr != null && strArr.length == 2)
						{
							String tmc_info = strArr[0] + ";" + strArr[1];
							UserData.getInstance().setTmcInfo(tmc_info);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取到蓝牙connect mode的信息
	 * 
	 * @param buffer
	 */
	public void ParseBluetoothBuffer(String buffer)
	{
		LOG.d("parse bt xml " + buffer);
	}

	/** Model协议操作 */
	public boolean ParseModel(Document docModel)
	{
		LOG.d("Parse Model");
		return false;
	}

	/** LookAt协议操作 */
	@SuppressWarnings("unused")
	public void ParseLookAt(Document docLookAt)
	{
	}

	/** PlaceMark操作 */
	@SuppressWarnings("unused")
	public void ParsePlaceMark(Document docPlacemark)
	{

	}

	/** AddressBook操作 */
	public void ParseAddressBook(Document docAddressBook)
	{

		LOG.d("Parse AddressBook");
	}

	/** 发送Model协议信息 */
	public boolean ExModel()
	{
		return false;
	}

	/** 设置中心点，EX_Scale 单位米 */
	public boolean setMapCenter(GeoPoint poiGeo, int scale)
	{
		// Connect type 1 selects the first map-level-to-meter conversion and the first scale table
		// in GetScale. Other types use the EX conversion and the second table. The meter value
		// goes into EX_Scale of the old form, the table index into the short form.
		int nMeter = 0;
		if (1 == UserData.getInstance().getLastConnectType())
		{
			nMeter = CommonUtils.mapLevelToMeter(scale);
		} else
		{
			nMeter = CommonUtils.mapLevelToMeterEX(scale);
		}
		int nScale = GetScale(nMeter);

		// new protcol
		String sNewProtcol = String.format("<kml><L>%.6f,%.6f,%d</L></kml>",
				(float) poiGeo.getLongitudeE6() / 1E06,
				(float) poiGeo.getLatitudeE6() / 1E06, nScale);
		// old protcol
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			Element e_root = doc.createElementNS(
					"HTTP://earth.google.com/kml/2.1", tag_kml);
			Element e_model = doc.createElement(tag_model);
			e_model.appendChild(doc.createTextNode(app_model));
			e_root.appendChild(e_model);

			Element e_lookat = doc.createElement(tag_lookat);

			Element e_lon = doc.createElement(tag_lon);
			Element e_lat = doc.createElement(tag_lat);
			e_lon.appendChild(doc.createTextNode(String
					.valueOf((float) poiGeo.getLongitudeE6() / 1E06)));
			e_lat.appendChild(doc.createTextNode(String
					.valueOf((float) poiGeo.getLatitudeE6() / 1E06)));

			Element e_scale = doc.createElement(tag_scale);
			e_scale.appendChild(doc.createTextNode(String.valueOf(nMeter)));

			e_lookat.appendChild(e_lon);
			e_lookat.appendChild(e_lat);
			e_lookat.appendChild(e_scale);
			e_root.appendChild(e_lookat);
			doc.appendChild(e_root);
		} catch (ParserConfigurationException e)
		{
			return false;
		}

		lastLookAtRequest = doc;

		// serializeDocument writes the root element with an XML declaration and indentation.
		String sOldProtcol = "SK" + serializeDocument(doc);

		// On Bluetooth both forms are sent, and the result is true only when both sends report
		// success. The non-short-circuit & still sees both results. On WiFi the method returns
		// true once the service intent is started, without any delivery result.
		if (1 == UserData.getInstance().getLastConnectType())
		{
			boolean newper = NaviAsstApp.getShareBTService().sendMessage(
					sNewProtcol);
			boolean oldper = NaviAsstApp.getShareBTService().sendMessage(
					sOldProtcol);
			return newper & oldper;
		} else
		{
			FunctionUtils.sendMsg2WiFiService(mContext, Constants.WRITE, sNewProtcol);
			return true;
		}

	}

	/** PlaceMark 通知车机 */
	public boolean PostPlaceInfo(MyPoiInfo info, int operation)
	{
		// Latitude and longitude are scaled to E6 integers with truncation, so 39.9 becomes
		// 39900000, and then passed through DecodeBaiduGeoPoint before they are used.
		GeoPoint nativePoint = CommonUtils.DecodeBaiduGeoPoint(new GeoPoint(
				(int) (info.getMyLatLng().lat * 1E06),
				(int) (info.getMyLatLng().lng * 1E06)));

		// new protcol
		String sNewProtcol = String.format("<kml><P>%.6f,%.6f,%d</P></kml>",
				(float) nativePoint.getLongitudeE6() / 1E06,
				(float) nativePoint.getLatitudeE6() / 1E06, 1);
		// old protcol
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();

			Element e_root = doc.createElementNS(
					"HTTP://earth.google.com/kml/2.1", tag_kml);
			Element e_model = doc.createElement(tag_model);
			e_model.appendChild(doc.createTextNode(app_model));
			e_root.appendChild(e_model);

			Element e_placemark = doc.createElement(tag_placemark);

			Element e_copyrights = doc.createElement(tag_copyrights);
			e_copyrights.appendChild(doc.createTextNode("0"));
			e_placemark.appendChild(e_copyrights);

			Element e_point = doc.createElement(tag_point);
			e_placemark.appendChild(e_point);

			Element e_coord = doc.createElement(tag_coord);

			// Plain double division gives text such as "116.397,39.9,0" for E6 values 116397000
			// and 39900000. The short form above instead prints six fixed decimals.
			e_coord.appendChild(doc.createTextNode(nativePoint.getLongitudeE6()
					/ 1000000.0 + "," + nativePoint.getLatitudeE6() / 1000000.0
					+ "," + 0));
			e_point.appendChild(e_coord);

			Element e_name = doc.createElement(tag_name);
			String name = info.getTitle();
			// A null title or address becomes empty element text, so the element is always
			// present.
			if (name == null)
			{
				name = "";
			}
			e_name.appendChild(doc.createTextNode(name));

			e_placemark.appendChild(e_name);
			LOG.d("post dest: " + name + " " + info.getAdress());
			Element e_addr = doc.createElement(tag_address);
			String address = info.getAdress();
			if (address == null)
				address = "";
			e_addr.appendChild(doc.createTextNode(address));
			e_placemark.appendChild(e_addr);

			Element e_scale = doc.createElement(tag_scale);
			e_scale.appendChild(doc.createTextNode(String.valueOf(200)));
			e_placemark.appendChild(e_scale);

			Element e_phone = doc.createElement(tag_phonenumber);
			// Only the first of several semicolon-separated numbers is sent: "010-1;010-2" gives
			// "010-1". When the trimmed phone has one character or none, EX_phoneNumber is still
			// appended, but with no text.
			if (info.getTelephone() != null
					&& info.getTelephone().trim().length() > 1)
			{
				String[] tel = info.getTelephone().trim().split(";");
				if (tel != null && tel.length > 0)
				{
					e_phone.appendChild(doc.createTextNode(tel[0]));
				}
			}
			e_placemark.appendChild(e_phone);

			Element e_go = doc.createElement(tag_Go);
			// The caller's operation code is written as decimal text in EX_Go.
			e_go.appendChild(doc.createTextNode(operation + ""));
			e_placemark.appendChild(e_go);
			e_root.appendChild(e_placemark);
			doc.appendChild(e_root);
		} catch (ParserConfigurationException e)
		{

			System.out.println("XML parse error: " + e.getMessage());
			return false;
		}

		lastPlacemarkRequest = doc;
		String sOldProtcol = "SK" + serializeDocument(doc);

		if (1 == UserData.getInstance().getLastConnectType())
		{
			boolean newper = NaviAsstApp.getShareBTService().sendMessage(
					sNewProtcol);
			boolean oldper = NaviAsstApp.getShareBTService().sendMessage(
					sOldProtcol);

			return newper & oldper;
		} else
		{
			FunctionUtils.sendMsg2WiFiService(mContext, Constants.WRITE, sNewProtcol);
			return true;
		}
	}

	/** 发送POI信息 */
	public boolean PostBookmark(int maxNumber, int startPos, List<MyPoiInfo> points)
	{
		return false;

	}

	/**
	 * 将String类型的xml文件转成Doucment
	 * 
	 * @param xml
	 * @return
	 */
	private Document XMLfromString(String xml)
	{
		// Returns null on a builder, SAX or I/O failure, each logged, so callers must null-check
		// the result.
		Document doc = null;
		LOG.d("Xml from string " + xml);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Parsers without this feature throw here, and parsing then goes on with their default
		// settings.
		try
		{
			// 禁止DOCTYPE，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			// 解析器不支持该特性时继续使用默认设置
		}
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (ParserConfigurationException e)
		{
			System.out.println("XML parse error: " + e.getMessage());
		} catch (SAXException e)
		{
			System.out.println("Wrong XML file structure: " + e.getMessage());
		} catch (IOException e)
		{
			System.out.println("I/O exeption: " + e.getMessage());
		}
		return doc;
	}

	/**
	 * Returns null when the transformer cannot be created or the transform fails.
	 */
	private static String serializeDocument(Document doc)
	{
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();

			Properties outFormat = new Properties();
			outFormat.setProperty(OutputKeys.INDENT, "yes");
			outFormat.setProperty(OutputKeys.METHOD, "xml");
			outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			outFormat.setProperty(OutputKeys.VERSION, "1.0");
			outFormat.setProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperties(outFormat);

			DOMSource domSource = new DOMSource(doc.getDocumentElement());

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bo);

			transformer.transform(domSource, result);

			return bo.toString();
		} catch (TransformerConfigurationException e)
		{
			LOG.d("XMLHelper exception1: " + e.getMessage());
			e.printStackTrace();
		} catch (TransformerException e)
		{
			LOG.d("XMLHelper exception2: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps exact meter values to protocol scale indexes 0 to 9 using the table for the current
	 * connect type. 5000 gives 5 for type 1 and 7 otherwise. A meter value not listed falls to
	 * default and yields 0.
	 */
	private int GetScale(int nMeter)
	{
		int nScaleResult = 0;
		if (1 == UserData.getInstance().getLastConnectType())
		{
			switch (nMeter)
			{
			case 10:
				nScaleResult = 0;
				break;
			case 25:
				nScaleResult = 0;
				break;
			case 50:
				nScaleResult = 0;
				break;
			case 100:
				nScaleResult = 1;
				break;
			case 200:
				nScaleResult = 2;
				break;

			case 500:
				nScaleResult = 3;
				break;
			case 1000:
				nScaleResult = 4;
				break;
			case 2000:
				nScaleResult = 5;
				break;
			case 5000:
				nScaleResult = 5;
				break;
			case 10000:
				nScaleResult = 6;
				break;
			case 20000:
				nScaleResult = 6;
				break;
			case 30000:
				nScaleResult = 7;
				break;
			case 50000:
				nScaleResult = 7;
				break;
			case 100000:
				nScaleResult = 8;
				break;
			case 200000:
				nScaleResult = 8;
				break;
			case 500000:
				nScaleResult = 9;
				break;
			case 1000000:
				nScaleResult = 9;
				break;
			default:
				break;
			}
		} else
		{
			switch (nMeter)
			{
			case 10:
				nScaleResult = 1;
				break;
			case 25:
				nScaleResult = 1;
				break;
			case 50:
				nScaleResult = 1;
				break;
			case 100:
				nScaleResult = 2;
				break;
			case 200:
				nScaleResult = 3;
				break;

			case 500:
				nScaleResult = 4;
				break;
			case 1000:
				nScaleResult = 5;
				break;
			case 2000:
				nScaleResult = 6;
				break;
			case 5000:
				nScaleResult = 7;
				break;
			case 10000:
				nScaleResult = 8;
				break;
			case 20000:
				nScaleResult = 9;
				break;
			case 30000:
				nScaleResult = 9;
				break;
			case 50000:
				nScaleResult = 9;
				break;
			case 100000:
				nScaleResult = 9;
				break;
			case 200000:
				nScaleResult = 9;
				break;
			case 500000:
				nScaleResult = 9;
				break;
			case 1000000:
				nScaleResult = 9;
				break;
			default:
				break;
			}

		}
		return nScaleResult;
	}

}
