/*
 * Exercises the custom groups screens for member 1001 against a server reset before each test. It
 * covers listing groups, building a group from system groups and member lines, renaming on a name
 * clash, editing, deleting and the broken-group view. The static helpers are shared with the other
 * screen tests: texts, row, rowOf and rows read list adapters by building each row view. tapRow
 * and enterName drive list clicks and name dialogs, and admin and cmlm post straight to the server
 * to change data outside the app. Screens opened by a click are taken with AppDriver.follow from
 * the screen that was clicked.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Custom groups list, building a group, group detail and broken groups. */
@RunWith(RobolectricTestRunner.class)
public class CustomGroupsTest {

    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    /** Logs in as 1001 and opens Custom groups from the drawer of the home screen. */
    static Activity openCustomGroups() {
        Activity home = AppDriver.login("1001", "secret1");
        // The drawer list is the second child of the first child of the content view, the same
        // layout DrawerTest.drawer relies on.
        ListView drawer = (ListView) ((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The drawer constant counts from 1 while adapter positions count header views first, so a
        // constant n with h header views gives position n - 1 + h.
        int position = (int) DrawerBaseActivity.DRAWER_CUSTOM_GROUPS - 1 + drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return AppDriver.follow(home);
    }

    /**
     * Walks the view tree depth first, a parent before its children, collecting each visible
     * TextView with non-empty text; visibility is checked on the TextView alone, so text under a
     * hidden parent is still collected.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static View row(ListView list, int position) {
        // Passing null as convertView asks the adapter to build the row view afresh rather than
        // reuse one, which lets rows beyond the screen be read and clicked.
        return list.getAdapter().getView(position, null, list);
    }

    /** Position of the first row showing this text, -1 if none. */
    static int rowOf(ListView list, String text) {
        // Matches whole texts only, so a text that merely starts or ends a row's label does not
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flattens every row's texts into one list in row order, used both for contains checks and as
     * the failure message.
     */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(row(list, i)));
        }
        return out;
    }

    static void tapRow(ListView list, String text) {
        int position = rowOf(list, text);
        // Failing here names the missing text and the rows shown, instead of going on to a click
        // on position -1.
        assertTrue(text + " in " + rows(list), position >= 0);
        list.performItemClick(row(list, position), position, position);
    }

