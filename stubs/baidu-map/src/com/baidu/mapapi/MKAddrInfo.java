/*
 * Stand-in for the Baidu map SDK's MKAddrInfo (stubs/baidu-map): a result type the search never returns
 * here, so it holds nothing.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
}
