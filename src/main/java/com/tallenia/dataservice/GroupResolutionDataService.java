/*
 * Reads a thread's group-diff data once and turns it into MemberUpdate events on the default
 * EventBus, one for each recipient of each changed group. Custom groups produce a DownlineUser
 * with a UserGroup, and system groups produce a V2User with a SystemGroup. A single lazily created
 * instance serves all callers and keeps no state between calls.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.GroupKey;
import com.tallenia.model.MemberUpdate;
import com.tallenia.model.UserObj;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.group.UserGroup;
import com.tallenia.model.group.v2.SystemGroup;
import com.tallenia.model.member.BaseMember;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.model.member.v2.V2User;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupResolutionDataService {

    private static GroupResolutionDataService instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GroupResolutionDataService getGroupResolutionDataServiceInstance() {
        if (instance == null) {
            instance = new GroupResolutionDataService();
        }
        return instance;
    }

    private GroupResolutionDataService() {

    }

    /**
     * Does a one-time read, not a live observer, so later diff changes need another call. When no
     * data exists at the path, nothing is posted.
     */
    public void resolveGroups(Context context, String threadId) {
        Config.getFirebaseClient(context).readData("threads/" + threadId + "/" + FirebaseKeys.GROUP_DIFF.value, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {

                if (snapshot.getValue() == null) {
                    return;
                }

                // A String at this path means there is no list of diffs. An update with no member
                // is posted in that case, as the event bus cannot post null.
                if (!(snapshot.getValue() instanceof String)) {
                    // A list of diff maps. Each one needs a numeric group id and type, a group
                    // name, and a recipients map keyed by user id.
                    ArrayList<Map<String, Object>> hashMapArrayList = (ArrayList<Map<String, Object>>) snapshot.getValue();
                    for (Map<String, Object> hashMap : hashMapArrayList) {

                        long groupId = (long) hashMap.get(FirebaseKeys.GROUP_ID.value);

                        String groupName = (String) hashMap.get(FirebaseKeys.GROUP_NAME.value);

                        long groupType = (long) hashMap.get(FirebaseKeys.GROUP_TYPE.value);

                        Map<String, Object> recipientsMap = (Map<String, Object>) hashMap.get(FirebaseKeys.RECIPIENTS.value);


                        for (String key : recipientsMap.keySet()) {

                            // Each recipient entry must be a HashMap with a numeric status. First
                            // and last name may be missing, and then they stay null.
                            long status = (long) ((HashMap<String, Object>) recipientsMap.get(key)).get(FirebaseKeys.STATUS.value);

                            String firstName = (String) ((HashMap<String, Object>) recipientsMap.get(key)).get(FirebaseKeys.FIRST_NAME.value);

                            String lastName = (String) ((HashMap<String, Object>) recipientsMap.get(key)).get(FirebaseKeys.LAST_NAME.value);

                            BaseMember downlineUser = null;
                            BaseGroup downlineGroup = null;

                            // A group type that matches neither custom nor system leaves both the
                            // user and the group null, and they are still wrapped in the posted
                            // update.
                            if (groupType == GroupKey.CUSTOM_GROUPS.getValue()) {
                                downlineUser = new DownlineUser(key, firstName, lastName);
                                downlineGroup = new UserGroup(groupName, (int) groupId);

                            } else if (groupType == GroupKey.SYSTEM_GROUP.getValue()) {
                                downlineUser = new V2User(firstName, lastName, key);
                                downlineGroup = new SystemGroup(groupName, (int) groupId);
                            }

                            // Status is narrowed from long to int. One update is posted per
                            // recipient, so a diff with three recipients posts three events.
                            final MemberUpdate memberUpdate = new MemberUpdate(new UserObj(downlineUser, downlineGroup), false, (int) status);
                            EventBus.getDefault().post(memberUpdate);
                        }

                    }
                } else {
                    EventBus.getDefault().post(new MemberUpdate(null, false, 0));
                }
            }

            @Override
            public void onError(String exception) {

            }
        });
    }
}
