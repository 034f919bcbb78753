/*
 * Shows one service outlet on the map. The launching intent carries the outlet's city (cityName)
 * and address (keyCode); the address is searched in that city, and the map is centred on the first
 * place found and marked there. When nothing is found a toast says so.
 */
package com.obtatec.gncustomerservice.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

/**
 * The screen's only field is the map view, which onCreate fills before the search is started, so
 * the listener can use it whenever the result comes back.
 */
public class MapOfNetActivity extends MapActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MapOfNetActivity->onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_network);
        mMapView = (MapView) findViewById(R.id.bmapView);

        // The cast needs the manifest to name BDMapApp as the application class; any other
        // application object makes it throw ClassCastException.
        BDMapApp app = (BDMapApp) getApplication();
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new BDMapApp.MyGeneralListener());
        }
        // start is called on every creation of this screen, whether the manager was made just
        // above or reused from an earlier screen.
        app.mBMapMan.start();

        MKSearch search = new MKSearch();
        // init receives the manager prepared above, so the null check and init have to run before
        // this line.
        search.init(app.mBMapMan, new PoiSearchListener());
        // Both extras are read without checks; a missing extra gives null, which goes straight
        // into the search. The result arrives in PoiSearchListener.onGetPoiResult.
        search.poiSearchInCity(getIntent().getStringExtra("cityName"),
                getIntent().getStringExtra("keyCode"));
    }

    @Override
    protected boolean isRouteDisplayed() {
        // No route overlay is drawn; the screen shows only the marker view.
        return false;
    }

    /**
     * Centres the map on the first place found and adds the marker view at that point.
     */
    private class PoiSearchListener implements MKSearchListener {
        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int iError) {
            // iError is not read: only a null result or a count of zero decides on the not-found
            // toast.
            if (result == null || result.getCurrentNumPois() == 0) {
                Toast.makeText(MapOfNetActivity.this, R.string.error_result_not_found,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the first place is used even when several are found; index 0 is reached only
            // after the count check above.
            GeoPoint point = result.getAllPoi().get(0).pt;
            mMapView.getController().setCenter(point);
            // Inflated with a null parent, so the popview root's own layout params are dropped and
            // the MapView.LayoutParams below give its size and position.
            View marker = getLayoutInflater().inflate(R.layout.popview, null);
            // BOTTOM_CENTER puts the marker's bottom middle on the point, so the view sits just
            // above the found place.
            mMapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
        }

        /**
         * This screen only runs a place search, so the interface's other callbacks are left empty.
         */
        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {
        }

        @Override
        public void onGetRGCShareUrlResult(String arg0, int arg1) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
        }
    }
}
