/*
 * Stand-in for the Baidu map SDK's BMapManager (stubs/baidu-map): the map engine that an app
 * creates once, inits with its key and starts while a map screen shows. The stand-in engine has
 * nothing to load, connect or license, so each call only succeeds.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String strKey, MKGeneralListener listener) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }
}
