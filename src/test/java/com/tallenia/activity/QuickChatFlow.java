package com.tallenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.utils.ContactsCompletionView;
import com.tallenia.model.BaseObject;
import com.tallenia.model.ChatMessage;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Steps a user takes in QuickChat, shared by the QuickChat tests. */
public final class QuickChatFlow {
    private QuickChatFlow() {}

    /** Fresh server and database, and no subscribers left on the EventBus by screens of earlier tests. */
    public static void reset() {
        standin.server.StandInServer.start().reset();
        com.google.firebase.database.FirebaseDatabase.clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tallenia.service.OutboundQueue.class, "running", false);
    }

    /** The value stored at the path of the QuickChat database, read through the app's client. */
    public static Object read(android.content.Context context, String path) {
        final Object[] value = new Object[1];
        com.tallenia.config.Config.getFirebaseClient(context).readData(path, new firebase.mobile.client.listener.DataListener() {
            @Override
            public void onDataRetrieved(firebase.mobile.client.model.Snapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onError(String error) {
            }
        });
        AppDriver.settle();
        return value[0];
    }

    /** Settles with real time passing, for timers and the Firebase stand-in's callbacks. */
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

    /** From the conversation list: FAB, then the new-chat screen. */
    public static Activity openCompose(Activity conversationList) {
        conversationList.findViewById(com.tallenia.R.id.fab).performClick();
        return AppDriver.follow(conversationList);
    }

    /** Types the query in the token field and picks the first quick-search result. */
    public static void pickRecipient(Activity compose, String query) {
        ContactsCompletionView field = compose.findViewById(com.ixrino.cloudmessage.R.id.recipients_info);
        field.setText(query);
        pause();
        field.setListSelection(0);
        field.performCompletion();
        AppDriver.settle();
    }

    /** Types the message, taps send and returns the chat the new-chat screen opens (or null). */
    public static Activity send(Activity compose, String text) {
        ((EditText) compose.findViewById(com.tallenia.R.id.msg)).setText(text);
        compose.findViewById(com.tallenia.R.id.send).performClick();
        pause();
        Intent next;
        while ((next = Shadows.shadowOf(compose).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(ChatSessionActivity.class.getName())) {
                while (Shadows.shadowOf(compose.getApplication()).getNextStartedActivity() != null) {
                    // the list and chat the new-chat screen opened, already handled here
                }
                Activity chat = AppDriver.start(next);
                pause();
                return chat;
            }
        }
        return null;
    }

    /** Opens the group picker from the new-chat screen and long-presses the named group. */
    public static Activity openGroupPicker(Activity compose) {
        compose.findViewById(com.ixrino.cloudmessage.R.id.add).performClick();
        Activity picker = AppDriver.follow(compose);
        pause();
        return picker;
    }

    public static void longPressRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(com.tallenia.R.id.recycler_view);
        // The rows come from the server; a busy machine may need a little longer.
        for (int wait = 0; wait < 10 && !textsOf(list).contains(text); wait++) {
            pause();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performLongClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.visibleTexts(screen));
    }

    public static void clickRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(com.tallenia.R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.visibleTexts(screen));
    }

    /** Taps save on a picker and hands its result back to the screen that opened it. */
    public static void saveAndReturn(Activity picker, Activity opener) {
        picker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.tallenia.R.id.save));
        AppDriver.settle();
        Intent started = Shadows.shadowOf(opener).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(opener).receiveResult(started, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        pause();
    }

    /** Logs in and starts a group chat with the whole custom group "Team Leads" (Bob and Carol). */
    public static ChatSessionActivity newTeamChat(String text) {
        Activity compose = openCompose(AppDriver.login("1001", "secret1"));
        Activity picker = openGroupPicker(compose);
        longPressRow(picker, "Team Leads");
        saveAndReturn(picker, compose);
        return (ChatSessionActivity) send(compose, text);
    }

    /** Logs in, starts a chat with the member the query finds and returns it open. */
    public static ChatSessionActivity newChat(String memberId, String password, String query, String text) {
        Activity compose = openCompose(AppDriver.login(memberId, password));
        pickRecipient(compose, query);
        return (ChatSessionActivity) send(compose, text);
    }

    /** Texts of the messages the chat holds, oldest first. */
    public static List<String> messages(ChatSessionActivity chat) {
        List<String> texts = new ArrayList<>();
        for (BaseObject item : chat.getList()) {
            texts.add(((ChatMessage) item).getMessage());
        }
        return texts;
    }

    /** Scrolls the chat to the message and long-presses its bubble. */
    public static void longPress(ChatSessionActivity chat, int position) {
        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        list.scrollToPosition(position);
        AppDriver.settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        row.findViewById(com.tallenia.R.id.bubble).performLongClick();
        AppDriver.settle();
    }

    /** Texts shown inside one view (a list row). */
    public static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<View> viewsWithId(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewsWithId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }
}
