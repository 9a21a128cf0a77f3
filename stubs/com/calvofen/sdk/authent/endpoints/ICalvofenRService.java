// Stand-in for the conferencing SDK (not served here): the identify endpoints of the conference
// service. The service is not run here: the token providers answer identify and logout in process,
// so no endpoint is declared.
package com.calvofen.sdk.authent.endpoints;

public interface ICalvofenRService {
}
