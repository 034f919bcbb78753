/*
 * Shows the cities of one province passed in by ChooseCityActivity and saves the tapped city as
 * the last recorded city. onCreate reads the extras theProvince and cityList; each list entry is a
 * city name and province id joined by a hyphen, and only the name part is displayed and saved.
 * Choosing a city stores the name with the province name under last_record_city, returns result
 * code 0 and finishes; back and up return code 1.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitiesOfProvinceActivity extends Activity {

    private String mProvinceString = null;
    private ArrayList<String> mCitiesStrings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and the action-bar feature is requested before
        // setContentView.
        setTheme(R.style.theme_gioneeview_black);
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.citiesinprovince);
        Intent intent = getIntent();
        // Precondition: the intent carries extras. Without them mBundle is null and the next line
        // throws NullPointerException.
        Bundle mBundle = intent.getExtras();
        mProvinceString = mBundle.getString("theProvince");
        mCitiesStrings = mBundle.getStringArrayList("cityList");

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
         mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle(mProvinceString);
        setViews();
    }

    private void setViews() {
        /*
         * 字串的格式应该为 xx-xx 即中间一个‘-’分割城市名和省的ID，是数据库中的模式，读取前，先读出
         * 这个串，然后解析它
         */
        GridView citiesGridView = (GridView) findViewById(R.id.the_cities);

        List<Map<String, Object>> cityList = new ArrayList<>();
        // An empty cityList leaves the grid empty.
        if (mCitiesStrings.size() > 0) {
            for (int i = 0; i < mCitiesStrings.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("hot_cities", getFormattedName(mCitiesStrings.get(i)));
                cityList.add(map);
            }
        }
        SimpleAdapter citiesAdapter = new SimpleAdapter(this, cityList, R.layout.cityitem,
                new String[] { "hot_cities" }, new int[] { R.id.item });

        citiesGridView.setAdapter(citiesAdapter);
        citiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The position indexes mCitiesStrings directly because the adapter rows were built
                // from it in the same order.
                String cityKeys = String.format(getString(R.string.cityandid),
                        getFormattedName(mCitiesStrings.get(position)), mProvinceString);
                addCityIn(cityKeys);
            }
        });

    }

    /**
     * Keeps the part before the first hyphen, e.g. abc-12 gives abc. Every entry must contain a
     * hyphen, or substring throws.
     */
    private String getFormattedName(String cityString) {
        return cityString.substring(0, cityString.indexOf('-'));
    }

    private void addCityIn(String cityname) {
        SharedPreferences.Editor ed = getSharedPreferences("customer_pref", MODE_PRIVATE).edit();
        ed.putString("last_record_city", cityname);
        ed.commit();
        Intent intent = new Intent();
        intent.putExtra("city_of_pro_name", cityname);
        // Result code 0 makes ChooseCityActivity broadcast and finish as well.
        setResult(Utils.RESULT_OK, intent);
        finish();
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        // Code 1 lets ChooseCityActivity stay open for another choice.
        setResult(Utils.RESULT_CANCEL, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent();
            setResult(Utils.RESULT_CANCEL, intent);
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
