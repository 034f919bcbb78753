/*
 * Shows a three-page screen of phone details, service-network lookup and warranty info, and runs
 * the network lookup. The ViewPager pages and the action-bar tabs mirror each other by index. The
 * network list comes from one of three sources, chosen in initAdapter: a default entry, networks
 * cached in the customer_pref preferences after a nearby search, or a database query for a picked
 * city. A nearby search is a chain: a click requests one location fix, onLocationChanged posts a
 * POI search, the listener collects up to three phone numbers, and a handler message five seconds
 * after the click matches them against the database. Broadcasts from city picking and the update
 * service refresh the list and close the progress dialog.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;
import com.obtatec.gncustomerservice.adapter.NetworksListViewAdapter;
import com.obtatec.gncustomerservice.adapter.ViewPagerAdapter;
import com.obtatec.gncustomerservice.utils.DatabaseBrowser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the click, tab and location callbacks itself, so all three flows read and write the
 * same flag fields and post to the same mHandler.
 */
public class WarrantyActivity extends MapActivity implements View.OnClickListener, ActionBar.TabListener, LocationListener {

    private ActionBar mActionBar;

    private ViewPager mViewPager;

    /**
     * Pages in display order: phone info, networks, warranty. Each page's index must match the tab
     * added at the same position in initActionbar.
     */
    private ArrayList<View> mViews;

    /**
     * Thirteen value fields on the phone page. The first shows the device model and the other
     * twelve take the fields parsed in initViewPager, in order.
     */
    private TextView mTextValueOne;

    private TextView mTextValueTwo;

    private TextView mTextValueThree;

    private TextView mTextValueFour;

    private TextView mTextValueFive;

    private TextView mTextValueSix;

    private TextView mTextValueSeven;

    private TextView mTextValueEight;

    private TextView mTextValueNine;

    private TextView mTextValueTen;

    private TextView mTextValueEle;

    private TextView mTextValueTwe;

    private TextView mTextValueThir;

    private Button mDetailInfo;

    private Button mPickCityBtn;

    private Button mUpdateBtn;

    private Button mCheckNearbyBtn;
    
    private ProgressBar mBar;
    
    private TextView mWaitText;

    private ListView mNetworksList;

    /**
     * Progress dialog shown while the update service runs. It is created lazily before any
     * UPDATE_NETWORK_EVENT is sent. A done or timeout broadcast dismisses it and sets it back to
     * null, so the next update builds a new one.
     */
    private AlertDialog mProDialog;

    private BMapManager mMapManager;

    /**
     * Opened in onCreate before initAdapter needs it and closed in onDestroy; code that checks it
     * for null skips the database after destroy.
     */
    private DatabaseBrowser mDbBrowser;

    /**
     * Fix stored by onLocationChanged, read by the POI search and by the timeout check, and
     * cleared after a match attempt.
     */
    private Location mLocation = null;

    private View mNetworkView;

    private TextView mPickedCity;

    /**
     * Phone numbers of at most three nearby POIs, in result order. Set to null when a nearby
     * search starts and rebuilt by the search listener.
     */
    private ArrayList<String> mPhoneNums;

    /**
     * Set once a location fix arrives. Together with mIsSearchDone it decides what the timeout
     * message reports; both are cleared when a search starts and in resetUi.
     */
    private boolean mIsLocateDone = false;

    /**
     * Set only when the POI search returns at least one result.
     */
    private boolean mIsSearchDone = false;

    private MKSearch mKSearch;

    private BDMapApp mApp;

    /**
     * True from the start of a nearby search until it completes or resetUi runs. While true,
     * picking a city and updating networks are refused with a toast. Mirrored into the
     * search_state preference.
     */
    private boolean mIsInSearchMode = false;

    /**
     * Fetched on the first nearby search and reused afterwards.
     */
    private LocationManager mLM = null;

    /**
     * Message code for the single evaluation that runs LOCATION_TIME ms after a nearby search
     * starts.
     */
    private static final int LOCATION_TIME_COUNT_DOWN = 10;

    private static final int GOTO_SETTING = 13;

    /**
     * Message code that rebuilds the list through initAdapter.
     */
    private static final int INIT_ADAPTER = 14;

    /**
     * Delay in milliseconds before the nearby-search result is evaluated; the location fix and the
     * POI search must both finish within this window.
     */
    private static final int LOCATION_TIME = 5000;

    /**
     * Message code that shows the progress dialog and starts the network update service.
     */
    private static final int UPDATE_NETWORK_EVENT = 11;

