/*
 * Collects the members of a set of groups off the main thread and passes the combined set to a
 * listener when it finishes. For each group it picks a request by group type. Custom groups use
 * the group-members endpoint. System groups use either the V2 server with an auth header or the
 * older server, keyed by the stored member id and the group name. Each result is wrapped as a
 * UserObj tagged with its source group, and all of them go into one HashSet. A progress dialog, if
 * one was given, is shown in onPreExecute.
 */
package com.tallenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.renleTro.common.CustomProgressDialog;
import com.renleTro.common.ProgressDialogUtility;
import com.tallenia.R;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.GroupType;
import com.tallenia.enums.IntentKeys;
import com.tallenia.listener.PropagateDataListener;
import com.tallenia.model.Header;
import com.tallenia.model.UserObj;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.model.member.MemberData;
import com.tallenia.model.member.v2.V2MembersResponse;
import com.tallenia.model.member.v2.V2User;
import com.tallenia.network.RestClient;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QuickChatConfigurations;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

public class FetchGroupMembersTask extends AsyncTask<Void, Void, Set<UserObj>> {

    private Context context;
    private Set<BaseGroup> groups;
    private PropagateDataListener listener;
    private CustomProgressDialog progressDialog;

    public FetchGroupMembersTask(Context context, Set<BaseGroup> groups, PropagateDataListener listener, CustomProgressDialog progressDialog) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            showDialog();
        }
    }

    public void showDialog () {
        ProgressDialogUtility.INSTANCE.showProgressDialog(progressDialog, context.getString(R.string.please_wait), context.getString(R.string.loading), false);
    }


    @Override
    protected Set<UserObj> doInBackground(Void... voids) {
        Response<MemberData> response;
        Response<V2MembersResponse> v2Response;
        // A HashSet, so UserObj entries that are equal under UserObj's equals and hashCode
        // collapse into one.
        Set<UserObj> users = new HashSet<>();
        try {
            for (BaseGroup group : groups) {
                // A group whose type matches neither the custom nor the system value is skipped
                // without any request.
                if (group.getTypeOfGroup().equalsIgnoreCase(GroupType.CUSTOM_GROUP.getValue())) {
                    // Only page 1 is requested, with the configured page size as its limit, so
                    // members beyond that first page are not collected.
                    response = new RestClient(QuickChatConfigurations.getCmlmServerUrl(context)).getNetworkServices().getAllGroupMembersPaged(group.getGroupId(), QuickChatConfigurations.getMemberPageSizeLimitKey(context), 1).execute();
                    // A failed response adds no members, and the loop moves on to the next group.
                    if (response.isSuccessful()) {
                        for (DownlineUser user : response.body().getResponse().getData().getDownlineUsers()) {
                            users.add(new UserObj(user, group));
                        }
                    }
                } else if (group.getTypeOfGroup().equalsIgnoreCase(GroupType.SYSTEM_GROUP.getValue())) {
                    // The login mode picks the server and the response shape; V2 members come from
                    // getD().getV2Users() instead of a downline list.
                    if (QuickChatConfigurations.isLoginViaV2(context)) {
                        v2Response = new RestClient(QuickChatConfigurations.getV2ServerUrl(context), new Header(ConfigKeys.V2_AUTH.value, QuickChatConfigurations.getV2Auth(context))).getNetworkServices().fetchV2SystemGroupMembers("YOUR_API_KEY", QCAppPreference.getInstance().getString(context, IntentKeys.MEMBER_ID.value), group.getGroupName(), QuickChatConfigurations.getMemberPageSizeLimitKey(context), 1).execute();
                        if (v2Response.isSuccessful()) {
                            for (V2User user : v2Response.body().getD().getV2Users()) {
                                users.add(new UserObj(user, group));
                            }
                        }
                    } else {
                        response = new RestClient(QuickChatConfigurations.getCmlmServerUrl(context)).getNetworkServices().getSystemGroupMembersPaged(QCAppPreference.getInstance().getString(context, IntentKeys.MEMBER_ID.value), group.getGroupName(), QuickChatConfigurations.getMemberPageSizeLimitKey(context), 1).execute();
                        if (response.isSuccessful()) {
                            // System groups on the older server list their members under
                            // getMembers, while custom groups use getDownlineUsers.
                            for (DownlineUser user : response.body().getResponse().getData().getMembers()) {
                                users.add(new UserObj(user, group));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from any request ends the whole loop, so groups after the failing one
            // are not fetched, but users gathered so far are still returned.
            DebugHelper.printException(e, context);
        }
        return users;
    }

    @Override
    protected void onPostExecute(Set<UserObj> users) {
        super.onPostExecute(users);
        // Runs on the main thread; the listener receives the set even when it is empty.
        listener.invalidateData(users);
    }
}
