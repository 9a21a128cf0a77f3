/*
 * Loads and watches chat thread data in Firebase and turns the snapshots into model objects posted
 * on the EventBus, through one shared instance. getThreadInitialDetail reads the member's own
 * thread state (joining, last-seen and exit times, mute and inclusion flags) into instance fields,
 * then fetches recent messages. createChatMessage later uses joiningTime to drop older messages
 * and stamps isIncluded onto each message it builds. Message snapshots flow through
 * invalidateDataFromFirebase into a list, and a second read per message fills in the sender's name
 * and posts an update. Methods that open an observer or query record its path in one of two static
 * lists, and removeThreadObservers detaches every recorded path.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.amazonaws.HttpMethod;
import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.tallenia.R;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.model.BaseObject;
import com.tallenia.model.BaseThreadData;
import com.tallenia.model.ChatMessage;
import com.tallenia.model.ChatPhotoMessage;
import com.tallenia.model.ChatVideoMessage;
import com.tallenia.model.SystemMessage;
import com.tallenia.model.ThreadData;
import com.tallenia.model.ThreadDetailData;
import com.tallenia.model.ThreadStatsData;
import com.tallenia.model.UpdatedMessageData;
import com.tallenia.model.UpdatedObjectData;
import com.tallenia.model.UserIncludedData;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;
import com.tallenia.utils.QuickChatFirebasePathConstants;
import com.tallenia.utils.ToastUtils;

import firebase.mobile.client.listener.ChildListener;
import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.FirebaseQuery;
import firebase.mobile.client.model.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ThreadsDataService {

    /**
     * The single shared instance, created on the first getter call and never replaced afterwards.
     */
    private static ThreadsDataService instance=null;
    /**
     * Paths of the child and value observers this service opened, walked by removeThreadObservers.
     * Entries are never removed, so a path added twice stays in the list twice.
     */
    private static List<String> childObserverPaths, valueObserverPaths;
    /**
     * The current member's state for the thread last loaded by getThreadInitialDetail. joiningTime
     * stays 0 until that load, so every message passes the time filter in createChatMessage.
     * isIncluded is also rewritten by the inclusion and presence observers, and its current value
     * is copied into each new message.
     */
    private long lastSeenTime, joiningTime, exitTime, isIncluded;
    private boolean isMuted;

    public static ThreadsDataService getThreadsDataServiceInstance() {
        if (ThreadsDataService.instance == null) {
            instance = new ThreadsDataService();
        }
        return instance;
    }

    /**
     * Runs only once through the getter, so this is the only place the static path lists are
     * created.
     */
    private ThreadsDataService() {
        childObserverPaths = new ArrayList<>();
        valueObserverPaths = new ArrayList<>();
    }

    /**
     * One-shot read of the thread's recipients node; the caller's listener receives the raw
     * snapshot.
     */
    public void getMessageRecipientIds(Context context, String threadId, DataListener dataListener){
        String firebasePath = "threads/" + threadId + "/recipients";
        Config.getFirebaseClient(context)
                .readData(firebasePath , dataListener);
    }

    /**
     * Fetches the thread's messages ordered by their time child, using a query built with a limit
     * of 25 and lastSyncTime as its last argument, and posts them as one time-sorted list.
     */
    public void getMessagesFromLastSyncedTime(final Context context, Long lastSyncTime, final String threadId, final String memberId){
        String firebasePath = "threads/" + threadId + "/messages";

        // Recorded so removeThreadObservers also detaches this query.
        ThreadsDataService.valueObserverPaths.add(firebasePath);
        FirebaseQuery query = new FirebaseQuery(null, Integer.valueOf(25)
                , null, lastSyncTime);

        Config.getFirebaseClient(context)
                .buildQueryOrderByChild(query, firebasePath , "time"
                        ,new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot dataSnapshot) {
                        postSortedMessages(context, dataSnapshot, memberId);
                        // The query is detached right after its first result, which makes this a
                        // one-shot fetch; the path string matches firebasePath above.
                        Config.getFirebaseClient(context)
                                .removeValueObserver("threads/" + threadId + "/messages");
                    }

                    @Override
                    public void onError(String databaseError) {
                        ToastUtils.showToast(context, R.string.error_msg);
                    }
                });
    }

    /**
     * Builds each message of the snapshot with individual set to false, sorts the list ascending
     * by time and posts it as one event. A null snapshot value posts nothing. Messages that
     * invalidateDataFromFirebase rejects (no type, sent before joining time, or removal notices
     * about other members) are absent from the list.
     */
    private void postSortedMessages(Context context, Snapshot dataSnapshot, String memberId){
        final List<BaseObject> message = new ArrayList<>();
        // Keys are message ids, passed on as firebaseMessageId; each value is the map of one
        // message's fields.
        Map<String, Object> allMessageList = (Map<String, Object>) dataSnapshot.getValue();
        if(allMessageList != null) {
            for (String data : allMessageList.keySet()) {
                Map<String, Object> singleMessageDetailMap = (Map<String, Object>) allMessageList.get(data);
                invalidateDataFromFirebase(context, message, data, singleMessageDetailMap, false, memberId);
            }
            // The comparator casts to ChatMessage, which holds because createChatMessage returns a
            // ChatMessage for every message that is added. Example: times 300 and 100 sort as 100,
            // 300.
            Collections.sort(message, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareByTime((BaseObject) o, (BaseObject) o1);
                }

                public int compareByTime(BaseObject s1, BaseObject s2) {
                    return ((Long) ((ChatMessage) s1).getTime()).compareTo(((ChatMessage) s2).getTime());
                }
            });
            // Posted before the per-message sender-name reads finish, so names arrive later as
            // separate UpdatedMessageData events.
            EventBus.getDefault().post(message);
        }
    }

    //Handles both cases whether a new message has been added or an existing message has been updated
    public String invalidateDataFromFirebase(final Context context, final List<BaseObject> chatMessage, final String firebaseMessageId,
                                             final Map<String, Object> dataMap, boolean individual, String memberId){
        // A missing payload or type returns null before anything is built. On success the Firebase
        // id is returned, even when a recall removed the message from the list. The context must
        // be a ChatSessionActivity, because its displayed list is consulted and cast below.
        Map<String, Object> payloadMap = (Map<String, Object>) dataMap.get(FirebaseKeys.PAYLOAD.value);
        int messageType;
        if(payloadMap!=null && payloadMap.get(FirebaseKeys.TYPE.value)!=null) {
            // The stored type is a Long; it is narrowed to int to compare with the MessageType
            // ordinals.
            messageType = (int) (long) (Long) payloadMap.get(FirebaseKeys.TYPE.value);
        }
        else{
            return null;
        }
        // Null here means the message predates joiningTime or has a type outside the four handled
        // ones, and the method returns null with the list untouched.
        final ChatMessage message = createChatMessage(context, firebaseMessageId, dataMap, payloadMap, messageType);
        if(message!=null){
            // Removal notices about other members are dropped here, before the list is touched or
            // any sender read starts.
            if(isRemovedByOtherMember(context, memberId, messageType, message)){
                return null;
            }
            else {
                //When the message is not marked as recall
                if ((Long) dataMap.get(FirebaseKeys.IS_RECALLED.value) == 0) {
                    // A message is appended only when neither the working list nor the activity's
                    // displayed list holds it yet. When the working list equals the activity's
                    // list, the existing entry is replaced at its current index, so its updated
                    // fields show without the message moving.
                    if (!chatMessage.contains(message) && !((ChatSessionActivity) context).getList().contains(message)) {
                        chatMessage.add(message);
                    }
                    else if(chatMessage.equals(((ChatSessionActivity) context).getList())){
                        int pos = chatMessage.indexOf(message);
                        chatMessage.set(pos, message);
                    }
                }
                else{
                    // A recalled message, meaning IS_RECALLED is anything other than 0, is removed
                    // from the working list if present.
                    chatMessage.remove(message);
                }
                // The sender's name is read for every message that reaches this point, recalled or
                // not. The event is posted only when both first and last name keys exist, with the
                // name joined as first, space, last, and it carries the same list and individual
                // flag given to this method.
                Config.getFirebaseClient(context)
                        .readData("users/" + dataMap
                                .get(FirebaseKeys.SENDER_ID.value) + "/info",
                                new DataListener() {
                                    @Override
                                    public void onDataRetrieved(Snapshot dataSnapshot) {
                                        if (dataSnapshot != null) {
                                            Map<String, Object> senderInfoMap = (Map<String, Object>) dataSnapshot.getValue();
                                            if (senderInfoMap != null) {
                                                if (senderInfoMap.containsKey(FirebaseKeys.FIRST_NAME.value)
                                                        && senderInfoMap.containsKey(FirebaseKeys.LAST_NAME.value)) {
                                                    message.setSenderName(senderInfoMap.get(FirebaseKeys.FIRST_NAME.value) + " " + senderInfoMap.get(FirebaseKeys.LAST_NAME.value));
                                                    UpdatedMessageData updatedMessageData = new UpdatedMessageData(message, chatMessage, individual);
                                                    EventBus.getDefault().post(updatedMessageData);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String databaseError) {

                                    }
                                });
            }
            return firebaseMessageId;
        }
        return null;
    }

    /**
     * True only for a SYSTEM message whose text equals the REMOVED value when memberId differs
     * from the local member id from QCUtility, so a removal notice is kept only when memberId is
     * the local member.
     */
    private boolean isRemovedByOtherMember(Context context, String memberId, int messageType, ChatMessage message) {
        return messageType == MessageType.SYSTEM.ordinal() && message.getMessage().equals(SystemMessages.REMOVED.getValue())
                && !memberId.equals(QCUtility.getMemberId(context));
    }

    /**
     * Returns the subclass matching the type ordinal, or null for a message sent before
     * joiningTime or an unhandled type. Example: with joiningTime 1000, a message at time 999
     * gives null while one at 1000 passes. Each text has the literal marker passed to replace
     * removed, and each message gets the current isIncluded value.
     */
    private ChatMessage createChatMessage(final Context context, final String firebaseMessageId, final Map<String, Object> dataMap,
                                          final Map<String, Object> payloadMap, int messageType) {
        if ((Long) dataMap.get(FirebaseKeys.TIME.value) >= joiningTime) {
            if(messageType == MessageType.TEXT.ordinal()){
                return new ChatMessage(firebaseMessageId, null, (String)dataMap.get(FirebaseKeys.SENDER_ID.value),
                        (Long) dataMap.get(FirebaseKeys.TIME.value), messageType,
                        ((String)payloadMap.get(FirebaseKeys.TEXT.value)).replace("\\u{ef}",""),
                        QCUtility.createProfilePictureUrl(context, (String)dataMap.get(FirebaseKeys.SENDER_ID.value))
                        , isIncluded);
            }
            else if(messageType == MessageType.PHOTO.ordinal()){
                boolean pending, fail;

                // IS_PENDING must be present; IS_FAILURE is optional and counts as false when
                // absent.
                pending = ((Long)dataMap.get(FirebaseKeys.IS_PENDING.value)).longValue()==1;
                fail = dataMap.containsKey(FirebaseKeys.IS_FAILURE.value) && ((Long)dataMap.get(FirebaseKeys.IS_FAILURE.value)).longValue()==1;

                // The full-size URL points at the thumbs prefix while the upload is pending and at
                // the media prefix otherwise; the thumbnail URL always uses the thumbs prefix.
                // Example: a pending photo with path a.jpg is signed as quickchat/thumbs/a.jpg.
                // Both presigned GET URLs expire at the date built from the stored THRESHOLD
                // value, read as epoch milliseconds.
                Media media = new Media(
                        QCUtility.getAWSInstance(context).generatePresignedUrl(QuickChatConfigurations.getQuickBucketUrl(context),
                                (pending?"quickchat/thumbs/":"quickchat/media/")
                                        + payloadMap.get(FirebaseKeys.PATH.value),
                                new Date(QCAppPreference.getInstance().getLong(context, IntentKeys.THRESHOLD.value)),
                                HttpMethod.GET).toString(),
                        QCUtility.getAWSInstance(context).generatePresignedUrl(QuickChatConfigurations.getQuickBucketUrl(context),
                                "quickchat/thumbs/" + payloadMap.get(FirebaseKeys.THUMBNAIL.value),
                                new Date(QCAppPreference.getInstance().getLong(context, IntentKeys.THRESHOLD.value)),
                                HttpMethod.GET).toString(), pending, fail, MessageType.PHOTO);
                return new ChatPhotoMessage(firebaseMessageId, null, (String)dataMap.get(FirebaseKeys.SENDER_ID.value),
                        (Long) dataMap.get(FirebaseKeys.TIME.value), messageType,
                        ((String)payloadMap.get(FirebaseKeys.TEXT.value)).replace("\\u{ef}",""),
                        QCUtility.createProfilePictureUrl(context, (String)dataMap.get(FirebaseKeys.SENDER_ID.value)), media
                        , isIncluded);
            }
            else if(messageType == MessageType.VIDEO.ordinal()){
                boolean pending, fail;

                // Same pending, failure and URL rules as photos, with the Media tagged VIDEO and a
                // ChatVideoMessage returned.
                pending = ((Long)dataMap.get(FirebaseKeys.IS_PENDING.value)).longValue()==1;
                fail = dataMap.containsKey(FirebaseKeys.IS_FAILURE.value) && ((Long)dataMap.get(FirebaseKeys.IS_FAILURE.value)).longValue()==1;

                Media media = new Media(
                        QCUtility.getAWSInstance(context).generatePresignedUrl(QuickChatConfigurations.getQuickBucketUrl(context),
                                (pending?"quickchat/thumbs/":"quickchat/media/")
                                        + payloadMap.get(FirebaseKeys.PATH.value),
                                new Date(QCAppPreference.getInstance().getLong(context, IntentKeys.THRESHOLD.value)),
                                HttpMethod.GET).toString(),
                        QCUtility.getAWSInstance(context).generatePresignedUrl(QuickChatConfigurations.getQuickBucketUrl(context),
                                "quickchat/thumbs/" + payloadMap.get(FirebaseKeys.THUMBNAIL.value),
                                new Date(QCAppPreference.getInstance().getLong(context, IntentKeys.THRESHOLD.value)),
                                HttpMethod.GET).toString(), pending, fail, MessageType.VIDEO);
                return new ChatVideoMessage(firebaseMessageId, null, (String)dataMap.get(FirebaseKeys.SENDER_ID.value),
                        (Long) dataMap.get(FirebaseKeys.TIME.value), messageType,
                        ((String)payloadMap.get(FirebaseKeys.TEXT.value)).replace("\\u{ef}",""),
                        QCUtility.createProfilePictureUrl(context, (String)dataMap.get(FirebaseKeys.SENDER_ID.value)),
                        media, isIncluded);
            }
            else if(messageType == MessageType.SYSTEM.ordinal()){
                // System messages are built without a profile picture URL.
                return new SystemMessage(firebaseMessageId, null, (String)dataMap.get(FirebaseKeys.SENDER_ID.value),
                        (Long) dataMap.get(FirebaseKeys.TIME.value), messageType,
                        ((String)payloadMap.get(FirebaseKeys.TEXT.value)).replace("\\u{ef}",""),
                        isIncluded);
            }
        }
        return null;
    }

    /**
     * Must run before a thread's messages are built, because it sets the joiningTime and
     * isIncluded that createChatMessage uses. The last-seen, joining and exit times are required;
     * a missing mute flag means not muted and a missing inclusion flag means included (1). A null
     * state map ends the call and no messages are fetched.
     */
    public void getThreadInitialDetail(final Context context, String userId, final String threadId, final String memberId) {
            String firebasePath = "users/" + userId + "/threads/" + threadId;
            Config.getFirebaseClient(context)
                    .readData(firebasePath, new DataListener() {
                        @Override
                        public void onDataRetrieved(Snapshot dataSnapshot) {
                            Map<String, Object> stateMap = (Map<String, Object>) dataSnapshot.getValue();
                            if (stateMap != null) {
                                joiningTime = (Long) stateMap.get(FirebaseKeys.JOINING_TIME.value);
                                lastSeenTime = (Long) stateMap.get(FirebaseKeys.LAST_SEEN_TIME.value);
                                exitTime = (Long) stateMap.get(FirebaseKeys.EXIT_TIME.value);
                                isMuted = (stateMap.containsKey(FirebaseKeys.IS_MUTED.value)
                                        && (Long) stateMap.get(FirebaseKeys.IS_MUTED.value) == 1);
                                isIncluded = stateMap.containsKey(FirebaseKeys.IS_INCLUDED.value)?((Long) stateMap.get(FirebaseKeys.IS_INCLUDED.value)).longValue():
                                        1L;

                                // Unlike getMessagesFromLastSyncedTime, this query is not detached
                                // after its result, so only removeThreadObservers removes it
                                // through this recorded path.
                                ThreadsDataService.valueObserverPaths.add("threads/" + threadId + "/messages");

                                // Same limit of 25 as the sync fetch, with no time argument.
                                FirebaseQuery query = new FirebaseQuery(null, Integer.valueOf(25)
                                        , null, null);
                                Config.getFirebaseClient(context)
                                        .buildQueryOrderByChild(query, "threads/" + threadId + "/messages", "time"
                                                ,new DataListener() {
                                            @Override
                                            public void onDataRetrieved(Snapshot dataSnapshot) {
                                                // The message list is posted first, then a
                                                // ThreadData built from the fields set above, so
                                                // subscribers get the list before the thread state
                                                // event.
                                                postSortedMessages(context, dataSnapshot, memberId);
                                                ThreadData threadData = new ThreadData(lastSeenTime, exitTime, isMuted, isIncluded, joiningTime);
                                                EventBus.getDefault().post(threadData);
                                            }

                                            @Override
                                            public void onError(String databaseError) {
                                                ToastUtils.showToast(context, R.string.error_msg);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onError(String databaseError) {
                            ToastUtils.showToast(context, R.string.error_msg);
                        }
                    });
    }

    /**
     * Keeps the shared isIncluded in step with the member's inclusion flag and posts each non-null
     * value as UserIncludedData. Messages built afterwards by createChatMessage carry the new
     * value.
     */
    public void startObservingIsIncludedState(final Context context, String userId, final String threadId) {
        final String firebasePath = QuickChatFirebasePathConstants.getIsIncludedUserNodePath(userId, threadId);
        ThreadsDataService.valueObserverPaths.add(firebasePath);
        Config.getFirebaseClient(context)
                .addValueObserver(firebasePath, new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot dataSnapshot) {
                        // A value that is not a Long fails the cast; the exception goes to
                        // DebugHelper and nothing is posted.
                        try{
                            Long isIncludedBoolean = (Long) dataSnapshot.getValue();
                            if (isIncludedBoolean != null) {
                                isIncluded = isIncludedBoolean;
                                UserIncludedData userIncludedData = new UserIncludedData(isIncluded);
                                EventBus.getDefault().post(userIncludedData);
                            }
                        }catch (Exception e){
                            DebugHelper.printException(e, context);
                        }
                    }

                    @Override
                    public void onError(String databaseError) {

                    }
                });
    }

    /**
     * Watches the state node at path and posts its last-seen time and mute flag as BaseThreadData
     * on each change. The local isMuted shadows the field, so this observer never changes the
     * service's own mute state. LAST_SEEN_TIME must be present.
     */
    public void invalidateMessageStatus(final Context context, String path){
        ThreadsDataService.valueObserverPaths.add(path);
        Config.getFirebaseClient(context)
                .addValueObserver(path, new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot dataSnapshot) {
                        Map<String, Object> stateMap = (Map<String, Object>) dataSnapshot.getValue();
                        if (stateMap != null) {
                            long seenTime = (Long) stateMap.get(FirebaseKeys.LAST_SEEN_TIME.value);
                            boolean isMuted = (stateMap.containsKey(FirebaseKeys.IS_MUTED.value)
                                    && (Long) stateMap.get(FirebaseKeys.IS_MUTED.value) == 1);
                            BaseThreadData baseThreadData = new BaseThreadData(seenTime, isMuted);
                            EventBus.getDefault().post(baseThreadData);
                        }
                    }

                    @Override
                    public void onError(String databaseError) {

                    }
                });
    }

    /**
     * Posts a ThreadDetailData on each change of the details node. Recipient count, group status
     * and the resolvable flag are read as required; last sync and creation times default to 0 when
     * absent. The caller's time is passed unchanged into every event.
     */
    public void invalidateThreadDetailsNode(final Context context, String threadId, final long time) {
        final String firebasePath = "threads/" + threadId + "/details";

        ThreadsDataService.valueObserverPaths.add(firebasePath);
        Config.getFirebaseClient(context)
                .addValueObserver(firebasePath, new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot dataSnapshot) {
                        // A deleted details node yields a null map, and nothing is posted.
                        Map<String, Object> threadDetailMap = (Map<String, Object>) dataSnapshot.getValue();
                        if (threadDetailMap == null) {
                            return;
                        }
                        int recipientCount = (int) (long) (Long) threadDetailMap.get(FirebaseKeys.RECIPIENT_COUNT.value);
                        int groupStatus = (int) (long) (Long) threadDetailMap.get(FirebaseKeys.GROUP_STATUS.value);
                        long lastSyncTimeInLong = ((threadDetailMap.containsKey(FirebaseKeys.LAST_SYNC.value))?
                                (Long) threadDetailMap.get(FirebaseKeys.LAST_SYNC.value):0L);
                        long createdAt = ((threadDetailMap.containsKey(FirebaseKeys.CREATETED_AT.value))?
                                (Long) threadDetailMap.get(FirebaseKeys.CREATETED_AT.value):0L);
                        int isResolvable = (int) (long) (Long) threadDetailMap.get(FirebaseKeys.IS_THREAD_RESOLVABLE.value);
                        ThreadDetailData threadDetailData = new ThreadDetailData(recipientCount, groupStatus,
                                lastSyncTimeInLong, createdAt, isResolvable, time);
                        EventBus.getDefault().post(threadDetailData);
                    }

                    @Override
                    public void onError(String databaseError) {

                    }
                });
    }

    /**
     * Watches one recipient's node. Each change rewrites the shared isIncluded (absent means 1)
     * and posts it as a bare Long event. When the value is 0 the messages child observer is
     * removed. Otherwise a query on the messages using userExitTime is attached with the context
     * as its ChildListener, so the context must implement ChildListener, and a second child
     * observer is added.
     */
    public void invalidateUserPresence(final Context context, final String threadId,
                                                       final long userExitTime, final String recipientId, final List<BaseObject> messages){
        String path = "threads/" + threadId + "/recipients/" + recipientId;
        ThreadsDataService.valueObserverPaths.add(path);
        Config.getFirebaseClient(context)
                .addValueObserver(path, new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot dataSnapshot) {
                        Map<String, Object> stateMap = (Map<String, Object>) dataSnapshot.getValue();
                        if (stateMap == null) {
                            return;
                        }

                        isIncluded = stateMap.containsKey(FirebaseKeys.IS_INCLUDED.value)?((Long)stateMap.get(FirebaseKeys.IS_INCLUDED.value)).longValue()
                                : 1L;
                        EventBus.getDefault().post(isIncluded);
                        if(isIncluded == 0L){
                            Config.getFirebaseClient(context).removeChildObserver("threads/" + threadId + "/messages");
                        }
                        else{
                            Config.getFirebaseClient(context)
                                    .buildQuery(new FirebaseQuery(null, null,
                                                    Long.valueOf(userExitTime), null),
                                            "threads/" + threadId + "/messages", (ChildListener) context);

                            // Each non-zero change runs this branch again, adding the path and
                            // another child observer every time.
                            ThreadsDataService.childObserverPaths.add("threads/" + threadId + "/messages");

                            // Only changes are acted on: an update posts UpdatedObjectData with
                            // the key and raw field map when the key matches a message in the
                            // caller's list. The list is held by reference, so messages added to
                            // it later also match; messages.size() + 1 is taken once, when the
                            // observer is added.
                            Config.getFirebaseClient(context)
                                    .addChildObserver("threads/" + threadId + "/messages", messages.size() + 1, new ChildListener() {
                                        @Override
                                        public void onChildAdded(Snapshot dataSnapshot, String previousChildKey) {

                                        }

                                        @Override
                                        public void onChildChanged(Snapshot dataSnapshot, String previousChildKey) {
                                            // Membership is tested with a ChatMessage built from
                                            // the key alone, so the match rests on how ChatMessage
                                            // equality treats an id-only instance.
                                            if (messages.contains(new ChatMessage(dataSnapshot.getKey()))) {
                                                UpdatedObjectData updatedObjectData = new UpdatedObjectData(dataSnapshot.getKey(), (Map<String, Object>) dataSnapshot.getValue());
                                                EventBus.getDefault().post(updatedObjectData);
                                            }
                                        }

                                        @Override
                                        public void onChildRemoved(Snapshot dataSnapshot) {

                                        }

                                        @Override
                                        public void onChildMoved(Snapshot dataSnapshot, String previousChildKey) {

                                        }

                                        @Override
                                        public void onCancelled(String databaseError) {

                                        }
                                    });

                        }
                    }

                    @Override
                    public void onError(String databaseError) {

                    }
                });
    }

    /**
     * Watches the details node's children: a changed name posts ThreadStatsData flagged true with
     * the name, a changed recipient count posts it flagged false with the count. Keys are matched
     * ignoring case; other children and additions post nothing. The same path is recorded here as
     * a child observer and by invalidateThreadDetailsNode as a value observer.
     */
    public void getGroupDetails(Context context, final String threadId){
        final String path = "threads/" + threadId + "/details";
        childObserverPaths.add(path);
        Config.getFirebaseClient(context)
                .addChildObserver(path, new ChildListener() {
                    @Override
                    public void onChildAdded(Snapshot dataSnapshot, String previousChildKey) {

                    }

                    @Override
                    public void onChildChanged(Snapshot dataSnapshot, String previousChildKey) {
                        if(dataSnapshot.getKey().equalsIgnoreCase(FirebaseKeys.NAME.value)){
                            String groupName = (String)dataSnapshot.getValue();
                            ThreadStatsData threadStatsData = new ThreadStatsData(true, groupName);
                            EventBus.getDefault().post(threadStatsData);
                        }
                        else if(dataSnapshot.getKey().equalsIgnoreCase(FirebaseKeys.RECIPIENT_COUNT.value)){
                            int groupSize = (int)((long)(Long)dataSnapshot.getValue());
                            ThreadStatsData threadStatsData = new ThreadStatsData(false, groupSize);
                            EventBus.getDefault().post(threadStatsData);
                        }
                    }

                    @Override
                    public void onChildRemoved(Snapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(Snapshot dataSnapshot, String previousChildKey) {

                    }

                    @Override
                    public void onCancelled(String databaseError) {

                    }
                });
    }

    /**
     * Detaches every recorded path of both kinds. The lists are not cleared, so a later call
     * detaches the same paths again, and a path recorded twice is detached twice.
     */
    public void removeThreadObservers(Context context){
        for(String path:childObserverPaths){
            Config.getFirebaseClient(context)
                    .removeChildObserver(path);
        }

        for(String path:valueObserverPaths){
            Config.getFirebaseClient(context)
                    .removeValueObserver(path);
        }
    }
}
