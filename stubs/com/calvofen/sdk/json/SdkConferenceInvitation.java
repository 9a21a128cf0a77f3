// Stand-in for the conferencing SDK (not served here): a request body of the conference REST
// service.
package com.calvofen.sdk.json;

public class SdkConferenceInvitation {
}
