package com.ixrino.cloudmessage.sort;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;

import java.util.Comparator;

/**
 * Newest message first. Timestamps are the server's ISO text ("yyyy-MM-ddTHH:mm:ssZ"), so they
 * are compared as text, the same way the messages table orders them ("timestamp DESC").
 */
public class DateWiseMessageSorter implements Comparator<BaseModel> {

    @Override
    public int compare(BaseModel first, BaseModel second) {
        return timestampOf(second).compareTo(timestampOf(first));
    }

    private static String timestampOf(BaseModel model) {
        String timestamp = ((SavedMessage) model).getTimestamp();
        return timestamp != null ? timestamp : "";
    }
}
