/*
 * Settings screen with one row, a switch for the user improvement state held by a bound statistics
 * service. onCreate binds the service, and onServiceConnected reads the current state into isOn
 * and redraws the list so the switch shows it. Toggling the switch writes the new state back
 * through the service. Tapping the row opens UserPlanActivity, and onDestroy unbinds the
 * connection made in onCreate.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Switch;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

import gn.com.android.statistics.aidl.IStatisticsInterface;

public class SettingActivity extends Activity {
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		    Log.i("SettingActivity->onServiceDisconnected");
			// Cleared so the switch listener sees null and skips service calls until a new
			// connection.
			statistics = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		    Log.i("SettingActivity->onServiceConnected");
			statistics = IStatisticsInterface.Stub.asInterface(service);
			try {
			    if (statistics == null) {
			        Log.e("statistics is null");
			    } else {
			        isOn = statistics.getUserImprovementState();
			        Log.i("isOn " + isOn);
			        // The row is usually drawn before the service connects: redraw it with isOn.
			        ((BaseAdapter) ((ListView) findViewById(R.id.setting_list)).getAdapter())
			                .notifyDataSetChanged();
			    }
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Null until onServiceConnected runs and again after a disconnect; each use checks for null
	 * first.
	 */
	private IStatisticsInterface statistics;
	private Switch userImprove;
    /**
     * Last state read from the service; false until the service connects.
     */
    private boolean isOn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setActionBar();
		ListView list = (ListView)findViewById(R.id.setting_list);
		list.setAdapter(new SettingAdapter());
		// The intent uses the interface's class name as its action; the binding lasts until
		// unbindService in onDestroy.
		bindService(new Intent(IStatisticsInterface.class.getName()), conn, Context.BIND_AUTO_CREATE);
		list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // getCount returns 1, so only row 0 exists and every tap opens the user plan page.
		        switch(position) {
		        case 0:
		            Intent intent = new Intent(SettingActivity.this, UserPlanActivity.class);
		            startActivity(intent);
		            break;
	            default:
	                break;
		        }
		    }
		});
	}

	@Override
	protected void onDestroy() {
	    unbindService(conn);
	    super.onDestroy();
	}

	private void setActionBar() {
		// The mask covers both flags but only DISPLAY_HOME_AS_UP is set, so the up arrow shows and
		// the home icon is cleared.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP , 
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setTitle(R.string.setting);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	            break;
	    }
	    // Returns true for every item, including ones not handled above.
	    return true;
	}


    private class SettingAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, ignoring convertView, so userImprove always
			// points at the most recently built row.
			View v = SettingActivity.this.getLayoutInflater().inflate(R.layout.user_improve, null);
			userImprove = (Switch)v.findViewById(R.id.user_switch);
			// Set before the listener is attached, so showing isOn does not write back to the
			// service.
			userImprove.setChecked(isOn);
			userImprove.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.i("SettingActivity->onCheckedChanged " + userImprove.isChecked());
					if (statistics == null) {
					    Log.e("statistics is null");
					    return;
					}
					try {
						// Writes the switch state, then reads it back only to log it.
						statistics.setUserImprovementState(userImprove.isChecked());
						Log.i("improve-" + statistics.getUserImprovementState());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			return v;
		}
    }
}
