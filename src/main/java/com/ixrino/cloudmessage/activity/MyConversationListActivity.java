/*
 * Conversation list screen that logs a "Quick_Chat" analytics event when it opens and another when
 * the floating button is tapped. After the second event it starts ComposeActivity. The UI setup
 * hooks are left empty.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tallenia.utils.FirebaseTracker;

public class MyConversationListActivity extends ConversationListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logOpenEvent();

    }

    private void logOpenEvent() {
        FirebaseTracker.getInstance(getApplicationContext())
                .logGenericEvent("Quick_Chat", "Open",
                        "openChat");
    }


    @Override
    protected void onFabButtonClicked() {
        Intent composeIntent = new Intent(this, ComposeActivity.class);
        // The event is logged before the compose screen starts, so it is recorded even if the user
        // backs out at once.
        logCreateConversationEvent();
        startActivity(composeIntent);
    }

    private void logCreateConversationEvent() {
        FirebaseTracker.getInstance(getApplicationContext())
                .logGenericEvent("Quick_Chat", "Create_New_Conversation",
                        "createNewChat");
    }

    @Override
    public void initUIComponents() {

    }

    @Override
    public void addListeners() {

    }
}
