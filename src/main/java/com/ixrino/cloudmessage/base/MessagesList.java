/*
 * Abstract activity that shows a list of saved messages and keeps it in step with updates pushed
 * through the IMessageViewObserver callbacks. Only calls whose observerPointer equals this
 * activity's hashCode are handled. Subclasses supply the async tasks through the initialize
 * methods, each of which runs just before its executeAsync call. Most changes to the shared
 * messages list happen under this object's lock and are followed by an adapter notification. A
 * footer row loads more messages, and a context menu offers restore, delete and resend behind
 * confirmation dialogs.
 */
package com.ixrino.cloudmessage.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.activity.MessageDetail;
import com.ixrino.cloudmessage.async.ResendMessageTask;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.handlers.RefreshHandler;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.interfaces.RefreshListener;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.model.SavedMessages;
import com.ixrino.cloudmessage.sort.DateWiseMessageSorter;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.ixrino.cloudmessage.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MessagesList extends RenleTroActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		IMessageViewObserver, RefreshListener
	{
	/**
	 * Each task field is executed right after its initialize method runs, so that method is where
	 * the field gets a fresh task.
	 */
	private BaseAsyncTask fetchDBMessagesTask;
	private BaseAsyncTask resyncMessagesTask;
	private BaseAsyncTask restoreMessageTask;
	private BaseAsyncTask deleteMessageTask;
	public FloatingActionButton composeMessageFab;
	private ListView messagesListView;
	private View footerView;
	/**
	 * volatile makes a list set through setMessages visible across threads; changes to its
	 * contents go through the synchronized methods below.
	 */
	private volatile SavedMessages messages = new SavedMessages();
	private BaseAdapter messageAdapter;
	private ProgressBar loadingMoreMessagesProgressBar;
	private View actionBarView;
	/**
	 * Menu resource given in onCreate and inflated for each row's context menu.
	 */
	private int contextMenuId;
	/**
	 * Set to true only by update policy 15; this class only exposes it through its getter and
	 * setter.
	 */
	private boolean forcedRefreshed;

	/**
	 * Subclasses call this three-argument variant, passing their layout and the menu resource for
	 * row context menus.
	 */
	protected void onCreate (Bundle savedInstanceState, int layoutId, int contextMenuId)
		{
		super.onCreateProgressive(savedInstanceState, layoutId);
		this.contextMenuId = contextMenuId;
		getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);
		setContentView(R.layout.ui_activity_message_list_common);
		actionBarView = getSupportActionBar().getCustomView();
		loadingMoreMessagesProgressBar = (ProgressBar) actionBarView.findViewById(R.id.progress_bar);
		messagesListView = (ListView) findViewById(R.id.my_messages_list_view);
		composeMessageFab = (FloatingActionButton) findViewById(R.id.fab);
		footerView = LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
		// The footer is added before setAdapterIfAny, because on older platform versions ListView
		// accepts footers only before an adapter is set.
		messagesListView.addFooterView(footerView);
		initUIComponents();
		setAdapterIfAny();
		registerForContextMenu(messagesListView);
		messagesListView.setOnItemClickListener(this);
		composeMessageFab.setOnClickListener(this);
		}

	@Override
	public void onResume ()
		{
		super.onResume();
		// Runs on every resume, so a spinner still showing from before the pause is cleared and
		// the footer matches the current list.
		hideProgressBar();
		updateFooterVisibility();
		addListeners();
		}

	/**
	 * Open a message in details.
	 * 
	 * @param message
	 * @param position
	 */
	private void openMessageDetail (SavedMessage message, int position)
		{
		// The detail screen gets each field as a separate extra and also the whole message
		// serialized.
		Intent messageIntent = new Intent(this, MessageDetail.class);
		Bundle bundle = new Bundle();

		bundle.putString("messageFrom", message.getCreatedBy());
		bundle.putString("messageSubject", message.getSubject());
		bundle.putString("messageBody", message.getBody());
		bundle.putString("messageID", Integer.toString(message.getMessageID()));
		bundle.putString("createdByID", message.getCreatedByID());
		bundle.putString("attType", message.getAttType());
		bundle.putBoolean("isPrivate", message.getIsPrivate());
		// These three flags are true only when this activity's hashCode returns exactly 1, 8 or 7,
		// so a subclass selects inbox, trash or sent by what its hashCode returns.
		bundle.putBoolean("isInbox", (hashCode() == 1));
		bundle.putBoolean("isTrashMessage", (hashCode() == 8));
		bundle.putBoolean("isSent", (hashCode() == 7));
		bundle.putString("timestamp", message.getTimestamp());
		bundle.putBoolean("isRead", message.getIsRead());
		bundle.putInt(IntentLabels.BUNDLE_KEY_MESSAGE_DELETED.getKey(), position);
		bundle.putInt("rcpCount", message.getRecpCount());
		// isBroadcasted is an int, and only the value 1 maps to true.
		bundle.putBoolean("is_broadcasted", (message.isBroadcasted() == 1 ? true : false));
		bundle.putSerializable("serialziedMessage", message);
		messageIntent.putExtras(bundle);

		startActivity(messageIntent);
		}

	@Override
	public boolean onContextItemSelected (MenuItem item)
		{
		// The message is taken when the menu item is chosen, as the list may change while a dialog
		// is open.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == R.id.restore_msg)
			{
			final SavedMessage message = (SavedMessage) messageAdapter.getItem(info.position);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirm_trash_message_restore)).setCancelable(false)
					.setPositiveButton(R.string.label_dialog_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
								{
								// On Yes a fresh restore task is built for the chosen message and
								// then started.
								initializeRestoreMessageTask(message);
								executeAsync(restoreMessageTask);
								}
						}).setNegativeButton(R.string.label_dialog_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
								{
								dialog.cancel();
								}
						});
			AlertDialog alert = builder.create();
			alert.show();

			}

		else if (item.getItemId() == R.id.perm_del_msg || item.getItemId() == R.id.del_sent_msg
				|| item.getItemId() == R.id.delete)

			{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Permanent delete from trash has its own confirmation text; the other two delete
			// actions share one.
			int id = item.getItemId() == R.id.perm_del_msg ? R.string.confirm_trash_message_perm_delete : R.string.confirm_delete_message;
			final SavedMessage message = (SavedMessage) messageAdapter.getItem(info.position);
			builder.setMessage(getString(id)).setCancelable(false)
					.setPositiveButton(R.string.label_dialog_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
								{
								// Ids of 1 or more go through the subclass's delete task; ids of 0
								// or below take the local branch.
								if (message.getMessageID() > 0)
									{
									initializeDeleteMessageTask(message);
									executeAsync(deleteMessageTask);
									}
								else
									{
									// Messages without a server id are local drafts
									DBAdapter.getInstance(MessagesList.this).deleteLocalDraftMessage(message.getLocalId());
									// Drafts leave the database and the in-memory list at once,
									// with no async task and no refetch.
									if (messages != null)
										{
										messages.remove(message);
										messageAdapter.notifyDataSetChanged();
										}
									}
								}
						}).setNegativeButton(R.string.label_dialog_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
								{
								dialog.cancel();
								}
						});
			AlertDialog alert = builder.create();
			alert.show();

			}

		else if (item.getItemId() == R.id.resend_sent_msg)
			{
			if (Utility.getInstance().isNetworkAvailable(this))
				{
				// A position of -1 means no row was resolved, so nothing happens and no dialog is
				// shown.
				if (info.position != -1)
					{
					// Unlike restore and delete, resend reads from messages rather than from the
					// adapter, so both must index rows the same way.
					final SavedMessage msgs = (SavedMessage) messages.get(info.position);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.label_resend_message_action)).setCancelable(false)
							.setPositiveButton(R.string.label_dialog_yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
										{
										// Without a network connection the check above skips this
										// whole branch silently, with no dialog and no message to
										// the user.
										new ResendMessageTask(MessagesList.this, String.valueOf(msgs.getMessageID()), null).execute();
										}
								}).setNegativeButton(R.string.label_dialog_no, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
										{
										dialog.cancel();
										}
								});
					AlertDialog alert = builder.create();
					alert.show();
					}
				}
			}
		// Always reports the item as handled, including ids not matched above, so the superclass
		// never receives them.
		return true;
		}


	@Override
	public synchronized void beginUpdate (int observerPointer)
		{
		// Observer calls meant for other lists carry a different hashCode and are ignored.
		if (observerPointer == hashCode())
			{
			showProgressBar();
			// Operation 0 asks for the first load from the database.
			initializeDbMessagesTask(0);
			executeAsync(fetchDBMessagesTask);
			}
		}

	@Override
	public synchronized void onUpdate (List<BaseModel> messageList, int updatePolicy, int observerPointer)
		{
		if (observerPointer == hashCode())
			{
			// Policies: 0 adds, 1 and 7 delete, 2 and 3 clear, 4 replaces, 12 updates statuses, 13
			// removes then refetches, 14 merges, and 15 marks a forced refresh. Any other value
			// changes nothing but still reaches the UI step below.
			switch (updatePolicy)
				{
				case 0:
					addNewMessages(messageList);
					break;

				case 1:
					deleteMessages(messageList);
					break;

				case 2:
				case 3:
					clearMessages();
					break;

				case 4:
					replaceMessages(messageList);
					break;

				case 7:
					deleteMessages(messageList);
					break;

				case 12:
					updateMessageStatuses(messageList);
					break;

				case 13:
					removeMessages(messageList);
					break;

				case 14:
					mergeMessages(messageList);
					break;

				case 15:
					markForcedRefresh();
					break;

				default:
					break;

				}
			// After every policy the spinner is hidden and scrolling is restored on the UI thread,
			// undoing the setScrollContainer(false) done by merge or remove.
			runOnUiThread(new Runnable()
				{

					@Override
					public void run ()
						{
						MessagesList.this.hideProgressBar();
						messagesListView.setScrollContainer(true);
						}
				});

			}
		}

	private synchronized void markForcedRefresh ()
		{
		this.forcedRefreshed = true;
		}

	private synchronized void mergeMessages (List<BaseModel> messagesList)
		{
		// Null or empty input changes nothing, not even the footer.
		if (messagesList != null && !messagesList.isEmpty())
			{
			if (this.messages != null)
				{
				if (this.messages != null)
					{
					messagesListView.setScrollContainer(false);
					for (BaseModel message : messagesList)
						{
						// Removing first and then adding swaps an equal older entry for the new
						// object. For example, an updated copy of a message already shown ends up
						// in the list once, and sortMessages then places it by date.
						messages.remove(message);
						messages.add(message);
						}
					}
				sortMessages(new DateWiseMessageSorter());
				}
			if (this.messageAdapter != null)
				{
				messageAdapter.notifyDataSetChanged();
				}
			updateFooterVisibility();
			}

		}

	private synchronized void removeMessages (List<BaseModel> messagesList)
		{
		if (messagesList != null && !messagesList.isEmpty())
			{
			if (this.messages != null)
				{
				messagesListView.setScrollContainer(false);
				for (BaseModel message : messagesList)
					{
					// Removal matches by equals, so an incoming copy removes the entry that is
					// shown.
					this.messages.remove(message);
					}
				}

			runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
						{
						if (messageAdapter != null)
							{
							messageAdapter.notifyDataSetChanged();
							}
						}
				});

			// Operation 2 refetches from the database after the removal, so the list can fill back
			// up.
			initializeDbMessagesTask(2);
			executeAsync(fetchDBMessagesTask);
			}
		}

	private synchronized void sortMessages (Comparator<BaseModel> messageSorter)
		{
		// Sorting a copy and refilling the list keeps the same messages object that the adapter
		// holds.
		List<BaseModel> oldMessages = new ArrayList<BaseModel>();
		oldMessages.addAll(messages);
		messages.clear();
		Collections.sort(oldMessages, messageSorter);
		this.messages.addAll(oldMessages);
		}

