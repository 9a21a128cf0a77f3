/*
 * Tests the member search screen, opened from the custom group builder. It searches the
 * sponsorship line stored at login by name, member id or pin level, within primary or secondary
 * lines. Each include or exclude choice is recorded in the StrongGroup singleton, and all three
 * choices are checked at the end. The `search` helper sets the text, clicks the scope button that
 * runs the search, settles, and returns the result rows.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.StrongGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** Searching the line of sponsorship stored at login for members to include or exclude. */
@RunWith(RobolectricTestRunner.class)
public class SearchMemberTest {

    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    /**
     * `scope` is the id of the primary or secondary button, and clicking it starts the search.
     */
    static List<String> search(Activity screen, String text, int scope) {
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        screen.findViewById(scope).performClick();
        AppDriver.settle();
        return CustomGroupsTest.rows((ListView) screen.findViewById(R.id.resultList));
    }

    @Test
    public void searchByNameIdAndPinLevelThenIncludeOrExclude() {
        Activity builder = CustomGroupsTest.addGroup(CustomGroupsTest.openCustomGroups(), "Found");
        builder.findViewById(R.id.search).performClick();
        // The builder's search button starts SearchMember, which is followed here.
        Activity search = AppDriver.follow(builder);
        assertEquals(SearchMember.class, search.getClass());

        // a name needs three characters
        search(search, "Da", R.id.searchInPrimeries);
        assertEquals(search.getString(R.string.error_search_text_required), ShadowToast.getTextOfLatestToast());
        // The name match ignores case: "dan" finds "White, Dana", whose rows include the id 1004,
        // and does not find "Smith, Bob".
        List<String> found = search(search, "dan", R.id.searchInPrimeries);
        assertTrue(found.toString(), found.contains("White, Dana") && found.contains("1004") && !found.contains("Smith, Bob"));
        // nobody of the secondary line matches
        search(search, "dan", R.id.searchInSecondaries);
        assertEquals(search.getString(R.string.error_no_results_found), ShadowToast.getTextOfLatestToast());

        ListView results = search.findViewById(R.id.resultList);
        // Tapping a result opens the action sheet for that member.
        CustomGroupsTest.tapRow(results, "White, Dana");
        assertEquals(View.VISIBLE, search.findViewById(R.id.actionSheet).getVisibility());
        search.findViewById(R.id.includeLOS).performClick();
        // Including a member's LOS adds their id to the include-LOS string.
        assertEquals("Dana White and their LOS are included", ShadowToast.getTextOfLatestToast());

        // by member id, then exclude that member's line
        ((RadioButton) search.findViewById(R.id.searchByMemberID)).setChecked(true);
        found = search(search, "1006", R.id.searchInPrimeries);
        // Member-id rows also show the size of the downline, here 1.
        assertTrue(found.toString(), found.contains("Miller, Frank") && found.contains(", 1 downline members") && !found.contains("White, Dana"));
        CustomGroupsTest.tapRow(results, "Miller, Frank");
        // Excluding this member's line records 1006 as an excluded LOS.
        search.findViewById(R.id.excludeMember).performClick();

        // by pin level: none chosen is refused; "Emerald and above" expands to the higher levels
        ((RadioButton) search.findViewById(R.id.searchByPIN)).setChecked(true);
        search.findViewById(R.id.searchInPrimeries).performClick();
        assertEquals(search.getString(R.string.error_select_pin_level), ShadowToast.getTextOfLatestToast());
        ListView pins = search.findViewById(R.id.pinLevelList);
        ((CheckBox) CustomGroupsTest.row(pins, CustomGroupsTest.rowOf(pins, "Emerald and above")).findViewById(R.id.includeUser)).setChecked(true);
        ((CheckBox) CustomGroupsTest.row(pins, CustomGroupsTest.rowOf(pins, "Platinum")).findViewById(R.id.includeUser)).setChecked(true);
        // In pin mode the search text may be empty; the chosen levels filter the results.
        found = search(search, "", R.id.searchInPrimeries);
        // Carol, Bob and Frank are at the chosen levels; Grace and Evan are not.
        assertTrue(found.toString(), found.contains("Diaz, Carol") && found.contains("Smith, Bob") && found.contains("Miller, Frank")
                && !found.contains("Kim, Grace") && !found.contains("Brown, Evan"));
        CustomGroupsTest.tapRow(results, "Diaz, Carol");
        // Adding a single member records their id as an included user.
        search.findViewById(R.id.addMember).performClick();

        // Each action recorded one id: include-LOS 1004, include-user 1003 and exclude-LOS 1006.
        assertEquals("1004", StrongGroup.getInstance().getIncludeLosString());
        assertEquals("1003", StrongGroup.getInstance().getIncludeUserString());
        assertEquals("1006", StrongGroup.getInstance().getExcludeLosString());
    }
}
