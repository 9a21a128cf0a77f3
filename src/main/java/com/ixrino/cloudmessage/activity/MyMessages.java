/*
 * Shows the messages of the current folder, loads them from the local database, resyncs them over
 * the network, and handles search, multi-select editing and a two-step quick-message flow. A
 * single SavedMessages list is handed to AdapterMyMessage at creation and is only ever changed in
 * place, so every change becomes visible after an adapter refresh posted to the UI thread. Changes
 * arrive as onUpdate codes from MessageViewObservable, including code 0 posted by the new-message
 * broadcast receiver. beginUpdate(1) starts a database fetch. Clicks go to MyMessagesController,
 * which calls back into the public methods here. One of three footer views (list, search,
 * no-message) is swapped in at the end of the list to match the empty and search states.
 */
package com.ixrino.cloudmessage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterMyMessage;
import com.ixrino.cloudmessage.async.AsyncTaskResyncMessages;
import com.ixrino.cloudmessage.async.FetchDBFolderTask;
import com.ixrino.cloudmessage.async.GetMessageCountTask;
import com.ixrino.cloudmessage.async.GetOutboxCountTask;
import com.ixrino.cloudmessage.async.ValidateUserTask;
import com.ixrino.cloudmessage.commands.DeleteMessageCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.controllers.MyMessagesController;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.handlers.QuickMessageHandler;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.model.SavedMessages;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.sort.Sorter;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renleTro.common.CrashLogHelper;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.IResponse;
import com.tallenia.utils.QCUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This activity shows the messages retrieved from web and also fetches the
 * offline messages stored into the local DB. The MyMessagesController class is used
 * as a controller of this activity so that all the methods related to event
 * handling will be added only in that controller not in this activity.
 */
