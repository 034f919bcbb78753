/*
 * Stand-in for the phone's geocoder (stubs/host): getFromLocation answers with the nearest place
 * of a small table, as its province (admin area) and city (locality).
 */
package com.obtatec.gncustomerservice.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike Android's Geocoder, which rejects out-of-range latitude or longitude and may return no
 * address, this returns exactly one address for any input and ignores maxResults.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /** Admin area, locality, latitude, longitude. */
    private static final Object[][] PLACES = {
        { "北京市", "北京市", 39.904, 116.407 },
        { "浙江省", "杭州市", 30.274, 120.155 },
        { "广东省", "广州市", 23.129, 113.264 },
        { "广东省", "深圳市", 22.543, 114.058 },
        { "四川省", "成都市", 30.573, 104.066 },
        { "新疆维吾尔自治区", "乌鲁木齐市", 43.825, 87.617 },
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (squaredDistance(place, latitude, longitude)
                    < squaredDistance(nearest, latitude, longitude)) {
                nearest = place;
            }
        }
        Address address = new Address(Locale.getDefault());
        address.setAdminArea((String) nearest[0]);
        address.setLocality((String) nearest[1]);
        List<Address> result = new ArrayList<Address>();
        result.add(address);
        return result;
    }

    private static double squaredDistance(Object[] place, double latitude, double longitude) {
        double dLat = (Double) place[2] - latitude;
        double dLon = (Double) place[3] - longitude;
        return dLat * dLat + dLon * dLon;
    }
}
