// Stand-in for Google Maps v1's MapController (the Maps v1 add-on is not served): moves and zooms its
// MapView.
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

    /** Zooms to the closest level at which the given span (microdegrees) fits in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
