/*
 * Holds shared constants for preference keys, broadcast actions and database table and column
 * names, plus three static helpers. copyDB installs the bundled network database into the app's
 * private files and records success in the APP_PREF preferences, so later calls can skip the copy.
 * parseXML and newParseXML both read the same product_info.xml from the etc directory under the
 * system root with a pull parser. The first formats keys and values as indented lines; the second
 * joins values with ampersands. None of the helpers throw: failures are logged and give a partial
 * or empty result.
 */
package com.obtatec.gncustomerservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

    public static final String ENCODE = "UTF-8";
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;

    /**
     * Absolute path of the app's private files directory. copyDB tests only whether this directory
     * exists, not the database file inside it.
     */
    public static final String URL = "/data/data/com.obtatec.gncustomerservice/files";
    /**
     * Query prefix that ends in '=', so callers append a client date value directly after it.
     */
    public static final String WEB_URL = "http://www.vendor.example/server_xml.php?client_date=";
    public static final String DATABASE_NAME = "network.db";
    public static final String INFO_XML = "product_info.xml";
    public static final String SEARCH_STATE = "search_state";
    public static final String LAST_RECORD_CITY = "last_record_city";

    public static final String LINE_BREAK = "\n";
    /**
     * parseXML puts DOT_SIGN before each key line and TAB before each value line.
     */
    public static final String DOT_SIGN = " · ";
    public static final String TAB = "\t";

    public static final boolean BAIDU_ENABLED = true;
    public static final boolean CAMARA_ENABLED = false;

    public static final String GRID_POSITION = "grid_position";
    public static final String LIST_POSITION = "list_position";
    /**
     * Key in APP_PREF that copyDB sets to true only after the whole raw resource has been written
     * and both streams closed.
     */
    public static final String COPY_SUCESS = "copy_sucess";
    public static final String COPY_XML_SUCESS = "copy_xml_sucess";
    public static final String APP_PREF = "customer_pref";
    public static final String FILE_PATH = "/data/data/com.obtatec.gncustomerservice/files/gionee_networks.xml";
    public static final String XLS_NAME = "gionee_netwoks.xls";
    public static final String NO_NEED_UPDATE_ACTION = "com.obtatec.gncustomerservice.no_need_update_action";
    public static final String PICK_ACTION = "com.obtatec.gncustomerservice.pick_city_action";
    public static final String REQUEST_TIMEOUT_ACTION = "com.obtatec.gncustomerservice.request_timeout_action";
    public static final String UPDATE_DONE_ACTION = "com.obtatec.gncustomerservice.update_done_action";
    public static final String LATEST_NETWORK_ONE = "netwotk_one";
    public static final String LATEST_NETWORK_TWO = "netwotk_two";
    public static final String LATEST_NETWORK_THREE = "netwotk_three";
    public static final String IS_UPDATEING = "update_done";

    /**
     * A public, mutable map shared across the process. The class initializer fills it once with
     * the string keys "0" to "13", each mapped to a fixed name.
     */
    public static HashMap<String, String> map = new HashMap<String, String>();

    static {
        map.put("0", "contact");
        map.put("1", "phone");
        map.put("2", "dial");
        map.put("3", "update");
        map.put("4", "folder");
        map.put("5", "browser");
        map.put("6", "message");
        map.put("7", "widget");
        map.put("8", "theme");
        map.put("9", "calendar");
        map.put("10", "setting");
        map.put("11", "note");
        map.put("12", "music");
        map.put("13", "safety");
    }

    /**
     * Table and column names for the network database. Each *_INDEX constant is the position of
     * the matching column in the order the names are listed, starting with _id at 0.
     */
    public static final class NetworkList {

        public static final String NETWORKS_TABLE = "networks";
        public static final String DATA_TIME_TABLE = "data_time";

        public static final class Networks {
            public static final String _ID = "_id";
            public static final String POI_NAME = "poi_name";
            public static final String PROVICE = "provice";
            public static final String CITY = "city";
            public static final String TOWN = "town";
            public static final String POI_ADDRESS = "poi_address";
            public static final String PHONE = "phone";

            public static final int ID_INDEX = 0;
            public static final int POI_NAME_INDEX = 1;
            public static final int PROVICE_INDEX = 2;
            public static final int CITY_INDEX = 3;
            public static final int TOWN_INDEX = 4;
            public static final int POI_ADDRESS_INDEX = 5;
            public static final int PHONE_INDEX = 6;

        }

        public static final class DATA_TIME {
            public static final String DATA_KEY = "data_key";
            /**
             * This column name has the same text as DATA_TIME_TABLE.
             */
            public static final String DATA_VALUE = "data_time";
        }

    }

    /**
     * Table and column names for the province, hot city and city tables. The index constants
     * follow the same listed-order rule as in NetworkList.
     */
    public static final class CityList {

        public static final String PROVICES_TABLE = "provices";
        public static final String HOTCITYS_TABLE = "hotcitys";
        public static final String CITYS_TABLE = "citys";

        public static final class Provices {
            public static final String _ID = "_id";
            public static final String PROVICEID = "proviceid";
            public static final String HANZI = "hanzi";
            public static final String PINYIN = "pinyin";
            public static final String SHORTPINYIN = "shortpinyin";

            public static final int ID_INDEX = 0;
            public static final int PROVICEID_INDEX = 1;
            public static final int HANZI_INDEX = 2;
            public static final int PINYIN_INDEX = 3;
            public static final int SHORTPINYIN_INDEX = 4;

        }

        public static final class Hotcitys {
            public static final String _ID = "_id";
            /**
             * Uses the same column text as Provices.PROVICEID and Citys.PROVICEID.
             */
            public static final String PROVICESID = "proviceid";
            public static final String HANZI = "hanzi";

            public static final int ID_INDEX = 0;
            public static final int PROVICESID_INDEX = 1;
            public static final int HANZI_INDEX = 2;
        }

        public static final class Citys {
            public static final String _ID = "_id";
            public static final String HANZI = "hanzi";
            public static final String PINYIN = "pinyin";
            public static final String SHORTPINYIN = "shortpinyin";
            public static final String PROVICEID = "proviceid";

            public static final int ID_INDEX = 0;
            public static final int HANZI_INDEX = 1;
            public static final int PINYIN_INDEX = 2;
            public static final int SHORTPINYIN_INDEX = 3;
            public static final int PROVICEID_INDEX = 4;
        }
    }

    /**
     * Copies the raw network resource into the private file DATABASE_NAME. It returns early only
     * when URL exists and COPY_SUCESS is already true; in every other case it copies again and
     * overwrites the file.
     */
    public static void copyDB(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(Utils.APP_PREF,
                    Context.MODE_PRIVATE);
            File file = new File(Utils.URL);
            if (file.exists() && pref.getBoolean(Utils.COPY_SUCESS, false)) {
                return;
            }
            // openFileOutput creates or truncates network.db under the app's files directory, so a
            // retry after a failed copy starts from an empty file.
            InputStream is = context.getResources().openRawResource(R.raw.network);
            FileOutputStream fos = context.openFileOutput(Utils.DATABASE_NAME,
                    Context.MODE_PRIVATE);
            byte[] buffer = new byte[10240];
            int count = 0;

            // Reads in chunks of up to 10240 bytes and writes only the count actually read. The
            // loop ends when read returns -1 at end of stream.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            // The flag is written only after the streams close. If an exception happens earlier,
            // it stays false and the next call copies again.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Utils.COPY_SUCESS, true);
            editor.commit();

        } catch (Exception e) {
            // Any failure is only printed, so the caller cannot tell whether the database was
            // installed.
            e.printStackTrace();
        }
    }

    /**
     * Builds a display text from every non-blank k and v element, in document order, and drops the
     * single trailing newline. For k "Model" and v "X1" it returns " · Model\n\tX1".
     */
    public static String parseXML(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // The path is fixed under the system root's etc directory, so it does not depend on
            // the app's own files.
            String path = Environment.getRootDirectory() + "/etc/GN_CustomerService/"
                    + Utils.INFO_XML;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            Log.i("path=" + path);
            FileReader reader = new FileReader(path);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // check if it is k
                    if ("k".equals(parser.getName())) {
                        final String k = parser.nextText().trim();
                        if (!k.equals("")) {
                            sb.append(DOT_SIGN + k + "\n");
                        }
                    }
                    // check if it is v
                    else if ("v".equals(parser.getName())) {
                        final String v = parser.nextText().trim();
                        if (!v.equals("")) {
                            sb.append(TAB + v + "\n");
                        }
                    }
                    break;
                }
                // Every event other than a start tag is skipped by this advance.
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(e.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e(e1.toString());
        }
        String version = "";
        try {
            // Removes the last character, which is always the newline after the final entry. When
            // nothing was appended, the end index is -1 and the exception leaves version as an
            // empty string.
            version = sb.substring(0, sb.length() - 1);
        } catch (IndexOutOfBoundsException e) {
            Log.e(e.toString());
        }
        return version;
    }

    /**
     * Joins the trimmed text of every non-blank v element with '&', ignoring k elements. Values
     * "A" and "B" give "A&B". It reads the same file as parseXML and handles errors the same way.
     */
    public static String newParseXML(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            String path = Environment.getRootDirectory() + "/etc/GN_CustomerService/"
                    + Utils.INFO_XML;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            Log.i("path=" + path);
            FileReader reader = new FileReader(path);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // check if it is v
                    if ("v".equals(parser.getName())) {
                        final String v = parser.nextText().trim();
                        if (!v.equals("")) {
                            // Each value is followed by '&', so the finished builder always ends
                            // with one extra separator.
                            sb.append(v + "&");
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(e.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e(e1.toString());
        }
        String version = "";
        try {
            // Drops that final '&'. With no values, the substring call throws and the method
            // returns an empty string.
            version = sb.substring(0, sb.length() - 1);
        } catch (IndexOutOfBoundsException e) {
            Log.e(e.toString());
        }
        Log.d(version);
        return version;
    }
}