/**
 * Update status of messages in messages list
 * @param messagesList
 */
	private synchronized void updateMessageStatuses (List<BaseModel> messagesList)
		{
		if (messagesList != null && !messagesList.isEmpty())
			{
			if (messages != null)
				{
				// Each incoming message updates its equal in the list in place; messages not found
				// are not added.
				for (BaseModel currentMessage : messagesList)
					{
					updateMessageStatus(currentMessage);
					}
				}

			runOnUiThread(new Runnable()
				{

					@Override
					public void run ()
						{
						if (messageAdapter != null)
							{
							messageAdapter.notifyDataSetChanged();
							}
						}
				});

			}
		}

	private void updateMessageStatus (BaseModel newMessage)
		{
		for(BaseModel currentMessage : messages)
			{
			if(currentMessage.equals(newMessage))
				{
				// Only status and attachments are copied onto the object already shown, so the row
				// keeps its object but shows the new values. Both lists must hold SavedMessage, or
				// the cast fails.
				SavedMessage message =  (SavedMessage)currentMessage;
				SavedMessage newSavedMessage =  (SavedMessage)newMessage;
				message.setStatus(newSavedMessage.getStatus());
				message.setMessageAttachments(newSavedMessage.getMessageAttachments());
				// Runs once for each match, so the options menu is rebuilt for every updated
				// message.
				supportInvalidateOptionsMenu();
				}
			}
		}

	private void replaceMessages (List<BaseModel> messagesList)
		{
		if (this.messages != null)
			{
			this.messages.clear();
			}
		// A null list leaves messages empty, so policy 4 with null clears the view.
		if (this.messages != null && messagesList != null)
			{
			this.messages.addAll(messagesList);
			}
		if (this.messageAdapter != null)
			{
			messageAdapter.notifyDataSetChanged();
			}

		}

	private synchronized void clearMessages ()
		{
		if (this.messages != null)
			{
			this.messages.clear();
			}

		if (this.messageAdapter != null)
			{
			this.messageAdapter.notifyDataSetChanged();
			}

		updateFooterVisibility();
		}

	private synchronized void deleteMessages (List<BaseModel> messagesList)
		{
		if (this.messages != null && messagesList != null)
			{
			// removeAll matches by equals and removes every equal entry, duplicates included.
			this.messages.removeAll(messagesList);
			}

		if (this.messageAdapter != null)
			{
			this.messageAdapter.notifyDataSetChanged();
			}
		updateFooterVisibility();
		}

	private synchronized void addNewMessages (List<BaseModel> messagesList)
		{
		if (messagesList != null && !messagesList.isEmpty())
			{
			if (this.messages != null)
				{
				for (BaseModel message : messagesList)
					{
					// contains skips messages already shown, so a repeated item is not duplicated
					// and not refreshed; policy 14 is the one that replaces entries.
					if(!messages.contains(message))
						{
						this.messages.add(message);
						}
					}
				sortMessages(new DateWiseMessageSorter());
				}

			if (this.messageAdapter != null)
				{
				this.messageAdapter.notifyDataSetChanged();
				}
			updateFooterVisibility();
			// Every non-empty add also starts a resync task, after the list and footer are
			// updated.
			resyncMessages();

			}
		}

	/**
	 * Passes this activity as the RefreshListener, so onRefresh below is what finally hides the
	 * spinner.
	 */
	public void hideProgressBar ()
		{
		RefreshHandler refreshHandler = new RefreshHandler(3500,
				this);
		refreshHandler.invoke();

		}

	@Override
	public void onRefresh ()
		{
		// INVISIBLE rather than GONE keeps the spinner's space in the action bar layout.
		loadingMoreMessagesProgressBar.setVisibility(View.INVISIBLE);
		}

	public void showProgressBar ()
		{
		// Posted to the UI thread, so callers on any thread can use it.
		runOnUiThread(new Runnable()
			{

				@Override
				public void run ()
					{
					loadingMoreMessagesProgressBar.setVisibility(View.VISIBLE);
					}
			});

		}

	private void updateFooterVisibility ()
		{
		// The footer shows only when at least one message is listed.
		boolean visible = messages != null && !messages.isEmpty();
		if (visible)
			{
			if (footerView == null)
				{
				footerView = LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
				}
			// Removing before adding keeps exactly one footer, always at the end of the list.
			messagesListView.removeFooterView(footerView);
			messagesListView.addFooterView(footerView);
			footerView.setVisibility(View.VISIBLE);
			
			}
		else
			{
			if (footerView != null)
				{
				messagesListView.removeFooterView(footerView);
				footerView.setVisibility(View.GONE);
				// Nulling it means the next visible call inflates a fresh footer; until then,
				// onCreateContextMenu compares rows against null.
				footerView = null;
				}
			}

		}

	protected void onRefreshBtnClicked ()
		{
		showProgressBar();
		resyncMessages();
		}

	private synchronized void resyncMessages ()
		{
		initializeResyncMessagesTask();
		executeAsync(resyncMessagesTask);
		}

	/**
	 * The operation is 0 for the first load, 1 for the footer's load more, and 2 for the refetch
	 * after removal.
	 */
	protected abstract void initializeDbMessagesTask (int operation);

	protected abstract void initializeResyncMessagesTask ();

	protected abstract void initializeRestoreMessageTask (SavedMessage messages);

	protected abstract void initializeDeleteMessageTask (SavedMessage messages);

	@Override
	public void addBackgroundTasks ()
		{
		}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, v, menuInfo);
		// A long press on the footer row shows no menu.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).targetView != footerView)
			{
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(contextMenuId, menu);
			menu.setHeaderTitle(R.string.menu_action);
			}
		}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
		{
		// A footer click loads more with operation 1; any other row opens its message.
		if (view.equals(footerView))
			{
			showProgressBar();
			initializeDbMessagesTask(1);
			executeAsync(fetchDBMessagesTask);
			}
		else
			{
			onClicked(position);
			}

		}

	/**
	 * Callback for click events on list view
	 * 
	 * @param position
	 *            clicked on item in list view
	 */
	protected void onClicked (int position)
	{
		// position indexes messages directly, which lines up because no header rows are added and
		// footer clicks never reach here.
		openMessageDetail((SavedMessage) messages.get(position), position);
	}

	public BaseAsyncTask getFetchDBMessagesTask ()
		{
		return fetchDBMessagesTask;
		}

	public void setFetchDBMessagesTask (BaseAsyncTask fetchDBMessagesTask)
		{
		this.fetchDBMessagesTask = fetchDBMessagesTask;
		}

	public BaseAsyncTask getResyncMessagesTask ()
		{
		return resyncMessagesTask;
		}

	public void setResyncMessagesTask (BaseAsyncTask resyncMessagesTask)
		{
		this.resyncMessagesTask = resyncMessagesTask;
		}

	public BaseAsyncTask getRestoreMessageTask ()
		{
		return restoreMessageTask;
		}

	public void setRestoreMessageTask (BaseAsyncTask restoreMessageTask)
		{
		this.restoreMessageTask = restoreMessageTask;
		}

	public BaseAsyncTask getDeleteMessageTask ()
		{
		return deleteMessageTask;
		}

	public void setDeleteMessageTask (BaseAsyncTask deleteMessageTask)
		{
		this.deleteMessageTask = deleteMessageTask;
		}

	public ListView getMessagesListView ()
		{
		return messagesListView;
		}

	public void setMessagesListView (ListView messagesListView)
		{
		this.messagesListView = messagesListView;
		}

	public View getFooterView ()
		{
		return footerView;
		}

	public void setFooterView (View footerView)
		{
		this.footerView = footerView;
		}

	public List<BaseModel> getMessages ()
		{
		return messages;
		}

	public void setMessages (SavedMessages messages)
		{
		this.messages = messages;
		}

	public BaseAdapter getMessageAdapter ()
		{
		return messageAdapter;
		}

	public void setMessageAdapter (BaseAdapter messageAdapter)
		{
		this.messageAdapter = messageAdapter;
		}

	public ProgressBar getLoadingMoreMessagesProgressBar ()
		{
		return loadingMoreMessagesProgressBar;
		}

	public void setLoadingMoreMessagesProgressBar (ProgressBar loadingMoreMessagesProgressBar)
		{
		this.loadingMoreMessagesProgressBar = loadingMoreMessagesProgressBar;
		}

	public View getActionBarView ()
		{
		return actionBarView;
		}

	public void setActionBarView (View actionBarView)
		{
		this.actionBarView = actionBarView;
		}

	public int getContextMenuId ()
		{
		return contextMenuId;
		}

	public void setContextMenuId (int contextMenuId)
		{
		this.contextMenuId = contextMenuId;
		}

	public boolean isForcedRefreshed ()
		{
		return forcedRefreshed;
		}

	public void setForcedRefreshed (boolean forcedRefreshed)
		{
		this.forcedRefreshed = forcedRefreshed;
		}
		
		@Override
		public boolean onOptionsItemSelected (MenuItem item)
			{
			int itemId = item.getItemId();

			// Compose and refresh are handled here; any other item goes to the superclass.
			if (itemId == R.id.compose_msge)
			{
				openComposeMessage();
				return true;
			}

			else if (itemId == R.id.refresh_btn_top)
			{
				onRefreshBtnClicked();
				return true;
			}
			
			return super.onOptionsItemSelected(item);
			}
		private void openComposeMessage ()
			{
			startActivity(new Intent(this, ComposeMessage.class));
			}
		@Override
		public void onClick (View view)
		{
			// The floating button opens the compose screen, just as the compose menu item does.
			if(view.getId() == R.id.fab){
				startActivity(new Intent(this, ComposeMessage.class));
			}
			
		}
	}
