/*
 * Drives the city chooser and the screens around it through Robolectric and reads what they leave
 * behind: the last_record_city entry in customer_pref, the last pick broadcast, started intents,
 * activity results and the visibility of the search views. The helpers tap adapter items by
 * position, type into the menu's SearchView and run the main looper, and read suggestion rows as
 * city text followed by province text. The tests cover a hot-city pick from the warranty screen,
 * search matching, the round trip to the cities of one province with result codes 0 and 1, and the
 * pick button during a nearby search.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {
    /**
     * The same Application backs every activity built here, so its preferences and broadcast list
     * hold what the screens wrote.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String lastRecordCity() {
        // Gives null when no pick was ever saved, which the back-and-up test checks.
        return mApp.getSharedPreferences("customer_pref", Context.MODE_PRIVATE)
                .getString("last_record_city", null);
    }

    private String lastPickBroadcast() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Only the newest broadcast is checked; with none sent the index is -1 and get throws,
        // failing the test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.obtatec.gncustomerservice.pick_city_action", last.getAction());
        return last.getStringExtra("pick_city_name");
    }

    private static void tap(Activity activity, int gridOrListId, int position) {
        AdapterView<?> view = (AdapterView<?>) activity.findViewById(gridOrListId);
        // The view is null and the id is 0, so only the position tells the listener which item was
        // chosen.
        view.performItemClick(null, position, 0);
    }

    private static SearchView type(Activity chooser, String text) {
        // The SearchView is the action view of the search item in the options menu Robolectric
        // recorded for the activity.
        SearchView search = (SearchView) shadowOf(chooser).getOptionsMenu()
                .findItem(R.id.search_view).getActionView();
        search.setQuery(text, false);
        // Advancing the main looper by 100 ms lets filtering work that was posted or delayed run
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return search;
    }

    private static List<String> suggestions(Activity chooser) {
        ListView list = (ListView) chooser.findViewById(R.id.suggestions);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The two texts are joined with nothing in between, so the comma in expected values
            // such as "广州,广东" has to come from the row's own texts.
            shown.add(((TextView) row.findViewById(R.id.suggestion_city)).getText().toString()
                    + ((TextView) row.findViewById(R.id.suggestion_provice)).getText());
        }
        return shown;
    }

    @Test
    public void hotCityPickSavesBroadcastsAndReloadsTheOpenNetworkList() {
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        warranty.findViewById(R.id.pick_city_btn).performClick();
        // The intent the warranty screen sent is reused to build the chooser, as a real launch
        // would deliver it.
        Intent pick = shadowOf(warranty).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), pick.getComponent().getClassName());

        Activity chooser = Robolectric.buildActivity(ChooseCityActivity.class, pick).setup().get();
        // Position 1 of the hot-city grid. The saved value and the broadcast share the city but
        // carry different parts after the dash.
        tap(chooser, R.id.hot_cities, 1);
        assertEquals("广州-广东", lastRecordCity());
        assertEquals("广州-19", lastPickBroadcast());
        assertTrue(chooser.isFinishing());

        // Running the looper delivers the broadcast to the warranty screen that is still open,
        // which then shows the city and reloads its list, here to two rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", WarrantyTest.text(warranty, R.id.city_src_text));
        assertEquals(2, WarrantyTest.rows(warranty).size());
    }

    @Test
    public void searchSuggestsCitiesByPinyinHanziAndProvince() {
        Activity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        View grids = chooser.findViewById(R.id.main_scroll);
        View zone = chooser.findViewById(R.id.suggestionzone);
        View none = chooser.findViewById(R.id.nosuggestion);

        // Mixed-case, partial pinyin matches; it also hides the grids and shows the suggestion
        // zone.
        type(chooser, "GuangZ");
        assertEquals(Arrays.asList("广州,广东"), suggestions(chooser));
        assertEquals(View.GONE, grids.getVisibility());
        assertEquals(View.VISIBLE, zone.getVisibility());
        type(chooser, "州");
        // A character inside the name matches. The expected order is fixed, so any change in how
        // the chooser orders its matches fails here.
        assertEquals(Arrays.asList("杭州,浙江", "广州,广东"), suggestions(chooser));
        type(chooser, "广东");
        // A province name lists every city of that province.
        assertEquals(Arrays.asList("广州,广东", "深圳,广东", "东莞,广东"), suggestions(chooser));
        // No match hides the list and shows the no-suggestion view; the empty query after it
        // restores the grids and hides both.
        type(chooser, "xyz");
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.suggestions).getVisibility());
        type(chooser, "");
        assertEquals(View.VISIBLE, grids.getVisibility());
        assertEquals(View.GONE, zone.getVisibility());
        assertEquals(View.GONE, none.getVisibility());

        // Short initials also match, and tapping the first suggestion saves and broadcasts just
        // like a grid tap.
        type(chooser, "sz");
        tap(chooser, R.id.suggestions, 0);
        assertEquals("深圳-广东", lastRecordCity());
        assertEquals("深圳-19", lastPickBroadcast());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void provincePickShowsItsCitiesAndReturnsThePick() {
        Activity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        // Position 2 of the province list opens the cities screen instead of finishing, passing
        // the province and its city entries.
        tap(chooser, R.id.all_provinces, 2);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CitiesOfProvinceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("广东", open.getStringExtra("theProvince"));
        assertEquals(Arrays.asList("广州-19", "深圳-19", "东莞-19"),
                open.getStringArrayListExtra("cityList"));

        Activity cities = Robolectric.buildActivity(CitiesOfProvinceActivity.class, open).setup().get();
        AdapterView<?> grid = (AdapterView<?>) cities.findViewById(R.id.the_cities);
        // The grid shows only the part before the dash, "深圳" from "深圳-19".
        assertEquals("深圳", ((TextView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.item)).getText().toString());
        tap(cities, R.id.the_cities, 1);
        assertEquals("深圳-广东", lastRecordCity());
        // A pick ends the cities screen with result code 0; back and Up give 1, and the chooser
        // acts on that difference.
        assertEquals(0, shadowOf(cities).getResultCode());
        assertTrue(cities.isFinishing());

        // The result is handed over by hand because these activities were built separately. For
        // this path the broadcast carries the saved city-province string and not the form a grid
        // tap sends.
        shadowOf(chooser).receiveResult(open, 0, shadowOf(cities).getResultIntent());
        assertEquals("深圳-广东", lastPickBroadcast());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void backAndUpFromTheCitiesKeepTheChooserOpen() {
        Activity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        tap(chooser, R.id.all_provinces, 0);
        Intent open = shadowOf(chooser).getNextStartedActivity();

        Activity cities = Robolectric.buildActivity(CitiesOfProvinceActivity.class, open).setup().get();
        cities.onBackPressed();
        assertEquals(1, shadowOf(cities).getResultCode());
        // A new cities screen is built for the Up case, since the first one is already finishing.
        cities = Robolectric.buildActivity(CitiesOfProvinceActivity.class, open).setup().get();
        cities.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(cities).getResultCode());

        // With code 1 the chooser stays open and no pick is saved.
        shadowOf(chooser).receiveResult(open, 1, shadowOf(cities).getResultIntent());
        assertFalse(chooser.isFinishing());
        assertNull(lastRecordCity());
    }

    @Test
    public void pickButtonOnlyToastsDuringANearbySearch() {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is switched on so the nearby button can start its search.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity warranty = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        warranty.findViewById(R.id.check_nearby_btn).performClick();

        warranty.findViewById(R.id.pick_city_btn).performClick();
        // While that search runs, the pick button starts nothing and only shows the in_search_mode
        // toast.
        assertNull(shadowOf(warranty).getNextStartedActivity());
        assertEquals(warranty.getString(R.string.in_search_mode), ShadowToast.getTextOfLatestToast());
    }
}
