/*
 * Entry screen with three buttons that open the guide, warranty and feedback screens, plus a
 * settings menu item and an up arrow that closes it. Button listeners are attached in onResume,
 * and onClick detaches the other two before starting the chosen screen, so all three are restored
 * whenever this screen comes back to the front.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

public class WelcomeActivity extends Activity implements OnClickListener{

	private Button manual;
	private Button warranty;
	private Button feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i("WelcomeActivity->onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
        setActionBar();
	}
	
	private void setActionBar() {
        // Shows the up arrow and clears the home icon, since DISPLAY_SHOW_HOME is in the mask but
        // not in the options.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, 
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.setting, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // True is returned for every item, handled or not.
        return true;
    }

	@Override
	protected void onResume() {
	    Log.i("WelcomeActivity->onResume");
		super.onResume();
		// Re-attaches all three listeners that onClick may have removed; after tapping warranty
		// and pressing back, manual and feedback respond again.
		initViews();
	}
	

	private void initViews(){
		manual = (Button)findViewById(R.id.manual);
		warranty = (Button)findViewById(R.id.warranty);
		feedback = (Button)findViewById(R.id.feedback);
		manual.setOnClickListener(this);
		warranty.setOnClickListener(this);
		feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manual:
			// Removing the other two buttons' listeners keeps a quick second tap on them from
			// starting another screen before this one appears; the tapped button keeps its
			// listener.
			warranty.setOnClickListener(null);
			feedback.setOnClickListener(null);
			Intent manualIntent = new Intent(WelcomeActivity.this, GuideActivity.class);
			startActivity(manualIntent);
			break;
		case R.id.warranty:
			manual.setOnClickListener(null);
			feedback.setOnClickListener(null);
			Intent warrantyIntent = new Intent(WelcomeActivity.this, WarrantyActivity.class);
			startActivity(warrantyIntent);
			break;
		case R.id.feedback:
			manual.setOnClickListener(null);
			warranty.setOnClickListener(null);
			Intent feedbackIntent = new Intent(WelcomeActivity.this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		}
	}
}
