/*
 * Covers WarrantyActivity's phone-info tab, contract page, outlet list and row buttons, and the
 * product-info parsing in Utils. The static helpers prefs, text, rows and clickInRow are shared
 * with NearbyTest and UpdateTest. prefs writes into the customer_pref file before an activity is
 * built, which sets the city and cached outlets that the list shows. A stored city shaped as
 * city-province lists that city's outlets from the database. A plain city name shows the outlets
 * cached in the netwotk_* keys.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {
    /**
     * Expected product values in screen order; newParseXML must return them joined by '&'.
     */
    static final String[] VALUES = { "4.2.2", "CS_V1.0.3", "HW_B", "MOLY.WR8.W1315",
        "Quad-core 1.2 GHz", "1 GB", "4 GB", "5.0 inch 720 x 1280", "8 MP", "2 MP", "2100 mAh",
        "WCDMA / GSM" };

    private final Application mApp = RuntimeEnvironment.getApplication();

    static void prefs(String key, String value) {
        // commit writes synchronously, so the value is in place before the activity that reads it
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row of the network list as name, address and phone line. */
    static List<String> rows(Activity warranty) {
        ListView list = (ListView) warranty.findViewById(R.id.network_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_network_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.list_network_addr)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.list_network_num)).getText());
        }
        return rows;
    }

    /** Binds the row into the view made for row 0, as a scrolled list reuses it, and clicks. */
    static void clickInRow(Activity warranty, int row, int buttonId) {
        ListAdapter adapter = ((ListView) warranty.findViewById(R.id.network_list)).getAdapter();
        // Because row 0's view is bound again for another row, a click handler that kept row 0's
        // data would act on the wrong outlet.
        View recycled = adapter.getView(0, null, null);
        adapter.getView(row, recycled, null).findViewById(buttonId).performClick();
    }

    @Test
    public void phoneTabShowsModelAndProductInfo() {
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        int[] ids = { R.id.text_value_two, R.id.text_value_three, R.id.text_value_four,
            R.id.text_value_five, R.id.text_value_six, R.id.text_value_seven,
            R.id.text_value_eight, R.id.text_value_nine, R.id.text_value_ten,
            R.id.text_value_ele, R.id.text_value_twe, R.id.text_value_thir };
        // The first value comes from Build.MODEL; the rest come from the product-info file, in
        // VALUES order.
        assertEquals(Build.MODEL, text(warranty, R.id.text_value_one));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(VALUES[i], text(warranty, ids[i]));
        }
    }

    @Test
    public void detailButtonShowsTheContract() {
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // The third tab's view must be created by idling before its detail button can be found.
        warranty.getActionBar().selectTab(warranty.getActionBar().getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        warranty.findViewById(R.id.detail_info).performClick();
        Intent detail = shadowOf(warranty).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is used to build the activity, which loads the bundled contract page
        // into its WebView.
        Activity contract = Robolectric.buildActivity(DetailInfoActivity.class, detail).setup().get();
        assertEquals("file:///android_asset/contract.html",
                shadowOf((WebView) contract.findViewById(R.id.info_web)).getLastLoadedUrl());
    }

    @Test
    public void listShowsTheDefaultCentreWhenNoCityWasChosen() {
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // With no stored city there is one row, whose phone line is the call label followed by the
        // centre number.
        assertEquals(Arrays.asList(warranty.getString(R.string.network_center_name) + "|"
                + warranty.getString(R.string.network_center_addr) + "|"
                + warranty.getString(R.string.list_item_for_call)
                + warranty.getString(R.string.center_num)), rows(warranty));
    }

    @Test
    public void pickedCityShowsItsOutletsAndTheMapButtonOpensTheMap() {
        // From Android 7 an app may not make its files readable by every app.
        mApp.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // The text view shows only the part before '-'.
        prefs("last_record_city", "广州-广东");
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        assertEquals("广州", text(warranty, R.id.city_src_text));
        assertEquals(Arrays.asList(
                "天河客户服务中心|广州市天河区体育东路100号|Tel: 020-12345678",
                "越秀客户服务中心|广州市越秀区中山五路20号|Tel: 020-87654321"), rows(warranty));

        // The map button passes the row's city and its address as keyCode.
        clickInRow(warranty, 1, R.id.list_network_map);
        Intent map = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MapOfNetActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("广州", map.getStringExtra("cityName"));
        assertEquals("广州市越秀区中山五路20号", map.getStringExtra("keyCode"));
    }

    @Test
    public void cachedNearbyOutletsShowAndTheirButtonsCallAndMap() {
        // A plain city name makes the list use the cached slots, whose fields are joined by '&'.
        prefs("last_record_city", "深圳");
        prefs("netwotk_one", "A&Road 1/Gate 2&0755-1234567/1234568");
        // An empty slot is skipped, so three slots give two rows.
        prefs("netwotk_two", "");
        prefs("netwotk_three", "C&Road 3&010-66668888转123");
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        assertEquals("深圳", text(warranty, R.id.city_src_text));
        assertEquals(Arrays.asList("A|Road 1/Gate 2|Tel: 0755-1234567/1234568",
                "C|Road 3|Tel: 010-66668888转123"), rows(warranty));

        clickInRow(warranty, 0, R.id.list_network_call);
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.contacts.action.GNSELECTSIM", call.getAction());
        // The dash is removed and only the first number before '/' is dialled.
        assertEquals("07551234567", call.getStringExtra("number"));
        clickInRow(warranty, 1, R.id.list_network_call);
        // Text from 转 onward is dropped, leaving only the digits before it.
        assertEquals("01066668888", shadowOf(mApp).getNextStartedActivity().getStringExtra("number"));

        clickInRow(warranty, 0, R.id.list_network_map);
        // Slashes are removed from the address before it is passed to the map.
        assertEquals("Road 1Gate 2", shadowOf(mApp).getNextStartedActivity().getStringExtra("keyCode"));
    }

    @Test
    public void rowButtonsOnlyToastWhileSearching() {
        prefs("last_record_city", "广州-广东");
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // Set after the activity is built; the row buttons still obey it, so the flag is read at
        // click time.
        mApp.getSharedPreferences("customer_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("search_state", true).commit();
        // Each row button starts nothing and only toasts in_search_mode.
        for (int button : new int[] { R.id.list_network_call, R.id.list_network_map }) {
            clickInRow(warranty, 0, button);
            assertNull(shadowOf(mApp).getNextStartedActivity());
            assertEquals(warranty.getString(R.string.in_search_mode), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void productInfoTextFromTheDeviceFile() {
        String lines = Utils.parseXML(mApp);
        // parseXML gives label and tab-indented value lines; only the part before the hardware
        // entry is compared.
        assertEquals(" · Android version\n\t4.2.2\n · Software version\n\tCS_V1.0.3",
                lines.substring(0, lines.indexOf("\n · Hardware")));
        assertEquals(String.join("&", VALUES), Utils.newParseXML(mApp));

        // The file is read from the system root directory; moving it away tests the missing-file
        // case.
        File info = new File(Environment.getRootDirectory(), "etc/GN_CustomerService/product_info.xml");
        File away = new File(info.getPath() + ".away");
        info.renameTo(away);
        try {
            // With no file, both parsers return an empty string rather than failing.
            assertEquals("", Utils.parseXML(mApp));
            assertEquals("", Utils.newParseXML(mApp));
        } finally {
            // Restored in finally so a failed check does not leave the file missing.
            away.renameTo(info);
        }
    }
}
