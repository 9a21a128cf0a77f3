package com.tallenia.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.database.ServerValue;
import com.renleTro.fileExplorer.enums.MessageType;
import com.tallenia.activity.UserReactionList;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.GroupKey;
import com.tallenia.enums.GroupStatus;
import com.tallenia.enums.GroupType;
import com.tallenia.enums.PushType;
import com.tallenia.enums.Sound;
import com.tallenia.model.PushData;
import com.tallenia.model.PushUser;
import com.tallenia.model.UserObj;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.group.v2.SystemGroup;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.QCUtility;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Writes conversations, members and messages into the database in the shape the data services
 * read back:
 * <pre>
 * users/&lt;id&gt;/info                 first_name, last_name (plus the mute and sound settings)
 * users/&lt;id&gt;/threads/&lt;tid&gt;        joining_time, last_seen_time, exit_time, is_included, is_muted, is_deleted
 * threads/&lt;tid&gt;/details           thread_id, name, creator_id, is_group_thread, recipient_count, thumbnail,
 *                                 last_message_snippet, last_message_time, created_at, last_sync,
 *                                 group_status, is_thread_resolvable, is_deleted
 * threads/&lt;tid&gt;/recipients/&lt;id&gt;   is_included, unread_count, is_muted, added_by, group_id, group_name, group_type
 * threads/&lt;tid&gt;/messages/&lt;mid&gt;    sender_id, time, is_recalled, is_pending,
 *                                 payload{type, text, path, thumbnail}, priority = server time
 * </pre>
 * Numbers are written as longs and times as the server timestamp. A one-to-one thread's id is the
 * two member ids joined, lower first, so both members reach the same thread; a group thread gets a
 * generated id.
 */
public class FirebaseUtils {

    /**
     * Thumbnail value of a thread without a group picture (the same value removing a picture
     * writes).
     */
    private static final String NO_THUMBNAIL = "/";

