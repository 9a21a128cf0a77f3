/*
 * Publishes a thread's membership on the default EventBus. The number of included recipients is
 * posted first as an Integer, then a DownlineUser for each member as their entry and info change.
 * populateChatMembers reads the recipient map once, observes each member's entry, and observes a
 * member's user info while that member is included. A member whose include flag is not 1 is posted
 * as a DownlineUser holding only the id. The static context field is passed to every data client
 * call.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.renleTro.common.CrashLogHelper;
import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.model.member.DownlineUser;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SettingsDataService {

    private static SettingsDataService instance = null;

    private static Context context;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SettingsDataService getSettingsDataService() {
        if (instance == null) {
            instance = new SettingsDataService();
        }
        return instance;
    }

    private SettingsDataService() {

    }

    /**
     * Reads the recipients once. The member observers registered by its listener stay live
     * afterwards.
     */
    public void populateChatMembers(String threadId) {
        final String path = "threads/" + threadId + "/recipients";
        Config.getFirebaseClient(context).readData(path, createRecipientsListener(threadId));
    }

    private DataListener createRecipientsListener(final String threadId) {
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {

                Map<String, Object> recipientsId = (Map<String, Object>) snapshot.getValue();
                if (recipientsId == null) {
                    return;
                }
                Set<String> memberIdSet = recipientsId.keySet();

                // The count is posted before any member observer is registered.
                EventBus.getDefault().post(countIncludedRecipients(recipientsId));

                for (final String memberId : memberIdSet) {
                    final String userPath = "threads/" + threadId + "/recipients/" + memberId;
                    Config.getFirebaseClient(context).addValueObserver(userPath, createRecipientListener(memberId));
                }
            }

            @Override
            public void onError(String exception) {

            }
        };
    }

    /**
     * Counts entries whose include flag equals 1. A missing flag counts as 0, and a value that is
     * not a map is logged and skipped. For example, flags 1, 0 and absent give a count of 1.
     */
    private int countIncludedRecipients(Map<String, Object> recipientsId) {
        int includedRecipients = 0;

        for (Map.Entry<String, Object> entry : recipientsId.entrySet()) {

            Map<String, Object> recipientData = null;

            try {
                recipientData = (Map<String, Object>) entry.getValue();
            } catch (ClassCastException classCastException) {
                CrashLogHelper.INSTANCE.printData(classCastException.toString());
            }

            if (recipientData != null) {
                long isIncluded = (recipientData.containsKey(FirebaseKeys.IS_INCLUDED.value)) ? ((long) recipientData.get(FirebaseKeys.IS_INCLUDED.value)) : 0L;
                if (isIncluded == 1) {
                    includedRecipients++;
                }
            }
        }

        return includedRecipients;
    }

    private DataListener createRecipientListener(final String memberId) {
        return new DataListener() {
            // Tracks each member separately, so repeated updates while the member stays included
            // add no second info observer. The flag is cleared on exclusion, so a later
            // re-inclusion observes the info again.
            private boolean infoObserved = false;
            @Override
            public void onDataRetrieved(Snapshot snapshot) {

                Map<String, Object> recipientData = null;

                try {
                    recipientData = (Map<String, Object>) snapshot.getValue();
                } catch (ClassCastException classCastException) {
                    CrashLogHelper.INSTANCE.printData(classCastException.toString());
                }

                if (recipientData != null) {
                    long isIncluded = (recipientData.containsKey(FirebaseKeys.IS_INCLUDED.value)) ? ((long) recipientData.get(FirebaseKeys.IS_INCLUDED.value)) : 0L;
                    if (isIncluded == 1) {
                        if (infoObserved) {
                            return;
                        }
                        infoObserved = true;
                        final String userPath = "users/" + memberId + "/info";
                        Config.getFirebaseClient(context).addValueObserver(userPath, getUserInfoListener(memberId));
                    } else {
                        // Any flag other than 1, including a missing one, counts as removal and
                        // posts a DownlineUser built from the id alone.
                        infoObserved = false;
                        DownlineUser removedUser = new DownlineUser(memberId);
                        EventBus.getDefault().post(removedUser);
                    }
                }
            }

            @Override
            public void onError(String exception) {

            }
        };
    }

    /**
     * Public so ReactionDataService can reuse it. Each non-null info map posts a DownlineUser with
     * the id and both names, and a value that is not a map is logged.
     */
    public DataListener getUserInfoListener(final String memberId) {
        return new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                Map<String, Object> map = null;
                try {
                    map = (Map<String, Object>) snapshot.getValue();
                } catch (ClassCastException classCastException) {
                    CrashLogHelper.INSTANCE.printData(classCastException.toString());
                }
                if (map != null) {
                    String firstName = (String) map.get(FirebaseKeys.FIRST_NAME.value);
                    String lastName = (String) map.get(FirebaseKeys.LAST_NAME.value);
                    DownlineUser downlineUser = new DownlineUser(memberId, firstName, lastName);
                    EventBus.getDefault().post(downlineUser);

                }
            }

            @Override
            public void onError(String exception) {
            }
        };
    }


}
