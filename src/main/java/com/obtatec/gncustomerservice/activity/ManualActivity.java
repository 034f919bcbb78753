/*
 * Shows the pages of one manual topic as a row of WebViews in a ViewPager. The topic comes from
 * the grid_position extra, turned into a folder name through Utils.map. Pages are read from a
 * folder under the system root directory when that directory holds at least three entries,
 * otherwise from the app's bundled assets folder of the same name. setWebview gives every page the
 * same long-press and zoom settings.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.Utils;
import com.obtatec.gncustomerservice.adapter.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManualActivity extends Activity {
    /**
     * Read once per instance; any value other than yes counts as disabled.
     */
    private boolean mIsSRSEnabled = SystemProperties.get("ro.gn.music.srs").equals("yes");

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i("ManualActivity->onCreate");
    	
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pager);
		
		initViewPager();
	}

	private void initViewPager(){
		// A missing extra defaults to 0, so the key looked up is the string 0.
		int gridPosition = getIntent().getIntExtra("grid_position", 0);
		String grid = Utils.map.get(gridPosition+"");
        // Unless the system property is yes, the music topic is shown from the music_setting
        // folder instead.
        if (!mIsSRSEnabled && grid.equals("music")) {
            grid = "music_setting";
        }
		Log.i("grid->" + grid);
		String file = null;
		String[] files = null;
		String rootPath = Environment.getRootDirectory() + "/etc/GN_CustomerService/assets/";
		boolean existsFlag = false;
		ArrayList<View> views = new ArrayList<View>();
		File f = new File(rootPath);
		if (f.isDirectory()) {
		    // A path that is not a directory, or one with fewer than three entries, sends loading
		    // to the bundled assets.
		    if (f.list().length >= 3) {
		        existsFlag = true;
		    }
		}
		
		List<String> items = new ArrayList<String>();
		try {
		    if (existsFlag) {
		       files =  new File(rootPath + grid).list();
		       // Only names containing .html are counted; in this branch the count is all that is
		       // used later.
		       for (String fileName : files) {
		          if (fileName.contains(".html")) {
		              items.add(fileName);
		          }
		       }
		    } else {
		        files = getAssets().list(grid);
		    }
		} catch(Exception e){
		    e.printStackTrace();
		    Log.e(e.toString());
		}
		
		if (existsFlag) {
    	    // Pages are loaded as 1.html up to N.html where N is the count above; a folder with
    	    // 1.html, 2.html, 3.html and an image gives three pages in numeric order.
    	    for (int i=1 ; i<=items.size(); i++) {
    	        file = i + ".html";
    	        WebView web = new WebView(this);
    	        setWebview(web);
    	        web.loadUrl("file:///" + rootPath + grid +"/" + file);
    	        // Each page is drawn in software with a transparent background so the layout
    	        // behind it shows through.
    	        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	        web.setBackgroundColor(Color.TRANSPARENT);
    	        views.add(web);
    	    }
		} else {
    		// Asset names are used as listed, in the order getAssets returns them.
    		for (String fileName : files) {
    		    Log.d("file->" + fileName);
    		    WebView web = new WebView(this);
    		    setWebview(web);
    	        web.loadUrl("file:///android_asset/" + grid + "/" + fileName);
    	        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	        web.setBackgroundColor(Color.TRANSPARENT);
    	        views.add(web);
    		}
		}
		
		ViewPager mViewPager = (ViewPager)findViewById(R.id.context);
		mViewPager.setAdapter(new ViewPagerAdapter(views));
	}

	private void setWebview(WebView w) {
	    w.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
	    w.setLongClickable(false);
	    WebSettings ws = w.getSettings();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Medium density gets MEDIUM zoom, low density gets CLOSE, and any other density, such as
        // 240 or 320 dpi, gets FAR.
        switch (density) {
        case DisplayMetrics.DENSITY_MEDIUM:
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            break;
        case DisplayMetrics.DENSITY_LOW:
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            break;
        default:
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            break;
        }
	}
}
