package com.ixrino.cloudmessage.base;

/**
 * Base of the app's screens. On top of the action bar handling and task pool of
 * ActionbarBaseActivity, each screen splits its set-up into finding its views, attaching its
 * listeners and binding its adapters; subclasses call these from onCreate in that order.
 */
public abstract class RenleTroActivity extends ActionbarBaseActivity
	{

	/**
	 * Finds the views of the content layout. Runs after setContentView.
	 */
	protected abstract void initUIComponents ();

	/**
	 * Attaches listeners to the views found by initUIComponents.
	 */
	protected abstract void addListeners ();

	/**
	 * Binds the screen's lists to their adapters, if it has any.
	 */
	protected abstract void setAdapterIfAny ();
	}