    static Dialog enterName(String name, int proceedId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memberName)).setText(name);
        dialog.findViewById(proceedId).performClick();
        AppDriver.settle();
        // The dialog is returned so a caller can check it stayed open, as it does for a blank
        // name.
        return dialog;
    }

    /**
     * POSTs an empty body to an admin call of the server and returns the response text;
     * HttpURLConnection throws on an error status here, since only the input stream is read.
     */
    static String admin(String call) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/admin/" + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Posts a form to the stand-in CMLM server as 1001 would from another device. */
    static String cmlm(String call, String form) throws Exception {
        // setDoOutput(true) alone makes HttpURLConnection send a POST, so no request method is
        // set.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/cmlm/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form must already be URL-encoded, as in group_name=Team%20Leads; member_id=1001
            // is put first so every call acts as the logged-in member.
            out.write(("member_id=1001&" + form).getBytes("UTF-8"));
        }
        // An error status is read from the error stream instead, so a refused call returns its
        // body rather than throwing.
        return new String(c.getResponseCode() < 400 ? c.getInputStream().readAllBytes() : c.getErrorStream().readAllBytes(), "UTF-8");
    }

    /** Starts a new group by name from ManageCustomGroups' add menu; returns the screen that opens. */
    static Activity addGroup(Activity manage, String name) {
        // The add menu opens the name dialog that enterName fills in and proceeds from.
        Shadows.shadowOf(manage).clickMenuItem(R.id.add_group_btn);
        enterName(name, R.id.proceed);
        return AppDriver.follow(manage);
    }

    @Test
    public void customGroupsListAddsAGroupAndOpensOne() {
        Activity manage = openCustomGroups();
        assertEquals(ManageCustomGroups.class, manage.getClass());
        ListView list = manage.findViewById(R.id.groups_lv);
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("Team Leads") && shown.contains("My Connections"));

        // a blank name keeps the dialog; a name opens the group builder titled with it
        Shadows.shadowOf(manage).clickMenuItem(R.id.add_group_btn);
        // Two spaces count as blank, so the dialog must still be showing after proceed.
        Dialog dialog = enterName("  ", R.id.proceed);
        assertTrue(dialog.isShowing());
        Activity builder = addGroup(manage, "Leaders");
        assertEquals(GroupsListActivity.class, builder.getClass());
        assertEquals("Leaders", builder.getTitle().toString());

        tapRow(list, "Team Leads");
        Activity detail = AppDriver.follow(manage);
        assertEquals(GroupDetailActivity.class, detail.getClass());
        List<String> members = rows((ListView) detail.findViewById(R.id.groupsList));
        assertTrue(members.toString(), members.contains("Smith, Bob") && members.contains("Diaz, Carol"));
    }

    @Test
    public void buildGroupFromSystemGroupsUsersAndLinesThenSave() throws Exception {
        Activity builder = addGroup(openCustomGroups(), "Leaders");
        ListView groups = builder.findViewById(R.id.groupsList);
        // the system groups of the member, each with its size
        List<String> shown = rows(groups);
        assertTrue(shown.toString(), shown.contains("Frontline") && shown.contains("My LOS") && shown.contains("Diamond and above"));

        // include a whole group, then take another in and out again
        row(groups, rowOf(groups, "Platinum and above")).findViewById(R.id.addRemoveAll).performClick();
        // addRemoveAll toggles a whole group, so these two clicks include Diamond and above and
        // take it out again; the final check confirms this by its absence from the saved group.
        row(groups, rowOf(groups, "Diamond and above")).findViewById(R.id.addRemoveAll).performClick();
        row(groups, rowOf(groups, "Diamond and above")).findViewById(R.id.addRemoveAll).performClick();

        // drill into My LOS: include Grace alone and Carol with her line, then drill into Bob's frontline
        row(groups, rowOf(groups, "My LOS")).findViewById(R.id.topLevelInfoLayer).performClick();
        Activity members = AppDriver.follow(builder);
        assertEquals(MembersListActivity.class, members.getClass());
        ListView list = members.findViewById(R.id.groupsList);
        ((CheckBox) row(list, rowOf(list, "Kim, Grace")).findViewById(R.id.includeUser)).setChecked(true);
        row(list, rowOf(list, "Diaz, Carol")).findViewById(R.id.addRemoveAllLos).performClick();
        row(list, rowOf(list, "Smith, Bob")).findViewById(R.id.infoLayer).performClick();
        Activity bob = AppDriver.follow(members);
        ListView bobs = bob.findViewById(R.id.groupsList);
        List<String> frontline = rows(bobs);
        assertTrue(frontline.toString(), frontline.contains("White, Dana") && frontline.contains("Brown, Evan") && !frontline.contains("Diaz, Carol"));
        ((CheckBox) row(bobs, rowOf(bobs, "White, Dana")).findViewById(R.id.includeUser)).setChecked(true);
        bob.finish();
        members.finish();

        Shadows.shadowOf(builder).clickMenuItem(R.id.save);
        Activity detail = AppDriver.follow(builder);
        assertEquals(GroupDetailActivity.class, detail.getClass());
        assertEquals("Group created.", ShadowToast.getTextOfLatestToast());
        List<String> saved = rows((ListView) detail.findViewById(R.id.groupsList));
        assertTrue(saved.toString(), saved.contains("Platinum and above") && saved.contains("Kim, Grace")
                && saved.contains("Diaz, Carol") && saved.contains("White, Dana") && !saved.contains("Diamond and above"));
    }

    @Test
    public void duplicateNameAsksForAnotherNameAndSavesUnderIt() {
        // Team Leads already exists for 1001, so saving a new group under that name must be
        // refused.
        Activity builder = addGroup(openCustomGroups(), "Team Leads");
        ListView groups = builder.findViewById(R.id.groupsList);
        row(groups, rowOf(groups, "Platinum and above")).findViewById(R.id.addRemoveAll).performClick();
        Shadows.shadowOf(builder).clickMenuItem(R.id.save);
        AppDriver.settle();
        // The refusal arrives as a rename dialog over the builder, which stays the current screen
        // rather than moving on to the detail.
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        assertTrue(texts(rename.getWindow().getDecorView()).contains(builder.getString(R.string.error_group_name_already_exists)));
        assertEquals(GroupsListActivity.class, AppDriver.follow(builder).getClass());

        enterName("Team Leads 2", R.id.procedeRename);
        Activity detail = AppDriver.follow(builder);
        assertEquals(GroupDetailActivity.class, detail.getClass());
        assertEquals("Team Leads 2", detail.getTitle().toString());
        assertTrue(rows((ListView) detail.findViewById(R.id.groupsList)).contains("Platinum and above"));
    }

    @Test
    public void groupDetailRenamesEditsWithAddedGroupsAndDeletes() {
        Activity manage = openCustomGroups();
        ListView list = manage.findViewById(R.id.groups_lv);
        tapRow(list, "Team Leads");
        Activity detail = AppDriver.follow(manage);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editPanel).getVisibility());

        // rename: a name taken by no other group is shown as the title
        detail.findViewById(R.id.rename).performClick();
        enterName("Core Team", R.id.procedeRename);
        assertEquals("Core Team", detail.getTitle().toString());

        // edit, add a whole group from the groups list, save
        detail.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editActionsPanel).getVisibility());
        // add_group opens the same GroupsListActivity used to build a group, and saving there
        // updates the group being edited.
        detail.findViewById(R.id.add_group).performClick();
        Activity groupsScreen = AppDriver.follow(detail);
        assertEquals(GroupsListActivity.class, groupsScreen.getClass());
        ListView groups = groupsScreen.findViewById(R.id.groupsList);
        row(groups, rowOf(groups, "Diamond and above")).findViewById(R.id.addRemoveAll).performClick();
        Shadows.shadowOf(groupsScreen).clickMenuItem(R.id.save);
        Activity updated = AppDriver.follow(groupsScreen);
        assertEquals("Group updated.", ShadowToast.getTextOfLatestToast());
        List<String> saved = rows((ListView) updated.findViewById(R.id.groupsList));
        assertTrue(saved.toString(), saved.contains("Diamond and above") && saved.contains("Smith, Bob") && saved.contains("Diaz, Carol"));

        // delete after confirming; the list no longer has the group
        updated.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity back = AppDriver.follow(updated);
        assertEquals(ManageCustomGroups.class, back.getClass());
        List<String> left = rows((ListView) back.findViewById(R.id.groups_lv));
        // Neither the new name nor the old one may remain, which shows the group was removed
        // rather than renamed back.
        assertFalse(left.toString(), left.contains("Core Team") || left.contains("Team Leads"));
    }

    @Test
    public void updateRefusedForATakenNameSavesTheSameGroupUnderANewName() throws Exception {
        Activity manage = openCustomGroups();
        tapRow((ListView) manage.findViewById(R.id.groups_lv), "Team Leads");
        Activity detail = AppDriver.follow(manage);
        // meanwhile, on another device, the group is renamed and a new group takes its old name
        cmlm("custom-groups/rename-existing-group", "group_id=501&custom_group_name=Leads");
        cmlm("custom-groups/create-new-custom-group", "group_name=Team%20Leads&include_user=1007");

        detail.findViewById(R.id.edit).performClick();
        detail.findViewById(R.id.add_group).performClick();
        Activity groupsScreen = AppDriver.follow(detail);
        ListView groups = groupsScreen.findViewById(R.id.groupsList);
        row(groups, rowOf(groups, "Diamond and above")).findViewById(R.id.addRemoveAll).performClick();
        Shadows.shadowOf(groupsScreen).clickMenuItem(R.id.save);
        AppDriver.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(groupsScreen.getString(R.string.error_group_name_already_exists)));

        enterName("Core Team", R.id.procedeRename);
        Activity updated = AppDriver.follow(groupsScreen);
        assertEquals("Group updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Core Team", updated.getTitle().toString());
        // The server copy of group 501 is read back through cmlm to check that the new name and
        // the added group reached it.
        String saved = cmlm("custom-groups/get-group-detail", "group_id=501");
        assertTrue(saved, saved.contains("\"group_name\":\"Core Team\"") && saved.contains("Diamond and above"));
    }

    @Test
    public void brokenGroupListsItsBrokenEntriesAndRebuilds() throws Exception {
        // Removing member 1003 on the server makes Team Leads, which holds that member, open as a
        // broken group.
        admin("remove-member?member_id=1003");
        Activity manage = openCustomGroups();
        tapRow((ListView) manage.findViewById(R.id.groups_lv), "Team Leads");
        Activity broken = AppDriver.follow(manage);
        assertEquals(BrokenGroupDetailActivity.class, broken.getClass());
        List<String> entries = rows((ListView) broken.findViewById(R.id.groupsList));
        // Broken entries show the removed member's id, while the remaining member is not listed
        // among them.
        assertTrue(entries.toString(), entries.toString().contains("1003") && !entries.contains("Smith, Bob"));

        // Save rebuilds the group from what is left and opens the normal detail screen.
        broken.findViewById(R.id.save).performClick();
        Activity detail = AppDriver.follow(broken);
        assertEquals(GroupDetailActivity.class, detail.getClass());
        List<String> left = rows((ListView) detail.findViewById(R.id.groupsList));
        assertTrue(left.toString(), left.contains("Smith, Bob") && !left.toString().contains("1003"));
    }
}
