/*
 * Runs the login screen: it collects credentials, offers market selection when multiple markets
 * are supported, and links to user history, version checks, build notes and password reset. In
 * onCreate, views are bound first, then listeners attached, then the header filled and markets
 * requested, because later steps read fields set by earlier ones. The market list is fetched
 * asynchronously with request code 1000. Success fills the spinner through onSuccess, and failure
 * raises a retry dialog through onFailure. The market picked in the spinner is kept in
 * selectedMarket, and login, build notes and version checks are blocked while it is missing.
 */
package com.ixrino.cloudmessage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterMarket;
import com.ixrino.cloudmessage.async.AsyncTaskVersionUpdate;
import com.ixrino.cloudmessage.async.FetchUserTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.dialog.ConfirmationDialog;
import com.ixrino.cloudmessage.dto.Market;
import com.ixrino.cloudmessage.dto.MarketList;
import com.ixrino.cloudmessage.factory.FunctionalityBuildNotes;
import com.ixrino.cloudmessage.operations.RetrofitCallback;
import com.ixrino.cloudmessage.operations.ServerConnectionListener;
import com.ixrino.cloudmessage.operations.ServerResponse;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.MarketUtils;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The Class UserSession.
 */
public class UserSession extends RenleTroActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ServerConnectionListener {

    private View checkVersionView;
    private View userHistoryView;
    private View loginButton;
    private View whatsNewView;
    private ImageView topImage;

    private Spinner marketSpinner;
    private LinearLayout marketLayout;

    private EditText usernameField;
    private EditText passwordField;

    /**
     * Built lazily on the first market fetch failure and reused for later failures.
     */
    private AlertDialog confirmationDialog;

    private TextView appVersionText;
    private TextView buildDateText;
    private TextView forgotPasswordText;


    /**
     * Set only from onItemSelected, so it stays null until the spinner reports a selection.
     */
    private Market selectedMarket;

    /**
     * Only assigned when multiple market support is on; otherwise both stay null.
     */
    private RetrofitCallback marketCallback;
    /**
     * Kept so that finish can cancel a fetch that is still in flight.
     */
    private Call<MarketList> marketCall;

