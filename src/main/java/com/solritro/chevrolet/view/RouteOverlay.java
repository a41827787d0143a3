/*
 * Draws a route on the map as one connected line through the given points, in path_color, 6 pixels
 * wide, with corners rounded at a 6-pixel radius. Each draw projects every point to screen pixels
 * again, so the line follows panning and zooming.
 */
package com.solritro.chevrolet.view;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;

public class RouteOverlay extends Overlay {

	private GeoPoint[] routePoints = null;
	

	public RouteOverlay(GeoPoint pnts[]) {
		super();
		routePoints = pnts;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		Paint routePaint = new Paint();

		PathEffect effect = new CornerPathEffect(6);
		routePaint.setPathEffect(effect);
		routePaint.setAntiAlias(true);
		routePaint.setSubpixelText(true);
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.path_color));
		routePaint.setStrokeWidth(6);
		
		routePaint.setStyle(Paint.Style.STROKE);

		// The first point starts the path and each later point adds a straight segment to it; an
		// empty array gives an empty path that draws nothing, and the array must not be null.
		Path routePath = new Path();

		for (int i = 0; i < routePoints.length; i++) {
			Point screenPnts = new Point();
			mapView.getProjection().toPixels(routePoints[i], screenPnts);
			if (i == 0) {
				routePath.moveTo(screenPnts.x, screenPnts.y);
			} else {
				routePath.lineTo(screenPnts.x, screenPnts.y);
			}
		}
		canvas.drawPath(routePath, routePaint);
	}

}
