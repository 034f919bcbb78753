/*
 * Stand-in for the Baidu map SDK's MapActivity (stubs/baidu-map): the Activity that hosts a
 * MapView. Subclasses tell whether a route is shown.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
