/*
 * Handles message reactions, stored under each message as a comma-separated list of user ids for
 * each reaction kind. postReactionUpdate toggles the caller in that list and logs a like or unlike
 * event. When a reaction is added, it also pushes a notification to the message sender. The two
 * getReactions overloads read reactions back and publish them on the default EventBus, and
 * getUsers reuses SettingsDataService listeners to publish user names. One lazily created instance
 * serves all callers and keeps no state.
 */
package com.tallenia.dataservice;

import android.content.Context;
import android.text.TextUtils;

import com.renleTro.fileExplorer.enums.MessageType;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.PushType;
import com.tallenia.enums.Reaction;
import com.tallenia.enums.Sound;
import com.tallenia.model.ChatMessage;
import com.tallenia.model.PushUser;
import com.tallenia.model.ReactionsData;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCUtility;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class ReactionDataService {

    private static ReactionDataService instance;

    private ReactionDataService() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ReactionDataService getInstance() {
        if (instance == null) {
            instance = new ReactionDataService();
        }
        return instance;
    }

    /**
     * Reads the current list once, then writes back the whole toggled list as a single string
     * computed from that read.
     */
    public void postReactionUpdate(final Context context, final Reaction reaction, final String threadId, final String messageId, final String userId, final boolean isGroup, final String groupName, final String imageUrl, final String userName, final String link, final ChatMessage chatMessage, final String messageSenderIboId) {

        final String path = "threads/" + threadId + "/messages/" + messageId + "/reactions/" + reaction.getValue();

        Config.getFirebaseClient(context).readData(path, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {

                boolean shouldSendPush = true;

                // reactions already exist for this message
                if (snapshot.getValue() != null) {
                    // The stored value is split on commas. For example, "a,,b" gives the items
                    // "a", "", "b" before cleaning.
                    ArrayList<String> likes = new ArrayList<>(Arrays.asList(snapshot.getValue().toString().split(",")));

                    // cleaning the like data before processing it
                    List<String> cleanedLike = cleanListBeforeProcessing(likes);

                    // Toggle rule: an id already present is removed and no push is sent; otherwise
                    // it is appended. With "a,b", user "b" writes "a" and user "c" writes "a,b,c".
                    // Removing the last id writes an empty string.
                    if (cleanedLike.contains(userId)) {
                        shouldSendPush = false;
                        cleanedLike.remove(userId);
                        logUnlikeEvent(context, messageId, threadId, messageSenderIboId);
                    } else {
                        cleanedLike.add(userId);
                        logLikeEvent(context, messageId, threadId, messageSenderIboId);
                    }
                    Config.getFirebaseClient(context).writeData(path, TextUtils.join(",", cleanedLike.toArray()));

                } else {

                    // When no list exists yet, the user becomes its only entry and counts as a
                    // like, so the push is still sent.
                    logLikeEvent(context, messageId, threadId, messageSenderIboId);
                    Config.getFirebaseClient(context).writeData(path, userId);
                }

                // The push goes only to the message's sender, with the default sound. In group
                // threads the link argument is replaced by a value derived from the group name.
                List<PushUser> pushUsers = new ArrayList<>();
                pushUsers.add(new PushUser(chatMessage.getSenderId(), Sound.Default.getValue()));
                if (shouldSendPush) {
                    try {
                        // A JSONException while sending is logged through DebugHelper. The
                        // reaction write made above stays in place.
                        QCUtility.sendChatPushNotification(context, buildLikeMessage(userName, chatMessage, groupName, isGroup), userId, messageId, pushUsers, threadId, isGroup ? FirebaseUtils.containedString(groupName) : link, imageUrl, isGroup, PushType.LIKE.getValue());
                    } catch (JSONException e) {
                        DebugHelper.printException(e, context);
                    }
                }
            }

            @Override
            public void onError(String exception) {
            }
        });
    }

    private void logUnlikeEvent(Context context, String messageId, String threadId, String messageSenderIboId) {
        FirebaseTracker.getInstance(context).logEventWithMessageIdThreadIdAndMessageSenderIboId("unlikeChatMessage",
                "Quick_Chat",
                "Unlike_Message", messageId, threadId, messageSenderIboId);
    }

    private void logLikeEvent(Context context, String messageId, String threadId, String messageSenderIboId) {
        FirebaseTracker.getInstance(context).logEventWithMessageIdThreadIdAndMessageSenderIboId("likeChatMessage",
                "Quick_Chat",
                "Like_Message", messageId, threadId, messageSenderIboId);
    }

    /**
     * Returns a new list without null or empty items and leaves the input untouched. For example,
     * "a", "", "b" becomes "a", "b".
     */
    public List<String> cleanListBeforeProcessing(List<String> rawData) {
        List<String> processedListData = new ArrayList<>();
        for (String originalItem : rawData) {
            if (originalItem != null && !originalItem.isEmpty()) {
                processedListData.add(originalItem);
            }
        }
        return processedListData;
    }

    /**
     * Compares the message type with MessageType ordinals: text gives "comment", photo gives
     * "photo", video gives "video", and any other type leaves the word empty. For example, user
     * "Sam", a photo and group "Team" give "Sam liked your photo in Team."; outside a group the
     * text ends right after the type.
     */
    private String buildLikeMessage(String userName, ChatMessage chatMessage, String groupName, boolean isGroup) {
        int kind = chatMessage.getType();

        String kindString = "";
        if (kind == MessageType.TEXT.ordinal()) {
            kindString = "comment";
        } else if (kind == MessageType.PHOTO.ordinal()) {
            kindString = "photo";
        } else if (kind == MessageType.VIDEO.ordinal()) {
            kindString = "video";
        }
        return userName + " liked your " + kindString + (isGroup ? " in " + groupName + "." : ".");
    }

    /**
     * Reads only the likes list of the given message, once. It posts the same ChatMessage with its
     * reactions string set, and posts nothing when no likes exist.
     */
    public void getReactions(Context context, String threadId, final ChatMessage chatMessage) {
        String path = "threads/" + threadId + "/messages/" + chatMessage.getMessageId() + "/reactions/" + Reaction.LIKES.getValue();
        Config.getFirebaseClient(context).readData(path, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                if (snapshot.getValue() != null) {
                    chatMessage.setReactions(snapshot.getValue().toString());
                    EventBus.getDefault().post(chatMessage);
                }
            }

            @Override
            public void onError(String exception) {
            }
        });
    }

    /**
     * Makes two reads in sequence: first the whole message for its payload type and likes, then
     * the sender's info for the name. A ReactionsData is posted only when the payload exists and
     * the sender info holds both a first and a last name.
     */
    public void getReactions(Context context, String threadId, String messageId) {
        String messagePath = "threads/" + threadId + "/messages/" + messageId;
        Config.getFirebaseClient(context).readData(messagePath, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                Map<String, Object> messageData = (Map<String, Object>) snapshot.getValue();
                if (messageData != null) {
                    Map<String, Object> payload = (Map<String, Object>) messageData.get(FirebaseKeys.PAYLOAD.value);
                    if (payload != null) {
                        // The payload type must be numeric, because it is unboxed from a long
                        // before narrowing.
                        final int type = (int) (long) payload.get(FirebaseKeys.TYPE.value);
                        // A one-element array holds the object that the nested sender listener
                        // fills in and posts.
                        final ReactionsData[] data = {new ReactionsData()};
                        Map<String, String> messageDetailsData = (Map<String, String>) messageData.get(FirebaseKeys.REACTIONS.value);
                        if (messageDetailsData != null) {
                            // When the message has no reactions map, no reactions are set on the
                            // data.
                            data[0].setReactions(messageDetailsData.get(Reaction.LIKES.getValue()));
                        }
                        data[0].setType(type);
                        Config.getFirebaseClient(context).readData("users/" + messageData.get(FirebaseKeys.SENDER_ID.value) + "/info", new DataListener() {
                            @Override
                            public void onDataRetrieved(Snapshot snapshot1) {
                                if (snapshot1 != null) {
                                    Map<String, Object> userDetails = (Map<String, Object>) snapshot1.getValue();
                                    if (userDetails != null) {
                                        if (userDetails.containsKey(FirebaseKeys.FIRST_NAME.value) && userDetails.containsKey(FirebaseKeys.LAST_NAME.value)) {
                                            data[0].setUserName(userDetails.get(FirebaseKeys.FIRST_NAME.value) + " " + userDetails.get(FirebaseKeys.LAST_NAME.value));
                                            EventBus.getDefault().post(data[0]);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String exception) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String exception) {
            }
        });
    }

    /**
     * Adds a live observer for each user id. Every info update posts a DownlineUser through
     * SettingsDataService's listener.
     */
    public void getUsers(Context context, List<String> userNumbers) {
        for (String number : userNumbers) {
            final String userPath = "users/" + number + "/info";
            Config.getFirebaseClient(context).addValueObserver(userPath, SettingsDataService.getSettingsDataService().getUserInfoListener(number));
        }
    }
}
