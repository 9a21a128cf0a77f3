/*
 * Lets the user type a web link, preview it in an embedded web view, and return it to the caller
 * as a web link attachment. Both preview and save pass the typed text through normalizeUrl, which
 * adds an http scheme when none is given. Save puts the link into the launching intent's extras,
 * returns it as an OK result and finishes. A progress bar in a custom action bar view follows page
 * loading through the inner WebViewClient.
 */
package com.ixrino.cloudmessage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

/**
 * The Class WeblinkAttachment.
 */
public class WeblinkAttachment extends RenleTroActivity implements View.OnClickListener{

	private WebView attachmentWebView;
	private Button saveButton;
	private Button previewButton;
	private EditText textInput;
	private String linkUrl;
	private ProgressBar progressBar;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Uses the progressive variant of onCreate, and the custom action bar view is set before
		// initUIComponents looks up the progress bar inside it.
		super.onCreateProgressive(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);
		setContentView(R.layout.ui_activity_weblink_attachment);
		
		initUIComponents();
		
		addListeners();
	}

	@Override
	public void initUIComponents() {
		attachmentWebView = (WebView)findViewById(R.id.attachment_weblink_view);

		WebSettings settings = attachmentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		attachmentWebView.setWebViewClient(new WeblinkPageClient());

		// Keeps a reference to this activity for the toasts and string lookups.
		context = this;
		previewButton = (Button)findViewById(R.id.weblink_preview_btn);
		saveButton = (Button)findViewById(R.id.weblink_save_btn);
		textInput = (EditText)findViewById(R.id.weblink_text);

		// The progress bar lives in the action bar's custom view, so it is looked up there, not in
		// the content layout.
		progressBar = (ProgressBar) getSupportActionBar().getCustomView().findViewById(R.id.progress_bar);

		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void previewLink() {
		if (textInput.length()>0){
			
			Utility.getInstance().showToast(context, context.getString(R.string.msg_weblink_preview));
			normalizeUrl();
			attachmentWebView.loadUrl(linkUrl);	
		} else
			Utility.getInstance().showToast(context, context.getString(R.string.error_link_required));
	}
	
	private void saveLink() {
		// The progress bar is shown before the empty check, so an empty field leaves it visible
		// next to the error toast.
		progressBar.setVisibility(View.VISIBLE);
		normalizeUrl();
		if (textInput.length()>0){
			// The result reuses the launching intent. The link serves as path, name and display
			// name, with type set to the web link ordinal and size "0".
			Intent returnIntent = getIntent();
			returnIntent.putExtra("attachment_path", linkUrl);
			returnIntent.putExtra("attachment_type", Attachment.MediaTypesEnum.WEBLINK.ordinal());
			returnIntent.putExtra("attachment_name", linkUrl);
			returnIntent.putExtra("attachment_size", "0");
			returnIntent.putExtra("attachment_display_name",linkUrl);
			returnIntent.putExtra("attachment_unique_name","");
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
		}
			
		else Utility.getInstance().showToast(context, context.getString(R.string.error_link_required));
	}

	@Override
	public void addListeners() {
		previewButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void addBackgroundTasks() {
	}
	

	@Override
	public void setAdapterIfAny() {

	}

	private void normalizeUrl(){
		linkUrl = textInput.getText().toString();
		if(!linkUrl.matches("((https?):(\\/\\/))+.*")){
			linkUrl = "http://" + linkUrl;
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.weblink_preview_btn) {
			previewLink();
		} else if (viewId == R.id.weblink_save_btn) {
			saveLink();
		}

	}
	
	class WeblinkPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// All navigation stays inside the preview view; returning true stops the system from
			// opening another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on every page start and hidden when the page finishes, so redirects show it
			// again briefly.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
}
