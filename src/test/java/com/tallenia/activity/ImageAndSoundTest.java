/*
 * Robolectric tests of two features. A received photo, once its pending flag is cleared, opens in
 * ImageViewActivity with a storage URL named after its message id. A sound picked from the profile
 * is saved both in the local QuickChat preferences and under the user's info in the database.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.UserProfile;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.Sound;
import com.tallenia.utils.QCAppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ImageAndSoundTest {
    @Before
    public void setUp() {
        // Each test begins from the state that QuickChatFlow.reset sets up.
        QuickChatFlow.reset();
    }

    @Test
    public void receivedPhotoOpensInTheImageViewerFromTheStandInStorage() {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Send me the chart");
        String threadId = chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);
        // Bob's device sends a photo and, once uploaded, clears its pending flag.
        String messageId = FirebaseUtils.createMessage(chat, "1002", threadId, "", "Bob Smith", false, 1, "1001", null);
        // Clearing is_pending by hand marks the photo as uploaded, so its row acts on a tap.
        Config.writeData(chat, "threads/" + threadId + "/messages/" + messageId + "/is_pending", 0L);
        QuickChatFlow.pause();

        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        // Row 0 is "Send me the chart", so the photo is row 1; scrolling and settling lays it out
        // before it is looked up.
        list.scrollToPosition(1);
        AppDriver.settle();
        View row = list.getLayoutManager().findViewByPosition(1);
        row.findViewById(com.tallenia.R.id.bubble).performClick();
        Activity viewer = AppDriver.follow(chat);
        assertEquals(ImageViewActivity.class, viewer.getClass());
        String url = viewer.getIntent().getStringExtra(IntentKeys.MEDIA.value);
        // The viewer's URL must name the photo as the message id plus ".jpeg".
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/s3/cm-quickchat/quickchat/media/" + messageId + ".jpeg"));
    }

    @Test
    public void soundPickedInTheProfileIsSaved() {
        Activity landing = AppDriver.login("1001", "secret1");
        Activity profile = AppDriver.start(new Intent(landing, UserProfile.class));
        profile.findViewById(com.ixrino.cloudmessage.R.id.layout_sound).performClick();
        Activity picker = AppDriver.follow(profile);
        QuickChatFlow.pause();
        assertEquals(SoundSelectionActivity.class, picker.getClass());

        // The picker rows show the enum names, so ShowUp is clicked by its name.
        QuickChatFlow.clickRow(picker, Sound.ShowUp.name());
        // Saving goes through the options menu item directly rather than through a toolbar click.
        picker.onOptionsItemSelected(new RoboMenuItem(com.tallenia.R.id.save));
        QuickChatFlow.pause();
        assertEquals(Sound.ShowUp, QCAppPreference.getInstance().getSoundEnum(picker));
        // The database keeps the sound's file name, "showup.mp3", not the enum name.
        assertEquals("showup.mp3", QuickChatFlow.read(picker, "users/1001/info/sound_name"));
    }
}
