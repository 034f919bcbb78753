/*
 * Downloads a networks XML file over HTTP into app-private storage and hands it to
 * NetworksXmlOperator, then stops itself when done or timed out. onStartCommand starts a
 * background thread that schedules a 20-second checker message, streams the response into the file
 * and posts DOWNLOAD_XML_DONE to mHandler. The handler sets mDownloadDone and parses the file on
 * another thread; if the checker fires first, it stores update_done as false, shows a toast,
 * broadcasts a timeout and stops. The service also stops on the update-done or no-need-update
 * broadcast, after showing the matching toast.
 */
package com.obtatec.gncustomerservice.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.obtatec.gncustomerservice.Log;
import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.utils.NetworksXmlOperator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateNetworksService extends Service {
    private NetworksXmlOperator mXmlOperator;

    /**
     * Set only by DOWNLOAD_XML_DONE; the checker reads it to tell a finished download from a
     * timeout.
     */
    private boolean mDownloadDone = false;
    private static final int DOWNLOAD_XML_DONE = 10;
    private static final int DOWNLOAD_XML_CHECKER = 11;
    /**
     * 20000 ms, counted from just before the connection opens.
     */
    private static final int DELAY_CHECK_TIME = 1000 * 20;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.gncustomerservice.update_done_action");
		filter.addAction("com.obtatec.gncustomerservice.no_need_update_action");
		registerReceiver(mUpdateReceiver, filter);
		
		// The download thread reads this operator for the client date, so it must exist before
		// onStartCommand runs.
		mXmlOperator = new NetworksXmlOperator(getApplicationContext());
		Log.d("service oncreate ");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateNetworksFromWeb();
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Created on the thread that constructs the service, so both messages are handled there rather
     * than on the download thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_XML_DONE:
                    mDownloadDone = true;
                    // Parsing runs on its own thread, off the handler's thread.
                    updateNetworkThread();
                    break;
                case DOWNLOAD_XML_CHECKER:
                    if (!mDownloadDone) {
                        // Drops a done message already queued, so parsing does not start after the
                        // timeout path has run.
                        mHandler.removeMessages(DOWNLOAD_XML_DONE);

                        // Set the update_done state to false ,if timeout.
                        SharedPreferences sp = getSharedPreferences("customer_pref",
                                MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putBoolean("update_done", false);
                        ed.commit();

                        makeToast(getString(R.string.download_data_exception));
                        
                        Intent intent = new Intent();
                        intent.setAction("com.obtatec.gncustomerservice.request_timeout_action");
                        sendBroadcast(intent);
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        };
    };

	public void updateNetworkThread() {
	    Log.d("download done start update");
		Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the same app-private file the download thread wrote.
                mXmlOperator.readNetworks(getFileStreamPath("gionee_networks.xml").getPath());
            }
        });
		t.start();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				String httpAddr = "http://update.example/server_xml.php?" +
						"client_date=" + mXmlOperator.getDataTime();

				URL url = new URL(httpAddr);

				// Scheduled before connecting, so connect time counts toward the 20 seconds; if
				// any exception below is thrown, no done message is sent and this checker takes
				// the timeout path.
				mHandler.sendEmptyMessageDelayed(DOWNLOAD_XML_CHECKER, DELAY_CHECK_TIME);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

				File file = getFileStreamPath("gionee_networks.xml");
				// Opening the stream truncates any earlier copy of the file.
				FileOutputStream fos = new FileOutputStream(file);

				InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String temp = null;
				while(true){
					temp = buffer.readLine();

					if (temp == null){
						break;
					}

					// readLine strips line endings, so each line is written back with a single
					// newline and CRLF input ends up as LF.
					temp += "\n";
					fos.write(temp.getBytes());
				}

				fos.flush();
				fos.close();
				in.close();
				urlConn.disconnect();
				// Sent only after the file is flushed and closed, so parsing starts on a complete
				// file.
				mHandler.sendEmptyMessage(DOWNLOAD_XML_DONE);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};
	
	public void updateNetworksFromWeb(){
		
		Thread t = new Thread(runnable);
		t.start();
		Log.d("updateNetworksFromWeb");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("service stop itself");
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mUpdateReceiver);
	}
	
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obtatec.gncustomerservice.no_need_update_action")) {
				makeToast(getString(R.string.no_need_update));
			}else if(action.equals("com.obtatec.gncustomerservice.update_done_action")){
				makeToast(getString(R.string.update_data_done_text));
			}
			// Both registered actions stop the service after their toast.
			stopSelf();
		}

	};

	private void makeToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
}
