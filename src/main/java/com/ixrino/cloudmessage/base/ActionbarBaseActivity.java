/*
 * Base activity that marks the app as in the foreground and, on each resume with a network
 * available, asks Utility to check the version update call time.
 */
package com.ixrino.cloudmessage.base;

import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.activity.QCActionbarBaseActivity;

public abstract class ActionbarBaseActivity extends QCActionbarBaseActivity
	{

	@Override
	public void onResume ()
		{
		Constants.setIsAppInForeground(true);
		super.onResume();

		Utility utility = Utility.getInstance();
		if (utility.isNetworkAvailable(this))
			{
			utility.checkVersionUpdateCallTime(this);
			String id = utility.getMemberId();
			// The search update check runs only when the stored member id is a non-empty string.
			if (id.length() > 0)
				{
				utility.checkSearchUpdateCallTime(this);
				}

			}

		}

	@Override
	public void onPause ()
		{
		Constants.setIsAppInForeground(true);
		super.onPause();
		}

	@Override
	public void onStop ()
		{
		Constants.setIsAppInForeground(false);
		super.onStop();
		}
	}
