/*
 * Checks the outlet-data update started from WarrantyActivity's update button: confirm dialog,
 * progress dialog, service, broadcasts, toasts and stored data. Host.connect runs before each
 * test, and Host.runServices runs the service the activity started. The service finishes off the
 * test thread, so waitForBroadcast polls the broadcasts sent so far and idles the main looper
 * between polls. The server from Host.updateServer records the data time each request sent, so the
 * tests can check what the client reported. One test stops that server and restarts it in finally,
 * because later tests need it running.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.host.Host;
import com.obtatec.gncustomerservice.utils.DatabaseBrowser;
import com.obtatec.gncustomerservice.utils.NetworksXmlOperator;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void connect() throws Exception {
        Host.connect(mApp);
    }

    /** Update button, confirm, then Android runs the service the activity started. */
    private AlertDialog update(Activity warranty) throws Exception {
        warranty.findViewById(R.id.update_city_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Host.runServices(mApp);
        return progress;
    }

    /**
     * Scans every broadcast since the last clearBroadcastIntents, so a second run must clear the
     * list first or it would match the first run's broadcast.
     */
    private boolean broadcast(String action) {
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void waitForBroadcast(String action) throws InterruptedException {
        // Polls for at most 200 × 50 ms, about 10 s, idling so that main-thread work posted by the
        // service can run.
        for (int i = 0; i < 200 && !broadcast(action); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets receivers of the broadcast found by the loop run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateRebuildsNetworksAndCitiesFromTheServer() throws Exception {
        // The value uses the city-province form that a picked city is stored in.
        WarrantyTest.prefs("last_record_city", "珠海-广东");
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        assertEquals(0, WarrantyTest.rows(warranty).size());

        AlertDialog progress = update(warranty);
        assertTrue(progress.isShowing());
        waitForBroadcast("com.obtatec.gncustomerservice.update_done_action");
        assertEquals("1356998400000", Host.updateServer().lastClientDate());
        assertFalse(progress.isShowing());
        assertEquals(mApp.getString(R.string.update_data_done_text), ShadowToast.getTextOfLatestToast());

        DatabaseBrowser db = new DatabaseBrowser(mApp);
        assertEquals("香洲客户服务中心", db.queryNetworksByName("广东", "珠海").get(0).get("poi_name"));
        // The city table is searchable by a partial romanised name, and each entry carries its
        // hanzi and province id.
        Map<String, String> zhuhai = db.FuzzyQuery("zhuh").get(0);
        assertEquals(Arrays.asList("珠海", "19"), Arrays.asList(zhuhai.get("hanzi"), zhuhai.get("proviceid")));
        db.closeDb();
        String updatedAt = new NetworksXmlOperator(mApp).getDataTime();
        assertTrue(Long.parseLong(updatedAt) > 1356998400000L);

        // The list only refreshes after the main clock moves on by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("香洲客户服务中心|珠海市香洲区情侣中路66号|Tel: 0756-2223344"),
                WarrantyTest.rows(warranty));

        // Cleared so the second run's broadcast and its single toast are checked on their own.
        shadowOf(mApp).clearBroadcastIntents();
        ShadowToast.reset();
        progress = update(warranty);
        waitForBroadcast("com.obtatec.gncustomerservice.no_need_update_action");
        // The pause lets any late work post, so a second toast would be counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The second request reports the time saved by the first update, and the server answers
        // that nothing is newer.
        assertEquals(updatedAt, Host.updateServer().lastClientDate());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.no_need_update), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals(updatedAt, new NetworksXmlOperator(mApp).getDataTime());
    }

    @Test
    public void noAnswerIn20SecondsTimesOut() throws Exception {
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // With the server stopped, no answer comes, so only the 20 s timeout can end the update.
        Host.updateServer().stop();
        try {
            AlertDialog progress = update(warranty);
            // Waits up to about 10 s until the service posts work to the main looper, so that the
            // timeout is scheduled before the clock is moved.
            for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(mApp.getString(R.string.download_data_exception), ShadowToast.getTextOfLatestToast());
            assertTrue(broadcast("com.obtatec.gncustomerservice.request_timeout_action"));
            assertFalse(progress.isShowing());
            // The update_done flag is written false after a timeout; the default of true would
            // fail this check if nothing were written.
            assertFalse(mApp.getSharedPreferences("customer_pref", Context.MODE_PRIVATE)
                    .getBoolean("update_done", true));
        } finally {
            Host.updateServer().start();
        }
    }

    @Test
    public void buttonsOnlyToastWithoutNetworkOrWhileUpdating() {
        WarrantyTest.prefs("last_record_city", "广州-广东");
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the update button toasts and shows no confirm dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        warranty.findViewById(R.id.update_city_btn).performClick();
        assertEquals(mApp.getString(R.string.unpdate_without_network), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Listing UpdateNetworksService as running makes the activity treat an update as under
        // way.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, UpdateNetworksService.class);
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(running));
        // While an update runs, every top button only toasts update_back.
        for (int button : new int[] { R.id.pick_city_btn, R.id.update_city_btn, R.id.check_nearby_btn }) {
            ShadowToast.reset();
            warranty.findViewById(button).performClick();
            assertEquals(mApp.getString(R.string.update_back), ShadowToast.getTextOfLatestToast());
        }
        for (int button : new int[] { R.id.list_network_call, R.id.list_network_map }) {
            ShadowToast.reset();
            WarrantyTest.clickInRow(warranty, 0, button);
            assertEquals(mApp.getString(R.string.update_back), ShadowToast.getTextOfLatestToast());
        }
        // None of the clicks started an activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
