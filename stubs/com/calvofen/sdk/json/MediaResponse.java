// Stand-in for the conferencing SDK (not served here): the conference service's answer to a media
// request: the SDP to apply and its candidates.
package com.calvofen.sdk.json;

import com.calvofen.android.media.SdpCandidate;

import java.util.List;

public class MediaResponse {
    public String participantId;
    public Description description;
    public List<SdpCandidate> candidates;

    public static class Description {
        public String type;
        public String sdp;
    }
}
