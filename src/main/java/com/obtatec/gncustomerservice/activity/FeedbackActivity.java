/*
 * Shows a hotline screen whose button calls the number written on the button. onCreate sets the
 * layout, then the action bar with an up arrow and the hotline title, then the views. A tap goes
 * through onClick to sendTelephone, which hands the number to a SIM-selection action together with
 * a vertical offset taken from the button's position.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

import java.util.List;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private Button mBtnPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ComplaintActivity->onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setActionBar();
        initView();
    }

    private void setActionBar() {
        // The mask covers both flags, so the up arrow is shown and the home icon is hidden.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setTitle(R.string.hotline);
    }

    private void initView() {
        mBtnPhone = (Button) findViewById(R.id.telephone);
        TextView content = (TextView) findViewById(R.id.complaint_gionee);
        content.setText(builtSpan());
        mBtnPhone.setOnClickListener(this);
    }

    /**
     * Enlarges only the first character, to 36 pixels. The resource text must not be empty,
     * because a span ending at 1 on an empty string throws.
     */
    private SpannableStringBuilder builtSpan() {
        String infor = getString(R.string.gionee_content);
        SpannableStringBuilder style = new SpannableStringBuilder(infor);
        style.setSpan(new AbsoluteSizeSpan(36), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * The y extra is the button's top in window coordinates minus half the display height; for
     * example, a button at 1500 on a 1920-pixel display gives 540. The x extra is always 0.
     */
    private void sendTelephone(String number) {
        Intent intent = new Intent("com.android.contacts.action.GNSELECTSIM");
        int[] location = new int[2];
        mBtnPhone.getLocationInWindow(location);
        Display display = getWindowManager().getDefaultDisplay();
        int y = location[1];
        intent.putExtra("x", 0);
        intent.putExtra("y", y - display.getHeight() / 2);
        intent.putExtra("number", number);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.telephone:
            sendTelephone(mBtnPhone.getText().toString());
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        // Returns true for every item, so no selection reaches the superclass.
        return true;
    }

    /**
     * Queries services, not activities. Returns true when the package manager resolves at least
     * one service for the intent; a null intent gives false.
     */
    public boolean getIntentActivities(Intent intent) {
        if (intent != null) {
            List<ResolveInfo> matches = getPackageManager().queryIntentServices(intent, PackageManager.GET_SERVICES);
            final int size = matches.size();
            if (size > 0) {
                return true;
            }
        }
        return false;
    }
}
