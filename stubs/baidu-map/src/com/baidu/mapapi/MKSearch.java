/*
 * Stand-in for the Baidu map SDK's MKSearch (stubs/baidu-map). It searches for real, over the small
 * place table pois.tsv beside this file (name, city, address, phone, latitude and longitude in
 * microdegrees, tab-separated), and answers its listener on the main thread as the SDK does: a
 * result with the places found, or a null result with an error code when there are none.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MKSearch {
    /** The SDK's code for a search that found nothing. */
    private static final int ERROR_RESULT_NOT_FOUND = 100;
    private static final double EARTH_RADIUS_M = 6371000;

    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return true;
    }

    /**
     * Places whose name contains key, within radius metres of pt, nearest first.
     */
    public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
        ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
        for (MKPoiInfo poi : readPois()) {
            if (poi.name.contains(key) && distance(pt, poi.pt) <= radius) {
                found.add(poi);
            }
        }
        Collections.sort(found, new Comparator<MKPoiInfo>() {
            @Override
            public int compare(MKPoiInfo a, MKPoiInfo b) {
                return Double.compare(distance(pt, a.pt), distance(pt, b.pt));
            }
        });
        answer(found);
        return 0;
    }

    /**
     * Places in city whose name or address contains key, in table order.
     */
    public int poiSearchInCity(String city, String key) {
        ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
        for (MKPoiInfo poi : readPois()) {
            if (poi.city.equals(city) && key != null
                    && (poi.name.contains(key) || poi.address.contains(key))) {
                found.add(poi);
            }
        }
        answer(found);
        return 0;
    }

    private void answer(final ArrayList<MKPoiInfo> found) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found.isEmpty()) {
                    mListener.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
                } else {
                    mListener.onGetPoiResult(new MKPoiResult(found), 0, 0);
                }
            }
        });
    }

    private static ArrayList<MKPoiInfo> readPois() {
        ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MKSearch.class.getResourceAsStream("pois.tsv"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length < 6) {
                    continue;
                }
                MKPoiInfo poi = new MKPoiInfo();
                poi.name = f[0];
                poi.city = f[1];
                poi.address = f[2];
                poi.phoneNum = f[3];
                poi.pt = new GeoPoint(Integer.parseInt(f[4]), Integer.parseInt(f[5]));
                pois.add(poi);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pois;
    }

    /** Great-circle distance in metres. */
    private static double distance(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
