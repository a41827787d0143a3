// Stand-in for the AMap SDK's AMap: keeps the camera (clamped to zoom 3..19), map type, traffic flag, markers, info window (placed above its marker) and listeners; draws nothing.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private OnCameraChangeListener cameraListener;
	private OnMapLongClickListener longClickListener;
	private OnMapLoadedListener loadedListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoMarker;
	private View infoView;
	private LocationSource locationSource;
	private boolean myLocationEnabled, locationActive, trafficEnabled;
	private LatLng myLocation;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private int myLocationType, mapType = MAP_TYPE_NORMAL;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		public void onLocationChanged(android.location.Location location) {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, view.getWidth(), view.getHeight()));
	}

	/**
	 * Jumps straight to the new camera through moveCamera, while the SDK's animateCamera moves
	 * there over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	private void setCamera(CameraPosition p) {
		final CameraPosition c = new CameraPosition(new LatLng(clamp(p.target.latitude, -85, 85),
				clamp(p.target.longitude, -180, 180)), (float) clamp(p.zoom, MIN_ZOOM, MAX_ZOOM));
		camera = c;
		placeInfoWindow();
		handler.post(new Runnable() {
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(c);
					cameraListener.onCameraChangeFinish(c);
				}
			}
		});
	}

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	/** Called by Marker.destroy. */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** Called by Marker.showInfoWindow: asks the adapter for the window view and shows it above the marker. */
	public void showInfoWindow(Marker marker) {
		if (infoMarker != null)
			infoMarker.hideInfoWindow();
		View v = null;
		if (infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoWindow(marker);
			if (v == null)
				v = infoWindowAdapter.getInfoContents(marker);
		}
		infoMarker = marker;
		infoView = v;
		if (v != null)
			view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Puts the info window at its own size with its bottom centre on its marker's screen point. */
	void placeInfoWindow() {
		if (infoView == null || infoMarker.getPosition() == null)
			return;
		double[] p = toScreen(infoMarker.getPosition());
		infoView.setX((float) (p[0] - infoView.getMeasuredWidth() / 2.0));
		infoView.setY((float) (p[1] - infoView.getMeasuredHeight()));
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (infoMarker == marker) {
			if (infoView != null)
				view.removeView(infoView);
			infoMarker = null;
			infoView = null;
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * Fires on the next main-looper turn, with nothing drawn, and only if this listener is still
	 * the one set. The SDK waits until the map has loaded.
	 */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		loadedListener = listener;
		handler.post(new Runnable() {
			public void run() {
				if (loadedListener == listener && listener != null)
					listener.onMapLoaded();
			}
		});
	}

	/**
	 * Only stored; no traffic layer is shown, unlike the SDK.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	/**
	 * Only stored; the stub shows no map tiles of any type.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		setMyLocationActive(false);
		locationSource = source;
		setMyLocationActive(myLocationEnabled);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		setMyLocationActive(enabled);
	}

	private void setMyLocationActive(boolean on) {
		if (locationSource == null || on == locationActive)
			return;
		locationActive = on;
		if (on)
			locationSource.activate(locationListener);
		else
			locationSource.deactivate();
	}

	// Web Mercator pixel coordinates of a point for a world scale (pixels across the world).
	static double[] world(LatLng p, double scale) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360 * scale,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale };
	}

	private LatLng fromScreen(float x, float y) {
		double s = 256 * Math.pow(2, camera.zoom);
		double[] c = world(camera.target, s);
		double wx = c[0] + x - view.getWidth() / 2.0, wy = c[1] + y - view.getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / s)))), wx / s * 360 - 180);
	}

	/** The map view's pixel where a point stands. */
	private double[] toScreen(LatLng p) {
		double s = 256 * Math.pow(2, camera.zoom);
		double[] c = world(camera.target, s), w = world(p, s);
		return new double[] { w[0] - c[0] + view.getWidth() / 2.0, w[1] - c[1] + view.getHeight() / 2.0 };
	}

	/**
	 * A hook for tests with no SDK counterpart. It hits the topmost marker within 40 pixels of the
	 * tap. The marker listener's result is ignored, whereas the SDK goes on to its default
	 * handling when that result is false.
	 */
	void tap(float x, float y) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (m.getPosition() == null)
				continue;
			double[] w = toScreen(m.getPosition());
			if (Math.hypot(w[0] - x, w[1] - y) < 40) {
				if (markerClickListener != null)
					markerClickListener.onMarkerClick(m);
				else
					m.showInfoWindow();
				return;
			}
		}
	}

	void longPress(float x, float y) {
		if (longClickListener != null)
			longClickListener.onMapLongClick(fromScreen(x, y));
	}

	void pan(float dx, float dy) {
		setCamera(new CameraPosition(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), camera.zoom));
	}
}
