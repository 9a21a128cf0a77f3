// Stand-in for the conferencing SDK (not served here): metadata stored with a new conference.
package com.calvofen.sdk.json.internal;

import java.util.HashMap;
import java.util.Map;

public class MetadataHolder {
    private final Map<String, Object> values = new HashMap<>();

    public MetadataHolder putValue(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
