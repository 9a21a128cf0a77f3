package com.ixrino.cloudmessage.recievers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import cloud.fenvomex.client.service.CPSGcmListenerService;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.bridalio.model.push.PushReceiverDTO;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.enums.PushType;
import com.tallenia.model.PushData;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming cloud pushes: updates the badge, then, unless the push is silent, shows a
 * notification and schedules a message fetch.
 */
public class BroadCastReceiver extends CPSGcmListenerService {

	public static final String BADGE = "badge";
	public static final String SOUND = "sound";

	private int channelIndex = 1;
	private String channelId = "channel-0" + channelIndex;
	private String channelName = "";
	private int importance = NotificationManager.IMPORTANCE_HIGH;
	private Handler handler = new Handler();
	private Random random = new Random();
	public static final String PUSH_TYPE = "push_type";
	public static final String QUICK_CHAT_TYPE = "quickchat";
	public static final String LIKE_TYPE = "like";
	public static final String LIVE_STREAM = "live_stream";
	public static final String THREAD = "thread";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// From data bundle , find badge number
		if (data.containsKey(BADGE)) {
			int badge = Integer.parseInt(data.getString(BADGE));
			Utility.getInstance().updateUnreadCountAndBadge(badge);
		}
		// A missing or non-"true" isSilentPush value parses as false, so pushes are shown by
		// default. Silent pushes still update the badge above.
		boolean isSilentPush = Boolean.parseBoolean(data.getString(
                "isSilentPush", "false"));
		if (!isSilentPush) {
			sendNotification(MessageApplication.getMessageApplicationContext(),
					data);
			scheduleMessageFetch(MessageApplication
					.getMessageApplicationContext());
		}
	}

	/**
	 * Method to decide whether to fetch the messages now or after some delay
	 * 
	 * @param context
	 */
	private void scheduleMessageFetch(final Context context) {
		// With the inbox visible, messages are fetched at once. Otherwise the fetch waits a random
		// 1 to 10 minutes; for example, nextInt returning 4 gives 5 minutes, or 300000 ms.
		if (Constants.isInboxScreenOn()) {
			Utility.getInstance().fetchMessage(context);
			return;
		} else {
			int minutes = random.nextInt(10) + 1;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Utility.getInstance().fetchMessage(context);
				}
			}, minutes * 60 * 1000);
		}
	}

	protected void sendNotification(Context context, Bundle data) {
		// A push with neither alert nor title shows no notification.
		if (data == null || !(data.containsKey("alert") || data.containsKey("title"))) {
			return;
		}
		String sound = null;
		NotificationCompat.Builder mBuilder;
		Random random = new Random();
		Intent pushNotifyIntent;
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pushNotifyIntent = new Intent(context, PushReceiverActivity.class);

		try{
			// Check whether it is a Quick Chat or LIKE push with thread data, or a Live Stream push
			if ((isQuickChatPush(data) || isLikePush(data)) && data.containsKey(THREAD)) {
				String chatMessageId = data.getString("chat_message_id");
				JSONObject threadObj = new JSONObject(data.getString(THREAD));
					pushNotifyIntent.putExtra(THREAD,
							new PushData(threadObj.getString("id"), threadObj.getString("name"),
									threadObj.getString("admin_id"), threadObj.getBoolean("is_group"),
									isLikePush(data), chatMessageId));
			} else if (isLiveStreamPush(data)) {
				// Check whether conference data available in push
				if (!data.containsKey("conference_id")
						|| !data.containsKey("conference_alias")){
					// A live stream push without both conference id and alias shows no
					// notification at all.
					return;
				}

				// stream_type defaults to "following" when the push omits it.
				String stream_type = "following";
				if(data.containsKey("stream_type")) {
					stream_type = data.getString("stream_type");
				}

				pushNotifyIntent.putExtra(LIVE_STREAM,
						new PushReceiverDTO(
								data.getString("alert"),
								data.getString("conference_id"),
								data.getString("conference_alias"),
								data.getString(PUSH_TYPE),
								data.getString(SOUND, ""),
								data.getString("stream_id"),
								data.getString("member_id"),
								stream_type));
			}
		}catch (JSONException e) {
			// Malformed thread JSON is only logged. The notification is still shown, and it opens
			// PushReceiverActivity without thread data.
			DebugHelper.trackException(e);
		}

		// Required because the activity is started from the application context rather than from
		// an activity.
		pushNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If Android version 8 or above, need to initiate Notification Channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Quick chat pushes get their own channel; every other push shares "channel-01".
			if (isQuickChatPush(data)) {
				channelId = "channel-02";
				channelName = "Quick Chat";
			} else {
				channelId = "channel-01";
				channelName = "Cloud Messaging";
			}
			mBuilder = new NotificationCompat.Builder(context, channelId);
			NotificationChannel notificationChannel = new NotificationChannel(channelId,
					channelName, importance);
			assert mNotificationManager != null;
			mBuilder.setChannelId(channelId);
			mNotificationManager.createNotificationChannel(notificationChannel);
		} else {
			mBuilder = new NotificationCompat.Builder(context);
		}

		// A random id serves as both the notification id and the PendingIntent request code. Each
		// push therefore gets its own notification, and FLAG_UPDATE_CURRENT does not replace the
		// extras of another push's intent.
		int pushId = random.nextInt();
		PendingIntent pushPendingIntent = PendingIntent.getActivity(context, pushId,
				pushNotifyIntent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);
		String msg = data.getString("alert");
		// The title falls back to the app name.
		String title = data.getString("title",
				context.getString(R.string.label_appname));
		sound = data.getString("sound", null);
		mBuilder.setContentTitle(title).setContentText(msg)
				.setSmallIcon(getIconId()).setLargeIcon(getIcon())
				.setAutoCancel(true).setContentIntent(pushPendingIntent);
		boolean sound_ = AppPreference.getInstance().getBoolean(context,
				"notifyAudioOption", true);
		boolean vibrate = AppPreference.getInstance().getBoolean(context,
				"notifyVibrOption", true);
		// The explicit vibration pattern is cleared, so any vibration comes only from the defaults
		// set below.
		mBuilder.setVibrate(null);
		Uri notificationSound = null;

		/*Setting Sound Resource*/
		if ((isQuickChatPush(data) || isLikePush(data)) && sound_ && sound != null) {
			String file_name = FileExplorerUtils.INSTANCE.removeExtension(sound);
			notificationSound = Uri.parse("android.resource://" + getPackageName() + "/raw/"+file_name);
		}
		mBuilder.setSound(notificationSound);

		// With both sound and vibration settings off, no defaults are set.
		if (sound_ || vibrate) {
			if (isQuickChatPush(data) || isLikePush(data)) {
				// The default sound is added only when no custom sound was given and sound is on;
				// vibration is added only when vibration is on.
				int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;
				if (sound == null && sound_)
					defaults |= Notification.DEFAULT_SOUND;
				mBuilder.setDefaults(defaults);
			} else {
				// Other pushes: both settings on gives sound and vibration, vibration only gives
				// vibration, and sound only gives sound.
				int quality = Notification.DEFAULT_SOUND;
				if (vibrate && sound_)
					quality = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;
				else if (vibrate)
					quality = Notification.DEFAULT_VIBRATE;
				mBuilder.setDefaults(quality);
			}
		}
		assert mNotificationManager != null;
		mNotificationManager.notify(pushId, mBuilder.build());
	}

	/***
	 * Get Icon id for notification
	 *
	 * @return
	 */
	protected int getIconId() {
		// Below Lollipop, the full app icon is used as the small icon.
		int icon;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			icon = R.drawable.icn_notify;
		else
			icon = R.drawable.icon;
		return icon;
	}

	/***
	 * Returns Icon which is associated with app.
	 *
	 * @return
	 */
	protected Bitmap getIcon() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
	}

	/**
	 * Check whether the push is for quick chat or not
	 *
	 * @param data bundle containing push type
	 * @return true if push type is for QuickChat , false otherwise
	 */
	private boolean isQuickChatPush(Bundle data) {
		String pushType = data.getString(PUSH_TYPE);
		return PushType.QUICK_CHAT.getValue().equals(pushType);
	}

	/**
	 * Check whether the push is for like or not
	 *
	 * @param data bundle containing push type
	 * @return true if push type is for quick chat like , false otherwise
	 */
	private boolean isLikePush(Bundle data) {
		String pushType = data.getString(PUSH_TYPE);
		return PushType.LIKE.getValue().equals(pushType);
	}

	/**
	 * Check whether the push is for live stream or not
	 *
	 * @param data bundle containing push type
	 * @return true if push type is for live stream , false otherwise
	 */
	private boolean isLiveStreamPush(Bundle data) {
		String pushType = data.getString(PUSH_TYPE);
		return PushType.LIVE_STREAM.getValue().equals(pushType);
	}
}
