/*
 * Lists service outlets from a list of string maps; each row shows a name, an address and a phone
 * line, with buttons that start a dial intent or a map screen. Rows are reused through a holder
 * stored as the view's tag. Click listeners are attached once, when a row is first inflated, while
 * the texts and both buttons' tags are rebound on every call. Before acting, both buttons check
 * a search-mode preference flag and whether an update service is running, and show a toast instead
 * if either holds.
 */
package com.obtatec.gncustomerservice.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.activity.MapOfNetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworksListViewAdapter extends BaseAdapter {
    /**
     * Caches a row's child views; it is stored as the row's tag and read back when the row is
     * recycled, so findViewById runs only on first inflation.
     */
    public final class ListViewHolder {
        public View mListItem;
        public TextView mNetworkName;
        public TextView mNetworkAddr;
        public TextView mNetworkNum;
        public TextView mNetworkTime;
        public Button mNetworkMap;
        public Button mNetworkCall;
    }

    private Context mContext;
    /**
     * Each map must hold the keys "city", "poi_address", "phone" and "poi_name". A null "phone"
     * fails in getSplitString, and a null "poi_address" fails when the map button is clicked.
     */
    private ArrayList<HashMap<String, String>> mlist;
    /**
     * Used only to take half the screen height when positioning the dial request.
     */
    private Display mDisplay;
    private LayoutInflater mInflater;
    /**
     * Label put in front of the phone number in each row; it is read from resources once, in the
     * constructor.
     */
    private String mCallText;

    public NetworksListViewAdapter(Context context, ArrayList<HashMap<String, String>> list,
            Display display) {
        mContext = context;
        mlist = list;
        mDisplay = display;
        mInflater = LayoutInflater.from(context);
        mCallText = context.getResources().getString(R.string.list_item_for_call);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListViewHolder listHolder;
        final String addr = mlist.get(position).get("poi_address");
        String phone = mlist.get(position).get("phone");

        // Only a fresh inflate builds a holder and attaches the button listeners; a recycled view
        // takes its holder from the tag.
        if (convertView == null) {
            listHolder = new ListViewHolder();
            convertView = mInflater.inflate(R.layout.network_item, null);
            listHolder.mListItem = convertView.findViewById(R.id.list_item);
            listHolder.mNetworkName = (TextView) convertView.findViewById(R.id.list_network_name);
            listHolder.mNetworkAddr = (TextView) convertView.findViewById(R.id.list_network_addr);
            listHolder.mNetworkNum = (TextView) convertView.findViewById(R.id.list_network_num);
            listHolder.mNetworkMap = (Button) convertView.findViewById(R.id.list_network_map);
            listHolder.mNetworkCall = (Button) convertView.findViewById(R.id.list_network_call);

            convertView.findViewById(R.id.list_network_call).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSearching()) {
                                makeToast(mContext.getString(R.string.in_search_mode));
                                return;
                            }
                            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")) {
                                makeToast(mContext.getString(R.string.update_back));
                                return;
                            } else {
                                // The number comes from the button's tag, which getView resets on
                                // every bind, so it matches the row currently shown.
                                String tag = (String) v.getTag();
                                Intent intent = new Intent(
                                        "com.android.contacts.action.GNSELECTSIM");
                                // The y extra is the button's top on screen measured from the
                                // middle of the display: a button at 1500 on a 1920-pixel display
                                // gives 1500 - 960 = 540.
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                int y = location[1];
                                intent.putExtra("x", 1);
                                intent.putExtra("y", y - mDisplay.getHeight() / 2);
                                intent.putExtra("number", tag);
                                // The flag lets startActivity work when mContext is not an
                                // Activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        }

                    });
            convertView.findViewById(R.id.list_network_map).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSearching()) {
                                makeToast(mContext.getString(R.string.in_search_mode));
                                return;
                            }
                            if (isServiceRunning("com.obtatec.gncustomerservice.activity.UpdateNetworksService")) {
                                makeToast(mContext.getString(R.string.update_back));
                                return;
                            } else {
                                // The button's tag is the position bound last, so the outlet
                                // matches the row currently shown.
                                HashMap<String, String> item = mlist.get((Integer) v.getTag());
                                Intent mapIntent = new Intent();
                                mapIntent.setClass(mContext, MapOfNetActivity.class);
                                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mapIntent.putExtra("cityName", item.get("city"));
                                // Slashes are removed from the address before it is passed as
                                // the map search key.
                                mapIntent.putExtra("keyCode",
                                        item.get("poi_address").replaceAll("/", ""));
                                mContext.startActivity(mapIntent);
                            }
                        }

                    });
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListViewHolder) convertView.getTag();
        }
        listHolder.mNetworkName.setText(mlist.get(position).get("poi_name"));
        listHolder.mNetworkAddr.setText(addr);
        listHolder.mNetworkNum.setText(mCallText + phone);
        listHolder.mNetworkCall.setTag(getSplitString(phone));
        listHolder.mNetworkMap.setTag(position);
        // A new touch listener replaces the previous one on each bind. It marks the row selected
        // while pressed; returning false leaves the event unconsumed, so clicks still reach the
        // row.
        listHolder.mListItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // 按下操作并修改背景色
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setSelected(false);
                    break;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Asks ActivityManager for at most 30 running services and reports whether any has exactly the
     * given class name. Services beyond the first 30 returned are not seen.
     */
    private boolean isServiceRunning(String str) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(str)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    private void makeToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the "search_state" flag from the private "customer_pref" preferences; it is false when
     * the key is absent.
     */
    private boolean isSearching() {
        SharedPreferences preferences = mContext.getSharedPreferences("customer_pref",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("search_state", false);
    }

    /**
     * Turns a displayed phone string into a number to dial. It strips the listed ASCII and
     * full-width punctuation, keeps the part before the first "/", and drops hyphens. If the
     * R.string.hanzi_zhuan text is present, it keeps the part before that text. Example:
     * "0755-1234567/1234568" becomes "0755-1234567", then "07551234567".
     */
    private String getSplitString(String callStr) {
        String regEx = "[`~!@#$%^&*()+=|{}';',\\[\\]\"<>?~！@#￥%……&;*（）——+|{}【】‘；:：”“’。，、？]";
        String temp, tempStr;
        String dstStr = callStr.replaceAll(regEx, "");
        if (dstStr.contains("/")) {
            String[] strArr = dstStr.split("/");
            temp = strArr[0].replace("-", "");
        } else {
            temp = dstStr.replace("-", "");
        }
        String zhuan = mContext.getString(R.string.hanzi_zhuan);
        if (temp.contains(zhuan)) {
            // This split runs on dstStr, and hyphens are removed again from its first segment.
            String[] strArr = dstStr.split(zhuan);
            tempStr = strArr[0].replace("-", "");
        } else {
            tempStr = temp;
        }
        return tempStr;
    }
}
