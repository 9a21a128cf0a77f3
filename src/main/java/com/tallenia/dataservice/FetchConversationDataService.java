/*
 * Keeps a live list of the current user's conversations and publishes each one as a Thread on the
 * default EventBus. getAllConversations must be called first, because it stores the user id and
 * context that every listener later reads, and only then watches the user's thread list. Each
 * added or changed entry adds a value observer on that thread's details. Group threads are posted
 * at once. One-to-one threads first read the recipients, then observe the other user's info to
 * fill in the name before posting. A single shared instance holds this state, so a new call
 * replaces the user and context seen by listeners already registered.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.Thread;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import firebase.mobile.client.listener.ChildListener;
import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

// class to fetch all available conversation of user
public class FetchConversationDataService {

    /**
     * Created lazily by the getter and then shared by every caller, since the constructor is
     * private.
     */
    private static FetchConversationDataService instance = null;

    /**
     * Set by getAllConversations. It is stripped from one-to-one thread ids and skipped among
     * recipients.
     */
    private String currentUserId;

    /**
     * Context from the latest getAllConversations call, handed to the data client and URL helpers
     * by every listener.
     */
    private Context context;

    // child listener for getting all the thread for a user
    private ChildListener childListener = new ChildListener() {
        // A changed thread entry is handled like an added one, so each event registers another
        // details observer carrying the entry's current per-user flags.
        @Override
        public void onChildAdded(Snapshot snapshot, String previousChildKey) {
            observeThreadDetails(snapshot);
        }

        @Override
        public void onChildChanged(Snapshot snapshot, String previousChildKey) {
            observeThreadDetails(snapshot);
        }

        @Override
        public void onCancelled(String exception) {

        }

        @Override
        public void onChildMoved(Snapshot snapshot, String previousChildKey) {
        }

        @Override
        public void onChildRemoved(Snapshot snapshot) {
        }
    };

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FetchConversationDataService getConversationDataServiceInstance() {
        if (instance == null) {
            instance = new FetchConversationDataService();
        }
        return instance;
    }

    private FetchConversationDataService() {

    }

    // creates a data listener for getting a specific thread details for the current user
    private synchronized DataListener createThreadDetailsListener(final Map<String, Object> threadData) {

        // The listener captures threadData, the user's own entry for this thread. Mute, include
        // and deleted-by-user flags come from that entry, and everything else comes from the
        // thread details.
        return new DataListener() {
            @Override
            public synchronized void onDataRetrieved(Snapshot snapshot) {

                if (snapshot != null) {
                    Map<String, Object> map = (Map<String, Object>) snapshot.getValue();

                    if (map != null) {

                        // The group flag must be present and numeric, because it is unboxed
                        // straight from a long.
                        boolean isGroup = ((long) map.get(FirebaseKeys.ISGROUP_THREAD.value) == 1);

                        boolean isDeleted = false;

                        // The thread-level deleted flag is optional and counts as false when
                        // absent.
                        if (map.containsKey(FirebaseKeys.IS_DELETED.value)) {
                            isDeleted = ((long) map.get(FirebaseKeys.IS_DELETED.value)) == 1;
                        }

                        String userId = "";

                        if (!isGroup) {
                            // Removing the current user id from the thread id leaves the other
                            // user's id. For instance, with current user "12", thread id "1245"
                            // leaves "45". If only one character remains, as with thread id "123",
                            // the current user id is put back in front, giving "123".
                            userId = ((String) map.get(FirebaseKeys.THREAD_ID.value)).replace(currentUserId, "");

                            if (userId.length() == 1) {
                                userId = currentUserId + userId;
                            }
                        }

                        // Group threads get their stored name and a presigned thumbnail URL that
                        // expires at the stored threshold time. One-to-one threads get a null name
                        // for now and a profile picture URL for the other user. The recipients
                        // count must be present, as it is unboxed to int.
                        final Thread thread = new Thread((String) map.get(FirebaseKeys.THREAD_ID.value),
                                isGroup ? (String) map.get(FirebaseKeys.NAME.value) : null,
                                ((String) map.get(FirebaseKeys.LAST_MESSAGE_SNIPPET.value)).replace("\\u{ef}", ""),
                                (Long) map.get(FirebaseKeys.LAST_MESSAGE_TIME.value),
                                isGroup ? QCUtility.getAWSInstance(context).generatePresignedUrl(QuickChatConfigurations.getQuickBucketUrl(context),
                                        "quickchat/media/" + map.get(FirebaseKeys.THUMBNAIL.value),
                                        new Date(QCAppPreference.getInstance().getLong(context, IntentKeys.THRESHOLD.value))).toString() : QCUtility.createProfilePictureUrl(context, userId), 0, isGroup,
                                (int) (long) (map.get(FirebaseKeys.RECIPIENTS_COUNT.value)), isDeleted, (String) map.get(FirebaseKeys.CREATOR_ID.value), isMuted(threadData), isIncluded(threadData));

                        // A group thread is complete here and is posted right away. A one-to-one
                        // thread is posted only after its recipients are read and the other user's
                        // name arrives.
                        if (isGroup) {

                            thread.setIsDeletedByUser(isDeletedByUser(threadData));
                            EventBus.getDefault().post(thread);

                        } else {
                            // fetch the thread name as well
                            Config.getFirebaseClient(context).readData("threads/" + thread.getId() + "/recipients",
                                    createRecipientsListener(thread, threadData)
                            );
                        }
                    }
                }
            }

            @Override
            public void onError(String exception) {

            }
        };
    }

    /**
     * Reads the deleted flag from the user's own thread entry. An absent flag gives false, and a
     * present flag must be numeric and equal 1 to give true.
     */
    private synchronized boolean isDeletedByUser(final Map<String, Object> userData) {

        boolean isDeleted = false;

        if (userData.containsKey(FirebaseKeys.IS_DELETED.value)) {
            isDeleted = ((long) userData.get(FirebaseKeys.IS_DELETED.value)) == 1;
        }

        return isDeleted;
    }

    /**
     * Same rule for the muted flag: absent, or any value other than 1, gives false.
     */
    private synchronized boolean isMuted(final Map<String, Object> userData) {

        boolean isMuted = false;

        if (userData.containsKey(FirebaseKeys.IS_MUTED.value)) {
            isMuted = ((long) userData.get(FirebaseKeys.IS_MUTED.value)) == 1;
        }

        return isMuted;
    }

    /**
     * Unlike the other flags, a missing include flag gives true. A thread counts as included
     * unless its entry holds a value other than 1.
     */
    private synchronized boolean isIncluded(final Map<String, Object> userData) {

        boolean included = true;

        if (userData.containsKey(FirebaseKeys.IS_INCLUDED.value)) {
            included = ((long) userData.get(FirebaseKeys.IS_INCLUDED.value)) == 1;
        }

        return included;
    }

    // creates a data listener for getting a thread recipients
    private synchronized DataListener createRecipientsListener(final Thread thread, final Map<String, Object> userData) {

        // Reads the recipients once, so the map must be non-null before keySet is taken. Every
        // member other than the current user gets a live info observer, and all of these observers
        // share the same Thread object.
        return new DataListener() {
            @Override
            public synchronized void onDataRetrieved(Snapshot snapshot) {
                Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                Set<String> numbers = map.keySet();

                for (String number : numbers) {

                    if (!number.equals(currentUserId)) {
                        final String userPath = "users/" + number + "/info";
                        Config.getFirebaseClient(context).addValueObserver(userPath, createThreadNameListener(thread, userData));
                    }
                }
            }

            @Override
            public void onError(String exception) {

            }
        };
    }

    // creates a data listener for getting a specific thread name
    private synchronized DataListener createThreadNameListener(final Thread thread, final Map<String, Object> userData) {

        return new DataListener() {
            @Override
            public synchronized void onDataRetrieved(Snapshot snapshot) {

                // Each info update renames the shared thread to "first last" and posts it again,
                // so one Thread can be posted many times. For example, "Sam" and "Lee" give "Sam
                // Lee", and a missing part appears as the text null.
                Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                if (map != null) {
                    String firstName = (String) map.get(FirebaseKeys.FIRST_NAME.value);
                    String lastName = (String) map.get(FirebaseKeys.LAST_NAME.value);
                    thread.setName(firstName + " " + lastName);
                    thread.setIsDeletedByUser(isDeletedByUser(userData));

                    // send the thread to the acivity via EventBus
                    EventBus.getDefault().post(thread);
                }
            }

            @Override
            public void onError(String exception) {

            }
        };
    }

    // start fetch the user threads from the firebase
    public synchronized void getAllConversations(Context context, String currentUserId) {
        // Both fields are set before the observer is added, because its callbacks read them.
        this.currentUserId = currentUserId;
        this.context = context;
        Config.getFirebaseClient(context).addChildObserver("users/" + currentUserId + "/threads", childListener);
    }


    // observer for listening any change in the user's threads
    private synchronized String observeThreadDetails(Snapshot snapshot) {

        // The entry key is the thread id. Its value is the user's per-thread map, which becomes
        // threadData for the details listener.
        String key = snapshot.getKey();
        String path = "threads/" + key + "/details"; // further order to get the thread details

        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
        Config.getFirebaseClient(context).addValueObserver(path, createThreadDetailsListener(map));

        return key;
    }

}
