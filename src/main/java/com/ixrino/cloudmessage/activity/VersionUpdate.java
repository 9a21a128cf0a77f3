package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.base.RenleTroActivity;

/**
 * The class when logged in with an out dated app. Shows only Update Button
 * to open the stored update URL upon which user updates the app. This class does not
 * provide login functionality.
 */
public class VersionUpdate extends RenleTroActivity implements View.OnClickListener {

    public static final int FORCE_UPDATE = 1;
    public static final int NORMAL_UPDATE = 2;
    public static final int NO_UPDATE = -1;

    private String updateUrl;

    private Button forceUpdateButton;

    /**
     * Set the content view to existing ui_activity_force_version_update.xml.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_activity_force_version_update);

        getSupportActionBar().hide();

        // The URL is read once at creation and defaults to an empty string.
        updateUrl = AppPreference
                .getInstance()
                .getString(MessageApplication.getMessageApplicationContext(), "AppUpdateUrl", "");

        initUIComponents();

        addListeners();
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setAdapterIfAny() {

    }

    @Override
    public void initUIComponents() {
        forceUpdateButton = (Button) findViewById(R.id.force_update_btn);
        forceUpdateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void addListeners() {
        forceUpdateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // With no stored URL the button does nothing.
        if (updateUrl != null && !updateUrl.isEmpty()) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateUrl));
            startActivity(intent);
        }
    }

    /**
     * Back is swallowed so the user cannot leave this screen without updating.
     */
    @Override
    public void onBackPressed() {

    }

}
