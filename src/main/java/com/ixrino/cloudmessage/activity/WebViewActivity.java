/*
 * Shows a full-screen web page whose address comes from the "url" intent extra, with JavaScript
 * enabled, and closes at once if that extra is missing or empty. An inner WebViewClient keeps all
 * navigation inside the view, except mailto links, which go to a send-to intent. It also uses a
 * ViewSwitcher to show child 0 while a page loads and child 1 when loading finishes. A load error
 * hides the switcher and shows the error text.
 */
package com.ixrino.cloudmessage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;

/**
 * Activity that shows the web page passed in the intent.
 */
public class WebViewActivity extends RenleTroActivity{
	
	
	/**
	 * Prefix that sends a link out to a send-to intent instead of loading it in the web view.
	 */
	public static final String MAIL_TO = "mailto:";
	private WebView webView;
	private ViewSwitcher viewSwitcher;
	private TextView errorText;

	/**
	 *  {@inheritDoc} 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_activity_webview);

		getSupportActionBar().hide();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The web view client must be set up before loadUrl, so that page events reach the
		// switcher.
		initUIComponents();

		Bundle bundle = getIntent().getExtras();
		String url = bundle != null ? bundle.getString("url") : null;
		if(url != null && url.length()>0){
			
			webView.loadUrl(url);
			
		}else{
			// With no usable address, the activity closes without loading anything.
			finish();
		}
	}

	@Override
	public void initUIComponents() {
		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		webView = (WebView) findViewById(R.id.webview);
		errorText = (TextView) findViewById(R.id.tv_error);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewPageClient(this));
	}

	@Override
	public void addListeners() {

	}

	@Override
	public void addBackgroundTasks() {

	}

	@Override
	public void setAdapterIfAny() {

	}

	class WebViewPageClient extends WebViewClient {
		private final Context context;

	    public WebViewPageClient(Context context) {
	        this.context = context;
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true in both branches, so the web view never handles navigation on its own.
			// Mail links start an activity and all others reload in this view.
			if(url.startsWith(MAIL_TO)) {
				url.replace(MAIL_TO, "");

				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				context.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Switches back to child 0 only if it is not already showing, so repeated start events
			// do nothing.
			if (viewSwitcher != null && viewSwitcher.getDisplayedChild() != 0) {
				viewSwitcher.showPrevious();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (viewSwitcher != null && viewSwitcher.getDisplayedChild() == 0) {
				viewSwitcher.showNext();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// After an error the switcher stays hidden, and later page events still switch its
			// children without showing it again.
			errorText.setVisibility(View.VISIBLE);
			viewSwitcher.setVisibility(View.GONE);
		}
	}

}
