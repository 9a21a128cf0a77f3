/*
 * Launch screen that closes a duplicate launcher instance, picks the next screen, scales the logo
 * in over one second and then opens that screen. Login must be allowed and a member ID stored to
 * reach the configured default landing screen; otherwise UserSession opens. When the animation
 * starts, a raised app version code is saved and the search update time is reset. When it ends,
 * the app update state may be reset before the splash finishes.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;
import com.ixrino.cloudmessage.utils.VersionUpdateUtil;

public class Splash extends RenleTroActivity implements Animation.AnimationListener
{
	private RelativeLayout logoLayout;
	private Intent nextIntent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// finish() does not stop onCreate, so the rest of the setup below still runs.
		finishIfDuplicateLauncher();
		setContentView(R.layout.ui_activity_splash);

		initUIComponents();
		prepareNextIntent();
		startLogoAnimation();
		MessageApplication.updateAndroidSecurityProvider(this);
	}

	private void finishIfDuplicateLauncher()
	{
	    // A launcher intent arriving when this activity is not the task root means the app was
	    // already running, so the extra instance closes.
	    if (!isTaskRoot()) {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
	            finish();
	        }
	    }
	}

	private void startLogoAnimation()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Scales from 0 to full size on both axes about the parent's centre. fillAfter
				// keeps the final size.
				ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
														Animation.RELATIVE_TO_PARENT, 0.5f,
														Animation.RELATIVE_TO_PARENT, 0.5f);
				animation.setFillAfter(true);
				animation.setDuration(1000);
				logoLayout.setAnimation(animation);
				animation.setAnimationListener(Splash.this);
				logoLayout.startAnimation(animation);
			}
		});
	}

	private void prepareNextIntent()
	{
		String strAdId = AppPreference.getInstance().getString(this, NameKeys.Prefs.MEMBER_ID);
		Boolean bLogin = AppPreference.getInstance().getBoolean(this, IntentLabels.ALLOW_LOGIN.getKey());
		Class<?> defaultscreen = FunctionalityReader.getInstance().getConstantClassValue("DEFAULT_LANDING_SCREEN");
		
		// Both conditions are needed, so an empty stored member ID always leads to UserSession.
		if (bLogin && strAdId.length() > 0)
		{
			// Once the application is launched and a member id is present then this launched event will be tracked.
			nextIntent = new Intent(this, defaultscreen);
			((MessageApplication) MessageApplication.getMessageApplicationContext()).trackAppLaunchedEvent();	
		}	
		else
			nextIntent = new Intent(this, UserSession.class);
	}

	@Override
	public void initUIComponents()
	{
		logoLayout = (RelativeLayout) findViewById(R.id.ui_activity_splash_layout);
		getSupportActionBar().hide();
	}

	@Override
	public void addListeners()
	{
		
	}
	
	@Override
	public void addBackgroundTasks()
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		int currentAppVersionCode = Utility.getInstance().getCurrentAppVersionCode();
        // Runs only when the installed version code is higher than the stored one, so it fires
        // once per upgrade.
        if(currentAppVersionCode > Utility.getInstance().getVersionCode())
        {
        	 Utility.getInstance().setVersionCode(currentAppVersionCode);
        	 Utility.getInstance().resetSearchUpdateCallTime();
        }
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		String currentAppVersion = Utility.getInstance().getCurrentAppVersion();
        // On the first run, the default equals the current version, so the reset below happens.
        String appPreviousVersion = AppPreference.getInstance().getString(this, "AppUpdateVer", currentAppVersion);
        
        if(appPreviousVersion.equals(currentAppVersion) || VersionUpdateUtil.isVersionChange(currentAppVersion, appPreviousVersion))
        {
        	Utility.getInstance().resetAppUpdates();
        }
		
		// The splash finishes before the next screen starts, which keeps it out of the back stack.
		finish();
		startActivity(nextIntent);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void setAdapterIfAny()
	{
		
	}
}
