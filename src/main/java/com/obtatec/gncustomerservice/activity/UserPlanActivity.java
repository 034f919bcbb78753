/*
 * Shows a remote user plan web page in a WebView, with the layout's title text hidden and long
 * presses swallowed.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

public class UserPlanActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i("UserPlanActivity->onCreate");
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView; requesting a window feature after content is set
	    // throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.detail_info);
	    WebView infoWeb = (WebView)findViewById(R.id.info_web);
	    infoWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        infoWeb.setBackgroundColor(Color.TRANSPARENT);
	    TextView weTv = (TextView)findViewById(R.id.web_title);
        weTv.setVisibility(View.GONE);
        // The page comes from a remote host rather than local files.
        infoWeb.loadUrl("http://stats.example/stats/userPlan.htm");
        infoWeb.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press so the WebView's own long-press handling does not run.
                return true;
            }
        });
	}
}
