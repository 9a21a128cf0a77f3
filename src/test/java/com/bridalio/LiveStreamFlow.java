package com.bridalio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.bridalio.config.LiveStreamFBConfigs;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.DrawerBaseActivity;
import com.ixrino.cloudmessage.services.SyncCloudConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        online();
        server.reset();
        server.setCloudConfig("LIVESTREAM_ENABLED", true);
        com.google.firebase.database.FirebaseDatabase.clear();
        ReflectionHelpers.setStaticField(com.ixrino.cloudmessage.base.AppPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(com.renleTro.cloudMobileClient.MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(cloud.fenvomex.client.prefs.ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        return server;
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /**
     * The device is online: the stream screens' network library checks the internet at a fixed Google URL, which the
     * stand-in server answers here. Without it, each stream screen took the network as lost and, 50 s on, left the
     * conference of whichever later test was running.
     */
    private static void online() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "clients3.google.com".equals(uri.getHost())
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", StandInServer.port())))
                        : DIRECT.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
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

    /** Settles with real time passing, for the Firebase stand-in's callbacks and the view models' IO work. */
    public static void pause() {
        for (int i = 0; i < 4; i++) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            AppDriver.settle();
        }
    }

    /** Reads a node of the live-stream Firebase database once. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance(FirebaseApp.getInstance(LiveStreamFBConfigs.INSTANCE.getLiveStreamFbAppName()))
                .getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        return (Map<String, Object>) value[0];
    }

    /** Writes a value into the live-stream Firebase database, as another member's app does. */
    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance(FirebaseApp.getInstance(LiveStreamFBConfigs.INSTANCE.getLiveStreamFbAppName()))
                .getReference(path).setValue(value);
    }

    /** Selects the dashboard tab at this position and lets its fragment load. */
    public static void tab(Activity dashboard, int position) {
        ((TabLayout) dashboard.findViewById(com.example.livestream.R.id.ls_dashboard_tab_layout)).getTabAt(position).select();
        pause();
    }

    /** The visible texts under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the view with this id in the first row of the list that shows the text. */
    public static void tapInRow(Activity screen, int listId, String text, int viewId) {
        ViewGroup list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(viewId).performClick();
                pause();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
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
