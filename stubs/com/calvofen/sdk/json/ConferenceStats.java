// Stand-in for the conferencing SDK (not served here): conference statistics pushed by the server:
// a network score (MOS, 1 to 5) per participant.
package com.calvofen.sdk.json;

import java.util.HashMap;
import java.util.Map;

public class ConferenceStats extends Event {
    public String conference_id;
    public Map<String, Float> scores = new HashMap<>();

    /**
     * A participant without a reported score reads 0.
     */
    public float getScore(String participantId) {
        Float score = null == scores ? null : scores.get(participantId);
        return null == score ? 0f : score;
    }
}
