package com.tallenia.model;

import java.util.Map;

/**
 * A changed message node: its key and its new value.
 */
public class UpdatedObjectData {

    private String key;
    private Map<String, Object> object;

    public UpdatedObjectData(String key, Map<String, Object> object) {
        this.key = key;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getObject() {
        return object;
    }
}
