/*
 * Stand-in for the Baidu map SDK's MKGeneralListener (stubs/baidu-map): told of the engine's network
 * and key state. The stand-in engine needs no network and checks no key, so it never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
