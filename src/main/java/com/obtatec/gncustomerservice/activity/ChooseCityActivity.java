/*
 * Lets the user pick a city, either from grids of hot cities and provinces loaded through
 * DatabaseBrowser at creation, or from fuzzy search suggestions typed into the action-bar
 * SearchView. onCreate builds the grids, but the search box and suggestion list are wired only
 * later, in onCreateOptionsMenu, so mSearchView and mAdapter stay null until the menu exists.
 * Every pick broadcasts the city with its province id on the pick_city_action intent, saves the
 * city with its province name under last_record_city in customer_pref, and then closes the screen.
 * Picking a province opens CitiesOfProvinceActivity, and when that returns result code 0 this
 * screen broadcasts and finishes as well.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;
import com.obtatec.gncustomerservice.utils.DatabaseBrowser;
import com.obtatec.gncustomerservice.widget.ChooseCityGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCityActivity extends Activity {
    /**
     * Rows for the suggestion list, each with the keys city, provice and proviceid. mAdapter is
     * bound to this same list object, so it is changed in place and never replaced.
     */
    private List<Map<String, Object>> mSuggestionList = new ArrayList<Map<String, Object>>();
    private final Handler mHandler = new Handler();
    private SimpleAdapter mAdapter = null;
    /**
     * Rows from DatabaseBrowser with at least hanzi and proviceid. readDatabase replaces both
     * initial lists, and the grid click handlers index them by position, so their order must match
     * the grid adapters built from them.
     */
    private List<Map<String, String>> mHotCities = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> mProvinces = new ArrayList<Map<String, String>>();
    /**
     * Opened in readDatabase and closed in onDestroy.
     */
    private DatabaseBrowser mBrowser;
    private ChooseCityGridView mCitiesGridView;
    private ChooseCityGridView mProvincesGridView;
    private FrameLayout mSuggestion;
    private ScrollView mMainScrollView;
    private TextView mNoSuggestion;
    private ListView mCityListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.theme_gioneeview_black);
        // The action-bar feature has to be requested before setContentView, because window
        // features cannot be requested once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setIcon(R.drawable.ic_city_back);
        setContentView(R.layout.choosecity);
        setHotCityProvince();
    }

    /**
     * Uses commit, which writes synchronously, so the key is stored before finish closes the
     * screen.
     */
    private void addCityIn(String cityKeys) {
        SharedPreferences.Editor ed = getSharedPreferences("customer_pref", MODE_PRIVATE).edit();
        ed.putString("last_record_city", cityKeys);
        ed.commit();
        finish();
    }

    /**
     * Posted by updateSuggestionsBuffer; it runs on the main thread because mHandler was created
     * there.
     */
    private final Runnable mUpdateSuggestionsTask = new Runnable() {
        public void run() {
            updateCityList();
        }
    };
    private SearchView mSearchView;

    /**
     * The list is cleared and the adapter notified first, so an empty query leaves the list empty;
     * list versus no-match visibility changes only for a non-empty query. Example: typing AB
     * becomes ab, and each FuzzyQuery row becomes a map whose provice is the province name with a
     * leading comma.
     */
    private void updateCityList() {
        mSuggestionList.clear();
        mAdapter.notifyDataSetChanged();
        String querySrc = mSearchView.getQuery().toString().toLowerCase();
        if (!querySrc.isEmpty()) {
            ArrayList<Map<String, String>> queryresult = mBrowser.FuzzyQuery(querySrc);
            if (queryresult.size() > 0) {
                for (Map<String, String> result : queryresult) {
                    Map<String, Object> map = new HashMap<>();
                    // The leading comma is part of the text shown in the suggestion_provice view.
                    String modify = "," + mBrowser.getProviceById(result.get("proviceid"));
                    map.put("city", result.get("hanzi"));
                    map.put("provice", modify);
                    map.put("proviceid", result.get("proviceid"));
                    mSuggestionList.add(map);

                }
                mCityListView.setVisibility(View.VISIBLE);
                mNoSuggestion.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            } else {
                mNoSuggestion.setVisibility(View.VISIBLE);
                mCityListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Debounces typing by cancelling any pending update before posting a new one 100 ms ahead.
     * Three letters typed 50 ms apart therefore run one query, 100 ms after the last letter.
     */
    private void updateSuggestionsBuffer() {
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        mHandler.postDelayed(mUpdateSuggestionsTask, 100);
    }

    /**
     * True only when an active network exists and its state is CONNECTED. A null active network
     * gives false before the state is checked.
     */
    public boolean isNetAvailable() {
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connectManager.getActiveNetworkInfo() != null
                && connectManager.getActiveNetworkInfo().getState().equals(NetworkInfo.State.CONNECTED);
    }

    /**
     * Must run after onCreateOptionsMenu assigns mSearchView. It also creates mAdapter, which
     * updateCityList depends on.
     */
    private void setSearch() {
        mNoSuggestion = (TextView) findViewById(R.id.nosuggestion);

        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The update is scheduled for every change, including the empty one, where it only
                // clears the list.
                updateSuggestionsBuffer();
                if (newText.length() != 0) {
                    mMainScrollView.setVisibility(View.GONE);
                    mSuggestion.setVisibility(View.VISIBLE);
                } else {
                    mMainScrollView.setVisibility(View.VISIBLE);
                    mNoSuggestion.setVisibility(View.GONE);
                    mSuggestion.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mCityListView = (ListView) findViewById(R.id.suggestions);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSuggestionList directly, which holds because the adapter
                // shows that list in order.
                Map<String, Object> map = mSuggestionList.get(position);
                String provice = (String) map.get("provice");
                String city = (String) map.get("city");

                // Both strings use the cityandid format. The broadcast one carries the province
                // id; the saved one carries the province name looked up from that id.
                String modify = String.format(getString(R.string.cityandid), mBrowser.getCityName(city, provice),
                        (String) map.get("proviceid"));
                String cityKeys = String.format(getString(R.string.cityandid), mBrowser.getCityName(city, provice),
                        mBrowser.getProviceById((String) map.get("proviceid")));

                sendBroadcast(modify);
                addCityIn(cityKeys);
            }
        });
        // Only city and provice are displayed; proviceid stays in the map for the click handler.
        String[] columns = { "city", "provice" };
        int[] to = new int[] { R.id.suggestion_city, R.id.suggestion_provice };
        mAdapter = new SimpleAdapter(this, mSuggestionList, R.layout.suggestion_item, columns, to);
        mCityListView.setAdapter(mAdapter);

    }

    private void setHotCityProvince() {
        mSuggestion = (FrameLayout) findViewById(R.id.suggestionzone);
        mMainScrollView = (ScrollView) findViewById(R.id.main_scroll);
        // Focus goes to the scroll view and the keyboard is hidden, so the screen opens on the
        // grids rather than in the search box.
        mMainScrollView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mMainScrollView.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mMainScrollView.getWindowToken(), 0);
        }

        mCitiesGridView = (ChooseCityGridView) findViewById(R.id.hot_cities);
        mProvincesGridView = (ChooseCityGridView) findViewById(R.id.all_provinces);

        // Must run before the adapters are built, since it fills mHotCities and mProvinces.
        readDatabase();


        // Only the hanzi name is copied for display; the click handlers read the other fields back
        // from mHotCities by position.
        List<Map<String, Object>> cityList = new ArrayList<>();
        if (mHotCities.size() > 0) {
            for (int i = 0; i < mHotCities.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("hot_cities", mHotCities.get(i).get("hanzi"));
                cityList.add(map);
            }
        }

        List<Map<String, Object>> provinceList = new ArrayList<>();
        if (mProvinces.size() > 0) {
            for (int i = 0; i < mProvinces.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("all_provinces", mProvinces.get(i).get("hanzi"));
                provinceList.add(map);
            }
        }
        SimpleAdapter citiesAdapter = new SimpleAdapter(this, cityList, R.layout.cityitem,
                new String[] { "hot_cities" }, new int[] { R.id.item });
        SimpleAdapter provincesAdapter = new SimpleAdapter(this, provinceList, R.layout.cityitem,
                new String[] { "all_provinces" }, new int[] { R.id.item });

        mCitiesGridView.setAdapter(citiesAdapter);
        mProvincesGridView.setAdapter(provincesAdapter);

        mCitiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Same pair as in the suggestion click: province id for the broadcast, province
                // name for the saved key.
                String modify = String.format(getString(R.string.cityandid), mHotCities.get(position).get("hanzi"),
                        mHotCities.get(position).get("proviceid"));
                sendBroadcast(modify);
                String cityKeys = String.format(getString(R.string.cityandid), mHotCities.get(position).get("hanzi"),
                        mBrowser.getProviceById(mHotCities.get(position).get("proviceid")));

                addCityIn(cityKeys);
            }
        });

        mProvincesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Each city is flattened to name-proviceid, and CitiesOfProvinceActivity takes the
                // text before the first hyphen as the name.
                ArrayList<Map<String, String>> cities = mBrowser
                        .queryCityByProviceId(mProvinces.get(position).get("proviceid"));
                ArrayList<String> citiesStrings = new ArrayList<String>();
                for (int i = 0; i < cities.size(); i++) {
                    citiesStrings.add(cities.get(i).get("hanzi") + "-" + cities.get(i).get("proviceid"));
                }
                Intent intent = new Intent(ChooseCityActivity.this, CitiesOfProvinceActivity.class);
                intent.putExtra("theProvince", mProvinces.get(position).get("hanzi"));
                intent.putStringArrayListExtra("cityList", citiesStrings);
                // The request code is 0, but onActivityResult checks only the result code.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Returns the text before the first hyphen, e.g. abc-12 gives abc. Without a hyphen, indexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String getFormattedName(String cityString) {
        return cityString.substring(0, cityString.indexOf('-'));
    }

    private void readDatabase() {
        mBrowser = new DatabaseBrowser(this);
        mHotCities = getHotCities();
        mProvinces = getProvinces();
    }

    private ArrayList<Map<String, String>> getHotCities() {
        return mBrowser.queryHotcitys();
    }

    private ArrayList<Map<String, String>> getProvinces() {
        return mBrowser.queryprovices();
    }

    /**
     * Overloads Activity.sendBroadcast(Intent) with a String parameter; the name travels in the
     * pick_city_name extra.
     */
    private void sendBroadcast(String name) {
        Intent intent = new Intent("com.obtatec.gncustomerservice.pick_city_action");
        intent.putExtra("pick_city_name", name);
        sendBroadcast(intent);
    }

    /**
     * Result code 0 comes from CitiesOfProvinceActivity after it saved a city; this screen then
     * broadcasts the city_of_pro_name extra of data and closes. Code 1, sent on back or up, leaves
     * this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case Utils.RESULT_OK:
            sendBroadcast(data.getStringExtra("city_of_pro_name"));
            finish();
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // A suggestion update still pending would query the closed database.
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        // Guards the case where the browser was never created.
        if (mBrowser != null) {
            mBrowser.closeDb();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choosecitymenu, menu);

        // The SearchView exists only as the action view of the inflated search_view item.
        final MenuItem menuItem = menu.findItem(R.id.search_view);
        mSearchView = (SearchView) menuItem.getActionView();
        // Not iconified, so the text field is shown expanded in the action bar.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.select_cityname_hint));

        setSearch();
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The home icon enabled in onCreate closes the screen without saving or broadcasting.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
