// Stand-in for Google Maps v1's Overlay (the Maps v1 add-on is not served): something a MapView draws
// over the map, once for the shadow pass and once for the overlay itself.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
