/*
 * The application object: it holds the one Baidu map manager that the map screens share, created
 * by the first screen that needs it, and the map key it is started with. The project has no key,
 * so mStrKey stays empty.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.obtatec.gncustomerservice.Log;

public class BDMapApp extends Application {
    public BMapManager mBMapMan = null;
    public String mStrKey = "";

    /**
     * Logs the map engine's network and key errors.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            Log.d("BDMapApp->onGetNetworkState " + iError);
        }

        @Override
        public void onGetPermissionState(int iError) {
            Log.d("BDMapApp->onGetPermissionState " + iError);
        }
    }

    @Override
    public void onTerminate() {
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onTerminate();
    }
}
