/*
 * Shows a bundled HTML page from the app assets in a WebView, in a window without a title bar.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;

public class DetailInfoActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("DetailInfoActivity->onCreate");
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_info);
		WebView infoWeb = (WebView) findViewById(R.id.info_web);
		// The WebView draws with a software layer and a transparent background, so what lies
		// behind it in the layout shows through the page.
		infoWeb.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		infoWeb.setBackgroundColor(Color.TRANSPARENT);
		infoWeb.loadUrl("file:///android_asset/contract.html");
		// Swallow long clicks so no text selection or context menu appears
		infoWeb.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return true;
			}
		});
	}
}
