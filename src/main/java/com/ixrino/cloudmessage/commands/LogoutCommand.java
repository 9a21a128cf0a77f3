/*
 * Logs the user out in two stages. executeCommand builds a PushUtils around this command and
 * unsubscribes either from topics or from push, depending on the ENABLE_LIVE_STREAM setting.
 * onLogout performs the local teardown and ends by opening the session screen in a fresh task.
 * onLogout is not called from this class; the command hands itself to PushUtils, which is how it
 * can be reached.
 */
package com.ixrino.cloudmessage.commands;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.activity.UserSession;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.services.DraftService;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.utils.BadgeUtility;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.MarketUtils;
import com.ixrino.cloudmessage.utils.PushUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.bridalio.utilities.LSGeneralUtility;
import com.velsarix.service.MediaService;
import com.tallenia.config.Config;
import com.tallenia.utils.QCAppPreference;

public class LogoutCommand implements ICommand {
	private Context context;
	private boolean logoutAll;

	public LogoutCommand(Context context, boolean logoutAll) {
		this.context = context;
		this.logoutAll = logoutAll;
	}

	@Override
	public void executeCommand() {
		// Passing this gives PushUtils a way back to onLogout, and logoutAll is forwarded
		// unchanged.
		PushUtils pushUtils = new PushUtils(this, context, logoutAll);
		if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_LIVE_STREAM")) {
			pushUtils.unSubscribeTopics();
		} else {
			pushUtils.unSubscribePush();
		}
	}

	public void onLogout() {
		logLogoutEvent();
		clearAllNotifications(context);

		if(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_LIVE_STREAM")
				&& Utility.isLiveStreamAvailable()) {
			LSGeneralUtility.INSTANCE.clearAllLiveStreamData(context);
		}
		Intent intent = new Intent();
		BadgeUtility.getInstance().resetBadgeCount(context);
		// The selected market code is read and preserved before logoutUser is called.
		MarketUtils.getInstance().preserverSelectedMarket(MarketUtils.getInstance().getMarketCode());
		Utility.getInstance().logoutUser(context);
		Intent outBoxIntent = new Intent();
		outBoxIntent.setClass(context, OutboxService.class);
		// Both background services are stopped with explicit intents. stopService simply returns
		// false when a service is not running.
		context.stopService(outBoxIntent);
		Intent draftIntent = new Intent();
		draftIntent.setClass(context, DraftService.class);
		context.stopService(draftIntent);
		// Download listeners receive a KILL event with no payload.
		EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.KILL, null);
		// onDestroy is invoked directly on the MediaService instance, and only when the service is
		// reported running.
		if(Utility.isMyServiceRunning(MediaService.class, context)){
			MediaService.getInstance().onDestroy();
		}
		// The video resolution preference is reset to the locally configured default compression
		// in both preference stores, so the next session starts from that default.
		int compressionSize = FunctionalityReader.getInstance().getConstantIntValueFromLocal("DEFAULT_VIDEO_COMPRESSION");
		AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(),
				"video_resolution", compressionSize);

		QCAppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(),
				"video_resolution", compressionSize);

		// CLEAR_TASK together with NEW_TASK clears the existing task and makes UserSession the
		// root of a new one, so Back cannot return to screens of the logged-out session.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		Config.closeFirebaseClient();
		intent.setClass(context, UserSession.class);
		context.startActivity(intent);

	}

	private void logLogoutEvent() {
		FirebaseTracker.getInstance().logGenericEvent("Application",
				"Logout", "logout");
	}

	/**
	 * Cancels every notification this app has posted. It is static so callers can use it without a
	 * command instance.
	 */
	public static void clearAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
