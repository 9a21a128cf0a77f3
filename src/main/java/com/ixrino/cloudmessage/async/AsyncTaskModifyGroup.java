package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.net.Uri;

import com.tallenia.listener.IResponse;

/**
 * This class handles all the JSON request handling
 * of group actions to perform operation like deletion,
 * renaming and reordering of groups.
 */
public class AsyncTaskModifyGroup extends AsyncTaskModifyGroupExtended {
    
    /**
     * groupIds is used only by REORDER.
     */
    private String groupIds;
    
    /**
     * 
     * @param context 
     * @param operation - Operation to be performed (Delete, Rename, Reorder)
     * @param newName - Name needed to be changed in case of renaming task.
     * @param groupId
     * @param gcmResponse
     * @param groupIds - Group ids sent in case of reordering task.
     */
    public AsyncTaskModifyGroup(Context context, int operation, String newName, String groupId, IResponse gcmResponse,
            String groupIds) {
        super(context, operation, newName, groupId, gcmResponse);
        
        this.groupIds = groupIds;
    }
    
    /**
     * This overrides the parent's endpoints with the messaging-service ones and adds REORDER.
     * params is rebuilt on each call.
     */
    @Override
    protected void setOperationAction() {
        setParams(new StringBuilder());
        
        // An unknown operation leaves params empty and keeps the current action, which is "" by
        // default.
        switch (getOperation()) {
            case RENAME:
                getParams().append("group_id=");
                getParams().append(getGroupId());
                getParams().append("&custom_group_name=");
                getParams().append(Uri.encode(getNewName()));
                setAction("messaging-service/rename-custom-group");
                break;
            case DELETE:
                getParams().append("group_id=");
                getParams().append(getGroupId());
                setAction("messaging-service/delete-group");
                break;
            case REORDER:
                // groupIds is appended exactly as passed, so the caller decides its format.
                getParams().append("group_ids=");
                getParams().append(groupIds);
                setAction("messaging-service/reorder-custom-groups");
                break;
        }
    }
}
