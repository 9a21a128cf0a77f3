/*
 * On any broadcast, and only while a user is logged in, it flags the app as updated, reinitialises
 * cloud config, clears three stored keys and starts user validation.
 */
package com.ixrino.cloudmessage.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.async.ValidateUserTask;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.utils.Utility;

public class PackageReplacedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        // If no user logged in and application updated then no need to do anything. Just return from here.
        if (!Utility.getInstance().isUserLoggedIn()) {
            return;
        }
		Utility.setHasAppUpdatedFlag(context, true);
		((MessageApplication) MessageApplication.getMessageApplicationContext()).initCloudConfig(true);
		// These keys are removed before ValidateUserTask starts, so the task never reads their
		// earlier stored values.
		AppPreference.getInstance().remove("application_settings");
		AppPreference.getInstance().remove("last_user_status_check");
		AppPreference.getInstance().remove("last_push_subscription_check");
		new ValidateUserTask(context, true).execute();
	}
}
