/*
 * Tests work that runs in the app's IntentServices rather than in activities. It covers a read
 * made offline and sent by OfflineOperations once connectivity returns, a server-side delete
 * replayed into the open list by InboxService, and a push that triggers an inbox fetch.
 * Connectivity is faked through the ConnectivityManager shadow. Started services are not run on
 * their own, so runStarted finds the queued intent and calls onHandleIntent itself.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.recievers.BroadCastReceiver;
import com.ixrino.cloudmessage.services.InboxService;
import com.ixrino.cloudmessage.services.OfflineOperations;
import com.ixrino.cloudmessage.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Offline work replayed once the network is back, server action replay, and the push-triggered inbox fetch. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndInboxFetchTest {
    /**
     * The first inbox page as the server answers it, used to read the messages' read flags.
     */
    private static final String INBOX = "received_messages?page=1&per_page=15";

    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    @Test
    public void readOfflineIsSentWhenOnlineAndAServerDeleteIsReplayedInTheList() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        ListView list = inbox.findViewById(R.id.my_messages_list_view);
        // The id is kept for the server-side delete at the end of the test.
        String id = String.valueOf(((SavedMessage) inbox.getItems().get(0)).getMessageID());
        setOnline(false);
        // While offline, opening the message must not reach the server, so no read flag is set
        // yet.
        InboxScreens.tapRow(inbox, list, 0).finish();
        AppDriver.settle();
        assertFalse(InboxScreens.server("1002", INBOX).contains("\"read\":true"));

        setOnline(true);
        // The connectivity broadcast is what prompts the app to start OfflineOperations, which
        // runStarted then executes.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle();
        runStarted(OfflineOperations.class);
        assertTrue(InboxScreens.server("1002", INBOX).contains("\"read\":true"));

        // the member deletes the message on another device; the next fetch replays that action here
        InboxScreens.server("1002", "DELETE", "received_messages/destroy_collection?received_message_ids=" + id, "");
        // fetchMessage starts InboxService; running it brings in the delete made on the server and
        // removes the row.
        Utility.getInstance().fetchMessage(inbox);
        runStarted(InboxService.class);
        assertFalse(InboxScreens.rowTexts(list).contains("Welcome to Cloud Messaging"));
    }

    @Test
    public void messagePushWhileInboxIsOpenBringsTheNewMessageIntoTheList() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        InboxScreens.server("1003", "POST", "messages", "message[subject]=Quarterly+plan&message[body]=Q3&recipient_users[]=1002");
        // A push is simulated by calling handleIntent on the service with a RECEIVE intent that
        // carries alert and from extras.
        Robolectric.buildService(BroadCastReceiver.class).create().get().handleIntent(new Intent(
                "com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Quarterly plan").putExtra("from", "000000000000"));
        AppDriver.settle();
        runStarted(InboxService.class);
        assertTrue(InboxScreens.rowTexts((ListView) inbox.findViewById(R.id.my_messages_list_view)).contains("Quarterly plan"));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network whose state is CONNECTED or DISCONNECTED; the shadow returns it as the
        // active network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the app's started IntentService of the given class as the system would, then settles. */
    private static void runStarted(Class<? extends Service> service) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent started = null;
        // Drains the whole started-service queue and keeps the last intent for the given class;
        // intents for other services are dropped.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                started = next;
            }
        }
        // Fails when the expected service was never started.
        assertTrue(service.getSimpleName() + " started", started != null);
        Service running = Robolectric.buildService(service, started).create().get();
        // onHandleIntent is called by reflection because it is protected, after the service is
        // built and created.
        ReflectionHelpers.callInstanceMethod(running, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
        AppDriver.settle();
    }
}
