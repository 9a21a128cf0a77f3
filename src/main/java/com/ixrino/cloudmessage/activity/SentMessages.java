/*
 * Shows the Sent folder on top of MessagesList, providing the tasks that load, delete and resync
 * messages for the "messages" table and the "Sent" folder. The fixed hashCode of 7 is the id
 * passed to those tasks and to MessageViewObservable. Since equals accepts any SentMessages, every
 * instance counts as the same observer.
 */
package com.ixrino.cloudmessage.activity;

import android.os.Bundle;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterMessage;
import com.ixrino.cloudmessage.async.AsyncTaskResyncAllMessages;
import com.ixrino.cloudmessage.async.DeleteMessageTask;
import com.ixrino.cloudmessage.async.FetchAllDBMessagesTask;
import com.ixrino.cloudmessage.base.MessagesList;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;

public class SentMessages extends MessagesList implements IMessageViewObserver
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.menu.menu_folder_messages, R.menu.context_sent_message_list);
	}

	@Override
	public void initUIComponents()
	{
	}

	@Override
	public void addListeners()
	{
		// Registers with the observable before starting an update under this screen's id.
		MessageViewObservable.getInstance().addObserver(this);
		MessageViewObservable.getInstance().beginUpdate(hashCode());
	}

	@Override
	public void setAdapterIfAny()
	{
		setMessageAdapter(new AdapterMessage(this, R.layout.ui_message_list_row, getMessages()));
		getMessagesListView().setAdapter(getMessageAdapter());
	}
	
	@Override
	public void initializeDbMessagesTask(int from)
	{
		FetchAllDBMessagesTask dbFecthingTask;
		// Passes the number of rows already shown, or 0 when no adapter has been set yet.
		if(getMessageAdapter() != null)
    		dbFecthingTask = new FetchAllDBMessagesTask(this, getMessageAdapter().getCount(), hashCode(), "messages" ,from, "Sent");
    	else
    		dbFecthingTask = new FetchAllDBMessagesTask(this, 0, hashCode(), "messages" ,from, "Sent");
		setFetchDBMessagesTask(dbFecthingTask);
	}

	@Override
	public void initializeRestoreMessageTask(SavedMessage message)
	{
	}

	@Override
	public void initializeDeleteMessageTask(SavedMessage message)
	{
		setDeleteMessageTask(new DeleteMessageTask(this, hashCode(), true, message));
	}

	@Override
	public void initializeResyncMessagesTask()
	{
		setResyncMessagesTask(new AsyncTaskResyncAllMessages(this, hashCode(), "messages", "Sent"));
	}
	
	@Override
    public boolean equals(Object o)
    {
	    return o instanceof SentMessages;
    }

	@Override
    public final int hashCode()
    {
	    return 7;
    }
}
