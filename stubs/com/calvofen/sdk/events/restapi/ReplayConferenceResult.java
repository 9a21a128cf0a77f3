// Stand-in for the conferencing SDK (not served here): a response body of the conference REST
// service.
package com.calvofen.sdk.events.restapi;

public class ReplayConferenceResult {
}
