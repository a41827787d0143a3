/*
 * Marks points on the map as small white dots ringed in path_color. Each point becomes a circle
 * with a 5-pixel radius, and the combined path is drawn twice: once filled white and once stroked
 * 2 pixels wide in path_color.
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

public class SectionOverlay extends Overlay {

	private GeoPoint[] routePoints = null;
	

	public SectionOverlay(GeoPoint pnts[]) {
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
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.white));
		routePaint.setStrokeWidth(2);
		
		routePaint.setStyle(Paint.Style.FILL);

		Path routePath = new Path();

		for (int i = 0; i < routePoints.length; i++) {
			Point screenPnts = new Point();
			mapView.getProjection().toPixels(routePoints[i], screenPnts);
			
			// All circles go into one Path, so each pass takes a single drawPath call.
			routePath.addCircle(screenPnts.x, screenPnts.y, 5, Path.Direction.CCW);
		}
		
		
		canvas.drawPath(routePath, routePaint);// draw 之后颜色填充
		
		// The outline pass runs after the fill so the coloured ring sits on top of the white disc;
		// in the reverse order the fill would cover the inner half of the ring.
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.path_color));
		routePaint.setStyle(Paint.Style.STROKE);
		
		canvas.drawPath(routePath, routePaint);
		
	}

}
