package com.bridalio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.DrawerBaseActivity;
import com.ixrino.cloudmessage.services.SyncCloudConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Steps a member takes into live streaming (tests run under LiveStreamApp), shared by the live-stream tests. */
public final class LiveStreamFlow {
    private LiveStreamFlow() {}

    /**
     * Fresh server with the cloud config's LIVESTREAM_ENABLED on, empty Firebase database, and no process-wide object
     * (preferences, push client, EventBus) left from an earlier test's application.
     */
    public static StandInServer reset() {
        StandInServer server = StandInServer.start();
        server.reset();
        server.setCloudConfig("LIVESTREAM_ENABLED", true);
        com.google.firebase.database.FirebaseDatabase.clear();
        ReflectionHelpers.setStaticField(com.ixrino.cloudmessage.base.AppPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(com.renleTro.cloudMobileClient.MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(cloud.fenvomex.client.prefs.ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        return server;
    }

    /** Logs in and runs the cloud-config sync the app started (Robolectric only records started services). */
    public static Activity login(String memberId, String password) {
        Activity home = AppDriver.login(memberId, password);
        ShadowApplication app = Shadows.shadowOf((Application) ApplicationProvider.getApplicationContext());
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            if (SyncCloudConfig.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncCloudConfig.class, next).create().handleIntent();
            }
        }
        AppDriver.settle();
        return home;
    }

    /** Taps the drawer row "Live Streaming" of a home screen and returns the screen it opens. */
    public static Activity openDashboard(Activity home) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ListView drawer = (ListView) layout.getChildAt(1);
        int position = (int) DrawerBaseActivity.DRAWER_LIVE_STREAMING - 1 + drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return AppDriver.follow(home);
    }
}
