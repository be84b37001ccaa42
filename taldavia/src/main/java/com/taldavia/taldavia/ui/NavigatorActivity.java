/*
 * Shows the page from the url extra in a WebView and closes when that page's script reports a poll
 * as cancelled or submitted. A loading dialog stays up until a page finishes loading, and load
 * progress drives the window's progress bar. The page reaches the activity through the object
 * registered under the name "Android"; both of its methods just finish the activity. On resume the
 * activity notifies Adjust and sends a Google Analytics screen view.
 */
package com.taldavia.taldavia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.core.tools.UITools;

public class NavigatorActivity extends AppCompatActivity {

	public static final String EXTRA_URL = "url";
	private DialogFragment loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);

		String url= getIntent().getStringExtra(EXTRA_URL);
		// Kept in a field so the WebViewClient callback can dismiss it.
		loadingDialog = UITools.showLoadingDialogFragment(getSupportFragmentManager(), "");

		final Activity MyActivity = this;
		WebView  mWebView= (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Called whenever a page finishes loading, which ends the loading dialog opened in
			// onCreate.
			public void onPageFinished(WebView view, String url) {
				UITools.dismissDialogFragment(loadingDialog);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to
				// 10000, so 50% becomes 5000.
				MyActivity.setProgress(progress * 100);
			}
		});

		// Page script calls these as Android.pollCancelled() or Android.pollSubmitted(). Only
		// methods marked @JavascriptInterface are exposed.
		mWebView.addJavascriptInterface(new WebAppInterface(), "Android");

		// Set before loadUrl, so the page is fetched from the network and not from the WebView
		// cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		Log.d("webview", "start1");
		mWebView.loadUrl(url);
		Log.d("webview", "start2");
	}


	/**
	 * WebView calls these methods on its own JavaScript thread rather than the main thread.
	 */
	public class WebAppInterface {
		@JavascriptInterface
		public void pollCancelled() {
			finish();
		}

		@JavascriptInterface
		public void pollSubmitted() {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
		GoogleAnalyticsTools.sendScreenViewEvent("NavigatorActivity");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_navigator, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}



}
