/*
 * Shows the route held in CommonData on an AMap map and lets the user page through its steps.
 * onCreate sets up the title bar and views, then init centers the map and posts a delayed
 * SHOW_ROUTE message; the handler passes the shared route to setRoute. setRoute draws the route
 * and one point and popup entry per step, and picks the starting step from the intent. The scroll
 * buttons then move currentPos, pan to that step's first point and step the route overlay's popup,
 * while setBtnState keeps the buttons in range. An intent flags value of exactly 2 selects bus
 * mode and exactly 1 a drive view that starts before the first step.
 */
package com.solritro.chevrolet.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.PoiOverlay;
import com.amap.mapapi.map.RouteMessageHandler;
import com.amap.mapapi.route.DriveSegment;
import com.amap.mapapi.route.Route;
import com.amap.mapapi.route.Segment;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.CommonUtils;
import com.solritro.chevrolet.utils.LOG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteAMapActivity extends BaseMapActivity implements
		View.OnClickListener, RouteMessageHandler {

	/**
	 * What value that mHandler reacts to; it is sent by the delayed runnable in init.
	 */
	private static final int SHOW_ROUTE = 1;

	private ImageButton btn_back;
	private Button btnCloseSearch;

	private TextView txtTitleView;

	private MapView mMapView;
	private MapController mMapController;
	private Drawable marker;

	private com.amap.mapapi.map.RouteOverlay ro;

	// 路线点覆盖图
	private RoutePopOverlay popOverlay;

	private Button btn_map_page_up;
	private Button btn_map_page_down;

	/**
	 * Set only by setRoute; decides whether paging is bounded by the route's step count or by
	 * CommonData's bus child list.
	 */
	private boolean isBus = false;

	/**
	 * One PoiItem per route step, in step order, refilled by loadSectionPoint and shown by
	 * popOverlay.
	 */
	private List<PoiItem> listItem;

	/**
	 * Index of the selected step: -1 in the flag-1 drive view, otherwise from 0, and in bus mode
	 * it can reach the bus list size, one past the last index.
	 */
	private int currentPos = 0;

	private MyLocationOverlay mLocationOverlay = null;

	/**
	 * Created on the thread that builds the activity, so setRoute runs on that thread's looper.
	 * getFlags() must equal 2 exactly; any extra flag bit falls back to drive mode.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_ROUTE) {
				if (getIntent() != null && getIntent().getFlags() == 2) {
					setRoute(CommonData.getInstance().getRoute(), true);
				} else {
					setRoute(CommonData.getInstance().getRoute(), false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_amap_route);

		setupNavigationBar();

		findViews();
		init();
	}

	private void setupNavigationBar() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		// Same exact-match test on the intent flags as mHandler, so the title agrees with the mode
		// used to draw the route.
		if (getIntent() != null && getIntent().getFlags() == 2) {
			txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_bus));
		} else {
			txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_drive));
		}

		btnCloseSearch = (Button) findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();

		btn_map_page_up = (Button) findViewById(R.id.btn_scroll_left);
		btn_map_page_down = (Button) findViewById(R.id.btn_scroll_right);

		btn_map_page_down.setOnClickListener(this);
		btn_map_page_up.setOnClickListener(this);
	}

	private void init() {
		listItem = new ArrayList<PoiItem>();
		mMapView.setDoubleClickZooming(true);
		// With flags exactly 1 the map is not centered here; loadRoute's fit-to-bounds sets the
		// view later.
		if (getIntent() != null && getIntent().getFlags() == 1) {

		} else {
			mMapController.setCenter(CommonUtils.baiduToAmapOffset(CommonData
					.getInstance().getLocalLoc()));
			mMapController.setZoom(18);
		}

		// Drawing of the route is deferred by 500 ms and goes through mHandler rather than running
		// inside onCreate.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(SHOW_ROUTE);
			}
		}, 500);
	}

	/**
	 * Needs a route with at least one step, since ro is only created by loadRoute when the step
	 * count is positive. The "pos" extra picks the first selected step, defaulting to 0.
	 */
	private void setRoute(Route route, boolean isBus) {
		this.isBus = isBus;
		if (route != null) {
			loadRoute(route, isBus);
			loadSectionPoint(route, isBus);

			ro.showRouteButton(true);
			if (isBus) {
				listItem.clear();
				int startId = getIntent().getIntExtra("pos", 0);

				route.getStartPos();
				currentPos = startId;

				ro.showNextPopUpWindow();
			} else {
				if (getIntent() != null) {
					currentPos = getIntent().getIntExtra("pos", 0);
				} else {
					currentPos = 0;

				}

				// A drive view opened with flags 1 starts at -1 and opens no popup, so the first
				// page-down moves to step 0.
				if (getIntent() != null && getIntent().getFlags() == 1) {
					currentPos = -1;

				} else {
					route.getStep(currentPos).getFirstPoint();
					ro.showNextPopUpWindow();
				}
			}

			setBtnState();

		}
	}

	/**
	 * Clears old SectionOverlay and PoiOverlay entries before rebuilding, so repeated calls do not
	 * stack step markers.
	 */
	public void loadSectionPoint(Route route, boolean isBus) {
		if (route != null) {
			List<Overlay> ol = mMapView.getOverlays();

			if (ol != null) {
				for (Iterator<Overlay> iterator = ol.iterator(); iterator
						.hasNext();) {
					Overlay bo = iterator.next();
					if (bo instanceof SectionOverlay) {
						iterator.remove();
					}

					if (bo instanceof PoiOverlay) {
						iterator.remove();
					}
				}
			}

			int segNum = route.getStepCount();

			LOG.d("seg num " + segNum);

			if (segNum >= 1) {
				GeoPoint[] routePointList = new GeoPoint[segNum];

				listItem.clear();

				if (segNum > 0) {
					for (int i = 0; i < segNum; i++) {
						if (isBus) {
							/***********************
							 * 公交 *
							 ***********************/
							Segment seg = route.getStep(i);
							routePointList[i] = seg.getFirstPoint();

							// Bus entries use the route's per-step description text.
							PoiItem item = new PoiItem("",
									routePointList[i],
									route.getStepedDescription(i), "");

							listItem.add(item);
						} else {
							/***********************
							 * 自驾 *
							 ***********************/
							DriveSegment seg = (DriveSegment) route.getStep(i);
							routePointList[i] = seg.getFirstPoint();
							int allDis = seg.getLength();
							// Builds "distance-action-road"; for example, a 300 m left turn onto a
							// road gives the formatted distance, the action text and the road name
							// joined by dashes.
							String des = CommonUtils.stringDistance(allDis)
									+ "-" + seg.getActionDescription() + "-"
									+ seg.getRoadName();

							PoiItem item = new PoiItem("", routePointList[i],
									des, "");
							listItem.add(item);
						}
					}

					// The pop overlay is given a 1×1 pixel bitmap as its marker drawable.
					Bitmap b = Bitmap
							.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
					Drawable d = new BitmapDrawable(b);
					popOverlay = new RoutePopOverlay(this, d, listItem);
					popOverlay.addToMap(mMapView);
				}

				// 路线点覆盖图
				SectionOverlay routepointOverlay = new SectionOverlay(
						routePointList);
				mMapView.getOverlays().add(routepointOverlay);
			}
		}
	}

	/**
	 * Keeps at most one DestOverlay on the map by removing earlier ones first.
	 */
	public void loadDest(GeoPoint point) {
		List<Overlay> ol = mMapView.getOverlays();
		if (ol != null) {
			for (Iterator<Overlay> iterator = ol.iterator(); iterator.hasNext();) {
				Overlay bo = iterator.next();
				if (bo instanceof DestOverlay) {
					iterator.remove();
				}
			}
		}

		DestOverlay startOverlay = new DestOverlay(this, point);
		mMapView.getOverlays().add(startOverlay);
	}

	public void loadRoute(Route route, boolean isBus) {
		if (route != null) {
			List<Overlay> ol = mMapView.getOverlays();
			if (ol != null) {
				for (Iterator<Overlay> iterator = ol.iterator(); iterator
						.hasNext();) {
					Overlay bo = iterator.next();
					// This unqualified RouteOverlay is this package's type; the AMap overlay held
					// in ro is removed separately through removeFromMap below.
					if (bo instanceof RouteOverlay) {
						iterator.remove();
					}

				}
			}

			int segNum = route.getStepCount();
			if (segNum > 0) {
				if (ro != null) {
					ro.removeFromMap(mMapView);
				}

				ro = new com.amap.mapapi.map.RouteOverlay(this, route);

				// This activity receives the overlay's drag and route events.
				ro.registerRouteMessage(this);

				ro.addToMap(mMapView);

				ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
				// The two corners of the route's bounding box, for example its south-west and
				// north-east points, let setFitView frame the whole route.
				pts.add(route.getLowerLeftPoint());
				pts.add(route.getUpperRightPoint());

				MapController controller = mMapView.getController();
				controller.setFitView(pts);

				mMapView.invalidate();
			}
		}
	}

	/**
	 * Needs popOverlay from loadSectionPoint; zooms to level 18 and opens the popup for
	 * currentPos. The parameters are not read.
	 */
	private void showMarker(GeoPoint p, String title, String spinnet) {

		mMapController.setZoom(18);

		popOverlay.showPopupWindow(currentPos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scroll_left:
			scrollLeft();

			break;
		case R.id.btn_scroll_right:
			scrollRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves one step back in either mode, stopping at 0. It reads the route from CommonData, not
	 * from the value passed to setRoute.
	 */
	private void scrollLeft() {
		if (!isBus) {
			if (currentPos > 0) {
				currentPos--;
				DriveSegment seg = (DriveSegment) CommonData.getInstance()
						.getRoute().getStep(currentPos);
				GeoPoint pt = seg.getFirstPoint();

				mMapView.getController().animateTo(pt);
				ro.showPrevPopUpWindow();
			}
		} else {
			if (currentPos > 0) {
				currentPos--;
				Segment seg = CommonData.getInstance().getRoute()
						.getStep(currentPos);
				GeoPoint pt = seg.getFirstPoint();
				mMapView.getController().animateTo(pt);

				ro.showPrevPopUpWindow();
			}
		}

		setBtnState();
	}

	/**
	 * In drive mode it stops at the last step index. In bus mode, with 3 bus entries, it moves
	 * 0→1→2, and at 2 it pans to step 2 again and sets currentPos to 3.
	 */
	private void scrollRight() {
		if (!isBus) {
			int numStep = CommonData.getInstance().getRoute().getStepCount();
			if (currentPos < (numStep - 1)) {
				currentPos++;

				DriveSegment seg = (DriveSegment) CommonData.getInstance()
						.getRoute().getStep(currentPos);
				GeoPoint pt = seg.getFirstPoint();
				mMapView.getController().animateTo(pt);

				ro.showNextPopUpWindow();
			}
		} else {
			int numStep = CommonData.getInstance().getBusChildList().size();
			if (currentPos < (numStep - 1)) {
				currentPos++;
				Segment seg = CommonData.getInstance().getRoute()
						.getStep(currentPos);
				GeoPoint pt = seg.getFirstPoint();
				mMapView.getController().animateTo(pt);

				ro.showNextPopUpWindow();
			} else if (currentPos == (numStep - 1)) {
				Segment seg = CommonData.getInstance().getRoute()
						.getStep(currentPos);
				GeoPoint pt = seg.getFirstPoint();
				mMapView.getController().animateTo(pt);
				currentPos++;
				ro.showNextPopUpWindow();
			}
		}

		setBtnState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drive mode enables page-down while currentPos < steps - 1: with 4 steps, -1 through 2 enable
	 * it and 3 disables it. Bus mode allows one more position, matching scrollRight's extra move
	 * to the list size.
	 */
	private void setBtnState() {
		if (!isBus) {
			int numStep = CommonData.getInstance().getRoute().getStepCount();
			if (currentPos < (numStep - 1)) {
				btn_map_page_down.setEnabled(true);
			} else {
				btn_map_page_down.setEnabled(false);
			}

			if (currentPos > 0) {
				btn_map_page_up.setEnabled(true);
			} else {
				btn_map_page_up.setEnabled(false);
			}
		} else {
			int numStep = CommonData.getInstance().getBusChildList().size();
			if (currentPos < (numStep)) {
				btn_map_page_down.setEnabled(true);
			} else {
				btn_map_page_down.setEnabled(false);
			}

			if (currentPos > 0) {
				btn_map_page_up.setEnabled(true);
			} else {
				btn_map_page_up.setEnabled(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The route drag callbacks do nothing, and onRouteEvent returns false for every event.
	 */
	@Override
	public void onDrag(MapView v, com.amap.mapapi.map.RouteOverlay overlay,
			int lineIndex, GeoPoint position) {

	}

	@Override
	public void onDragBegin(MapView v, com.amap.mapapi.map.RouteOverlay overlay,
			int lineIndex, GeoPoint position) {

	}

	@Override
	public void onDragEnd(MapView v, com.amap.mapapi.map.RouteOverlay overlay,
			int lineIndex, GeoPoint position) {

	}

	@Override
	public boolean onRouteEvent(MapView v,
			com.amap.mapapi.map.RouteOverlay overlay, int index, int nextLine) {

		return false;
	}
}