    /**
     * Initialises view and default settings.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.menu.menu_login);

        setContentView(R.layout.ui_activity_login);

        // Must run before addListeners and setupHeader, which use the views bound here.
        initUIComponents();

        addListeners();

        setupHeader();

        // Each call to loadMarkets clears the application's in-memory objects before any fetch.
        loadMarkets();

        ((MessageApplication) MessageApplication.getMessageApplicationContext()).initCloudConfig(true);
    }

    @Override
    public void initUIComponents() {
        // Throws if the activity has no support action bar instead of silently skipping the hide.
        Objects.requireNonNull(getSupportActionBar()).hide();

        userHistoryView = findViewById(R.id.ui_activity_login_user_history);
        checkVersionView = findViewById(R.id.ui_activity_login_check_version);
        loginButton = findViewById(R.id.ui_activity_login_btn);

        buildDateText = (TextView) findViewById(R.id.ui_activity_login_build_date);
        usernameField = (EditText) findViewById(R.id.ui_activity_login_username);

        passwordField = (EditText) findViewById(R.id.ui_activity_login_password);

        marketSpinner = (Spinner) findViewById(R.id.ui_activity_login_market_dropdown);
        marketLayout = (LinearLayout) findViewById(R.id.ui_activity_login_ll_market);

        appVersionText = (TextView) findViewById(R.id.ui_activity_login_app_version);
        whatsNewView = findViewById(R.id.ui_activity_login_whats_new);

        topImage = (ImageView) findViewById(R.id.ui_activity_login_iv_top);

        forgotPasswordText = (TextView) findViewById(R.id.tv_forgot_password);
        // The link is only made visible when the flag is set, so the layout's default visibility
        // applies otherwise.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_FORGOT_PW"))
            forgotPasswordText.setVisibility(View.VISIBLE);
    }

    /**
     * Add listeners.
     */
    @Override
    public void addListeners() {
        userHistoryView.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        whatsNewView.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setAdapterIfAny() {

    }

    /**
     * Sets the header.
     */
    private void setupHeader() {
        // The market row gets a layout weight of 1 when multiple markets are supported and 0
        // otherwise.
        final float weight = FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT") ? 1.00f : 0.00f;
        ((LinearLayout.LayoutParams) marketLayout.getLayoutParams()).weight = weight;

        buildDateText.setText(QCUtility.getBuildDate(this).toUpperCase());

        // Appends version and environment to the text already in the view, so the layout's label
        // stays as a prefix.
        appVersionText.setText(appVersionText.getText() + MessageApplication.getAppVersion() + MessageApplication.getEnvironment());
    }

    private void loadMarkets() {
        ((MessageApplication) MessageApplication.getMessageApplicationContext()).resetInMemoryObjects();

        if (FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT")) {

            // Request code 1000 is the value onSuccess and onFailure check to recognise this
            // fetch.
            marketCallback = new RetrofitCallback(this, 1000);

            marketCall = ((MessageApplication) getApplicationContext()).getRetrofitBasicClient().getMessagingService().fetchMarkets();
            marketCall.enqueue(marketCallback);
        }
    }

    /**
     * One dialog instance is shown repeatedly; its Yes button leads back to loadMarkets through
     * the dialog click handler.
     */
    private void showErrorDialog() {
        if (confirmationDialog == null) {
            createMarketErrorDialog();
        }

        confirmationDialog.show();
    }

    private void populateMarkets(Response<MarketList> response) {
        // Copies the markets into a BaseModel list for the adapter; a null body would throw here.
        final List<BaseModel> marketList = new ArrayList<>(response.body().getMarketList());

        AdapterMarket adapter = new AdapterMarket(UserSession.this, R.layout.ui_spinner_item, marketList);

        marketSpinner.setAdapter(adapter);
        marketSpinner.setOnItemSelectedListener(UserSession.this);

        // An empty list installs an empty adapter and selects nothing, so selectedMarket stays
        // null and isMarketMissing blocks login.
        if (!marketList.isEmpty()) {
            int preferredMarket = MarketUtils.getInstance().getDefaultMarketSelection(marketList);
            // A result of -1 falls back to the first entry. For example, with three markets and no
            // preferred one, index 0 is selected. Setting the selection is what triggers
            // onItemSelected and fills selectedMarket.
            preferredMarket = preferredMarket == -1 ? 0 : preferredMarket;
            marketSpinner.setSelection(preferredMarket);
        }
    }

    /**
     * Attempt to login. Checks login and password validity. Try to Login
     */
    private void attemptLogin() {
        // The search update call time is reset before validation, so it happens even when
        // validation then rejects the input.
        Utility.getInstance().resetSearchUpdateCallTime();

        // The username is trimmed but the password is not, so a password of only spaces passes the
        // empty check.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        final boolean isLoginDataValid = validateCredentials(username, password);

        if (isLoginDataValid) {
            new FetchUserTask(UserSession.this, username, password).execute();
        }
    }

    /**
     * Checks run in order: username, password, market. Only the first failure is shown as a toast,
     * and the method then returns false.
     */
    private boolean validateCredentials(final String username, final String password) {
        if (username.length() == 0) {
            Utility.getInstance().showToast(this, getString(R.string.error_username_required));
            return false;
        }

        if (password.length() == 0) {
            Utility.getInstance().showToast(this, getString(R.string.error_password_required));
            return false;
        }

        if (isMarketMissing()) {
            showMarketRequired();
            return false;
        }

        return true;
    }

    private void showMarketRequired() {
        Utility.getInstance().showToast(this, getString(R.string.error_market_required));
    }

    /**
     * This can only return true when multiple market support is on. With the flag off, no market
     * is ever required.
     */
    private boolean isMarketMissing() {
        if (FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT") &&
                (selectedMarket == null || selectedMarket.getCode().isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Method OnRecieve the result of this activity from the Started intent.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one used in openUserHistory, so only results from that screen
        // are handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            Bundle bundle = data.getExtras();

            // The username field is overwritten only when the returned extras carry a member id.
            if (bundle.getString(NameKeys.Prefs.MEMBER_ID) != null) {
                usernameField.setText(bundle.getString(NameKeys.Prefs.MEMBER_ID));
            }
        }
    }

    /**
     * On resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        ((MessageApplication) MessageApplication.getMessageApplicationContext()).resetInMemoryObjects();
        ((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
    }

    /**
     * Dispatches on view id. The forgot password branch catches any failure to start the browser
     * and shows its message as a toast.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ui_activity_login_whats_new) {
            openBuildNotes();
        } else if (viewId == R.id.ui_activity_login_btn) {
            tryLogin();
        } else if (viewId == R.id.ui_activity_login_user_history) {
            openUserHistory();
        } else if (viewId == R.id.ui_activity_login_check_version) {
            checkVersion();
        } else if (viewId == R.id.tv_forgot_password) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfigrations.getInstance().getForgotPasswordUrl())));
            } catch (Exception e) {
                ToastUtils.showToast(this, e.getMessage());
            }
        }
    }

    /**
     * Credentials are not checked when there is no network; only the network error toast is shown.
     */
    private void tryLogin() {
        if (Utility.getInstance().isNetworkAvailable(this)) {
            attemptLogin();
        } else {
            Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Build notes and version checks share the market guard, so with multiple markets they need a
     * selected market first.
     */
    private void openBuildNotes() {
        if (isMarketMissing()) {
            showMarketRequired();
        } else {
            Utility.getInstance().openLink(this, FunctionalityBuildNotes.getBuildNotesUrl());
        }
    }

    private void checkVersion() {
        if (isMarketMissing()) {
            showMarketRequired();
        } else {
            new AsyncTaskVersionUpdate(UserSession.this).execute();
        }
    }

    private void openUserHistory() {
        Intent intent = new Intent();
        intent.setClass(UserSession.this, UserHistory.class);
        // Request code 1 links this launch to onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * The in-memory objects are reset on every selection, before the new market is recorded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
        ((MessageApplication) MessageApplication.getMessageApplicationContext()).resetInMemoryObjects();

        // The spinner's first child may not exist yet. In that case the text colour and
        // selectedMarket are not updated for this selection.
        LinearLayout displayLayout = (LinearLayout) parent.getChildAt(0);
        if (displayLayout != null) {
            ((TextView) displayLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.grey_color_valued));
            // The market is read from the adapter by position, not from the clicked view.
            selectedMarket = ((Market) marketSpinner.getAdapter().getItem(position));

            MarketUtils.getInstance().updateOnMarketSelection(selectedMarket);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    private void createMarketErrorDialog() {
        confirmationDialog = new ConfirmationDialog(
                this,
                R.string.error_title,
                R.string.error_market_not_fetch,
                R.string.label_dialog_yes,
                R.string.label_dialog_no,
                this).create();
    }

    /**
     * The dialog is always dismissed. Only the positive button retries the market fetch; any other
     * button leaves the market list unloaded.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            loadMarkets();
        }
    }

    /**
     * Public with a View parameter so it can be bound as a click handler, and it opens the
     * configured signup address in a browser.
     */
    public void OpenSignupView(View v) {
        openURL(BuildConfigrations.getInstance().getSignupURL());
    }

    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sets the image again so the drawable resolved for the new configuration is used.
        topImage.setImageResource(R.drawable.login_top);
    }

    @Override
    public void finish() {
        // Cancels the market request, if one was started, before the activity closes.
        if (marketCall != null)
            marketCall.cancel();

        super.finish();
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onSuccess(ServerResponse response) {
        // A null response is ignored.
        if (response == null) return;

        // The response object is cast to a raw Response before it is handed to populateMarkets.
        if (response.getRequestCode() == 1000) {
            populateMarkets((Response) response.getResponseObject());
        }
    }

    @Override
    public void onFailure(int requestCode) {
        // Failures with any other request code are ignored.
        if (requestCode == 1000) {
            showErrorDialog();
        }
    }
}
