// Stand-in for Google Maps v1's MapView (the Maps v1 add-on is not served). No map tiles are loaded: it
// fills its background with a plain colour, draws its overlays, pans on drag, and projects points with a
// plain Web Mercator projection (256 px world at zoom 0) around its center at its zoom level.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * The apiKey argument is ignored here, since no map tiles are fetched.
 */
public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double EARTH_CIRCUMFERENCE_METERS = 2 * Math.PI * 6378137;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private boolean satellite;
    private ZoomControls zoomControls;
    private float lastTouchX;
    private float lastTouchY;

    private final Runnable hideZoomControls = new Runnable() {
        @Override
        public void run() {
            zoomControls.setVisibility(View.GONE);
        }
    };

    /**
     * The apiKey is not stored or used in this stub.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        invalidate();
    }

    /** Zoom buttons for this map; the caller places them. They start hidden. */
    public View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setVisibility(View.GONE);
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setZoom(zoomLevel + 1);
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setZoom(zoomLevel - 1);
                }
            });
        }
        return zoomControls;
    }

    /** Shows the zoom buttons; they hide again after the platform's zoom-controls timeout. */
    public void displayZoomControls(boolean takeFocus) {
        getZoomControls();
        zoomControls.setVisibility(View.VISIBLE);
        if (takeFocus) {
            zoomControls.requestFocus();
        }
        removeCallbacks(hideZoomControls);
        postDelayed(hideZoomControls, ViewConfiguration.getZoomControlsTimeout());
    }

    void setCenter(GeoPoint point) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
        center = new GeoPoint((int) Math.round(latitude * 1E6), point.getLongitudeE6());
        invalidate();
    }

    int setZoom(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoomLevel;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double centerLatitude = center.getLatitudeE6() / 1E6;
        double halfLatSpan = Math.abs(latSpanE6) / 2E6;
        for (int level = MAX_ZOOM; level >= MIN_ZOOM; level--) {
            double worldSize = worldSize(level);
            double widthPixels = Math.abs(lonSpanE6) / 360E6 * worldSize;
            double heightPixels = Math.abs(latitudeToY(centerLatitude - halfLatSpan, worldSize)
                    - latitudeToY(centerLatitude + halfLatSpan, worldSize));
            if (widthPixels <= getWidth() && heightPixels <= getHeight()) {
                setZoom(level);
                return;
            }
        }
        setZoom(MIN_ZOOM);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Satellite mode only switches to a darker fill here, whereas the Maps v1 view shows
        // satellite imagery.
        canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(232, 228, 220));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * The Maps v1 view hands touches and taps to its overlays, through Overlay.onTouchEvent and
     * onTap, but this stub never passes events to overlays and only pans on drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(lastTouchX - event.getX());
                int dy = Math.round(lastTouchY - event.getY());
                if (dx != 0 || dy != 0) {
                    setCenter(projection.fromPixels(getWidth() / 2 + dx, getHeight() / 2 + dy));
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static double worldSize(int level) {
        return 256.0 * (1L << level);
    }

    private static double longitudeToX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double latitudeToY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private final class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double worldSize = worldSize(zoomLevel);
            double x = longitudeToX(in.getLongitudeE6() / 1E6, worldSize) - longitudeToX(center.getLongitudeE6() / 1E6, worldSize);
            double y = latitudeToY(in.getLatitudeE6() / 1E6, worldSize) - latitudeToY(center.getLatitudeE6() / 1E6, worldSize);
            out.set((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double worldSize = worldSize(zoomLevel);
            double worldX = longitudeToX(center.getLongitudeE6() / 1E6, worldSize) + x - getWidth() / 2.0;
            double worldY = latitudeToY(center.getLatitudeE6() / 1E6, worldSize) + y - getHeight() / 2.0;
            double longitude = worldX / worldSize * 360 - 180;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
            return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters / EARTH_CIRCUMFERENCE_METERS * worldSize(zoomLevel));
        }
    }
}
