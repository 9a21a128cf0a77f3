/*
 * Gson target for the V2 groups body: the outer "d" key maps to D and its returnValue array to
 * SystemGroup entries; a missing key leaves that field null.
 */
package com.tallenia.model.group.v2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the V2 GetAllGroups call: {"d":{"returnValue":[..groups..]}}.
 */
public class V2Response {

    @SerializedName("d")
    private D d;

    public D getD() {
        return d;
    }

    public static class D {

        @SerializedName("returnValue")
        private List<SystemGroup> returnValue;

        public List<SystemGroup> getReturnValue() {
            return returnValue;
        }
    }
}
