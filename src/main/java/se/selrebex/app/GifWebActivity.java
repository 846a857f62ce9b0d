/*
 * Shows a local file, named by the "path" extra, in a WebView fitted to the screen width, and
 * stays open until a broadcast with action android.intent.action.DISMISS arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy. The back key and drag gestures are
 * consumed, so the user can neither leave nor scroll.
 */
package se.selrebex.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class GifWebActivity extends Activity {

	static final String tag = "GifWebActivity";
	Context context;
	String path;
	private BroadcastReceiver receiver;
	WebView webView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifwebactivity);
		Log.d(tag, "onCreate");
		webView = findViewById(R.id.gifWebView);
		
		context = getApplicationContext();
	
		Bundle pathBundle = this.getIntent().getExtras();
		path = "file://";
		path += pathBundle.getString("path");
		registerResponseReceiver();
		loadUrl();
	}

	private void registerResponseReceiver() {
		// Define a new IntentFilter to listen for DISMISS broadcast
		// intents
		final IntentFilter intentFilter = new IntentFilter("android.intent.action.DISMISS");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// Instantiates a new ResponseReceiver
		receiver = new ResponseReceiver();
		// Registers the receiver and IntentFilter
		registerReceiver(receiver, intentFilter);
	}

	private void loadUrl() {
		Log.d(tag, "loadUrl");
		webView.loadUrl(path);
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_MOVE consumes drags so the page does not scroll, while
				// taps and other events still reach the WebView.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		webView.setInitialScale(100);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
	}

	
	 @Override
	 protected void onDestroy() {
		 Log.d(tag, "onDestroy");
		  unregisterReceiver(receiver);
		  super.onDestroy();
	 }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean r = false;
        // Back is consumed, so only the broadcast closes the activity; other keys return false
        // without reaching the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	r = true;
            break;
       
        }
 
        return r;
    }

	
	public class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				Log.d(tag, "onReceive. intent was null! won't continue");
				return;
			}

			Log.d(tag, "onReceive!");

			Log.d(tag, "intent: " + intent);		
			String message = intent.getStringExtra("message");
			Log.d(tag, "message: " + message);
			// The message extra is only logged; any matching broadcast closes the activity.
			GifWebActivity.this.finish();

		}
	}

}
