// Stand-in for the conferencing SDK (not served here): the telemetry endpoints of the conference
// service; nothing here sends telemetry.
package com.calvofen.sdk.network.endpoints;

public interface IRestApiTelemetry {
}
