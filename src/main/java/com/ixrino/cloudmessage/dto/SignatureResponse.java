package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for Signature Api Response.
 */
public class SignatureResponse extends BaseModel {
    /**
     * Here "data" holds a plain string, unlike the object it holds in other responses.
     */
    @Expose
    @SerializedName("data")
    private String signature;

    /**
     * Gets the signature.
     *
     * @return the signature.
     */
    public String getSignature() {
        return this.signature;
    }

}
