/*
 * Manages push subscription and its removal at logout. The static path creates an endpoint, stores
 * its ARN, then attaches user data. A static flag stops refreshSubscription from starting a second
 * subscription until a callback clears it. An instance drives logout: unSubscribeTopics creates
 * the Handler and calls the logout function. Failures retry every 5 seconds until the attempts run
 * out. On success, unSubscribePush clears the member id from the client's custom data and then
 * calls logoutCommand.onLogout.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;
import android.os.Handler;

import cloud.fenvomex.client.listener.EndpointCreationListener;
import cloud.fenvomex.client.listener.UpdateAttributesListener;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.commands.LogoutCommand;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bridalio.misc.LSAppPreference;
import com.bridalio.utilities.LSFirebaseFunctionUtility;
import com.renleTro.cloudMobileClient.MobileClientWrapper;
import com.renleTro.common.CustomProgressDialog;
import com.renleTro.common.ProgressDialogUtility;
import com.splunk.mint.Mint;

/**
 * This class will be responsible for Subscription and Unsubscription cases
 */
public class PushUtils implements OnFailureListener, OnSuccessListener<Object> {

	private LogoutCommand logoutCommand;
	private boolean showProgress;
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Shared by all callers. It is true from the start of subscribePush until one of its three
	 * callbacks runs.
	 */
	private static boolean subscriptionInProgress;
	private Handler handler;
	/**
	 * Decremented before each call, which gives three attempts in all: 3 becomes 2, then 1, then
	 * 0, and a failure at 0 gives up.
	 */
	private int retryCount = 3;

	private final Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {

			retryLogout();
		}
	};

	/**
	 * Blocks the no-argument form; instances come from the three-argument constructor.
	 */
	private PushUtils() {
		throw new IllegalStateException("QCUtility class");
	}

	public PushUtils(LogoutCommand logoutCommand, Context context, boolean showProgress) {
		this.logoutCommand = logoutCommand;
		this.showProgress = showProgress;
		this.context = context;
	}

	public static void subscribePush(final String memberId) {

		if (MobileClientWrapper.getCloudMobileClient() != null) {
			// Set only when a client exists; with no client, nothing happens and the flag keeps
			// its old value.
			subscriptionInProgress = true;

			MobileClientWrapper.getCloudMobileClient().createEndpoint(new EndpointCreationListener() {
				@Override
				public void onEndpointCreated(String arn) {
					// The ARN is saved before the user data is sent, so it is kept even if setting
					// the attributes fails.
					storeEndpointArn(arn);
					MobileClientWrapper.getCloudMobileClient()
							.setCustomData(CustomUserDataUtils.getUserData(memberId, Utility
									.getInstance().isPrimaryUser()), new UpdateAttributesListener() {
								@Override
								public void onAttributesUpdated() {
									subscriptionInProgress = false;
								}

								@Override
								public void onError(String message) {
									subscriptionInProgress = false;
								}
							});
				}

				@Override
				public void onError(String errorMessage) {
					subscriptionInProgress = false;
				}
			});
		}
	}

	/**
	 * False when no mobile client is available.
	 */
	public static boolean isForceRefreshNeeded() {

		return MobileClientWrapper.getCloudMobileClient() != null ? MobileClientWrapper
				.getCloudMobileClient().isForceRefreshRequired() : false;
	}

	public static void refreshFcmTokenIfNeeded() {

		if (MobileClientWrapper.getCloudMobileClient() != null) {
			MobileClientWrapper.getCloudMobileClient().refreshFcmTokenIfNeeded();
		}
	}

	private static void storeEndpointArn(String endpointArn) {

		AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(),
				NameKeys.Prefs.END_POINT_ARN, endpointArn);

		LSAppPreference.INSTANCE.putString(MessageApplication.getMessageApplicationContext(),
				NameKeys.Prefs.END_POINT_ARN, endpointArn);
	}

	public static void refreshSubscription() {

		String memberId = Utility.getInstance().getMemberId();
		// Does nothing without a member id or while a subscription is already running.
		if (memberId != null && memberId.length() > 0) {
			if(!subscriptionInProgress) {
				PushUtils.subscribePush(memberId);
			}
		}
	}

	/**
	 * Sends custom data with an empty member id. Logout completes only after the update succeeds;
	 * an update error or a lost network shows the network message and the user stays logged in.
	 */
	public void unSubscribePush() {

		if (Utility.getInstance().isNetworkAvailable(context)) {

			MobileClientWrapper.getCloudMobileClient()
					.setCustomData(
							CustomUserDataUtils.getUserData("",
									Utility.getInstance().isPrimaryUser()),
							new UpdateAttributesListener() {

								@Override
								public void onAttributesUpdated() {

									PushUtils.this.hideDialogIfShowing();
									logoutCommand.onLogout();
								}

								@Override
								public void onError(String errorMessage) {

									showNetworkError();
								}
							});
		} else {
			showNetworkError();
		}
	}

	/**
	 * Each call uses up one attempt, and this object receives both the success and the failure
	 * callback.
	 */
	private void retryLogout() {

		retryCount--;
		LSFirebaseFunctionUtility.INSTANCE.callLogoutActionFunction(context,
				Utility.getInstance().getMemberId(), this, this);
	}

	@Override
	public void onSuccess(Object o) {
		// Drops any retry already queued, so the logout function is not called again after it
		// succeeded.
		cancelRetry();
		unSubscribePush();
	}

	private void cancelRetry() {
		handler.removeCallbacks(retryRunnable);
	}

	@Override
	public void onFailure(Exception e) {
		// All attempts used: report the exception and show the error rather than schedule another
		// call.
		if (retryCount == 0) {
			Mint.logException(e);
			showNetworkError();
			cancelRetry();
		} else {
			// Retries 5000 ms later on this Handler's thread, through retryRunnable.
			handler.postDelayed(retryRunnable, 5000L);
		}
	}

	public void unSubscribeTopics() {
		// Without a network nothing is shown and no logout starts.
		if (Utility.getInstance().isNetworkAvailable(context)) {
			if (showProgress) {
				showProgressDialog();
			}
			try {
				// Must be set before the first call, because onFailure and onSuccess use it. new
				// Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one.
				handler = new Handler();
				retryLogout();
			} catch (Exception ex) {
				showNetworkError();
			}

		}
	}

	public void showProgressDialog() {

		// Dismisses any earlier dialog before creating a new one.
		hideDialogIfShowing();

		createProgressDialog();
		ProgressDialogUtility.INSTANCE.showProgressDialog(progressDialog,
				context.getString(R.string.wait_title), context.getString(R.string.msg_logging_out), false);
	}

	private void createProgressDialog() {

		progressDialog = new CustomProgressDialog(context);
	}

	public void hideDialogIfShowing() {

		// Acts only when progress was requested, the same condition under which unSubscribeTopics
		// showed the dialog.
		if (showProgress) {
			ProgressDialogUtility.INSTANCE.dismissProgressDialog(progressDialog);
			progressDialog = null;
		}
	}


	private void showNetworkError() {

		hideDialogIfShowing();
		// Closes the dialog first, then shows the network-unavailable toast.
		Utility.getInstance().showToast(this.context, context.getString(R.string.error_network_unavailable));
	}
}
