/*
 * Drives the connections screens against a freshly reset StandInServer. It reaches the list from
 * the row below the My Connections header in Custom groups, adds a member through the id search
 * screen, then filters and removes on a newly started list. Each step settles pending work with
 * AppDriver.settle before checking toasts or rows. A fresh SearchConnection is started wherever
 * the test needs data fetched again rather than the list already on screen.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** My connections (list, filter, remove) and adding one found by member id. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Before
    public void seed() {
        // Resetting before each test keeps changes out of the next test, since this test both adds
        // 1004 and removes 1008.
        StandInServer.start().reset();
    }

    /**
     * Collects every visible non-empty text of every row of the screen's resultList, so a check
     * for an id passes when any row shows exactly that text.
     */
    static List<String> shown(Activity screen) {
        return CustomGroupsTest.rows((ListView) screen.findViewById(R.id.resultList));
    }

    @Test
    public void addFilterAndRemoveConnections() {
        Activity manage = CustomGroupsTest.openCustomGroups();
        // the row under the "My Connections" header
        ListView groups = manage.findViewById(R.id.groups_lv);
        // rowOf gives the header's own position, so adding one selects the first row beneath it.
        int position = CustomGroupsTest.rowOf(groups, "My Connections") + 1;
        groups.performItemClick(CustomGroupsTest.row(groups, position), position, position);
        Activity connections = AppDriver.follow(manage);
        assertEquals(SearchConnection.class, connections.getClass());
        assertTrue(shown(connections).toString(), shown(connections).contains("1008"));

        // add: an unknown id is refused, a found member is added from the result row
        Shadows.shadowOf(connections).clickMenuItem(R.id.add_group_btn);
        Activity add = AppDriver.follow(connections);
        assertEquals(AddConnection.class, add.getClass());
        ((EditText) add.findViewById(R.id.search)).setText("9999");
        add.findViewById(R.id.searchConnection).performClick();
        AppDriver.settle();
        assertEquals("No member found with id 9999", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.search)).setText("1004");
        add.findViewById(R.id.searchConnection).performClick();
        AppDriver.settle();
        ListView results = add.findViewById(R.id.resultList);
        assertTrue(shown(add).toString(), shown(add).contains("1004"));
        // Row 0 is clicked to select a search result before addMember sends it; the toast that
        // follows confirms the add.
        results.performItemClick(CustomGroupsTest.row(results, 0), 0, 0);
        add.findViewById(R.id.addMember).performClick();
        AppDriver.settle();
        assertEquals("Connection added", ShadowToast.getTextOfLatestToast());
        // the same member again is refused by the server
        results.performItemClick(CustomGroupsTest.row(results, 0), 0, 0);
        add.findViewById(R.id.addMember).performClick();
        AppDriver.settle();
        assertEquals("Member 1004 is already a connection", ShadowToast.getTextOfLatestToast());
        add.finish();

        // back on the list, which is fetched again: filter by id prefix, then remove in edit mode
        Activity again = AppDriver.start(new android.content.Intent(manage, SearchConnection.class));
        assertTrue(shown(again).toString(), shown(again).contains("1004") && shown(again).contains("1008"));
        ((EditText) again.findViewById(R.id.search)).setText("1008");
        AppDriver.settle();
        assertFalse(shown(again).contains("1004"));
        ((EditText) again.findViewById(R.id.search)).setText("");
        AppDriver.settle();
        again.findViewById(R.id.editConnection).performClick();
        ListView list = again.findViewById(R.id.resultList);
        View removeRow = CustomGroupsTest.row(list, CustomGroupsTest.rowOf(list, "1008"));
        removeRow.findViewById(R.id.removeConnection).performClick();
        AppDriver.settle();
        assertTrue(shown(again).toString(), shown(again).contains("1004") && !shown(again).contains("1008"));
        // A second fresh list proves the removal reached the server and is not just hidden in the
        // current adapter.
        Activity reopened = AppDriver.start(new android.content.Intent(manage, SearchConnection.class));
        assertFalse(shown(reopened).contains("1008"));
    }
}
