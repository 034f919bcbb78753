/*
 * Stand-in for the Baidu map SDK's MKSearchListener (stubs/baidu-map): receives the answers of
 * MKSearch. Only place searches are done here, so only onGetPoiResult is ever called.
 */
package com.baidu.mapapi;

public interface MKSearchListener {
    void onGetPoiResult(MKPoiResult result, int type, int iError);

    void onGetAddrResult(MKAddrInfo result, int iError);

    void onGetBusDetailResult(MKBusLineResult result, int iError);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

    void onGetPoiDetailSearchResult(int type, int iError);

    void onGetRGCShareUrlResult(String url, int iError);

    void onGetSuggestionResult(MKSuggestionResult result, int iError);

    void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
