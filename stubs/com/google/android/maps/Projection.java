// Stand-in for Google Maps v1's Projection (the Maps v1 add-on is not served): converts between
// positions and the MapView's screen pixels at its current center and zoom level.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
