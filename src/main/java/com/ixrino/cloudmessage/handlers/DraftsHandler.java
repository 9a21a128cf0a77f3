package com.ixrino.cloudmessage.handlers;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.SavedMessage;

import java.io.Serializable;

public final class DraftsHandler implements Serializable {

  private static DraftsHandler instance;

  /**
   * Synchronized so that two threads calling this at the same time for the first time still share
   * one instance.
   */
  public static synchronized DraftsHandler getInstance() {
    if (instance == null) {
      instance = new DraftsHandler();
    }

    return instance;
  }

  /**
   * Saves the given message as a draft in the database.
   *
   * @param draftMessage Message object in the form of draft message
   */
  public void addDraftMessage(SavedMessage draftMessage) {
    // Uses the application context, so callers do not need to pass a context and none is held.
    DBAdapter dba = DBAdapter.getInstance(MessageApplication.getMessageApplicationContext());
    dba.insertDraftsMessage(draftMessage);
  }
}
