// Stand-in for the conferencing SDK (not served here): the parameters of a new conference (codec,
// Dolby Voice and others).
package com.calvofen.sdk.json.internal;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder {
    private final Map<String, Object> values = new HashMap<>();

    public ParamsHolder setVideoCodec(String videoCodec) {
        return putValue("videoCodec", videoCodec);
    }

    public ParamsHolder setDolbyVoice(boolean dolbyVoice) {
        return putValue("dolbyVoice", dolbyVoice);
    }

    public boolean isDolbyVoice() {
        return Boolean.TRUE.equals(values.get("dolbyVoice"));
    }

    public ParamsHolder putValue(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