    /**
     * Message code posted by onLocationChanged to run the POI search from the handler.
     */
    private static final int START_SEARCH_POI = 12;

    private LayoutInflater mLayoutInflater;

    protected void onCreate(Bundle savedInstanceState) {
        Log.i("WarrantyActivity->onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);

        mApp = (BDMapApp) this.getApplication();
        // The map manager lives on the application object, so it is created and initialised only
        // the first time an activity gets here; later creations reuse it.
        if (mApp.mBMapMan == null) {
            mApp.mBMapMan = new BMapManager(getApplication());

            mApp.mBMapMan.init(mApp.mStrKey, new BDMapApp.MyGeneralListener());
        }

        // Started here and again in onResume, and stopped in onPause.
        mApp.mBMapMan.start();

        mKSearch = new MKSearch();

        // These four actions carry the city-pick, update-done, no-need-update and update-timeout
        // notifications handled by mReceiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtatec.gncustomerservice.pick_city_action");
        filter.addAction("com.obtatec.gncustomerservice.update_done_action");
        filter.addAction("com.obtatec.gncustomerservice.no_need_update_action");
        filter.addAction("com.obtatec.gncustomerservice.request_timeout_action"); 
        registerReceiver(mReceiver, filter);

        // Must run before initAdapter, which writes to the picked-city text, wait text and list
        // found here.
        initViewPager();

        // Runs after the pages exist because selecting the first tab calls setCurrentItem on
        // mViewPager.
        initActionbar();

        // Created before initAdapter, whose database branch queries it.
        mDbBrowser = new DatabaseBrowser(getApplicationContext());

        initAdapter();

        // A freshly created activity starts outside any search, so the stored search state is
        // reset to false.
        SharedPreferences ps = WarrantyActivity.this.getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = ps.edit();
        ed.putBoolean("search_state", false);
        ed.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a hidden soft-input state is raised to always-hidden; other states are left alone.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // 启动地图管理器
        BDMapApp app = (BDMapApp) this.getApplication();
        // Restarts the shared map manager that onPause stops.
        app.mBMapMan.start();
    }

    /**
     * Tells MapActivity that no route is displayed.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    protected void onPause() {
        super.onPause();

        BDMapApp app = (BDMapApp) this.getApplication();
        // The null check covers a manager that was never created on the application object.
        if (app.mBMapMan != null) {
            app.mBMapMan.stop();
        }
    }

    /**
     * Tabs are added in the same order as the pages in mViews, so a tab's position is the page
     * index used by onTabSelected and onPageSelected.
     */
    private void initActionbar() {
        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        ActionBar.Tab phone = mActionBar.newTab().setText(R.string.phone_info);
        ActionBar.Tab network = mActionBar.newTab().setText(R.string.network_query);
        ActionBar.Tab warranty = mActionBar.newTab().setText(R.string.warranty_info);

        // Every tab gets the listener before addTab, because selecting a tab calls it.
        phone.setTabListener(this);
        warranty.setTabListener(this);
        network.setTabListener(this);

        mActionBar.addTab(phone);
        mActionBar.addTab(network);
        mActionBar.addTab(warranty);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.context);

        View phoneView = getLayoutInflater().inflate(R.layout.phone_info, null);
        View warrantyView = getLayoutInflater().inflate(R.layout.warranty_info, null);
        mNetworkView = getLayoutInflater().inflate(R.layout.network_info, null);

        mTextValueOne = (TextView) phoneView.findViewById(R.id.text_value_one);
        mTextValueTwo = (TextView) phoneView.findViewById(R.id.text_value_two);
        mTextValueThree = (TextView) phoneView.findViewById(R.id.text_value_three);
        mTextValueFour = (TextView) phoneView.findViewById(R.id.text_value_four);
        mTextValueFive = (TextView) phoneView.findViewById(R.id.text_value_five);
        mTextValueSix = (TextView) phoneView.findViewById(R.id.text_value_six);
        mTextValueSeven = (TextView) phoneView.findViewById(R.id.text_value_seven);
        mTextValueEight = (TextView) phoneView.findViewById(R.id.text_value_eight);
        mTextValueNine = (TextView) phoneView.findViewById(R.id.text_value_nine);
        mTextValueTen = (TextView) phoneView.findViewById(R.id.text_value_ten);
        mTextValueEle = (TextView) phoneView.findViewById(R.id.text_value_ele);
        mTextValueTwe = (TextView) phoneView.findViewById(R.id.text_value_twe);
        mTextValueThir = (TextView) phoneView.findViewById(R.id.text_value_thir);

        // newParseXML returns one string of '&'-separated fields. At least twelve are expected,
        // shown in order in the second to thirteenth value fields; for "a&b&c…", "a" goes to
        // mTextValueTwo.
        String res = Utils.newParseXML(this);
        String[] values = res.split("&");

        // The first field comes from the device model, not from the parsed string.
        mTextValueOne.setText(Build.MODEL);
        mTextValueTwo.setText(values[0]);
        mTextValueThree.setText(values[1]);
        mTextValueFour.setText(values[2]);
        mTextValueFive.setText(values[3]);
        mTextValueSix.setText(values[4]);
        mTextValueSeven.setText(values[5]);
        mTextValueEight.setText(values[6]);
        mTextValueNine.setText(values[7]);
        mTextValueTen.setText(values[8]);
        mTextValueEle.setText(values[9]);
        mTextValueTwe.setText(values[10]);
        mTextValueThir.setText(values[11]);

        mDetailInfo = (Button) warrantyView.findViewById(R.id.detail_info);
        mDetailInfo.setOnClickListener(this);

        mUpdateBtn = (Button) mNetworkView.findViewById(R.id.update_city_btn);
        mPickedCity = (TextView) mNetworkView.findViewById(R.id.city_src_text);
        mPickCityBtn = (Button) mNetworkView.findViewById(R.id.pick_city_btn);
        mNetworksList = (ListView) mNetworkView.findViewById(R.id.network_list);
        mCheckNearbyBtn = (Button) mNetworkView.findViewById(R.id.check_nearby_btn);
        mBar = (ProgressBar) mNetworkView.findViewById(R.id.progress_bar);
        mWaitText = (TextView)mNetworkView.findViewById(R.id.wait_text);

        mPickCityBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);
        mCheckNearbyBtn.setOnClickListener(this);
        // Tapping the city name does the same as the pick button; onClick handles both ids in one
        // case.
        mPickedCity.setOnClickListener(this);

