/*
 * Stores the arguments for a quick-groups fetch and builds a new task from them on each
 * getRequiredTask call. It picks the extended task when CONTACTS_EXTENDED is set and the plain one
 * otherwise, the same flag the contacts factory reads.
 */
package com.ixrino.cloudmessage.factory;

import android.content.Context;

import com.ixrino.cloudmessage.async.AsyncTaskFetchQuickGroups;
import com.ixrino.cloudmessage.async.AsyncTaskFetchQuickGroupsExtended;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FunctionalityQuickGroupsTask {

    private Context context;
    private IResponse callback;
    private Map<String, Integer> userIndexes;
    private List<Group> groups;

    public FunctionalityQuickGroupsTask(Context context, IResponse callback, Map<String, Integer> userIndexes, List<Group> groups) {
        this.context = context;
        this.callback = callback;
        this.userIndexes = userIndexes;
        this.groups = groups;
        // A null group list is replaced by an empty one, so both task types always receive a
        // non-null list.
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    public BaseAsyncTask getRequiredTask() {

        if (FunctionalityReader.getInstance().getConstantBooleanValue("CONTACTS_EXTENDED")) {
            return new AsyncTaskFetchQuickGroupsExtended(context, callback, userIndexes, groups);
        } else {
            return new AsyncTaskFetchQuickGroups(context, callback, userIndexes, groups);
        }
    }
}
