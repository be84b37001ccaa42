/*
 * Shows a web poll in a WebView. The page loads once the activity is created, from a base URL
 * given through init followed by the client id and the stored advertising id. The chrome client
 * creates popup windows as extra WebViews stacked in the frame container, and the web client
 * removes an open popup when navigation returns to the poll host. The page reports the outcome
 * through a JavaScript bridge named Android: a submission logs an event and then pops the
 * fragment, as do a cancellation and the dismiss button.
 */
package com.taldavia.taldavia.ui.fragments;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.tools.EventLogger;

public class PollFragment extends Fragment {

	private WebView webView;

	/**
	 * The single open popup, or null; set by onCreateWindow and cleared by onCloseWindow or by
	 * navigation back to the poll host.
	 */
	private WebView mWebviewPop;
	private FrameLayout mContainer;

	/**
	 * Set by init, which has to run before onActivityCreated triggers the first load.
	 */
	private String currentURL;

	public PollFragment(){
	}

	public void init(String pageURL){
		currentURL = pageURL;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		openPoll();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.poll_view, container, false);
		
		webView = (WebView) v.findViewById(R.id.poll_webview);
		CookieManager.getInstance().setAcceptCookie(true);
		mContainer = (FrameLayout) v.findViewById(R.id.webview_frame);

		//initialize ProgressBar
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_webview);

		webView.getSettings().setJavaScriptEnabled(true);
		// Together with multiple-window support, this lets script window opens reach
		// onCreateWindow instead of loading in the current view.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		
		//set javascript listener
		webView.addJavascriptInterface(new WebAppInterface(), "Android");

		//set WebViewClient
		webView.setWebViewClient(new MyCustomWebViewClient(progressBar));

		webView.setWebChromeClient(new MyCustomChromeClient(progressBar));
		
		Button closeButton = (Button) v.findViewById(R.id.dismiss_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePoll();
			}});

		return v;
	}

	public void loadPage() {
		String clientId = getResources().getString(R.string.clientid);
		String gaid = GeneralPreferences.getGoogleAdId(getActivity());
		// Example: a base of P, client id C and stored id G load the page P/C/G.
		webView.loadUrl(currentURL + "/" + clientId + "/" + gaid);
	}

	public void openPoll() {
		loadPage();
	}

	public void closePoll() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private class MyCustomWebViewClient extends WebViewClient {
		private final ProgressBar progressBar;

		public MyCustomWebViewClient(ProgressBar pBar){this.progressBar = pBar;}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch returns false, so all navigation stays inside the WebView; the host
			// only decides whether an open popup is dismissed first.
			String pageDomain = Uri.parse(url).getHost();
			//back on the poll host: close the popup window if one is open
			if ("poll-host.example".equals(pageDomain)) {
				if (mWebviewPop != null) {
					mWebviewPop.setVisibility(View.GONE);
					mContainer.removeView(mWebviewPop);
					mWebviewPop = null;
				}

			} else if ("m.facebook.com".equals(pageDomain)) {
				return false;
			} else if ("www.facebook.com".equals(pageDomain)) {
				return false;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The same ProgressBar is given to the popup's client, so a page finishing in either
			// view hides it.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.d("onReceivedSslError", "onReceivedSslError");
		}
	}

	private class MyCustomChromeClient extends WebChromeClient {
		private final ProgressBar progressBar;

		public MyCustomChromeClient(ProgressBar pBar){this.progressBar = pBar;}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			// The popup sits on top of the main WebView in the frame and is handed to the opener
			// through the transport message; returning true reports that the window was created.
			mWebviewPop = new WebView(getActivity());
			mWebviewPop.setVerticalScrollBarEnabled(false);
			mWebviewPop.setHorizontalScrollBarEnabled(false);
			mWebviewPop.setWebViewClient(new MyCustomWebViewClient(progressBar));
			mWebviewPop.getSettings().setJavaScriptEnabled(true);
			mWebviewPop.getSettings().setSavePassword(false);
			mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mContainer.addView(mWebviewPop);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(mWebviewPop);
			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			Log.d("onCloseWindow", "called");
			// Removes whichever window the page closed and drops the popup reference.
			mContainer.removeView(window);
			mWebviewPop = null;
		}
	}
	
	public class WebAppInterface {
		
		/**
		 * Called from page script; the submission is logged with the application context before
		 * the poll closes.
		 */
		@JavascriptInterface
		public void pollSubmitted() {
			EventLogger.logPollSubmit(getActivity().getApplicationContext());
			closePoll();
		}
		
		@JavascriptInterface
		public void pollCancelled() {
			closePoll();
		}
	}

}