        // 绑定数据
        mViews = new ArrayList<View>();
        mViews.add(phoneView);
        mViews.add(mNetworkView);
        mViews.add(warrantyView);
        mViewPager.setAdapter(new ViewPagerAdapter(mViews));

        // Keeps the tab bar in step when the user swipes. onTabSelected does the reverse, so
        // swipes and tab taps stay in sync.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                mActionBar.setSelectedNavigationItem(position);
            }
        });

    }

    /**
     * Fills the network list from one of three sources, chosen by the stored last_record_city. A
     * value with '-' comes from picking a city and leads to the database, sometimes after a fresh
     * update. A value without '-' is written by a nearby search, and the cached networks are
     * shown. An empty value shows one default entry. Runs at start-up, after a city pick, after an
     * update finishes and after an update timeout.
     */
    private void initAdapter() {

        SharedPreferences ps = WarrantyActivity.this.getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE);
        String recordCity = ps.getString("last_record_city", "");

        if (recordCity.contains("-")) { // 之前有选过城市
            Log.d("initAdapter : normal");
            // Only the part before the first '-' is shown: "A-B" shows "A".
            mPickedCity.setText(recordCity.subSequence(0, recordCity.indexOf('-')));
            mPickedCity.setTextColor(this.getResources().getColor(R.color.gray));
            // While the update service runs, the data cannot be read yet, so only the wait text is
            // shown; the done or timeout broadcast calls this method again.
            if (!isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")){
                // When update_done is set, the update service is started again behind the progress
                // dialog; otherwise the database is queried at once.
                boolean updateDone = ps.getBoolean("update_done", false);
                if (updateDone){
                    // The dialog must exist before UPDATE_NETWORK_EVENT is sent, because that
                    // handler calls isShowing on it directly.
                    if (mProDialog == null) {
                        if (mLayoutInflater == null) {
                            mLayoutInflater = LayoutInflater.from(this);
                        }
                        View dialogView = mLayoutInflater.inflate(R.layout.dialog_layout, null);
                        mProDialog = new AlertDialog.Builder(this, 6)
                            .setView(dialogView).create();
                        mProDialog.setCanceledOnTouchOutside(false);
                        mProDialog.setCancelable(true);
                    }
                    mHandler.sendEmptyMessage(UPDATE_NETWORK_EVENT);
                }else {
                    setListViewAdapter();
                }
            } else {
                //服务在运行  等待服务发消息来取代mProDialog
                mWaitText.setVisibility(View.VISIBLE);
            }
        } else {
            // 默认情况下没有选过城市   或者配置文件中有信息(选定城市或搜索城市)
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            // Nothing was ever chosen, so a single default centre entry built from string
            // resources is shown.
            if (TextUtils.isEmpty(recordCity)) {
                Log.d("initAdapter : default");
                HashMap<String, String> map = putValue(getString(R.string.network_center_name),
                        getString(R.string.network_center_addr), getString(R.string.center_num));
                list.add(map);
            } else {
                // 有搜索过城市  直接把配置文件信息显示出来
                mPickedCity.setText(recordCity);
                mPickedCity.setTextColor(this.getResources().getColor(R.color.gray));
                Log.d("initAdapter : special");
                // Each cached entry is "name&address&phone", as written by the timeout handler.
                // Empty slots, left when a POI number had no database match, are skipped, so the
                // list holds zero to three rows.
                String networkOne = ps.getString("netwotk_one", "");
                if (!TextUtils.isEmpty(networkOne)) {
                    String[] values = networkOne.split("&");
                    list.add(putValue(values[0], values[1], values[2]));
                }
                String networkTwo = ps.getString("netwotk_two", "");
                if (!TextUtils.isEmpty(networkTwo)) {
                    String[] values = networkTwo.split("&");
                    list.add(putValue(values[0], values[1], values[2]));
                }
                String networkThree = ps.getString("netwotk_three", "");
                if (!TextUtils.isEmpty(networkThree)) {
                    String[] values = networkThree.split("&");
                    list.add(putValue(values[0], values[1], values[2]));
                }
            }
            mNetworksList.setAdapter(new NetworksListViewAdapter(this.getBaseContext(), list,
                    this.getWindowManager().getDefaultDisplay()));
        }
    }

    /**
     * Builds one list row with the keys poi_name, poi_address and phone, the same keys the timeout
     * handler reads from database rows.
     */
    private HashMap<String, String> putValue(final String name, final String addr,
            final String phone) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("poi_name", name);
        map.put("poi_address", addr);
        map.put("phone", phone);
        return map;
    }

    /**
     * Queries the database with the two parts of a '-'-separated record city, second part first:
     * "A-B" becomes queryNetworksByName("B", "A"). Only called from the initAdapter branch where
     * the value contains '-'.
     */
    private void setListViewAdapter() {
        SharedPreferences ps = WarrantyActivity.this.getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE);
        String recordCity = ps.getString("last_record_city", "");
        String[] keys = recordCity.split("-");
        ArrayList<HashMap<String, String>> networkList = mDbBrowser.queryNetworksByName(keys[1], keys[0]);
        // A null result leaves the current list in place. The wait text is shown only if the
        // update service is still running, because its broadcast will then trigger a retry.
        if (networkList == null) {
            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")
                    && ps.getString("last_record_city", "").contains("-")) {
                //服务在运行  等待服务发消息来取代mProDialog
                mWaitText.setVisibility(View.VISIBLE);
            }
            Log.d("query networks null !");
        } else {
            // Hides the wait text once data is available.
            mWaitText.setVisibility(View.GONE);
            mNetworksList.setAdapter(new NetworksListViewAdapter(this.getBaseContext(),
                    networkList, this.getWindowManager().getDefaultDisplay()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pick_city_btn:
        case R.id.city_src_text:
            // Both guards return before the city picker starts, so no city can be picked during a
            // nearby search or an update.
            if (mIsInSearchMode){
                makeToast(getString(R.string.in_search_mode));
                return;
            }
            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")) {
                Log.d("update is running");
                makeToast(getString(R.string.update_back));
                return;
            }
            startActivity(new Intent(WarrantyActivity.this, ChooseCityActivity.class));
            break;
        // Checks run in order: update running, search running, then no network. Each one shows its
        // own toast and stops.
        case R.id.update_city_btn:
            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")) {
                Log.d("update is running");
                makeToast(getString(R.string.update_back));
                return;
            }            
            if (mIsInSearchMode){
                makeToast(getString(R.string.in_search_mode));
                return;
            }
            
            if (!isNetworkAvailable()){
                makeToast(getString(R.string.unpdate_without_network));
                return;
            }
            
            // The progress dialog is built before the confirmation dialog, because confirming
            // posts UPDATE_NETWORK_EVENT, which shows it.
            mLayoutInflater = LayoutInflater.from(this);
            if (mProDialog == null) {
                View dialogView = mLayoutInflater.inflate(R.layout.dialog_layout, null);
                mProDialog = new AlertDialog.Builder(this, 6)
                        .setView(dialogView).create();
                mProDialog.setCanceledOnTouchOutside(false);
                mProDialog.setCancelable(true);
            }

            AlertDialog dialog = new AlertDialog.Builder(this, 6)
                    .setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_tips)
                    .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.sendEmptyMessage(UPDATE_NETWORK_EVENT);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            break;
        case R.id.check_nearby_btn:
            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")) {
                Log.d("update is running");
                makeToast(getString(R.string.update_back));
                return;
            }
            
            // Only the network location provider is required, because the search requests fixes
            // from it alone; the GPS flag is only logged.
            final ContentResolver res = getContentResolver();
            boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(res, LocationManager.GPS_PROVIDER);
            boolean networkEnabled = Settings.Secure.isLocationProviderEnabled(res,LocationManager.NETWORK_PROVIDER);
            
            if (!networkEnabled){
                Log.d("location service is not open !");
                AlertDialog dialogTwo = new AlertDialog.Builder(this, 6)
                        .setMessage(R.string.dialog_message_two)
                        .setTitle(R.string.dialog_tips)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opening settings goes through the handler, which starts the
                                // system Settings activity in a new task.
                                mHandler.sendEmptyMessage(GOTO_SETTING);
                                dialog.dismiss();
                            }

                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialogTwo.show();
                return;
            }
            
            Log.d(" gpsEnabled = "+gpsEnabled +"  networkEnabled = " +networkEnabled);
            // Both flags start false for each search; the evaluation message reads them five
            // seconds later.
            mIsLocateDone = false;
            mIsSearchDone = false;
            
            if (isNetworkAvailable()){
                // 把搜索状态写入sharedpreference
                mIsInSearchMode = true;
                SharedPreferences ps = WarrantyActivity.this.getSharedPreferences(
                        "customer_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = ps.edit();
                // Recorded as in search until resetUi or a successful match writes false.
                ed.putBoolean("search_state", mIsInSearchMode);
                ed.commit();
                
                // Cleared so the numbers from the previous search are never matched again.
                mPhoneNums = null;
                if (mLM == null) {
                    mLM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                // Requests network-provider fixes with a 45000 ms minimum interval and no minimum
                // distance; onLocationChanged unregisters after the first fix, and resetUi and
                // onDestroy when none came.
                mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 45000, 0, this);
                // Starts the five-second evaluation window together with the location request.
                startProBarOfBtn();
            } else {
                Log.d("Network is not available !!!");
                makeToast(getString(R.string.unlocate_without_network));
            }
            break;
        case R.id.detail_info:
            startActivity(new Intent(WarrantyActivity.this,DetailInfoActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Runs all follow-up steps on the main thread: the nearby-search evaluation, the
     * update-service start, the POI search, the jump to settings and list reloads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Evaluates the nearby search once, LOCATION_TIME ms after it began. With no fix, a
            // locate-failed toast is shown. With a fix but no search result or an empty number
            // list, a search-exception toast is shown. Otherwise the numbers are matched against
            // the database. Every path ends in resetUi.
            case LOCATION_TIME_COUNT_DOWN:
                // 定位超时：只有定位和搜索都完成时才查询数据库并更新网点
                    Log.d(" mIsLocateDone = "+mIsLocateDone +"  mIsSearchDone = "+mIsSearchDone);
                    if (mIsLocateDone){
                        if (mIsSearchDone) {
                            if (mPhoneNums.size()>0){
                                String networkOne = "";
                                String networkTwo = "";
                                String networkThree = "";
                                String result = null;
                                // The fix is reverse-geocoded; addr[1] is the locality, and it is
                                // null when the geocoder found nothing or failed.
                                String[] addr = getAddr(mLocation);
                                Log.d(addr[0] + "   " + addr[1]);
                                
                                // Without a locality there is no city to store, so the search is
                                // reported as failed. resetUi runs here because break skips the
                                // one at the end.
                                if (TextUtils.isEmpty(addr[1])){
                                    Log.d("handler : location addr is emtpty  break .");
                                    makeToast(getString(R.string.locate_fail));
                                    resetUi();
                                    break;
                                }
                                
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                                if (mDbBrowser != null) {
                                    // Each number is normalised and looked up, and its index picks
                                    // the slot. If numbers 0, 1 and 2 exist but only 1 matches,
                                    // networkTwo holds the row and the other two stay empty.
                                    for (int m = 0; m < mPhoneNums.size(); m++) {
                                        HashMap<String, String> map = mDbBrowser
                                                .getNetworkByPhoneNum(formatBaiduPhoneNum(mPhoneNums
                                                        .get(m)));
                                        if (map != null && !map.isEmpty()) {
                                            list.add(map);
                                            // Stored as name&address&phone, the form initAdapter
                                            // later splits on '&'.
                                            String tempNet = map.get("poi_name") + "&"
                                                    + map.get("poi_address") + "&"
                                                    + map.get("phone");
                                            if (m == 0) {
                                                networkOne = tempNet;
                                            } else if (m == 1) {
                                                networkTwo = tempNet;
                                            } else {
                                                networkThree = tempNet;
                                            }
                                        }
                                    }

                                    // The locality is looked up in the database; a non-empty
                                    // answer is expected to contain '-'.
                                    result = mDbBrowser.getPickedCity(addr[1]);
                                }

                                Log.d("list.size() = " + list.size());
                                // The list, city and cache are replaced only when at least one
                                // number matched; otherwise the earlier list stays and only a
                                // toast is shown.
                                if (list.size() > 0) {
                                    mNetworksList.setAdapter(new NetworksListViewAdapter(
                                            getBaseContext(), list, WarrantyActivity.this
                                                    .getWindowManager().getDefaultDisplay()));
                                    SharedPreferences ps = WarrantyActivity.this
                                            .getSharedPreferences("customer_pref",
                                                    Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ed = ps.edit();
                                    if (TextUtils.isEmpty(result)) {
                                        Log.d("handler : query result is empty means is not in DB .");
                                        mPickedCity.setText(addr[1]);
                                        // A locality not found in the database is stored as it is.
                                        ed.putString("last_record_city", addr[1]);
                                    } else {
                                        // Keeping the text before the first '-' stores a city
                                        // without '-', which sends the next initAdapter call to
                                        // the cached-network branch instead of the database.
                                        String city = result.substring(0, result.indexOf('-'));
                                        mPickedCity.setText(city);
                                        ed.putString("last_record_city", city);
                                    }
                                    mPickedCity.setTextColor(WarrantyActivity.this.getResources()
                                            .getColor(R.color.gray));

                                    // All three slots are written, empty ones included, so entries
                                    // from an earlier search are overwritten.
                                    ed.putString("netwotk_one", networkOne);
                                    ed.putString("netwotk_two", networkTwo);
                                    ed.putString("netwotk_three", networkThree);
                                    // 把搜索状态写入sharedpreference
                                    mIsInSearchMode = false;
                                    ed.putBoolean("search_state", mIsInSearchMode);
                                    ed.commit();

                                } else { // 数据库中没有查到网点
                                    Log.d("query empty!");
                                    makeToast(getString(R.string.search_network_exception));
                                }

                                // Cleared after a match attempt so the next search needs a new
                                // fix.
                                mLocation = null;
                            } else { // 附近没有网点
                                makeToast(getString(R.string.search_network_exception));
                            }  
                        } else { // 定位完成但是搜索失败
                            makeToast(getString(R.string.search_network_exception));
                        }
                    } else { // 定位失败
                        makeToast(getString(R.string.locate_fail));
                    }
                    resetUi();
                break;
            case UPDATE_NETWORK_EVENT:
                // Guarded so that a repeated trigger does not show the dialog twice; the sender
                // must already have created mProDialog.
                if (!mProDialog.isShowing()) {
                    mProDialog.show();
                }
                Intent updateService = new Intent();
                updateService.setClass(WarrantyActivity.this, UpdateNetworksService.class);
                // The service reports back through the update_done, no_need_update or
                // request_timeout broadcast handled by mReceiver.
                startService(updateService);
                break;
            case START_SEARCH_POI:
                // Uses the fix that onLocationChanged stored just before posting this message.
                startSearchPoi(mLocation);
                break;
                
            case GOTO_SETTING:
                Intent intent = new Intent();
                // Opens the system Settings app, in a new task, so the user can turn on location.
                intent.setClassName("com.android.settings", "com.android.settings.Settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case INIT_ADAPTER:
                // Posted one second after the update-done broadcast, this rebuilds the list from
                // the refreshed data.
                initAdapter();
                break;
            }
        };
    };

    /**
     * Disables the nearby button while the search runs and schedules the single evaluation
     * message; only resetUi makes the button clickable again.
     */
    private void startProBarOfBtn(){
        mCheckNearbyBtn.setClickable(false);
        mCheckNearbyBtn.setText(getString(R.string.checking_nearby_for_btn));
        mBar.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(LOCATION_TIME_COUNT_DOWN, LOCATION_TIME);
    }
    
    /**
     * Returns the button and progress bar to idle, stops the location updates and clears all
     * three search flags, writing search_state false so the stored state matches mIsInSearchMode.
     */
    private void resetUi(){
        mLM.removeUpdates(this);
        mBar.setVisibility(View.INVISIBLE);
        mCheckNearbyBtn.setClickable(true);
        mCheckNearbyBtn.setText(getString(R.string.network_query_btn_text));
        mIsLocateDone = false;
        mIsSearchDone = false;
        mIsInSearchMode = false;
        SharedPreferences ps = WarrantyActivity.this.getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = ps.edit();
        ed.putBoolean("search_state", mIsInSearchMode);
        ed.commit();
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The picker is expected to have stored a value with '-'. Only the part before it is
            // shown, and initAdapter then loads that city's networks.
            if (action.equals("com.obtatec.gncustomerservice.pick_city_action")) {
                SharedPreferences ps = WarrantyActivity.this.getSharedPreferences(
                        "customer_pref", Context.MODE_PRIVATE);
                String recordCity = ps.getString("last_record_city", "");

                mPickedCity.setText(recordCity.subSequence(0, recordCity.indexOf('-')));
                mPickedCity.setTextColor(WarrantyActivity.this.getResources()
                        .getColor(R.color.gray));

                Log.d("mReceiver:  recordCity = " + recordCity);
                
                initAdapter();
            } else if (action.equals("com.obtatec.gncustomerservice.update_done_action")
                    || action.equals("com.obtatec.gncustomerservice.no_need_update_action")){
                // The dialog is dropped so the next update builds a fresh one, and the list reload
                // is delayed by 1000 ms through INIT_ADAPTER.
                if (mProDialog!= null && mProDialog.isShowing()){
                    mProDialog.dismiss();
                    mProDialog = null;
                }
                mHandler.sendEmptyMessageDelayed(INIT_ADAPTER, 1000);
            } else if (action.equals("com.obtatec.gncustomerservice.request_timeout_action")){
                // 请求超时的广播：取消dialog，正在等待更新时重新刷新界面
                if (mProDialog!= null && mProDialog.isShowing()){
                    mProDialog.dismiss();
                    mProDialog = null;
                }
                // The wait text is visible only when initAdapter found the service running, so
                // only then is the list reloaded.
                if (mWaitText.getVisibility() == View.VISIBLE){
                    initAdapter();
                }
            }
        }
    };

    /**
     * Replaces the list with database rows matching a name and city; a null result keeps the
     * current list.
     */
    private void refreshNetworksList(String poi_name, String city, String district) {
        if (mDbBrowser != null) {
            ArrayList<HashMap<String, String>> networkList = mDbBrowser.queryNetworksByName(poi_name,
                    city);

            if (networkList == null) {
                Log.d("there is no networks nearby");
            } else {
                mNetworksList.setAdapter(new NetworksListViewAdapter(this.getBaseContext(),
                        networkList, this.getWindowManager().getDefaultDisplay()));
            }
        }
    }

    /**
     * Short toast on this activity, used for every user-facing status message.
     */
    private void makeToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a two-element array holding the admin area and locality of the first geocoder match.
     * Both stay null when there is no match or the lookup throws IOException, which also shows a
     * toast. Callers test the entries with TextUtils.isEmpty.
     */
    private String[] getAddr(final Location loc) {
        Log.d("------Geocoder---------");
        String[] result = new String[2];
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(),
                    loc.getLongitude(), 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                result[0] = address.getAdminArea(); // 来自geocoder
                result[1] = address.getLocality(); // 来自geocoder
                Log.d("Geocoder : ");
            }
        } catch (IOException e) {
            makeToast(getString(R.string.read_addr_error));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares the full class name against at most 30 running services reported by
     * ActivityManager, so a service beyond that count is not found. An empty list returns false at
     * once.
     */
    private boolean isServiceRunning(final String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);

        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * True only when an active network exists and reports itself available; a missing
     * ConnectivityManager counts as no network.
     */
    private boolean isNetworkAvailable() {
        Log.d("method isNetworkAvailable()");
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null){
            NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                bisConnFlag = true;
            }
        }
        return bisConnFlag;
    }

    /**
     * Accepts the first non-null fix, unregisters so no further fixes arrive, and passes control
     * to the handler to start the POI search. The flag is set before the search, so the evaluation
     * can tell a failed fix from a failed search.
     */
    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            mIsLocateDone = true;
            mLocation = location;
            mLM.removeUpdates(this);
            Log.d("onLocationChanged location = " + location.getLatitude() + "    " + location.getLongitude());
            mHandler.sendEmptyMessage(START_SEARCH_POI);
        }
    }

    /**
     * GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated: latitude
     * 23.1234567 becomes 23123456. A new MKSearch bound to the shared map manager runs a nearby
     * POI search with a fixed keyword, and results arrive on MySearchListener.
     */
    private void startSearchPoi(Location location) {
        Log.d("----startSearchPoi-----");
        GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
                (int) (location.getLongitude() * 1E6));
        MKSearch search = new MKSearch();
        BDMapApp app = (BDMapApp) this.getApplication();

        search.init(app.mBMapMan, new MySearchListener());
        search.poiSearchNearBy("金立售后服务中心", geoPoint, 1000000000);
    }

    /**
     * Only the POI callback does work; the other callbacks belong to MKSearchListener and are left
     * empty.
     */
    public class MySearchListener implements MKSearchListener {
        public void onGetPoiResult(final MKPoiResult result, final int type, final int iError) {
            // Null or empty results return without setting mIsSearchDone, so the evaluation
            // reports a search failure.
            if (result == null) {
                Log.d("result null return !");
                return;
            }
            if (result.getCurrentNumPois() == 0) {
                Log.d("result num is empty return !");
                return;
            }
            mPhoneNums = new ArrayList<String>();
            ArrayList<MKPoiInfo> res = result.getAllPoi();
            Log.d(" result counts = " + result.getCurrentNumPois() + " type = " + type
                    + " iError = " + iError + " MKPoiInfo counts = " + res.size());
            // At most the first three POI phone numbers are kept, in result order; they become the
            // three cached network slots.
            if (res.size() >= 3) {
                mPhoneNums.add(res.get(0).phoneNum);
                mPhoneNums.add(res.get(1).phoneNum);
                mPhoneNums.add(res.get(2).phoneNum);
                Log.d(" onGetPoiResult: " + res.get(0).address + "/" + res.get(0).phoneNum + "\n"
                        + res.get(1).address + "/" + res.get(1).phoneNum + "\n"
                        + res.get(2).address + "/" + res.get(2).phoneNum);
            } else {
                for (int i = 0; i < res.size(); i++) {
                    Log.d(" onGetPoiResult: " + res.get(i).address + " --- "
                            + res.get(i).phoneNum);
                    mPhoneNums.add(res.get(i).phoneNum);
                }
            }
            
            // Set last, after mPhoneNums is filled, because the evaluation reads the list once
            // this flag is true.
            mIsSearchDone = true;
        }

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, final int arg1) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, final int arg1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, final int arg1) {

        }

        @Override
        public void onGetPoiDetailSearchResult(final int arg0, final int arg1) {

        }

        @Override
        public void onGetRGCShareUrlResult(final String arg0, final int arg1) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, final int arg1) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, final int arg1) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, final int arg1) {

        }

    }

    /**
     * Turns a POI phone string into the form passed to the database lookup: "(" is removed, ")"
     * becomes "-", "," becomes "/" and spaces are removed. For example, "(020)1234567, 7654321"
     * becomes "020-1234567/7654321".
     */
    private String formatBaiduPhoneNum(final String str) {
        String temp = str.replaceAll("[(]", "");
        temp = temp.replaceAll("[)]", "-");
        temp = temp.replaceAll(",", "/");
        temp = temp.replaceAll(" ", "");
        Log.d("formated : temp = " + temp);
        return temp;
    }
    
    /**
     * Releases what onCreate set up: closes the database, calls onTerminate on the application
     * object, stops the location updates of a search under way and unregisters mReceiver.
     * mDbBrowser is set to null, so handler code that checks it skips the database.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mDbBrowser!= null){
            mDbBrowser.closeDb();
            mDbBrowser = null;
        }
        if (mApp!=null){
            mApp.onTerminate();
            mApp = null;
        }
        if (mLM != null) {
            mLM.removeUpdates(this);
        }
        unregisterReceiver(mReceiver);
    }

    /**
     * Provider and status callbacks do nothing; only onLocationChanged drives the search.
     */
    @Override
    public void onProviderDisabled(final String arg0) {

    }

    @Override
    public void onProviderEnabled(final String arg0) {

    }

    @Override
    public void onStatusChanged(final String arg0, final int arg1, final Bundle arg2) {

    }
}
