/*
 * Map overlay that draws the destination marker at one fixed geographic point. The point is
 * converted to screen pixels on every draw, so the marker follows panning and zooming. Screen
 * density is read once in the constructor and scales the marker offsets from dp to pixels.
 */
package com.solritro.chevrolet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.solritro.chevrolet.R;

public class DestOverlay extends Overlay {
    private Context mContext = null;
    private Drawable imgOverlay = null;
    private GeoPoint mPoint = null;
    private float mCurDensity = 0.0f;
    
    public DestOverlay(Context con, GeoPoint p) {
        mContext = con;
        mPoint = p;
        imgOverlay = con.getResources().getDrawable(R.drawable.map_dest);
        
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager)con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        mCurDensity = dm.density;
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        
        Point screenPts = new Point();
        
        mapView.getProjection().toPixels(mPoint, screenPts);
        canvas.save();
        
        // A box of 63 by 63 dp with the point 5 dp from its left edge and 3 dp above its bottom;
        // at density 2.0 a point at (100, 200) gives bounds (90, 80, 216, 206).
        imgOverlay.setBounds(
            screenPts.x - (int)(5.0f * mCurDensity),
            screenPts.y - (int)(60.0f * mCurDensity),
            screenPts.x + (int)(58.0f * mCurDensity),
            screenPts.y + (int)(3.0f * mCurDensity)
        );
        
        imgOverlay.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTap(GeoPoint tapPt, MapView mapView) {
        // Taps are not handled here; the base class decides.
        return super.onTap(tapPt, mapView);
    }

}
