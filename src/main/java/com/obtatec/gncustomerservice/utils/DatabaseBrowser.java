/*
 * Reads a bundled SQLite database of provinces, cities, hot cities and service outlets, and
 * returns rows as string maps for the UI. The constructor runs a one-time copy when a preference
 * flag is unset, then opens the file into mDb. Every query checks mDb and returns an empty result,
 * an empty string or null when it is unavailable. closeDb releases the handle, and after that only
 * queryNetworksByName reopens it. Values are read by column index, so each table's column order is
 * part of the contract.
 */
package com.obtatec.gncustomerservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseBrowser {
    /**
     * The handle shared by all queries; it is null when opening failed or after closeDb.
     */
    private SQLiteDatabase mDb = null;

    /**
     * network.db in the app's files directory, where Utils.copyDB writes it.
     */
    private File mDbFile;

    public DatabaseBrowser(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("customer_pref", Context.MODE_PRIVATE);
        // When the "copy_sucess" flag is false or missing, Utils.copyDB runs before the open. The
        // flag is only read here, never written.
        boolean iscopy = preferences.getBoolean("copy_sucess", false);
        if (!iscopy) {
            Utils.copyDB(context);
        }
        // The file is in the app's private files directory, and openOrCreateDatabase creates an
        // empty database there if the file is absent.
        mDbFile = context.getFileStreamPath(Utils.DATABASE_NAME);
        try {
            mDb = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
        } catch (Exception e) {
            // A failure is only logged, which leaves mDb null for every later check.
            Log.d("Constuctor error " + e.toString());
        }
    }

    public void closeDb(){
        if(mDb != null){
            mDb.close();
            // Clearing the field lets the null checks in the query methods see the closed state
            // instead of using a closed handle.
            mDb = null;
        }
    }
    
    // 查询热点城市数据库中所有的城市
    public ArrayList<Map<String, String>> queryHotcitys() {
        ArrayList<Map<String, String>> citymap = new ArrayList<Map<String, String>>();
        if (mDb != null) {
            // Column 1 maps to proviceid and column 2 to hanzi; column 0 is not read. An exception
            // mid-loop returns the rows read so far, and finally always closes the cursor.
            Cursor cursor = mDb.query("hotcitys", null, null, null, null, null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("proviceid", cursor.getString(1));
                    map.put("hanzi", cursor.getString(2));
                    citymap.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return citymap;
    }

    // 查询省份数据库中所有的省份
    public ArrayList<Map<String, String>> queryprovices() {
        ArrayList<Map<String, String>> provicemap = new ArrayList<Map<String, String>>();
        if (mDb != null) {
            // In provices, columns 1 to 4 map in order to proviceid, hanzi, pinyin and
            // shortpinyin.
            Cursor cursor = mDb.query("provices", null, null, null, null, null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("proviceid", cursor.getString(1));
                    map.put("hanzi", cursor.getString(2));
                    map.put("pinyin", cursor.getString(3));
                    map.put("shortpinyin", cursor.getString(4));
                    provicemap.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return provicemap;
    }

    // 查询省或者直辖市下所有的城市
    public ArrayList<Map<String, String>> queryCityByProviceId(String id) {
        ArrayList<Map<String, String>> citymap = new ArrayList<Map<String, String>>();
        if (mDb != null) {
            String condition = "proviceid=?";
            String[] conditionArgs = {id};
            // In citys the province id is column 4 and the names are columns 1 to 3, unlike in
            // provices. The id is bound as a parameter, not joined into the SQL.
            Cursor cursor = mDb.query("citys", null, condition, conditionArgs, null, null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("proviceid", cursor.getString(4));
                    map.put("hanzi", cursor.getString(1));
                    map.put("pinyin", cursor.getString(2));
                    map.put("shortpinyin", cursor.getString(3));
                    citymap.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return citymap;
    }

    // 模糊查询数据库中存在的城市或者省份
    public ArrayList<Map<String, String>> FuzzyQuery(String querySrc) {
        ArrayList<Map<String, String>> citymap = new ArrayList<Map<String, String>>();
        if (mDb != null) {
            Cursor cursor = null;
            try {
                // hanzi matches anywhere in the name, while the two pinyin columns match only as
                // prefixes: the query "bei" binds "%bei%", "bei%" and "bei%".
                String condition = "hanzi like ? or pinyin like ? or shortpinyin like ?";
                String[] conditionArgs = {"%" + querySrc + "%", querySrc + "%", querySrc + "%"};
                cursor = mDb.query("citys", null, condition, conditionArgs, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("proviceid", cursor.getString(4));
                    map.put("hanzi", cursor.getString(1));
                    map.put("pinyin", cursor.getString(2));
                    map.put("shortpinyin", cursor.getString(3));
                    citymap.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Second pass: every province whose names match adds all its cities through
            // queryCityByProviceId. contains() compares map contents, so a city already found in
            // the first pass is not added twice. Direct city matches stay first in the list.
            try {
                String condition = "hanzi like ? or pinyin like ? or shortpinyin like ?";
                String[] conditionArgs = {"%" + querySrc + "%", querySrc + "%", querySrc + "%"};
                cursor = mDb.query("provices", null, condition, conditionArgs, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 1 of provices is the province id, as in queryprovices.
                    ArrayList<Map<String, String>> tmp = queryCityByProviceId(cursor.getString(1));
                    for(Map<String, String> map : tmp){
                        if(!citymap.contains(map)) citymap.add(map);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return citymap;
    }

    // 根据provice id 获取省份汉字名称
    public String getProviceById(String proviceId) {
        String provice = "";
        if (mDb != null) {
            String condition = "proviceid=?";
            String[] conditionArgs = {proviceId};
            // Takes hanzi from the first matching province; the result is "" when no row matches
            // or mDb is null.
            Cursor cursor = mDb.query("provices", null, condition, conditionArgs, null, null, null);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    provice = cursor.getString(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return provice;
    }
    
    // 根据城市名字和省份返回城市名字
    public String getCityName(String city, String provice) {
        String cityName = "";
        if (mDb != null) {
            Cursor cursor = null;
            try {
                String condition = "hanzi=?";
                String[] conditionArgs = {city};
                cursor = mDb.query("citys", null, condition, conditionArgs, null, null, null);
                // When more than one city row shares this hanzi, the province is appended with
                // commas turned into "(" plus a closing ")": city "X" with provice ",Y" gives
                // "X(Y)". Otherwise the name is returned unchanged. The return inside try still
                // runs finally, so the cursor is closed.
                int nums = cursor.getCount();
                if (nums > 1) {
                    return city + provice.replace(",", "(") + ")";
                } else {
                    return city;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when mDb is null or the query threw.
        return cityName;
    }

    /**
     * 根据省份和城市名字查找网点
     * 
     * @param provice 省份名称前缀
     * @param city 城市名称前缀
     * @return 网点列表, 数据库不可用时为null
     */
    public ArrayList<HashMap<String, String>> queryNetworksByName(String provice, String city) {
        // Unlike the other queries, this one reopens the database when mDb is null, for example
        // after closeDb.
        if (mDb == null) {
            try {
                mDb = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
            } catch (Exception e) {
                Log.d("Constuctor error " + e.toString());
            }
        }

        ArrayList<HashMap<String, String>> list = null;
        if (mDb != null) {
            list = new ArrayList<HashMap<String, String>>();
            // Both arguments are prefix matches, so an empty city matches every city: provice "A"
            // with city "" returns all outlets in provinces starting with "A".
            String condition = "provice like ?  and city like ?";
            String[] conditionArgs = {provice + "%", city + "%"};
            Cursor cursor = mDb.query("networks", null, condition, conditionArgs, null, null, null);
            if (cursor == null) {
                // null is returned only when the database cannot be opened or the cursor is null;
                // no matches give an empty list.
                return null;
            }
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Columns 1 to 6 of networks map in order to poi_name, provice, city, town,
                    // poi_address and phone.
                    map.put("poi_name", cursor.getString(1));
                    map.put("provice", cursor.getString(2));
                    map.put("city", cursor.getString(3));
                    map.put("town", cursor.getString(4));
                    map.put("poi_address", cursor.getString(5));
                    map.put("phone", cursor.getString(6));
                    list.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * get picked city by the query string
     * @param query content that query in search box 
     * @return null or the name of city that match the query, joined with its province by "-"
     */
    public String getPickedCity(String query){
        String cityName = null;
        String proviceName = null;
        int proviceId = 0;
        if(null == mDb)
            return null;
        // Scans every city in table order and stops at the first whose hanzi occurs anywhere in
        // query. When several names appear in the query, the earlier row wins.
        Cursor cursor = mDb.query("citys", new String[] {
            "hanzi",
            "proviceid"
        }, null, null, null, null, null);
        if(null == cursor)
            return null;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            String temp = cursor.getString(0);
            // Empty names are skipped because every string contains "", so they would otherwise
            // match any query.
            if(TextUtils.isEmpty(temp)) {
                cursor.moveToNext();
                continue;
            }
            Log.d("query city = " + temp);
            if(query.contains(temp)){
                // The province id is read as an int and bound back as its decimal string in the
                // second query.
                proviceId = cursor.getInt(1);
                cityName = temp;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        cursor = null;
        
        // The province lookup runs only when a city matched; otherwise cursor stays null and the
        // method returns null.
        if(cityName != null){
            cursor = mDb.query("provices", new String[] {
                "hanzi"
            }, "proviceid = ?", new String[] {
                String.valueOf(proviceId)
            }, null, null, null);
        }
        if(null != cursor){
            cursor.moveToFirst();
            // Joins the first matching province's hanzi to the city, giving "city-province", for
            // example "X-Y".
            proviceName = cursor.getString(0);
            cursor.close();
            cursor = null;
            return cityName + "-" + proviceName;
        }
        return null;
    }
    
    /**
     * get info of network cooperated by phone number
     * @param phoneNum phone number prefix
     * @return the info of network
     */
    public HashMap<String, String> getNetworkByPhoneNum(String phoneNum){
        HashMap<String, String> result = null;
        if(mDb == null)
            return result;
        
        // Prefix match on phone. Only the first matching row is returned, as a map of name,
        // address and phone; the result is null when nothing matches or mDb is null.
        String condition = "phone like ?";
        String[] arg = new String[] {
            phoneNum + "%"
        };
        String[] columns = new String[] {
                "poi_name", 
                "poi_address", 
                "phone"
        };
        Cursor cursor = mDb.query("networks", columns, condition, arg, null, null, null);
        if(cursor == null)
            return result;
        if(cursor.moveToFirst()){
            result = new HashMap<String, String>();
            result.put("poi_name", cursor.getString(0));
            result.put("poi_address", cursor.getString(1));
            result.put("phone", cursor.getString(2));
        }
        cursor.close();
        cursor = null;
        return result;
    }
}
