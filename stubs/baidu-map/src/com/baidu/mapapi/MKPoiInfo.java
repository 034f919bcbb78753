/*
 * Stand-in for the Baidu map SDK's MKPoiInfo (stubs/baidu-map): one place of a search result.
 */
package com.baidu.mapapi;

public class MKPoiInfo {
    public String name;
    public String city;
    public String address;
    public String phoneNum;
    public GeoPoint pt;
}
