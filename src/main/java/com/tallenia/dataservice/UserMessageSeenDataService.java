/*
 * Works out, for one thread, whether each recipient has seen messages since seenSince by chaining
 * reads: the recipients list, each recipient's node, the name of a recipient still included, and
 * the recipient's own thread state. Each step is an asynchronous read started from the previous
 * step's callback, so results arrive as separate events in no fixed order. The service keeps the
 * application context of the context it is given, and seenSince, for the whole chain.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.model.UserMessageStatus;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.utils.QCUtility;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Each call to the getter makes a service for its own context and seenSince. It posts a
 * UserMessageStatus for each recipient that had joined by seenSince.
 */
public class UserMessageSeenDataService {

    private static UserMessageSeenDataService userMessageSeenDataService=null;
    private Context context;
    private long seenSince;
    /**
     * Replaces the stored instance on every call, while chains already started keep their own
     * context and seenSince.
     */
    public static UserMessageSeenDataService getUserMessageSeenDataService(Context context, long seenSince) {
        userMessageSeenDataService = new UserMessageSeenDataService(context, seenSince);
        return userMessageSeenDataService;
    }

    private UserMessageSeenDataService(Context context, long seenSince) {
        this.context = context.getApplicationContext();
        this.seenSince = seenSince;
    }

    /**
     * Starts the chain; errors at any step are ignored and end that branch without an event.
     */
    public void populateMembers(String threadId){
        String firebasePath = "threads/" + threadId + "/recipients";
        Config.getFirebaseClient(context).readData(firebasePath, createRecipientsListener(threadId));
    }

    private DataListener createRecipientsListener(final String threadId){
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot dataSnapshot) {
                // A thread with no recipients gives a null map, and nothing further is read.
                Map<String, Object> allMembers = (Map<String, Object>)dataSnapshot.getValue();
                if(allMembers == null){
                    return;
                }
                // Each recipients key is used as a user id and gets its own state read.
                for(String s: allMembers.keySet()){
                    String firebasePath = "threads/" + threadId + "/recipients/" + s;
                    Config.getFirebaseClient(context).readData(firebasePath, createMemberStateListener(s, threadId));
                }
            }

            @Override
            public void onError(String databaseError) {

            }
        };
    }

    private DataListener createMemberStateListener(final String userId, final String threadId){
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot dataSnapshot) {
                Map<String, Object> memberState = (Map<String, Object>)dataSnapshot.getValue();
                // A missing inclusion flag counts as included (1). An empty or null id ends this
                // branch after the flag is read.
                long isIncluded = (memberState.containsKey(FirebaseKeys.IS_INCLUDED.value))?((Long)memberState.get(FirebaseKeys.IS_INCLUDED.value)).longValue()
                        :1L;
                if(userId==null || userId.isEmpty()){
                    return;
                }
                // Included recipients get a name lookup first; excluded ones skip it and carry
                // only their id.
                if(isIncluded == 1L) {
                    String firebasePath = "users/" + userId + "/info";
                    Config.getFirebaseClient(context).readData(firebasePath, createUserNameListener(userId, threadId));
                }
                else{
                    DownlineUser downlineUser = new DownlineUser(userId);
                    String firebasePath = "users/" + userId + "/threads/" + threadId;
                    Config.getFirebaseClient(context)
                            .readData(firebasePath, createMessageSeenListener(downlineUser));
                }
            }

            @Override
            public void onError(String databaseError) {

            }
        };
    }

    private DataListener createUserNameListener(final String userId, final String threadId){
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot dataSnapshot) {
                Map<String, Object> userInfo = (Map<String, Object>)dataSnapshot.getValue();
                // Names are taken as stored, and either is null when its key is absent.
                String firstName = (String)userInfo.get(FirebaseKeys.FIRST_NAME.value);
                String lastName = (String)userInfo.get(FirebaseKeys.LAST_NAME.value);
                DownlineUser downlineUser = new DownlineUser(userId, firstName, lastName);
                String firebasePath = "users/" + userId + "/threads/" + threadId;
                Config.getFirebaseClient(context)
                        .readData(firebasePath, createMessageSeenListener(downlineUser));
            }

            @Override
            public void onError(String databaseError) {

            }
        };
    }

    private DataListener createMessageSeenListener(final DownlineUser downlineUser){
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot dataSnapshot) {
                Map<String, Object> synExitMap = (Map<String, Object>) dataSnapshot.getValue();
                // The last-seen time must be present; a missing joining time counts as 0, so such
                // a recipient always qualifies. Example: with seenSince 400, a recipient who
                // joined at 500 gets no event, and one who joined at 400 does.
                long lastSeenAt = (Long) synExitMap.get(FirebaseKeys.LAST_SEEN_TIME.value);

                long joiningTime = synExitMap.containsKey(FirebaseKeys.JOINING_TIME.value)?((Long) synExitMap.get(FirebaseKeys.JOINING_TIME.value)).longValue():
                        0L;
                if(seenSince >= joiningTime) {
                    EventBus.getDefault().post(new UserMessageStatus(downlineUser, QCUtility.isMessageSeen(lastSeenAt, seenSince)));
                }
            }

            @Override
            public void onError(String databaseError) {

            }
        };
    }
}
