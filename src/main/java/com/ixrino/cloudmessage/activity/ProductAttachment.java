/*
 * Lets the user type a web address, preview it in an embedded WebView with JavaScript on, and hand
 * it back to the calling screen as a web-link attachment. onCreate builds the views in
 * initUIComponents and then wires them in addListeners, so the views must exist before any
 * listener is attached. The preview button normalises the typed text into url and loads it. The
 * save button reuses that url, or normalises the field text itself, returns it through the result
 * intent, and finishes.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.util.Objects;

public class ProductAttachment extends RenleTroActivity implements View.OnClickListener {

    private WebView webView;
    private EditText linkText;

    private Button previewButton;

    private Button saveButton;

    private Context context;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws NullPointerException here if the theme gives this activity no
        // action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        setContentView(R.layout.ui_activity_weblink_attachment);

        // init UI components
        initUIComponents();
        // add listeners
        addListeners();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixrino.cloudmessage.base.RenleTroActivity#initUIComponents()
     */
    @Override
    public void initUIComponents() {

        this.webView = (WebView) this.findViewById(R.id.attachment_weblink_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Kept so previewLink can show toasts and look up strings.
        this.context = this;

        this.previewButton = (Button) this.findViewById(R.id.weblink_preview_btn);
        this.saveButton = (Button) this.findViewById(R.id.weblink_save_btn);
        this.linkText = (EditText) this.findViewById(R.id.weblink_text);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixrino.cloudmessage.base.RenleTroActivity#addListeners()
     */
    @Override
    public void addListeners() {
        // Without this client, links tapped inside the previewed page would not stay in this
        // WebView.
        this.webView.setWebViewClient(new WebLinkViewClient());
        this.previewButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixrino.cloudmessage.base.RenleTroActivity#addBackgroundTasks()
     */
    @Override
    public void addBackgroundTasks() {
        // No implementation required here
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixrino.cloudmessage.base.RenleTroActivity#setAdapterIfAny ()
     */
    @Override
    public void setAdapterIfAny() {
        // No implementation required here
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.weblink_preview_btn) {
            previewLink();
        } else if (id == R.id.weblink_save_btn) {
            this.returnAttachment();
        }
    }

    private void previewLink() {
        Utility.getInstance().showToast(this.context,
                this.context.getString(R.string.msg_weblink_preview));

        this.url = this.linkText.getText().toString();
        if (!this.url.matches("((https?):(//))+.*")) {
            this.url = "http://" + this.url;
        }
        this.webView.loadUrl(this.url);

    }



    /**
     * Path and name both carry the last previewed link held in url, not the current text of the
     * field; when nothing was previewed, they carry the typed link.
     */
    private void returnAttachment() {

        // Only when no preview ran does the field text get the same normalisation as in
        // previewLink.
        if (this.url == null) {
            this.url = this.linkText.getText().toString();
            if (!this.url.matches("((https?):(//))+.*")) {
                this.url = "http://" + this.url;
            }
        }

        // Prepare data intent
        Intent data = this.getIntent();
        data.putExtra("attachment_path", this.url);
        // The type travels as the enum's ordinal, so the receiver must decode it with the same
        // enum order; the size is always the string "0".
        data.putExtra("attachment_type", Attachment.MediaTypesEnum.WEBLINK.ordinal());
        data.putExtra("attachment_name", this.url);
        data.putExtra("attachment_size", "0");

        // Activity finished ok, return the data
        this.setResult(RESULT_OK, data);
        // setResult comes first so the caller receives RESULT_OK and the extras when this activity
        // closes.
        this.finish();
    }


    /**
     * The Class WebLinkViewClient.
     */
    class WebLinkViewClient extends WebViewClient {

        // custom url loading
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link tapped in the page into this same WebView, and returns true so the
            // system does not hand the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
