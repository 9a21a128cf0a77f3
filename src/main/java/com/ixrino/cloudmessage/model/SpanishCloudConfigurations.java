/*
 * Gson fills the list from NON_DRILLABLE_GROUPS_LIST, and the getter returns null when that key is
 * absent.
 */
package com.ixrino.cloudmessage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpanishCloudConfigurations {

    @SerializedName("NON_DRILLABLE_GROUPS_LIST")
    @Expose
    private List<String> nonDrillableGroupsList = null;

    public List<String> getNonDrillableGroupsList() {
        return nonDrillableGroupsList;
    }

}
