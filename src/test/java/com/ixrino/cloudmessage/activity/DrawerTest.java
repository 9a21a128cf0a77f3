/*
 * Checks that each row of the home screen's navigation drawer starts the expected screen, and that
 * the outbox count reaches its row. drawer and tapRow find the drawer by its place in the content
 * view and click rows through the adapter, settling before and after. Each tap is checked by
 * taking the next started activity from the home screen's shadow.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrino.cloudmessage.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import standin.server.StandInServer;

/** Job 6: the navigation drawer of the home screens leads to each screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    static DrawerLayout drawer(Activity home) {
        // The DrawerLayout is the first child of the content view, and its second child is the row
        // list that tapRow and the tests use.
        return (DrawerLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the drawer and taps the row at this list position (0 is the profile header). */
    static void tapRow(Activity home, int position) {
        DrawerLayout drawer = drawer(home);
        // Opening without animation (false) leaves the drawer open once pending work is settled.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        ListView list = (ListView) drawer.getChildAt(1);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        Activity home = AppDriver.login("1001", "secret1");
        assertEquals(MyConversationListActivity.class, home.getClass());
        ListView list = (ListView) drawer(home).getChildAt(1);
        assertEquals(14, list.getAdapter().getCount());

        Object[][] rows = {{0, UserProfile.class}, {2, MyMessages.class}, {4, ComposeMessage.class},
                {7, DraftMessages.class}, {8, Outbox.class}, {9, SentMessages.class}, {10, TrashMessages.class},
                {11, ManageCustomGroups.class}, {12, Feedback.class}};
        for (Object[] row : rows) {
            tapRow(home, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the screen its own tap started.
            Intent next = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals("row " + row[0], ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // the screen's own row only closes the drawer
        tapRow(home, 1);
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        // the inbox opened from the drawer is itself a drawer screen that leads back to QuickChat
        Activity inbox = AppDriver.start(new Intent(home, MyMessages.class));
        tapRow(inbox, 1);
        assertEquals(MyConversationListActivity.class.getName(),
                Shadows.shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outboxCountShowsOnTheOutboxRow() {
        Activity home = AppDriver.login("1001", "secret1");
        Activity compose = InboxScreens.openFromDrawer(home, DrawerBaseActivity.DRAWER_COMPOSE);
        ComposeSendTest.selectWholeGroup(compose, 1);
        ComposeSendTest.send(compose, "Queued"); // the outbox service is not run: the message waits
        drawer(home).openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        // The Drafts row has only its label, while the Outbox row adds the count of the one
        // waiting message.
        assertEquals(Arrays.asList("Drafts"), InboxScreens.drawerRow(home, DrawerBaseActivity.DRAWER_DRAFTS));
        assertEquals(Arrays.asList("Outbox", "1 in outbox"), InboxScreens.drawerRow(home, DrawerBaseActivity.DRAWER_OUTBOX));
    }
}
