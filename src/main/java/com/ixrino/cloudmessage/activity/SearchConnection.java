/*
 * Lists the member's connections one page at a time and filters them as the user types. Each
 * onResume resets to page 1 and fetches; sendRequestForNext fetches the next page, and
 * displayConnections clears the list for page 1 or appends for later pages. Edit mode shows remove
 * buttons in the adapter. Removing starts AsyncTaskAddDeleteConnection for the member kept in
 * selectedMember, and onFinished then drops that member from the adapter. The task callbacks tell
 * the fetch and delete tasks apart by tag, to show the action-bar spinner or a blocking dialog.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterSearchConnections;
import com.ixrino.cloudmessage.async.AsyncTaskAddDeleteConnection;
import com.ixrino.cloudmessage.async.AsyncTaskFetchConnections;
import com.ixrino.cloudmessage.base.PaginatedActivity;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchConnection extends PaginatedActivity implements TextWatcher, View.OnClickListener, IResponse {
    private ListView                      resultList;
    /**
     * Holds the member picked for removal between removeConnection and the delete task's
     * onFinished; only one removal can be tracked at a time.
     */
    private StrongGroupMember             selectedMember;
    /**
     * The adapter works on this list object itself, so it is cleared and appended in place, never
     * replaced.
     */
    private List<BaseModel>               connections;
    private AdapterSearchConnections      connectionsAdapter;
    private EditText                      searchInput;
    private ProgressBar                   progressBar;
    private Button                        editButton;
    private View                          actionBarView;
    private View                          actionSheet;
    private boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateProgressive(savedInstanceState, R.menu.menu_custom_groups);
        setContentView(R.layout.ui_activity_custom_group_conection_search);
        initUIComponents();
        addListeners();
        setAdapterIfAny();
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);
        actionBarView = getSupportActionBar().getCustomView();
        setTitle(MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_my_connections));
    }

    @Override
    public void initUIComponents() {
        super.initUIComponents();
        searchInput = (EditText) findViewById(R.id.search);
        searchInput.setCursorVisible(false);
        // The feature flag chooses between a free-text keyboard and a numeric one, to match the
        // allowed member id format.
        searchInput.setInputType(isAlphanumericIdAllowed() ? InputType.TYPE_CLASS_TEXT: InputType.TYPE_CLASS_NUMBER);
        resultList = (ListView) findViewById(R.id.resultList);
        editButton = (Button) findViewById(R.id.editConnection);
        actionSheet = findViewById(R.id.actionSheet);
        // The footer is added before the adapter is set; displayConnections later shows it or
        // detaches it.
        resultList.addFooterView(getFooterView());
    }

    private boolean isAlphanumericIdAllowed() {
        return FunctionalityReader.getInstance().getConstantBooleanValue("SUPPORT_ALPHANUMERIC_IDS");
    }

    @Override
    public void addListeners() {
        searchInput.setOnClickListener(this);
        findViewById(R.id.searchConnection).setOnClickListener(this);
        findViewById(R.id.editConnection).setOnClickListener(this);
        findViewById(R.id.actionCancel).setOnClickListener(this);
        findViewById(R.id.addMember).setOnClickListener(this);
        editButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        // progressBar is looked up here from the action-bar view that setupActionBar stored;
        // showProgress checks it for null in case a callback arrives before this runs.
        progressBar = (ProgressBar) actionBarView.findViewById(R.id.progress_bar);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering happens inside the adapter; the connections list keeps every loaded row.
        connectionsAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setAdapterIfAny() {
        connections = new ArrayList<>();
        connectionsAdapter = new AdapterSearchConnections(this, R.layout.ui_connection_element, connections, this, false);
        resultList.setAdapter(connectionsAdapter);
    }

    @Override
    public void onResume() {
        // The page is reset before fetching, so returning to this screen reloads from the start
        // and displayConnections clears the old rows.
        setPageNumber(1);
        fetchConnections();
        super.onResume();
    }

    @Override
    public void sendRequestForNext() {
        super.sendRequestForNext();
        fetchConnections();
    }

    private void removeConnection(View selectedView) {
        // Each remove button carries its row index as its view tag; the member is looked up
        // through the adapter at that index.
        int selectedIndex = (int) selectedView.getTag();
        selectedMember = (StrongGroupMember) connectionsAdapter.getItem(selectedIndex);
        AsyncTaskAddDeleteConnection removeTask = new AsyncTaskAddDeleteConnection(selectedMember.getMemberId(), true, this);
        invokebackgroundTasks(removeTask);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search) {
            searchInput.setCursorVisible(true);
        }
        else if (id == R.id.editConnection) {
            toggleEditMode();
        }
        else if (id == R.id.backToAddGroup) {
            finish();
        }
        else if (id == R.id.actionCancel) {
            actionSheet.setVisibility(View.GONE);
        }
        else if (id == R.id.removeConnection) {
            removeConnection(view);
        }
    }

    private void toggleEditMode() {
        // Each tap switches the mode and the button label, then redraws all rows so the adapter
        // shows or hides its edit controls.
        editMode = !editMode;
        if (editMode)
            editButton.setText(getString(R.string.done));
        else
            editButton.setText(getString(R.string.edit));

        connectionsAdapter.setEditMode(editMode);
        connectionsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_group_btn) {
            startActivity(new Intent(this, AddConnection.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void onStarted(String tag) {
        if (AsyncTaskFetchConnections.TAG.equals(tag))
            showProgress(true);
        else if (AsyncTaskAddDeleteConnection.TAG.equals(tag))
            initializeAndShowDialog(getString(R.string.msg_loading), getString(R.string.msg_move_message), false);
    }

    @Override
    public void onFinished(boolean isSuccess, Object responseData, String tag) {
        // A fetch result goes to displayConnections. A delete result removes selectedMember from
        // the adapter, whatever the isSuccess value is.
        if (AsyncTaskFetchConnections.TAG.equals(tag))
            displayConnections(((List<BaseModel>) responseData));
        else if (AsyncTaskAddDeleteConnection.TAG.equals(tag))
            connectionsAdapter.remove(selectedMember);
        hideProgressDialog();
        showProgress(false);
    }

    @Override
    public void onCancelled() {
        hideProgressDialog();
        showProgress(false);
    }

    @Override
    public void onError(String tag, String errorResponse) {
        hideProgressDialog();
        showProgress(false);
        Toast.makeText(this, errorResponse, Toast.LENGTH_SHORT).show();
    }

    private void showProgress(boolean visible) {
        if (progressBar != null)
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void fetchConnections() {
        AsyncTaskFetchConnections fetchTask = new AsyncTaskFetchConnections(getPageNumber(), this);
        fetchTask.execute();
    }

    private void displayConnections(List<BaseModel> connectionsList) {
        if (connectionsList != null) {
            // A page of 1000 or more rows means more may follow, so the load-more footer stays.
            // For example, page 1 with 1000 rows keeps the footer, and page 2 with 40 rows appends
            // them and detaches it.
            if (connectionsList.size() >= 1000)
                showHideFooterView(true);
            else
                detachFooter(resultList);
            // Page 1 replaces the contents, and later pages are appended after the rows already
            // shown.
            if (getPageNumber() == 1)
                connections.clear();
            connections.addAll(connectionsList);
            connectionsAdapter.notifyDataSetChanged();
        } else {
            detachFooter(resultList);
            if (editButton != null) {
                editButton.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
