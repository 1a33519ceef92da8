// Stand-in for Google Maps v1's MapActivity (the Maps v1 add-on is not served): the Activity that hosts
// a MapView. Subclasses say whether they show a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
