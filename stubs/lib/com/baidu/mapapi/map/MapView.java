// Stand-in for the Baidu map SDK (not served by any registry), a map renderer: draws the markers and the own position
// as dots around the map's centre, at the largest scale (up to MAX_PIXELS_PER_DEGREE) that shows every marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private static final double MAX_PIXELS_PER_DEGREE = 20000;
	private static final float TAP_RADIUS = 48, MARGIN = 16;
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** Pixels a degree: the most that keeps every marker at least MARGIN inside the view. */
	private double scale() {
		double scale = MAX_PIXELS_PER_DEGREE;
		for (Marker m : map.markers) {
			double dx = Math.abs(m.getPosition().longitude - map.center.longitude);
			double dy = Math.abs(m.getPosition().latitude - map.center.latitude);
			scale = Math.min(scale, Math.min((getWidth() / 2f - MARGIN) / dx, (getHeight() / 2f - MARGIN) / dy));
		}
		return scale;
	}

	/** Where the view shows the point. */
	public Point toScreenLocation(LatLng point) {
		return new Point(Math.round(x(point.longitude)), Math.round(y(point.latitude)));
	}

	private float x(double longitude) {
		return (float) (getWidth() / 2f + (longitude - map.center.longitude) * scale());
	}

	private float y(double latitude) {
		return (float) (getHeight() / 2f - (latitude - map.center.latitude) * scale());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		paint.setColor(Color.RED);
		for (Marker m : map.markers) {
			canvas.drawCircle(x(m.getPosition().longitude), y(m.getPosition().latitude), 12, paint);
		}
		if (map.myLocationEnabled && map.myLocation != null) {
			paint.setColor(Color.BLUE);
			canvas.drawCircle(x(map.myLocation.longitude), y(map.myLocation.latitude), 10, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			Marker nearest = null;
			double best = TAP_RADIUS;
			for (Marker m : map.markers) {
				LatLng p = m.getPosition();
				double d = Math.hypot(x(p.longitude) - event.getX(), y(p.latitude) - event.getY());
				if (d <= best) {
					best = d;
					nearest = m;
				}
			}
			if (nearest != null) {
				map.markerClickListener.onMarkerClick(nearest);
			}
		}
		return true;
	}
}
