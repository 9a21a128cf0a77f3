// Stand-in for the conferencing SDK (not served here): details of a conference given by the
// service.
package com.calvofen.sdk.models;

public class ConferenceInfos {
    private String pinCode;

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
