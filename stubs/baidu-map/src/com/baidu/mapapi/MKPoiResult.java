/*
 * Stand-in for the Baidu map SDK's MKPoiResult (stubs/baidu-map): the places a search found.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
    private final ArrayList<MKPoiInfo> mPois;

    MKPoiResult(ArrayList<MKPoiInfo> pois) {
        mPois = pois;
    }

    public int getCurrentNumPois() {
        return mPois.size();
    }

    public ArrayList<MKPoiInfo> getAllPoi() {
        return mPois;
    }
}
