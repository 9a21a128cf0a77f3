/*
 * Checks, under Robolectric, that a live-stream push about a followed member produces one
 * notification, and that tapping it, routed through PushReceiverActivity, starts
 * LSDashboardActivity on the following stream for that member. setUp clears three static
 * singletons so no cached preferences or client carry over between tests. livePush builds the
 * message data, receive hands it to BroadCastReceiver and returns the shown notifications, and
 * tapAndRoute replays the notification's saved intent and returns what the receiver started. The
 * test logs in first, because the configuration it checks afterwards must hold the logged-in
 * member's ID and go-live rights.
 */
package com.bridalio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridalio.misc.LiveStreamConfigurations;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.ixrino.cloudmessage.recievers.BroadCastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The live-stream push path: push -> notification -> PushReceiverActivity -> LSDashboardActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bridalio.LiveStreamApp.class)
public class LSDashboardPushTest {

    @Before
    public void setUp() {
        // process-wide preference and client objects would otherwise carry the previous test's application and login
        ReflectionHelpers.setStaticField(com.ixrino.cloudmessage.base.AppPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(com.renleTro.cloudMobileClient.MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(cloud.fenvomex.client.prefs.ClientPreference.class, "instance", null);
    }

    /** A live-stream push as the conference push_notification call sends it (no sound key). */
    private static Bundle livePush(String memberId) {
        Bundle data = new Bundle();
        data.putString("push_type", "live_stream");
        data.putString("member_id", memberId);
        data.putString("alert", "Member " + memberId + " is live now");
        data.putString("stream_id", "-stream1");
        data.putString("conference_id", "conf-1");
        // The alias is built from the member ID, so member 1002 gives "1002_1".
        data.putString("conference_alias", memberId + "_1");
        return data;
    }

    private static List<Notification> receive(Bundle data) {
        // A fresh BroadCastReceiver service is built and created for each call, and the data is
        // delivered as coming from "sns"; settle then runs the looper and background work so a
        // notification posted asynchronously exists before the shadow lists them.
        Robolectric.buildService(BroadCastReceiver.class).create().get().onMessageReceived("sns", data);
        AppDriver.settle();
        Context ctx = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapAndRoute(Notification notification) {
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, so
        // starting PushReceiverActivity with it reproduces a tap; getNextStartedActivity then
        // returns the routed intent, or null if nothing was started.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        Activity receiver = Robolectric.buildActivity(PushReceiverActivity.class, tap).setup().get();
        AppDriver.settle();
        return Shadows.shadowOf(receiver).getNextStartedActivity();
    }

    @Test
    public void livePushOpensDashboardOnFollowingStreamWithConfigurationForTheMember() {
        // Logging in as 1001 before the push is what makes the configuration below hold 1001's
        // data rather than the pushed member's.
        AppDriver.login("1001", "secret1");
        List<Notification> shown = receive(livePush("1002"));
        // shown.get(0) below relies on exactly one notification having been posted.
        assertEquals(1, shown.size());

        Intent next = tapAndRoute(shown.get(0));
        assertEquals(LSDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("live_stream_push", false));
        assertEquals("1002", next.getStringExtra("live_user_id"));
        assertEquals("following", next.getStringExtra("stream_type"));

        // The configuration is read only after routing, so its member ID and clients reflect what
        // login and routing set up.
        LiveStreamConfigurations config = LiveStreamConfigurations.Companion.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("1001", config.getMemberId());
        // the go-live rights fetched for the member on the home screen
        assertTrue(config.isCommissionedUser() && config.getCanGoLiveWithCustom());
        assertNotNull(config.getCmlmServerClient());
        assertNotNull(config.getMessagingServerClient());
    }
}