public class MyMessages extends DrawerBaseActivity implements View.OnClickListener,
        IMessageViewObserver, EventObserver,IResponse {

    /**
     * Built once in initAdapter over savedMessages; null-checked before use because beginUpdate
     * and notifyAdapterOnUiThread may run before it exists.
     */
    private AdapterMyMessage adapter;

    /**
     * Receives the clicks, item clicks and key events wired in addListeners and calls back into
     * this activity's public methods.
     */
    private MyMessagesController controller;

    private ImageView folderLabelButton;

    private RelativeLayout searchBarLayout, secondHeaderLayout, editHeaderLayout;

    private EditText searchEditText;

    private ProgressBar progressBar;

    private ListView messagesListView;

    /**
     * Number of selected rows in edit mode. toggleToCancel changes it by one, applySelectAllState
     * sets it to the list size or 0, and it is kept at or above 0.
     */
    private int selectedCount;

    /**
     * Assigned only in initControllerAndMessages; every later change is made in place, so the adapter built from
     * this list in initAdapter keeps seeing the same contents.
     */
    private volatile SavedMessages savedMessages;

    /**
     * Registered on the application context, not the activity, so onDestroy must unregister it
     * through the same context.
     */
    private BroadcastReceiver newMessageReceiver;

    /**
     * Each may be set to null by the footer-switching methods; the get...View accessors inflate a
     * fresh view whenever one is missing.
     */
    private View listFooterView, searchFooterView, noMessageView;

    /**
     * Latest database fetch started by beginUpdate or resyncMessages; each new start overwrites
     * the reference.
     */
    private FetchDBFolderTask fetchFolderTask;

    private AsyncTaskResyncMessages resyncTask;

    /**
     * Set by the first RELOAD event so that the forwarding broadcast and finish() happen only once
     * per instance.
     */
    private boolean reloadRequested;

    private FloatingActionButton fab;

    /**
     * These boolean flag shows the current modes of the inbox screen. The variable name is self
     * describing. we are going to use these variables globally.
     */
    private boolean searchMode;

    /**
     * True while the edit header and row check boxes are shown; set only by toggleHeader.
     */
    private boolean editMode;

    /**
     * Refreshed from Utility in onResume (outside search mode) and used there for the title.
     */
    private FolderInfo currentFolder;

    private Toolbar toolbar;

    /**
     * Used both as the bundle flag key and as the ExtendedDataHolder key under which the list
     * itself is stored.
     */
    private static String KEY_OPENED_MESSAGES = "openedMessages";

    /**
     * Whether select-all is in its "all checked" state. It starts true, but onCreate's path
     * through toggleHeader is not taken, so only the toggles below change it.
     */
    private boolean checkBoxesChecked = true;

    private TextView selectAllTextView;

    /**
     * The recipients of the quick message whose body is being edited.
     */
    private List<Group> quickContacts, quickGroups;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // The layout and the support toolbar are set before super.onCreate runs. The steps after
        // it depend on order: initControllerAndMessages creates savedMessages before initAdapter hands it to the
        // adapter, and initUIComponents finds the views that addListeners and
        // resetProgressAndSelection use.
        setContentView(R.layout.ui_activity_message_list);
        setupToolbar();
        super.onCreate(savedInstanceState);
        initControllerAndMessages();
        initAdapter();
        initUIComponents();
        addListeners();
        addMessageViewObserver();
        registerEventListeners();
        resetToInboxFolder();
        resetProgressAndSelection();
        registerNewMessageReceiver();

    }

    /**
     * The toolbar is looked up and installed before super.onCreate, and initUIComponents later
     * searches inside it for the progress bar and folder button.
     */
    private void setupToolbar() {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder_messages, menu);
        return true;
    }

    /**
     * Hides the progress bar only when offline. When online it keeps its layout visibility until
     * hideProgressBar runs.
     */
    private void resetProgressAndSelection() {
        if (!Utility.getInstance().isNetworkAvailable(this)) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        selectedCount = 0;
    }

    private void addMessageViewObserver() {
        MessageViewObservable.getInstance().addObserver(this);
    }

    /**
     * The null check keeps an already existing list, because the adapter and any outside holder
     * must keep pointing at the same object.
     */
    private void initControllerAndMessages() {
        controller = new MyMessagesController(this);
        if (savedMessages == null)
            savedMessages = new SavedMessages();
    }

    /**
     * Listens for the app-internal "new.message" action. RECEIVER_NOT_EXPORTED keeps other apps
     * from delivering it.
     */
    private void registerNewMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new.message");
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Applies the incoming action list, then passes the messages to the observer with
                // code 0 and observerPointer 1, which merges them through addFolderMessages.
                if (intent.getAction().equals("new.message")) {
                    MessageActionModel msgActionModel = (MessageActionModel) intent
                            .getSerializableExtra("data");
                    Utility.getInstance().syncOperation(
                            msgActionModel.getActionList(), MyMessages.this);
                    MessageViewObservable.getInstance().onUpdate(
                            msgActionModel.getMessages(), 0,
                            1);
                }
            }
        };
        ContextCompat.registerReceiver(getApplicationContext(), newMessageReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * This method is used to get the entered text in the search bar.
     * @return
     */
    public String getHeaderSearchText() {
        // Trimmed, so a query of only spaces becomes an empty string.
        return searchEditText.getText().toString().trim();
    }

    /**
     * This method is used to get the adapter of message list view.
     * @return
     */
    public AdapterMyMessage getAdapter() {
        return adapter;
    }

    /**
     * This method is used to list items of all messages.
     * @return
     */
    public List<BaseModel> getItems() {
        // Returns the live list, not a copy, so any change a caller makes is what the adapter
        // shows.
        return this.savedMessages;
    }

    /**
     * This method is used to call saved messages list on particular position.
     * @param position
     * @return
     */
    public SavedMessage getMessage(int position) {
        // Indexes savedMessages directly, so positions that belong to footer views must be
        // filtered out first, for example with isFooterView.
        return (SavedMessage) savedMessages.get(position);
    }

    /**
     * This method tells whether the given view is the list footer view.
     * @param v
     * @return
     */
    public boolean isFooterView(View v) {
        // Reference comparison via View.equals. After listFooterView is nulled this returns false
        // for every view.
        return v.equals(listFooterView);
    }

    /**
     * This method tells whether the given view is the search footer view.
     * @param v
     * @return
     */
    public boolean isSearchView(View v) {
        return v.equals(searchFooterView);
    }

    /**
     * This method tells whether the given view is the no message view.
     * @param v
     * @return
     */
    public boolean isNoMessageView(View v) {
        return v.equals(noMessageView);
    }

    /**
     * This method tells whether the message list is missing or empty.
     * @return
     */
    public boolean isInboxEmpty() {
        // A missing list counts as empty.
        return savedMessages != null ? savedMessages.isEmpty() : true;
    }

    /**
     * This method is used to switch between the edit header and the normal header.
     * @param showEdit
     */
    public void toggleHeader(boolean showEdit) {
        // Either way it finishes with toggleCheckBoxesMark(false), so entering or leaving edit
        // mode unchecks every row and resets selectedCount to 0.
        editMode = showEdit;
        if (showEdit) {
            secondHeaderLayout.setVisibility(View.GONE);
            editHeaderLayout.setVisibility(View.VISIBLE);
            adapter.setShowChkBoxes(true);
        } else {
            secondHeaderLayout.setVisibility(View.VISIBLE);
            editHeaderLayout.setVisibility(View.GONE);
            adapter.setShowChkBoxes(false);
        }
        toggleCheckBoxesMark(false);
    }

    /**
     * This method is used to update the selection count and the edit header buttons.
     * @param isCancel
     */
    public void toggleToCancel(boolean isCancel) {
        // isCancel false means one more row was checked: the count goes up and the select-all
        // control switches to deselect-all. isCancel true means one row was unchecked.
        if (!isCancel) {
            selectedCount++;
            ((TextView) findViewById(R.id.cancel_btn)).setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icn_done, 0, 0);
            ((TextView) findViewById(R.id.cancel_btn)).setText(R.string.done);
            selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icn_deselect_all,
                    0, 0);
            selectAllTextView.setText(R.string.deselectall);
            checkBoxesChecked = true;
        } else {
            selectedCount--;
        }
        // Clamps at zero and restores the select-all state. For example, checking two rows (count
        // 2) and unchecking both brings the count to 0, and the label returns to select all.
        if (selectedCount <= 0) {
            selectedCount = 0;
            ((TextView) findViewById(R.id.cancel_btn)).setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icn_done, 0, 0);
            ((TextView) findViewById(R.id.cancel_btn)).setText(R.string.done);
            selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icn_select_all, 0,
                    0);
            selectAllTextView.setText(R.string.selectall);
            checkBoxesChecked = false;
        }
    }

    /**
     * This method is used to show all the check box selected or deselected.
     */
    public void toggleCheckBoxesMark() {
        // Flips the current select-all state, checking every row or unchecking every row.
        checkBoxesChecked = !checkBoxesChecked;
        applySelectAllState();
        notifyAdapterOnUiThread();
    }

    /**
     * Sets every row's selection to checkBoxesChecked and sets selectedCount to match. With 25
     * messages and the flag true, all 25 are selected and the count becomes 25. Every element is
     * cast to SavedMessage.
     */
    private void applySelectAllState() {
        if (checkBoxesChecked) {
            selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icn_deselect_all, 0, 0);
            selectAllTextView.setText(R.string.deselectall);
            selectedCount = savedMessages.size();
        } else {
            selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icn_select_all,
                    0, 0);
            selectAllTextView.setText(R.string.selectall);
            selectedCount = 0;

        }
        if (savedMessages != null) {
            for (BaseModel messageObject : savedMessages) {
                ((SavedMessage) messageObject).setSelected(checkBoxesChecked);
            }
        }

    }

    /**
     * Forces a given select-all state. Most list-changing paths call it with false to drop any
     * selection before the rows change.
     */
    public void toggleCheckBoxesMark(boolean markCheckBox) {
        checkBoxesChecked = markCheckBox;
        applySelectAllState();
        notifyAdapterOnUiThread();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only real message rows get the menu; the three footer views are excluded by reference.
        if (info.targetView != listFooterView && info.targetView != searchFooterView
                && info.targetView != noMessageView) {
            getMenuInflater().inflate(R.menu.context_message_list, menu);
            menu.setHeaderTitle(R.string.menu_action);
            QCUtility.increaseFontSize(menu.getItem(0));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.del_msg:
                // info.position is used as an index into savedMessages. A position of -1 shows no
                // dialog, but the item still counts as handled.
                int selectedPos = info.position;
                if (info.position != -1) {
                    SavedMessage message = (SavedMessage) savedMessages.get(selectedPos);
                    // Shows a yes/no confirmation. Yes runs DeleteMessageCommand on this message,
                    // and No runs NullCommand.
                    ScreenUtils.executeCommandAlert(MyMessages.this, new String[]{"",
                                    getString(R.string.confirm_delete_message),
                                    getString(R.string.label_dialog_yes),
                                    getString(R.string.label_dialog_no)},
                            new DeleteMessageCommand(message, MyMessages.this, 1, false, false),
                            new NullCommand());
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clears the inbox-on-screen flag before the base pause, then cancels running tasks after
        // it.
        Constants.setIsInboxScreenOn(false);
        super.onPause();
        killAllTasks();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Checks the new intent only. getIntent() is not replaced here, so onResume keeps checking
        // the original launch intent.
        super.onNewIntent(intent);
        validateUserIfFromPush(intent);
    }

    @Override
    public void onResume() {
        // Registers as an observer again on every resume, as onStart and onStarted also do.
        addMessageViewObserver();
        super.onResume();
        Constants.setIsInboxScreenOn(true);
        validateUserIfFromPush(getIntent());
        ((MessageApplication)getApplicationContext()).checkForUpdates(this,false);
        // In search mode the screen keeps its search results and skips the folder reload below.
        if (searchMode) {
            return;
        }
        currentFolder = Utility.getInstance().getCurrentFolder();
        setTitle(currentFolder.getFolderName());
        hideProgressBar();
        updateScreenVisibility(Constants.ScreenVisibility.HIDE);
        // Clears the login flag after onStart has already acted on it, since onStart runs before
        // onResume.
        Utility.getInstance().setLoginStatus(false);
        adapter.setMessagesArray(savedMessages);
        notifyAdapterOnUiThread();
        // Asks the shared observable for update 1, the same code this class's beginUpdate handles
        // by starting a database fetch.
        MessageViewObservable.getInstance().beginUpdate(1);
    }

    /**
     * Validates the user only when all three hold: the intent exists, it carries
     * isFromPushReceiver=true, and a network is available.
     */
    private void validateUserIfFromPush(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isFromPushReceiver", false)
                && Utility.getInstance().isNetworkAvailable(
                        MessageApplication.getMessageApplicationContext())) {
            executeAsync(new ValidateUserTask(this));
        }
    }

    /**
     * HIDE removes the list and no-message footers and clears both references, then adds a fresh
     * no-message footer if the list is empty. Any other value shows the list footer for a
     * non-empty list outside search mode, and otherwise the no-message footer.
     */
    private void updateScreenVisibility(Constants.ScreenVisibility visibility) {
        if (visibility == Constants.ScreenVisibility.HIDE) {
            if (listFooterView != null) {
                messagesListView.removeFooterView(listFooterView);
                listFooterView.setVisibility(View.GONE);
            }
            listFooterView = null;
            if (noMessageView != null) {
                messagesListView.removeFooterView(noMessageView);
                noMessageView.setVisibility(View.GONE);
            }
            noMessageView = null;
            if (savedMessages != null && savedMessages.isEmpty()) {
                noMessageView = LayoutInflater.from(this).inflate(R.layout.ui_list_nomessage, null,
                        false);
                messagesListView.addFooterView(noMessageView);
                noMessageView.setVisibility(View.VISIBLE);
            }
        } else if (savedMessages != null && !savedMessages.isEmpty() && !searchMode) {
            showListFooter();
        } else {
            showNoMessageFooter();
        }
    }

    private void showNoMessageFooter() {
        if (listFooterView != null) {
            messagesListView.removeFooterView(listFooterView);
            listFooterView.setVisibility(View.GONE);
        }
        listFooterView = null;
        if (noMessageView == null)
            noMessageView = LayoutInflater.from(this).inflate(R.layout.ui_list_nomessage, null,
                    false);
        // Removing before adding keeps the same view from being attached twice. In search mode it
        // stays removed.
        messagesListView.removeFooterView(noMessageView);
        if (!searchMode) {
            messagesListView.addFooterView(noMessageView);
            noMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void showListFooter() {
        if (listFooterView == null) {
            listFooterView = LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
        }
        // Removed and re-added so that repeated calls leave exactly one list footer at the end of
        // the list.
        messagesListView.removeFooterView(listFooterView);
        messagesListView.addFooterView(listFooterView);
        listFooterView.setVisibility(View.VISIBLE);
        if (noMessageView != null) {
            messagesListView.removeFooterView(noMessageView);
            noMessageView.setVisibility(View.GONE);
        }
        noMessageView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle only records a flag. The list itself goes into the process-wide
        // ExtendedDataHolder under the same key.
        outState.putBoolean(KEY_OPENED_MESSAGES, true);
        ExtendedDataHolder.getInstance().putExtra(KEY_OPENED_MESSAGES, savedMessages);
    }

    /**
     * The bar is hidden first, so toggleKeyboard takes its "enter search" branch. It sets
     * searchMode, shows the bar, sets the search title and requests the keyboard. The last line
     * then hides the keyboard again. The net result is search mode with the bar visible and no
     * keyboard.
     */
    public void searchResults() {

        searchBarLayout.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toggleKeyboard();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

    }

    /**
     * Works as a toggle keyed on whether the search bar is on screen. Leaving search restores the
     * header, the folder title and the list footer, and requests update 1 to reload the folder.
     * Entering search shows the bar and keyboard.
     */
    public void toggleKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchBarLayout.isShown()) {
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchBarLayout.setVisibility(View.GONE);
            secondHeaderLayout.setVisibility(View.VISIBLE);
            MessageViewObservable.getInstance().beginUpdate(1);
            folderLabelButton.setVisibility(View.VISIBLE);
            setTitle(Utility.getInstance().getCurrentFolder().getFolderName());
            searchMode = false;
            removeFooters();
            messagesListView.addFooterView(getListFooterView());
            getListFooterView().setVisibility(View.VISIBLE);
        } else {
            setTitle(getString(R.string.search_results));
            // hide btn
            folderLabelButton.setVisibility(View.GONE);
            searchMode = true;
            searchEditText.requestFocus();
            inputManager.showSoftInput(searchEditText, 0);
            searchBarLayout.setVisibility(View.VISIBLE);
            secondHeaderLayout.setVisibility(View.GONE);
            // The search footer is shown only when the device is not synced; otherwise the footers
            // stay as they were.
            if (!Utility.getInstance().isDeviceSynced()) {
                removeFooters();
                messagesListView.addFooterView(getSearchFooterView());
                getSearchFooterView().setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Performs the same steps as toggleKeyboard's leave-search branch, but only when the bar is
     * visible, so calling it outside search does nothing.
     */
    public void hideSearchBar() {
        if (searchBarLayout.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchBarLayout.setVisibility(View.GONE);
            secondHeaderLayout.setVisibility(View.VISIBLE);
            MessageViewObservable.getInstance().beginUpdate(1);
            folderLabelButton.setVisibility(View.VISIBLE);
            setTitle(Utility.getInstance().getCurrentFolder().getFolderName());
            searchMode = false;
            removeFooters();
            messagesListView.addFooterView(getListFooterView());
            getListFooterView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes through the getters, so any footer that was nulled is inflated before removal.
     * Afterwards all three fields are non-null and GONE.
     */
    private void removeFooters() {
        messagesListView.removeFooterView(getSearchFooterView());
        getSearchFooterView().setVisibility(View.GONE);
        messagesListView.removeFooterView(getListFooterView());
        getListFooterView().setVisibility(View.GONE);
        messagesListView.removeFooterView(getNoMessageView());
        getNoMessageView().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search and clears the query; only outside search does it close the
        // screen and reset the folder.
        if (searchMode) {
            toggleKeyboard();
            searchEditText.setText("");
        } else {
            super.onBackPressed();
            resetToInboxFolder();
        }
    }

    private void resetToInboxFolder() {
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        // Looks up the id of the folder named "Inbox" and makes it the app-wide current folder, so
        // the next screen that reads Utility's current folder starts from Inbox.
        FolderInfo inboxInfo = new FolderInfo(dbAdapter.getFolderId("Inbox"), "Inbox", 0);
        Utility.getInstance().setCurrentApplicationFolderInfo(inboxInfo);
        searchMode = false;
    }

    public void hideProgressBar() {
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread that has one. A new worker thread waits 2000 ms, then posts message 0, which
        // refreshes the adapter and hides the bar. If the sleep is interrupted, the bar stays
        // visible.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    notifyAdapterOnUiThread();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    DebugHelper.trackException(e);
                }
            }
        });
        thread.start();
    }

    public void showProgressBar() {
        // Posted with runOnUiThread, so it can be called from a background thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Notifies the adapter of data changes on the UI thread.
     */
    private synchronized void notifyAdapterOnUiThread() {
        // Only posts the refresh. The adapter is read when the Runnable runs on the UI thread, and
        // the null check covers calls made before initAdapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * This method is used to fetch more messages from the local DB (i.e. Offline Messages).
     */
    @Override
    public synchronized void beginUpdate(int what) {
        // Only code 1 does anything. It starts a database fetch, passing the adapter's current row
        // count (0 if there is no adapter yet) as folderSize, and keeps the task in
        // fetchFolderTask.
        switch (what) {
            case 1:
                int folderSize = 0;
                if (adapter != null) {
                    folderSize = adapter.getCount();
                }
                fetchFolderTask = new FetchDBFolderTask(MyMessages.this, folderSize, 0,Sorter.getSortingParams(), MyMessages.this);
                executeAsync(fetchFolderTask);
                break;
            default:
                break;
        }
    }

    /**
     * Every call starts the background tasks first, whatever the codes. The list is touched only
     * when observerPointer is 1. Code 8 and unlisted codes do nothing.
     */
    @Override
    public synchronized void onUpdate(List<BaseModel> messages, int updatePolicy, int observerPointer) {
        addBackgroundTasks();
        if (observerPointer == 1) {
            // Codes map to list operations as follows. 0 merges current-folder messages, 1 removes
            // and refetches if empty, 2 clears, 3 clears and updates the footers, 4 replaces
            // everything, 5 and 10 mark read as 1 and 0, 6 adds, 7 removes, 9 hides the footers,
            // and 11 adds search results and advances the page.
            switch (updatePolicy) {
                case 0:
                    addFolderMessages(messages);
                    break;
                case 1:
                    removeMessagesAndFetchMore(messages);
                    break;
                case 2:
                    clearSavedMessages();
                    break;
                case 3:
                    clearAndShowMessages();
                    break;
                case 4:
                    replaceMessages(messages);
                    break;
                case 5:
                    setMessagesReadState(messages, 1);
                    break;
                case 6:
                    addMessages(messages);
                    break;
                case 7:
                    removeMessages(messages);
                    break;
                case 9:
                    updateScreenVisibility(Constants.ScreenVisibility.HIDE);
                    break;
                case 10:
                    setMessagesReadState(messages, 0);
                    break;
                case 11:
                    appendSearchResults(messages);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sorts a copy and refills the same list object, so the adapter's reference stays valid. The
     * comparator comes from Sorter's current application sort.
     */
    private synchronized void sortSavedMessages() {
        ArrayList<BaseModel> listCopy = new ArrayList<BaseModel>(savedMessages);
        savedMessages.clear();

        Collections.sort(listCopy, Sorter.getApplicationSortComparator());

        savedMessages.addAll(listCopy);
    }

    private synchronized void setMessagesReadState(List<BaseModel> msgs, int isRead) {
        // All or nothing: if any given message is missing from the list, no message changes. Each
        // match is found by equals through indexOf, updated in place, and a refresh is posted per
        // message.
        if (this.savedMessages != null && msgs != null && this.savedMessages.containsAll(msgs)) {
            for (BaseModel messageObject : msgs) {
                int msgIndex = this.savedMessages.indexOf(messageObject);
                SavedMessage msg = (SavedMessage) this.savedMessages.get(msgIndex);
                msg.setIsRead(isRead);
                this.savedMessages.set(msgIndex, msg);
                notifyAdapterOnUiThread();
            }
        }
    }
    private synchronized void replaceMessages(List<BaseModel> messages) {
        // A null replacement leaves the list as it was, but a refresh is still posted.
        if (savedMessages != null && messages != null) {
            savedMessages.clear();
            savedMessages.addAll(messages);
        }
        notifyAdapterOnUiThread();
    }

    private synchronized void clearAndShowMessages() {
        clearSavedMessages();
        updateScreenVisibility(Constants.ScreenVisibility.SHOW);
    }

    private synchronized void clearSavedMessages() {
        if (savedMessages != null)
            savedMessages.clear();
        notifyAdapterOnUiThread();
    }

    /**
     * Removes the first element equal to each given message and ignores messages not in the list,
     * then refreshes and updates the footers.
     */
    private synchronized void removeMessages(List<BaseModel> msgs) {
        if (savedMessages != null) {
            for (BaseModel messageObject : msgs) {
                if (savedMessages.contains(messageObject)) {
                    savedMessages.remove(messageObject);
                }
            }
        }
        notifyAdapterOnUiThread();
        updateScreenVisibility(Constants.ScreenVisibility.SHOW);
    }

    /**
     * The parameter shadows the field, so the field is written as this.savedMessages. Selection is
     * cleared even in search mode, but search mode returns before anything is removed.
     */
    private synchronized void removeMessagesAndFetchMore(List<BaseModel> savedMessages) {
        toggleCheckBoxesMark(false);
        if (searchMode)
            return;
        removeMessages(savedMessages);
        // Once removals empty the list, a new database fetch refills it starting at the adapter's
        // current count.
        if (this.savedMessages == null
                || (this.savedMessages != null && this.savedMessages.isEmpty())) {
            executeAsync(new FetchDBFolderTask(MyMessages.this, adapter.getCount(), 1,
                    Sorter.getSortingParams(), MyMessages.this));
        }
    }

    /**
     * After the results are added, the controller's page counter moves on by one, for example from
     * 2 to 3.
     */
    private synchronized void appendSearchResults(List<BaseModel> savedMessages) {
        addMessages(savedMessages);
        if (controller != null) {
            controller.setSearchMessagePage(controller.getSearchMessagePage() + 1);
        }

    }

    /**
     * New messages are added only if no equal message is present, then the whole list is
     * re-sorted. It always ends in searchResults, so the screen is in search mode afterwards.
     */
    private synchronized void addMessages(List<BaseModel> savedMessages) {
        toggleCheckBoxesMark(false);
        if (this.savedMessages != null) {
            for (BaseModel messageObject : savedMessages) {
                if(!this.savedMessages.contains(messageObject)){
                    this.savedMessages.add(messageObject);
                }
            }
            sortSavedMessages();
        }
        notifyAdapterOnUiThread();
        updateScreenVisibility(Constants.ScreenVisibility.SHOW);
        if (searchMode) {
            InputMethodManager imr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imr != null) {
                imr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
        searchResults();
    }

    /**
     * Returns early, after clearing selection, on null or empty input or in search mode.
     */
    private synchronized void addFolderMessages(List<BaseModel> savedMessages) {
        toggleCheckBoxesMark(false);
        if (savedMessages == null || (savedMessages != null && savedMessages.isEmpty())
                || searchMode) {
            return;
        }
        // Only messages whose parent folder id equals the current folder id are added. With the
        // current folder at id 3, a message from folder 5, or one with no parent folder, is
        // dropped.
        int presentfolderId = Utility.getInstance().getCurrentFolder().getFolderId();
        if (this.savedMessages != null) {

            for (BaseModel messageObject : savedMessages) {
                if (!this.savedMessages.contains(messageObject)) {
                    if (((SavedMessage) messageObject).getParentFolder() != null
                            && ((SavedMessage) messageObject).getParentFolder().getFolderId() == presentfolderId) {
                        this.savedMessages.add(messageObject);
                    }
                }
            }
            sortSavedMessages();
        }
        notifyAdapterOnUiThread();
        updateScreenVisibility(Constants.ScreenVisibility.SHOW);
        MyMessages activity = this;
        // A resync is scheduled 2000 ms later on the calling thread's looper. It goes through
        // resyncSafely so that an exception in the delayed run is logged instead of thrown.
        new Handler().postDelayed(() -> activity.resyncSafely(), 2000);
    }

    private void resyncSafely() {
        try {
            this.resyncMessages();
        } catch (Exception e) {
            CrashLogHelper.INSTANCE.trackException(e);
        }
    }

    public synchronized void resyncMessages() {
        // Running tasks are cancelled first. The database is queried only when the adapter holds
        // no data, and a network resync with the progress bar starts only when online. Offline, a
        // toast is shown instead.
        killAllTasks();
        if (adapter != null && (adapter.getAllData() == null || adapter.getAllData().isEmpty())) {
            fetchFolderTask = new FetchDBFolderTask(MyMessages.this, adapter.getCount(),
                    0, Sorter.getSortingParams(), MyMessages.this);
            executeAsync(fetchFolderTask);
        }
        if (Utility.getInstance().isNetworkAvailable(this)) {
            showProgressBar();
            resyncTask = new AsyncTaskResyncMessages(this,
                    1, this);
            executeAsync(resyncTask);
        } else {
            Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MyMessages;
    }

    @Override
    public final int hashCode() {
        return 1;

    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate. The receiver is unregistered from the
        // application context it was registered on.
        super.onDestroy();
        unregisterEventListeners();
        MessageViewObservable.getInstance().removeObserver(this);
        if (newMessageReceiver != null)
            getApplicationContext().unregisterReceiver(newMessageReceiver);
    }

    @Override
    public void onStart() {
        addMessageViewObserver();
        super.onStart();
        // After a login, drop the previously loaded messages
        if (Utility.getInstance().getLoginStatus()) {
            // A login recorded since the last visit drops the loaded messages. The list is cleared
            // in place, so the adapter sees an empty list.
            savedMessages.clear();
            notifyAdapterOnUiThread();
            Utility.getInstance().setLoginStatus(false);
        }
    }

    /**
     * Inflated lazily because the footer-switching methods may have nulled the field.
     */
    public View getSearchFooterView() {
        if (searchFooterView == null) {
            searchFooterView = LayoutInflater.from(this).inflate(R.layout.ui_list_search_footer,
                    null, false);
        }
        return searchFooterView;
    }

    public View getListFooterView() {
        if (listFooterView == null) {
            listFooterView = LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
        }
        return listFooterView;
    }

    public View getNoMessageView() {
        if (noMessageView == null)
            noMessageView = LayoutInflater.from(this).inflate(R.layout.ui_list_nomessage, null,
                    false);
        return noMessageView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the folder screen. If it reports a folder change, edit mode is left.
        if (requestCode == 1) {
            if (data != null && data.getBooleanExtra("isFolderChanged", false)) {
                toggleHeader(false);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // A quick message: the recipients picked in MyContacts come first, then the body.
            quickContacts = (List<Group>) ExtendedDataHolder.getInstance().getExtra(MyContacts.SELECTED_CONTACTS_LIST);
            quickGroups = (List<Group>) ExtendedDataHolder.getInstance().getExtra(MyContacts.SELECTED_GROUPS_LIST);
            startActivityForResult(new Intent(this, ComposeQuickMessage.class), 4);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // The body comes back in non-lossy ASCII; its decoded text gives the subject, which the handler encodes.
            String body = data.getStringExtra(IntentLabels.QUICK_MESSAGE_BODY.getKey());
            if (new QuickMessageHandler(this).sendMessage(StringEscapeUtils.unescapeJava(body), body, quickContacts, quickGroups)) {
                // The outbox service is started only when the handler reports that the message was
                // accepted.
                startService(new Intent(this, OutboxService.class));
            }
        }
    }

    @Override
    protected long getDrawerSelection() {
        return 2L;
    }

    @Override
    public void addBackgroundTasks() {
        // Runs on every onUpdate call. It validates the user and refreshes the message and outbox
        // counts through the base class.
        GetMessageCountTask getMessageCountTask = new GetMessageCountTask(this);
        GetOutboxCountTask getOutboxCountTask = new GetOutboxCountTask(this);
        invokebackgroundTasks(new ValidateUserTask(this), getMessageCountTask, getOutboxCountTask);
    }

    @Override
    public void onStarted(String messages) {
        // Start of a background task: re-registers as an observer and shows the progress bar.
        addMessageViewObserver();
        showProgressBar();
    }

    @Override
    public void onFinished(boolean success, Object objectValue, String messages) {
        // Finish, cancel and error all take the same path, which hides the bar about 2000 ms
        // later.
        hideProgressBar();
    }

    @Override
    public void onCancelled() {
        hideProgressBar();
    }

    @Override
    public void onError(String title, String message) {
        hideProgressBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh_btn_top) {
            refreshMessages();
            return true;
        } else if (id == R.id.compose_msge) {
            openComposeMessage();
            return true;
        } else if (id == R.id.quick_msge) {
            // MyContacts would take any recipients left in the holder as already picked.
            ExtendedDataHolder.getInstance().clear();
            // Request code 3 is answered in onActivityResult, which continues to the compose step.
            startActivityForResult(new Intent(this, MyContacts.class).putExtra("quickMessage", true), 3);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openComposeMessage() {
        Intent compose=new Intent(this,ComposeMessage.class);
        startActivity(compose);
    }

    private void refreshMessages() {
           logRefreshEvent();

           // The event is logged immediately, and the resync runs 2000 ms later on the calling
           // thread's looper.
           new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resyncMessages();
                    }
                }, 2000);

       }

    private void logRefreshEvent() {
           // any event through which analytics should be captured
       FirebaseTracker.getInstance().logGenericEvent("Message", "Refresh","messageRefresh");

    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * This method is used for initializing the other user interface components.
     */
    @Override
    public void initUIComponents() {
        // The progress bar and folder button are inside the toolbar, so they are found through it.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_bar);
        folderLabelButton = (ImageView) toolbar.findViewById(R.id.folder_label_btn);
        messagesListView = (ListView) findViewById(R.id.my_messages_list_view);
        // All three footers are inflated without a parent, but only the list footer is attached,
        // just below.
        listFooterView = LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
        searchFooterView = LayoutInflater.from(this).inflate(R.layout.ui_list_search_footer, null, false);
        noMessageView = LayoutInflater.from(this).inflate(R.layout.ui_list_nomessage, null, false);
        searchBarLayout = (RelativeLayout) findViewById(R.id.search_rl);
        secondHeaderLayout = (RelativeLayout) findViewById(R.id.second_header_rl);
        editHeaderLayout = (RelativeLayout) findViewById(R.id.edit_header_rl);
        searchEditText = (EditText) findViewById(R.id.search_et);
        progressBar.setIndeterminate(true);
        messagesListView.addFooterView(listFooterView);
        fab=(FloatingActionButton)findViewById(R.id.fab);

    }

    /**
     * This method is sued for adding the listener to the components.
     */
    @Override
    public void addListeners() {

        // Every header and edit button goes to the controller. Only the floating button goes to
        // this activity's onClick.
        findViewById(R.id.search_btn).setOnClickListener(controller);
        findViewById(R.id.go_btn).setOnClickListener(controller);
        toolbar.findViewById(R.id.folder_label_btn).setOnClickListener(controller);
        findViewById(R.id.sort_messages).setOnClickListener(controller);
        findViewById(R.id.move_message_btn).setOnClickListener(controller);
        findViewById(R.id.delete_message_btn).setOnClickListener(controller);
        findViewById(R.id.clearable_button_clear).setOnClickListener(controller);
        findViewById(R.id.edit_mode_btn).setOnClickListener(controller);
        findViewById(R.id.cancel_btn).setOnClickListener(controller);
        findViewById(R.id.mark_message_btn).setOnClickListener(controller);
        // Assigned here, not in initUIComponents, so applySelectAllState must not run before
        // addListeners.
        selectAllTextView = (TextView) findViewById(R.id.select_all_messages);
        selectAllTextView.setOnClickListener(controller);
        fab.setOnClickListener(this);
        // The adapter is set after initUIComponents has added the first footer.
        messagesListView.setAdapter(adapter);
        messagesListView.setItemsCanFocus(false);
        messagesListView.setOnItemClickListener(controller);
        searchEditText.setOnKeyListener(controller);
        registerForContextMenu(messagesListView);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private void initAdapter() {
        // The adapter receives the same list object that every update method changes in place.
        adapter = new AdapterMyMessage(this, R.layout.ui_message_list_row, savedMessages);
    }

    private void registerEventListeners() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.LISTING);
    }

    private void unregisterEventListeners() {
        // Unregisters by category for LISTING, the category this activity registered under.
        EventsListeners.getInstance().unRegisterAllListener(ListinerCategory.LISTING);
    }

    @Override
    public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle bundle) {
        // Reacts only to the first RELOAD in the LISTING category. It forwards RELOAD to
        // MESSAGES_LIST and closes this screen.
        if (category == ListinerCategory.LISTING && event == ChangeEvents.RELOAD
                && !reloadRequested) {
            reloadRequested = true;
            EventsListeners.getInstance().broadCastEvent(ListinerCategory.MESSAGES_LIST,
                    ChangeEvents.RELOAD, null);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is routed here, and it opens the full compose screen, as the
        // menu's compose item does.
        switch (v.getId()){
            case R.id.fab:
                Intent compose=new Intent(this,ComposeMessage.class);
                startActivity(compose);
                break;
        }
    }
}
