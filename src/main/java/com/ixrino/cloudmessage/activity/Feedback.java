/*
 * Lets the user type general feedback and send it in one asynchronous Retrofit call. A tap on send
 * checks the network and that the text is not blank. submitFeedback then builds one of two calls,
 * chosen by the FEEDBACK_VIA_MESSAGING flag, and enqueues it with a RetrofitCallback that holds
 * this activity as its ServerConnectionListener. onSuccess and onFailure both hide the progress
 * dialog and show a result dialog, whose OK button closes the screen only after a successful send.
 * The call is kept in a field so finish can cancel it.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.dialog.PromptDialog;
import com.ixrino.cloudmessage.operations.RetrofitCallback;
import com.ixrino.cloudmessage.operations.ServerConnectionListener;
import com.ixrino.cloudmessage.operations.ServerResponse;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;

import retrofit2.Call;

/**
 * Class to enable user to send general feedback regarding application
 * 
 */
public class Feedback extends RenleTroActivity implements View.OnClickListener, ServerConnectionListener {
	/** Declare button to send feedback */	
	private Button sendButton;
	
	/** Declare control to enter user feedback */	
	private EditText feedbackText;
	
	/** Declare api call */
	private Call<Void> feedbackCall;
	
	/**
	 * @see com.ixrino.cloudmessage.base.RenleTroActivity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.ui_activity_feedback);
		// Views are looked up before listeners are added, because addListeners uses sendButton.
		initUIComponents();
		addListeners();
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
	}
	
	/**
	 * Method to show result dialog
	 * 
	 * @param success
	 */
	private void showResultDialog(boolean success) {
		// The listener captures this flag to decide whether OK closes the screen.
		final boolean sent = success;
		final AlertDialog dialog = new PromptDialog(this, (sent ? R.string.msg_feedback_sent : R.string.error_feedback), R.string.label_dialog_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, int which) {
				// After a failure the dialog closes but the screen stays open, so the typed text
				// is still there to send again.
				if(which == DialogInterface.BUTTON_POSITIVE && sent) {
					Feedback.this.finish();
				}
			}
		}).create();
		// The created dialog is checked for null before it is shown.
		if(dialog != null) dialog.show();
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.RenleTroActivity#initUIComponents()
	 */
	@Override
	public void initUIComponents() {
		//Initialize the buttons and controls
		sendButton = (Button) findViewById(R.id.ui_activity_feedback_send_btn);
		feedbackText = (EditText) findViewById(R.id.ui_activity_feedback_text);
	}

	/**
	 * @see com.ixrino.cloudmessage.base.RenleTroActivity#addListeners()
	 */
	@Override
	public void addListeners() {
		// Add click listener to the send button
		sendButton.setOnClickListener(this);
	}

	/**
	 * @see com.ixrino.cloudmessage.base.RenleTroActivity#addBackgroundTasks()
	 */
	@Override
	public void addBackgroundTasks() {
		//Change if needed
	}

	/**
	 * @see com.ixrino.cloudmessage.base.RenleTroActivity#setAdapterIfAny()
	 */
	@Override
	public void setAdapterIfAny() {
		//Change if needed
	}

	/**
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the send button is handled; clicks from any other view are ignored.
		if(v.getId() == R.id.ui_activity_feedback_send_btn){
			sendFeedback();	
		}
	}
	
	/**
	 * Method to initiate sending
	 */
	private void sendFeedback() {
		// The raw text is read here and trimmed for both the check and the send, so "  hi " is
		// sent as "hi" and "   " gives the required-text toast.
		String text = feedbackText.getText().toString();
		// The network is checked first, so when offline the network toast appears even if the text
		// is blank.
		if (Utility.getInstance().isNetworkAvailable(this)) {
			if (text.trim().length() > 0) {
				submitFeedback(text.trim());
			} else {
				Utility.getInstance().showToast(this, getString(R.string.error_feedback_required));
			}
		} else {
			Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
		}
	}
	
	/**
	 * Method to make an api call to submit the feedback
	 * 
	 * @param feedback
	 */
	private void submitFeedback(String feedback) {
		// This activity is passed as the callback's listener, so the result comes back through
		// onSuccess or onFailure here.
		RetrofitCallback callback = new RetrofitCallback(this, 1000);
		// This route sends the member ID twice, plus the app version, the app name, the OS, the
		// hardware and the network type.
		if (FunctionalityReader.getInstance().getConstantBooleanValue("FEEDBACK_VIA_MESSAGING")) {
			feedbackCall = ((MessageApplication) getApplicationContext()).getRetrofitAuthenticatedMessagingClient().getMessagingService()
					.sendFeedbackViaMessaging(Utility.getInstance().getMemberId(), Utility.getInstance().getMemberId(), feedback,
							MessageApplication.getAppVersion(), FunctionalityReader.getInstance().getConstantStringValue("APP_NAME"),
							Constants.SystemInfo.OS, Constants.SystemInfo.HARDWARE, Utility.getInstance().getNetworkType(this));
		} else {
			// The other route identifies the user by access token instead of member ID and sends
			// the same device details.
			feedbackCall = ((MessageApplication) getApplicationContext()).getRetrofitAuthenticatedCmlmClient().getMessagingService()
					.sendFeedbackViaCMLM(Utility.getInstance().getAccessToken(), feedback, MessageApplication.getAppVersion(), FunctionalityReader.getInstance().getConstantStringValue("APP_NAME"),
							Constants.SystemInfo.OS, Constants.SystemInfo.HARDWARE, Utility.getInstance().getNetworkType(this));
		}
		// The call runs asynchronously. The field holds the latest call, so a second send replaces
		// the earlier reference.
		feedbackCall.enqueue(callback);
	}
	
	@Override
	public void onPreExecute() {
		// Shows the wait dialog with the sending message while the request is under way.
		initializeAndShowDialog(getString(R.string.wait_title), getString(R.string.msg_send_feedback), false);		
	}

	@Override
	public void onSuccess(ServerResponse data) {
		// A success response carries no data that is used; only the outcome matters.
		handleSendResult(true);
	}

	@Override
	public void onFailure(int responseCode) {
		// Every failure code gets the same handling, and the code itself is not used.
		handleSendResult(false);
	}
	
	/**
	 * Method to handle send status
	 * 
	 * @param status
	 */
	private void handleSendResult(boolean status) {
		// The progress dialog is hidden before the result dialog so the two never overlap.
		hideProgressDialog();
		showResultDialog(status);
	}

	@Override
	public void finish() {
		if (feedbackCall != null) {
			// Cancels any call still under way when the screen closes; the null check covers the
			// case where nothing was ever sent.
			feedbackCall.cancel();
		}
		super.finish();
	}
	
}
