/*
 * Rebuilds the service-network and city tables of a local SQLite database from an XML file and
 * reports the result by broadcast. The constructor makes sure the database file has been copied,
 * then opens it into a static handle that every instance shares. readNetworks turns each network
 * element into a NetWork. It clears the old tables and loads province ids first, then inserts one
 * networks row per element while collecting one entry per city name, and at the end writes the
 * cities, the update time and a done broadcast. getDataTime and closeDb give callers the last
 * update time and release the shared handle.
 */
package com.obtatec.gncustomerservice.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NetworksXmlOperator {
    private Context mContext = null;

    private HashMap<String, String> mCityMap;
    private HashMap<String, String> mProviceMap;

    /**
     * Static, so all instances read and write the same handle. closeDb on any instance sets it to
     * null, and every method of every instance then skips its database work.
     */
    private static SQLiteDatabase mDb = null;

    public NetworksXmlOperator(Context context) {
        mContext = context;
        SharedPreferences preferences = mContext.getSharedPreferences(
                "customer_pref", Context.MODE_PRIVATE);
        // The database file is copied in only while the copy_sucess preference is false, and this
        // constructor never sets that flag itself.
        if (!preferences.getBoolean("copy_sucess", false)) {
            Utils.copyDB(mContext);
        }
        File dbFile = mContext.getFileStreamPath(Utils.DATABASE_NAME);

        // A handle an earlier instance left open is closed first. A failure is only logged and
        // leaves mDb null.
        closeDb();
        try {
            mDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception e) {
            Log.d("Constuctor error " + e.toString());
        }
    }

    public void readNetworks(String fileName) {
        // Both maps are rebuilt on every call, so entries from an earlier parse never carry into
        // this one.
        mProviceMap = new HashMap<String, String>();
        mCityMap = new HashMap<String, String>();
        String notProvidesValue = mContext
                .getString(R.string.not_provided);
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try {
            domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            Document doc = dombuilder.parse(new File(fileName));

            Element root = doc.getDocumentElement();
            NodeList networksElec = root.getElementsByTagName("network");

            int raws = networksElec.getLength();
            Log.d("raws = " + raws);
            // With no network elements only no_need_update goes out: nothing is deleted,
            // inserted or re-stamped.
            if (raws == 0) {
                broadcastNoNeedUpdate();
                return;
            } else {
                // Must run before the loop: besides clearing networks and citys, it fills
                // mProviceMap, which insertRowOfXMLToDB needs to look up province ids.
                deleteNetworks();
            }
            for (int i = 0; i < raws; i++) {
                Element networkElec = (Element) networksElec.item(i);
                NodeList child = networkElec.getChildNodes();
                NetWork network = new NetWork();
                for (int j = 0; j < child.getLength(); j++) {
                    Node node = child.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) node;
                        // An empty child element keeps the not_provided text. Otherwise only the
                        // value of its first child node is used, so text split across several
                        // nodes is cut after the first one.
                        String value = notProvidesValue;
                        if (childElement.getFirstChild() != null) {
                            value = childElement.getFirstChild().getNodeValue();
                        }
                        if ("poi_name".equals(node.getNodeName())) {
                            network.setName(value);
                        } else if ("province".equals(childElement.getNodeName())) {
                            network.setProvice(value);
                        } else if ("city".equals(childElement.getNodeName())) {
                            network.setCity(value);
                        } else if ("poi_address".equals(childElement.getNodeName())) {
                            network.setAddr(value);
                        } else if ("phone".equals(childElement.getNodeName())) {
                            network.setNum(value);
                        } else if ("long_word".equals(childElement.getNodeName())) {
                            network.setLong_pin(value);
                        } else if ("short_word".equals(childElement.getNodeName())) {
                            network.setShort_pin(value);
                        }
                    }
                }

                // Each network element becomes one networks row, even when it had none of the
                // known child elements.
                insertRowOfXMLToDB(network);
            }
            insertCitiesToDB();
            Log.d("insert city");

            broadcastUpdateDone();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastUpdateDone() {
        Log.d("Done");
        updateDataTime(String.valueOf(System.currentTimeMillis()));

        SharedPreferences preferences = mContext.getSharedPreferences(
                "customer_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        // Cleared here after deleteNetworks set it to true, so a true value means the last rebuild
        // did not reach its end.
        ed.putBoolean("update_done", false);
        ed.commit();

        Intent intent = new Intent();
        intent.setAction("com.obtatec.gncustomerservice.update_done_action");
        mContext.sendBroadcast(intent);
    }

    private void broadcastNoNeedUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.obtatec.gncustomerservice.no_need_update_action");
        mContext.sendBroadcast(intent);
    }

    private void insertCitiesToDB() {
        if (mDb != null) {
            ContentValues cv = new ContentValues();
            Iterator<Map.Entry<String, String>> iter = mCityMap.entrySet()
                    .iterator();
            String[] str;
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                // Values are built by insertRowOfXMLToDB as long-short-id. For example,
                // beijing-bj-11 splits into pinyin beijing, shortpinyin bj and proviceid 11.
                str = entry.getValue().split("-");
                cv.put("hanzi", key);
                cv.put("pinyin", str[0]);
                cv.put("shortpinyin", str[1]);
                cv.put("proviceid", str[2]);
                mDb.insert("citys", null, cv);
                // The same ContentValues is reused for every city and is cleared after each
                // insert.
                cv.clear();
            }
        }
    }

    private void deleteNetworks() {
        if (mDb != null) {
            Log.d("delete datebase !");
            SharedPreferences preferences = mContext.getSharedPreferences(
                    "customer_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("update_done", true);
            ed.commit();
            // Without a where clause these calls delete every row, so the XML always replaces the
            // whole data set rather than adding to it.
            mDb.delete("networks", null, null);
            mDb.delete("citys", null, null);
            Cursor cursor = mDb.query("provices", new String[] { "hanzi",
                    "proviceid" }, null, null, null, null, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    // Maps each province name in hanzi to its id. A later row with the same name
                    // overwrites an earlier one.
                    mProviceMap.put(cursor.getString(0), cursor.getString(1));
                }
                cursor.close();
            }
        }
    }

    private void insertRowOfXMLToDB(NetWork network) {
        if (mDb != null) {
            String cityValues, cityName;

            cityName = network.getCity();
            cityValues = network.getLong_pin() + "-" + network.getShort_pin()
                    + "-" + mProviceMap.get(network.getProvice());

            // Keyed by city name, so when several networks share a city, the last one read decides
            // its pinyin and province id, and only one citys row is written per city.
            mCityMap.put(cityName, cityValues);

            ContentValues cv = new ContentValues();
            cv.put("poi_name", network.getName());
            cv.put("provice", network.getProvice());
            cv.put("city", network.getCity());
            // town is never read from the XML and is always stored as the fixed text empty.
            cv.put("town", "empty");
            cv.put("poi_address", network.getAddr());
            cv.put("phone", network.getNum());
            mDb.insert("networks", null, cv);
        }
    }

    public String getDataTime() {
        // Returned unchanged when the database is closed or no row with key time exists.
        String retValue = "";
        if (mDb != null) {
            Log.d("get time");
            Cursor cursor = mDb.query("data_time",
                    new String[] { "data_time" }, "data_key = ?",
                    new String[] { "time" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retValue = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return retValue;
    }

    private void updateDataTime(String time) {
        if (mDb != null) {
            Log.d("update time");
            ContentValues cv = new ContentValues();
            cv.put("data_time", time);
            // Only updates an existing row with key time. If none exists, nothing is written and
            // getDataTime keeps returning an empty string.
            mDb.update("data_time", cv, "data_key = ?", new String[] { "time" });
        }
    }

    public void closeDb() {
        if (mDb != null) {
            mDb.close();
            // Setting the handle to null is what makes the null checks in the other methods skip
            // their work after closing.
            mDb = null;
        }
    }
}
