// Stand-in for the conferencing SDK (not served here): decodes socket payloads into event objects
// by their "type".
package com.calvofen.sdk.factories;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.json.BroadcastEvent;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;

import java.util.HashMap;
import java.util.Map;

public final class EventsFactory {
    private static final Gson GSON = new Gson();
    private static final Map<String, Class<? extends Event>> TYPES = new HashMap<>();

    static {
        TYPES.put("ConferenceMessageReceived", ConferenceMessageReceived.class);
        TYPES.put("BroadcastEvent", BroadcastEvent.class);
        TYPES.put("ConferenceStats", ConferenceStats.class);
        TYPES.put("ActiveSpeakerChangeEvent", ActiveSpeakerChangeEvent.class);
        TYPES.put("FilePresentationStarted", FilePresentationStarted.class);
        TYPES.put("FilePresentationStopped", FilePresentationStopped.class);
        TYPES.put("FilePresentationUpdated", FilePresentationUpdated.class);
        TYPES.put("FileConvertedEvent", FileConverted.class);
        TYPES.put("VideoPresentationStarted", VideoPresentationStarted.class);
        TYPES.put("VideoPresentationStopped", VideoPresentationStopped.class);
        TYPES.put("VideoPresentationPlay", VideoPresentationPlay.class);
        TYPES.put("VideoPresentationPause", VideoPresentationPaused.class);
        TYPES.put("VideoPresentationSeek", VideoPresentationSeek.class);
    }

    private EventsFactory() {
    }

    /**
     * Returns null for anything that is not a JSON object with a string "type". Types without a
     * class of their own decode to a plain Event carrying the type.
     */
    public static Event decode(String value) {
        JsonObject json;
        try {
            JsonElement element = GSON.fromJson(value, JsonElement.class);
            if (null == element || !element.isJsonObject()) return null;
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        JsonElement type = json.get("type");
        if (null == type || !type.isJsonPrimitive()) return null;

        Class<? extends Event> klass = TYPES.get(type.getAsString());
        return GSON.fromJson(json, null == klass ? Event.class : klass);
    }
}
