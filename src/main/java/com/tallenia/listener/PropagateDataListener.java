package com.tallenia.listener;

import com.tallenia.model.UserObj;

import java.util.Set;

/**
 * Receives the members fetched for the selected groups.
 */
public interface PropagateDataListener {
    void invalidateData(Set<UserObj> users);
}
