/*
 * Drives the nearby-outlet search on WarrantyActivity and the outlet map screen under Robolectric.
 * Each test starts a fresh WarrantyActivity with the network location provider turned on. A search
 * is started by a button click, fed an optional simulated fix, and finished by moving the main
 * looper clock five seconds. Place searches answer through a runnable posted to the main looper,
 * so that looper must be idled before results are checked. Results are checked in the list rows,
 * the SharedPreferences cache, toasts, registered location listeners and the map view's children.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.obtatec.gncustomerservice.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    /**
     * Rows in the name|address|phone-line form that WarrantyTest.rows builds, as shown for a fix
     * near these two outlets.
     */
    private static final List<String> TIANHE_AND_YUEXIU = Arrays.asList(
            "天河客户服务中心|广州市天河区体育东路100号|Tel: 020-12345678",
            "越秀客户服务中心|广州市越秀区中山五路20号|Tel: 020-87654321");

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LocationManager mLm =
            (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Built again before each test, so no test sees another's list or button state.
     */
    private Activity mWarranty;

    @Before
    public void networkLocationOn() {
        // Enabled before the activity is built so a click starts a search at once;
        // locationOffOffersTheSettings turns it off again to reach the settings dialog.
        shadowOf(mLm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mWarranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
    }

    /** Gives the fix (if any) to a search under way and lets its 5 s window pass. */
    private void fixAndWait(Double latitude, Double longitude) {
        // A null latitude sends no fix, which makes the search fail once its window runs out.
        if (latitude != null) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // Reaches only listeners already registered, so the button must be clicked before this
            // call.
            shadowOf(mLm).simulateLocation(fix);
        }
        // Advancing the clock runs the search timeout and any place-search answer posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    private void searchNearby(Double latitude, Double longitude) {
        mWarranty.findViewById(R.id.check_nearby_btn).performClick();
        fixAndWait(latitude, longitude);
    }

    @Test
    public void nearbyOutletsAreMatchedShownAndCached() {
        Button nearby = (Button) mWarranty.findViewById(R.id.check_nearby_btn);
        nearby.performClick();
        // The button text changes as soon as the search starts, before any fix arrives.
        assertEquals(mApp.getString(R.string.checking_nearby_for_btn), nearby.getText().toString());
        fixAndWait(23.136, 113.331);

        // The second nearest place's phone is not in the database: it is skipped.
        assertEquals(TIANHE_AND_YUEXIU, WarrantyTest.rows(mWarranty));
        assertEquals("广州", WarrantyTest.text(mWarranty, R.id.city_src_text));
        SharedPreferences prefs = mApp.getSharedPreferences("customer_pref", Context.MODE_PRIVATE);
        assertEquals("广州", prefs.getString("last_record_city", null));
        // The cache keeps three slots in distance order, with fields joined by '&' and the phone
        // without its "Tel: " prefix; the skipped second place leaves an empty string in the
        // middle slot.
        assertEquals(Arrays.asList("天河客户服务中心&广州市天河区体育东路100号&020-12345678", "",
                "越秀客户服务中心&广州市越秀区中山五路20号&020-87654321"),
                Arrays.asList(prefs.getString("netwotk_one", null), prefs.getString("netwotk_two", null),
                        prefs.getString("netwotk_three", null)));
        // With search_state false again, the row buttons act normally.
        assertFalse(prefs.getBoolean("search_state", true));
        assertEquals(mApp.getString(R.string.network_query_btn_text), nearby.getText().toString());

        // A new activity rebuilds the same rows from the cached slots alone, with no search.
        Activity again = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        assertEquals(TIANHE_AND_YUEXIU, WarrantyTest.rows(again));
    }

    @Test
    public void locationOffOffersTheSettings() {
        shadowOf(mLm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mWarranty.findViewById(R.id.check_nearby_btn).performClick();
        // Accepting the dialog is what starts the settings activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(mWarranty).getNextStartedActivity();
        assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
    }

    @Test
    public void eachFailureHasItsToast() {
        searchNearby(null, null);
        assertEquals(mApp.getString(R.string.locate_fail), ShadowToast.getTextOfLatestToast());
        // A failed search must unregister its location listener.
        assertTrue(shadowOf(mLm).getLocationUpdateListeners().isEmpty());
        // An activity destroyed mid-search must also leave no listener behind.
        ActivityController<WarrantyActivity> left =
                Robolectric.buildActivity(WarrantyActivity.class).setup();
        left.get().findViewById(R.id.check_nearby_btn).performClick();
        left.destroy();
        assertTrue(shadowOf(mLm).getLocationUpdateListeners().isEmpty());

        // Near Urumqi the nearest places have phones the database lacks.
        searchNearby(43.83, 87.6);
        assertEquals(mApp.getString(R.string.search_network_exception), ShadowToast.getTextOfLatestToast());
        // When the search finds no usable place, the list still holds one row.
        assertEquals(1, WarrantyTest.rows(mWarranty).size());

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click only toasts and no search starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        mWarranty.findViewById(R.id.check_nearby_btn).performClick();
        assertEquals(mApp.getString(R.string.unlocate_without_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapCentresOnTheOutletAndMarksIt() {
        Intent intent = new Intent(mApp, MapOfNetActivity.class).putExtra("cityName", "广州")
                .putExtra("keyCode", "广州市越秀区中山五路20号");
        Activity map = Robolectric.buildActivity(MapOfNetActivity.class, intent).setup().get();
        // The address search answers through the main looper, so the map is only centred after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        GeoPoint centre = mapView.getMapCenter();
        // Coordinates are in microdegrees, as GeoPoint stores them.
        assertEquals(Arrays.asList(23128000, 113270000),
                Arrays.asList(centre.getLatitudeE6(), centre.getLongitudeE6()));
        // Exactly one marker view is added, placed at the centre point.
        assertEquals(1, mapView.getChildCount());
        assertEquals(centre, ((MapView.LayoutParams) mapView.getChildAt(0).getLayoutParams()).point);
        assertNotNull(mapView.getChildAt(0).findViewById(R.id.image));

        // An address no place matches makes the search return a null result, which the activity
        // reports as not found.
        intent.putExtra("keyCode", "广州市无此路1号");
        Robolectric.buildActivity(MapOfNetActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.error_result_not_found), ShadowToast.getTextOfLatestToast());
    }
}