    private FirebaseUtils() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * Writes a new message and returns its key. Media messages (photo, video) start pending, with
     * the file names the outbound queue uploads them under. For every message except system
     * events the thread's last message is updated, the other included recipients' unread counts
     * go up by one, and a chat push is sent to them.
     */
    public static String createMessage(final Context context, final String senderId, final String threadId, final String text,
                                       final String senderName, final boolean isGroup, final int type,
                                       final String creatorId, final String groupName) {
        final String messagesPath = "threads/" + threadId + "/messages";
        final String messageId = Config.getFirebaseClient(context).getDatabaseReference(messagesPath).push().getKey();
        boolean isMedia = type == MessageType.PHOTO.ordinal() || type == MessageType.VIDEO.ordinal();

        Map<String, Object> payload = new HashMap<>();
        payload.put(FirebaseKeys.TYPE.value, (long) type);
        payload.put(FirebaseKeys.TEXT.value, text);
        if (isMedia) {
            // The outbound queue uploads <id>.jpeg (photo) or <id>.mp4 (video) under media and
            // <id>.jpeg under thumbs.
            payload.put(FirebaseKeys.PATH.value, messageId + (type == MessageType.PHOTO.ordinal() ? ".jpeg" : ".mp4"));
            payload.put(FirebaseKeys.THUMBNAIL.value, messageId + ".jpeg");
        }

        Map<String, Object> message = new HashMap<>();
        message.put(FirebaseKeys.SENDER_ID.value, senderId);
        message.put(FirebaseKeys.TIME.value, ServerValue.TIMESTAMP);
        message.put(FirebaseKeys.IS_RECALLED.value, 0L);
        message.put(FirebaseKeys.IS_PENDING.value, isMedia ? 1L : 0L);
        message.put(FirebaseKeys.PAYLOAD.value, payload);
        // The priority is the server time too: live updates are queried by priority from the
        // member's last seen time.
        Config.writeDataWithPriority(context, messagesPath + "/" + messageId, message);

        if (type != MessageType.SYSTEM.ordinal()) {
            final String displayText = getDisplayText(type, text);
            String detailsPath = "threads/" + threadId + "/details/";
            Config.writeData(context, detailsPath + FirebaseKeys.LAST_MESSAGE_SNIPPET.value, snippet(displayText));
            Config.writeData(context, detailsPath + FirebaseKeys.LAST_MESSAGE_TIME.value, ServerValue.TIMESTAMP);

            Config.getFirebaseClient(context).readData("threads/" + threadId + "/recipients", new DataListener() {
                @Override
                public void onDataRetrieved(Snapshot snapshot) {
                    Map<String, Object> recipients = (Map<String, Object>) snapshot.getValue();
                    if (recipients == null) {
                        return;
                    }
                    List<PushUser> pushUsers = new ArrayList<>();
                    for (String recipientId : recipients.keySet()) {
                        Map<String, Object> recipient = (Map<String, Object>) recipients.get(recipientId);
                        if (recipientId.equals(senderId) || recipient == null || !isIncluded(recipient)) {
                            continue;
                        }
                        Config.writeData(context, "threads/" + threadId + "/recipients/" + recipientId + "/"
                                + FirebaseKeys.UNREAD_COUNT.value, ServerValue.increment(1L));
                        pushUsers.add(new PushUser(recipientId, Sound.Default.getValue()));
                    }
                    if (!pushUsers.isEmpty()) {
                        try {
                            // A group push is titled with the group name; a one-to-one push with
                            // the sender's name (a null title).
                            QCUtility.sendChatPushNotification(context, displayText, senderId, messageId, pushUsers, threadId,
                                    isGroup ? containedString(groupName) : null, creatorId, isGroup, PushType.QUICK_CHAT.getValue());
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
        return messageId;
    }

    /**
     * Starts a conversation of the current member with the given users and returns the thread it
     * opens, or null when nobody but the member is in it. The thread is a group when group
     * members were resolved (isGroup 1), when more than one other member takes part, or when the
     * screen added members on its own (autoOperate); otherwise it is the one-to-one thread of the
     * two members, reused when it exists. Once everything is written, including the first message
     * unless isMessageEmpty, the same PushData is posted on the EventBus.
     */
    public static PushData createConversation(final Context context, List<UserObj> users, final String message,
                                              final String memberId, final String firstName, final String lastName,
                                              final int isGroup, final boolean isMessageEmpty, boolean autoOperate) {
        final List<UserObj> others = new ArrayList<>();
        for (UserObj user : users) {
            if (!user.getUser().getMemberId().equals(memberId) && !others.contains(user)) {
                others.add(user);
            }
        }
        if (others.isEmpty()) {
            return null;
        }

        final boolean isGroupThread = isGroup == 1 || others.size() > 1 || autoOperate;
        final String threadId;
        final String name;
        if (isGroupThread) {
            threadId = Config.getFirebaseClient(context).getDatabaseReference("threads").push().getKey();
            name = defaultGroupName(firstName, others);
        } else {
            String otherId = others.get(0).getUser().getMemberId();
            threadId = memberId.compareTo(otherId) < 0 ? memberId + otherId : otherId + memberId;
            name = others.get(0).getUser().getFirstName() + " " + others.get(0).getUser().getLastName();
        }
        final PushData pushData = new PushData(threadId, name, memberId, isGroupThread, false, null);

        // Names are stored for everyone taking part, so thread names and sender names resolve for
        // members who have not opened the chat yet.
        writeUserName(context, memberId, firstName, lastName);
        for (UserObj user : others) {
            writeUserName(context, user.getUser().getMemberId(), user.getUser().getFirstName(), user.getUser().getLastName());
        }

        final String detailsPath = "threads/" + threadId + "/details";
        Config.getFirebaseClient(context).readData(detailsPath, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                if (snapshot.getValue() == null) {
                    // Recipients come first: the thread list reads them as soon as the details
                    // appear.
                    UserObj creator = new UserObj(new DownlineUser(memberId, firstName, lastName), null);
                    Map<String, Object> recipients = new HashMap<>();
                    recipients.put(memberId, addThreadUserNode(creator, memberId, true));
                    for (UserObj user : others) {
                        recipients.put(user.getUser().getMemberId(), addThreadUserNode(user, memberId, true));
                    }
                    Config.writeData(context, "threads/" + threadId + "/recipients", recipients);

                    Map<String, Object> details = new HashMap<>();
                    details.put(FirebaseKeys.THREAD_ID.value, threadId);
                    details.put(FirebaseKeys.NAME.value, name);
                    details.put(FirebaseKeys.CREATOR_ID.value, memberId);
                    details.put(FirebaseKeys.ISGROUP_THREAD.value, isGroupThread ? 1L : 0L);
                    details.put(FirebaseKeys.RECIPIENT_COUNT.value, (long) recipients.size());
                    details.put(FirebaseKeys.THUMBNAIL.value, NO_THUMBNAIL);
                    details.put(FirebaseKeys.LAST_MESSAGE_SNIPPET.value, "");
                    details.put(FirebaseKeys.LAST_MESSAGE_TIME.value, ServerValue.TIMESTAMP);
                    details.put(FirebaseKeys.CREATETED_AT.value, ServerValue.TIMESTAMP);
                    details.put(FirebaseKeys.LAST_SYNC.value, ServerValue.TIMESTAMP);
                    details.put(FirebaseKeys.GROUP_STATUS.value, (long) GroupStatus.INIT.getValue());
                    // Only threads built from groups can be brought up to date with their groups.
                    details.put(FirebaseKeys.IS_THREAD_RESOLVABLE.value, isGroup == 1 ? 1L : 0L);
                    details.put(FirebaseKeys.IS_DELETED.value, 0L);
                    Config.writeData(context, detailsPath, details);

                    addUserThreadNode(creator, context, threadId);
                    for (UserObj user : others) {
                        addUserThreadNode(user, context, threadId);
                    }
                } else {
                    // An existing one-to-one thread the member may have deleted shows again.
                    Config.writeData(context, "users/" + memberId + "/threads/" + threadId + "/"
                            + FirebaseKeys.IS_DELETED.value, 0L);
                }

                if (!isMessageEmpty) {
                    createMessage(context, memberId, threadId, message, firstName + " " + lastName, isGroupThread,
                            MessageType.TEXT.ordinal(), memberId, isGroupThread ? name : null);
                }
                EventBus.getDefault().post(pushData);
            }

            @Override
            public void onError(String exception) {
            }
        });
        return pushData;
    }

    /**
     * Writes the member's node for the thread (users/&lt;id&gt;/threads/&lt;tid&gt;): joined now,
     * nothing seen yet (a first message may share the joining millisecond), not exited, included,
     * not muted, not deleted. Messages older than the joining time stay hidden from the member.
     */
    public static void addUserThreadNode(UserObj userObj, Context context, String threadId) {
        Map<String, Object> node = new HashMap<>();
        node.put(FirebaseKeys.JOINING_TIME.value, ServerValue.TIMESTAMP);
        node.put(FirebaseKeys.LAST_SEEN_TIME.value, 0L);
        node.put(FirebaseKeys.EXIT_TIME.value, 0L);
        node.put(FirebaseKeys.IS_INCLUDED.value, 1L);
        node.put(FirebaseKeys.IS_MUTED.value, 0L);
        node.put(FirebaseKeys.IS_DELETED.value, 0L);
        Config.writeData(context, "users/" + userObj.getUser().getMemberId() + "/threads/" + threadId, node);
    }

    /**
     * The value of the member's entry under threads/&lt;tid&gt;/recipients: included or not, nothing
     * unread, not muted, the member who added it and, for a member who came in by a group, that
     * group (group_id, group_name, group_type 1 custom | 2 system): the server's group resolution
     * compares these members with the group's current ones.
     */
    public static Map<String, Object> addThreadUserNode(UserObj userObj, String adminOrCurrentMemberId, boolean included) {
        Map<String, Object> node = new HashMap<>();
        node.put(FirebaseKeys.IS_INCLUDED.value, included ? 1L : 0L);
        node.put(FirebaseKeys.UNREAD_COUNT.value, 0L);
        node.put(FirebaseKeys.IS_MUTED.value, 0L);
        node.put("added_by", adminOrCurrentMemberId);
        BaseGroup group = userObj.getGroup();
        if (group != null) {
            // Groups rebuilt from a group diff carry no type tag; their class tells the kind.
            boolean system = group.getTypeOfGroup() != null
                    ? group.getTypeOfGroup().equalsIgnoreCase(GroupType.SYSTEM_GROUP.getValue()) : group instanceof SystemGroup;
            node.put(FirebaseKeys.GROUP_ID.value, (long) group.getGroupId());
            node.put(FirebaseKeys.GROUP_NAME.value, group.getGroupName());
            node.put(FirebaseKeys.GROUP_TYPE.value, (long) (system ? GroupKey.SYSTEM_GROUP : GroupKey.CUSTOM_GROUPS).getValue());
        }
        return node;
    }

    /**
     * Takes every recipient out of the thread on both sides and records their exit time.
     */
    public static void removeAllMembers(final Context context, final String threadId) {
        Config.getFirebaseClient(context).readData("threads/" + threadId + "/recipients", new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                Map<String, Object> recipients = (Map<String, Object>) snapshot.getValue();
                if (recipients == null) {
                    return;
                }
                for (String recipientId : recipients.keySet()) {
                    Config.writeData(context, "users/" + recipientId + "/threads/" + threadId + "/" + FirebaseKeys.IS_INCLUDED.value, 0L);
                    Config.writeData(context, "threads/" + threadId + "/recipients/" + recipientId + "/" + FirebaseKeys.IS_INCLUDED.value, 0L);
                    Config.writeData(context, "users/" + recipientId + "/threads/" + threadId + "/" + FirebaseKeys.EXIT_TIME.value, ServerValue.TIMESTAMP);
                }
            }

            @Override
            public void onError(String exception) {
            }
        });
    }

    /**
     * A group name as shown in a push title: at most CONVERSATION_DEFAULT_NAME_LENGTH characters,
     * a longer one cut and ended with "...". Null gives "".
     */
    public static String containedString(String groupName) {
        if (groupName == null) {
            return "";
        }
        return groupName.length() > Config.CONVERSATION_DEFAULT_NAME_LENGTH
                ? groupName.substring(0, Config.CONVERSATION_DEFAULT_NAME_LENGTH) + "..." : groupName;
    }

    private static boolean isIncluded(Map<String, Object> recipient) {
        return !recipient.containsKey(FirebaseKeys.IS_INCLUDED.value)
                || ((Number) recipient.get(FirebaseKeys.IS_INCLUDED.value)).longValue() == 1;
    }

    /**
     * The text a message shows outside the chat: its text, or for a photo or video without a
     * caption the kind of media.
     */
    private static String getDisplayText(int type, String text) {
        if (text != null && !text.isEmpty()) {
            return text;
        }
        if (type == MessageType.PHOTO.ordinal()) {
            return UserReactionList.PHOTO;
        }
        return type == MessageType.VIDEO.ordinal() ? UserReactionList.VIDEO : "";
    }

    private static String snippet(String text) {
        return text.length() > Config.MESSAGE_SNIPPET_LENGTH ? text.substring(0, Config.MESSAGE_SNIPPET_LENGTH) : text;
    }

    /**
     * The creator's first name and the other members' first names, comma-joined and cut to
     * CONVERSATION_DEFAULT_NAME_LENGTH characters.
     */
    private static String defaultGroupName(String firstName, List<UserObj> others) {
        List<String> names = new ArrayList<>();
        names.add(firstName);
        for (UserObj user : others) {
            names.add(user.getUser().getFirstName());
        }
        String name = TextUtils.join(", ", names);
        return name.length() > Config.CONVERSATION_DEFAULT_NAME_LENGTH ? name.substring(0, Config.CONVERSATION_DEFAULT_NAME_LENGTH) : name;
    }

    private static void writeUserName(Context context, String memberId, String firstName, String lastName) {
        if (firstName != null) {
            Config.writeData(context, "users/" + memberId + "/info/" + FirebaseKeys.FIRST_NAME.value, firstName);
        }
        if (lastName != null) {
            Config.writeData(context, "users/" + memberId + "/info/" + FirebaseKeys.LAST_NAME.value, lastName);
        }
    }
}
