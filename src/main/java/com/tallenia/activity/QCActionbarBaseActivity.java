/*
 * Base activity that sets up the action bar according to which creation variant a subclass calls,
 * and keeps a pool of async tasks together with a UI-thread handler that runs background work.
 * Each creation variant sets the display flags first, then applies them in setupActionBar, then
 * creates the pool. resumeTasks posts a BACKGROUND_TASKS message, and the handler answers it by
 * calling the subclass's addBackgroundTasks. onPause records whether such a message was pending,
 * cancels it and kills the pool's tasks; onResume posts it again if one was pending. It also holds
 * a single progress dialog with show and hide helpers.
 */
package com.tallenia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.renleTro.common.CustomProgressDialog;
import com.renleTro.common.ProgressDialogUtility;
import com.tallenia.async.AsyncPool;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IAsyncHandler;
import com.tallenia.listener.IResponse;
import com.tallenia.utils.AsyncExecutor;
import com.tallenia.utils.ToastUtils;

public abstract class QCActionbarBaseActivity extends AppCompatActivity implements IAsyncHandler, IResponse {
	/**
	 * Message code the handler maps to addBackgroundTasks, and the code onPause checks and
	 * removes.
	 */
	protected static final int BACKGROUND_TASKS = 1;
	protected CustomProgressDialog progressDialog;
	private AsyncPool taskPool;
	private boolean customActionBar;
	/**
	 * -1 means no options menu; only the onCreate(Bundle, int) and onCreateProgressive(Bundle,
	 * int) variants set it.
	 */
	private int menuResId = -1;
	private boolean progressiveMode;
	/**
	 * True only between an onPause that found a pending BACKGROUND_TASKS message and the next
	 * onResume.
	 */
	private boolean rescheduleOnResume;

	/**
	 * Unlike the other variants, this one never calls setupActionBar, so the action bar keeps its
	 * default display flags.
	 */
	protected void onCreateWithoutActionBar(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customActionBar = true;
		progressiveMode = false;
		initializePool();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customActionBar = true;
		progressiveMode = false;
		setupActionBar();
		initializePool();
	}

	protected void onCreate(Bundle savedInstanceState, boolean isTabLayoutNeeded) {
		super.onCreate(savedInstanceState);
		customActionBar = isTabLayoutNeeded;
		progressiveMode = false;
		setupActionBar();
		initializePool();
	}

	protected void onCreate(Bundle savedInstanceState, int menuRes) {
		super.onCreate(savedInstanceState);
		customActionBar = false;
		progressiveMode = false;
		menuResId = menuRes;
		setupActionBar();
		initializePool();
	}

	protected void onCreateProgressive(Bundle savedInstanceState, int menuRes) {
		super.onCreate(savedInstanceState);
		customActionBar = false;
		progressiveMode = true;
		menuResId = menuRes;
		setupActionBar();
		initializePool();
	}

	protected void onCreateProgressive(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customActionBar = false;
		progressiveMode = true;
		setupActionBar();
		initializePool();
	}

	/**
	 * Example: customActionBar true and progressiveMode false shows only the custom view, with
	 * home, logo, up and title off. customActionBar false shows the custom view off and the other
	 * four on. progressiveMode true turns all five on.
	 */
	protected void setupActionBar() {
		if (getSupportActionBar() == null)
			return;
		getSupportActionBar().setDisplayShowCustomEnabled(customActionBar || progressiveMode);
		getSupportActionBar().setDisplayShowHomeEnabled(!customActionBar || progressiveMode);
		getSupportActionBar().setDisplayUseLogoEnabled(!customActionBar || progressiveMode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(!customActionBar || progressiveMode);
		getSupportActionBar().setDisplayShowTitleEnabled(!customActionBar || progressiveMode);
	}

	@Override
	public void onResume() {
		// Creates the pool before anything can reschedule, since resumeTasks does nothing while
		// taskPool is null.
		initializePool();
		super.onResume();
		if (rescheduleOnResume) {
			// The flag is cleared before rescheduling, so one pause leads to at most one reposted
			// message.
			rescheduleOnResume = false;
			resumeTasks();
		}
	}

	@Override
	public void onPause() {
		// hasMessages must be read before removeMessages, or it would always report false.
		rescheduleOnResume = uiHandler.hasMessages(BACKGROUND_TASKS);
		uiHandler.removeMessages(BACKGROUND_TASKS);
		killAllTasks();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void resumeTasks() {
		// Posts nothing when the pool is null or reports itself active; otherwise it waits 3000 ms
		// for an empty pool and 100 ms for a non-empty one.
		if (taskPool != null && !taskPool.isActive())
			uiHandler.sendEmptyMessageDelayed(BACKGROUND_TASKS,
					taskPool.isEmpty() ? 3000L : 100L);
	}

	/**
	 * To initialize UI thread handler
	 */
	private Handler uiHandler = new Handler() {
		// A no-argument Handler is bound to the looper of the thread that builds the activity, so
		// addBackgroundTasks runs there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACKGROUND_TASKS:
				addBackgroundTasks();
				break;
			}
		}
	};

	/**
	 * To kill all oncoming tasks
	 */
	@Override
	public void killAllTasks() {
		// The pool object is kept, so later executeAsync calls reuse it.
		if (taskPool != null) {
			taskPool.removeAllFromPool();
			taskPool.setActive(false);
		}
	}

	@Override
	public void initializePool() {
		if (taskPool == null)
			taskPool = new AsyncPool();
	}

	@Override
	public void onDestroy() {
		uiHandler.removeMessages(BACKGROUND_TASKS);
		killAllTasks();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		killAllTasks();
	}

	@Override
	public void invokebackgroundTasks(BaseAsyncTask... tasks) {
		// Clears the pool first, so afterwards it holds only these tasks; a null array or null
		// entries are skipped.
		killAllTasks();
		initializePool();
		if (tasks != null) {
			for (BaseAsyncTask task : tasks) {
				if (task != null)
					executeAsync(task);
			}
		}
	}

	/**
	 * To add  background tasks
	 */
	abstract public void addBackgroundTasks();

	/**
	 * Adds the task to the pool and executes it
	 */
	public void executeAsync(BaseAsyncTask task) {
		if (task != null) {
			if (taskPool == null)
				initializePool();
			// The task is registered in the pool before it starts, so killAllTasks can reach it.
			taskPool.addToPool(task);
			AsyncExecutor.executeAsyncTask(task);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (menuResId != -1) {
			getMenuInflater().inflate(menuResId, menu);
		}
		// Returns true even when nothing was inflated, so the menu is still created.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up button goes through onBackPressed, which also kills tasks; the method returns
		// true for every item, so subclasses must override it to handle other items.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onStarted(String errorMessage) {
	}

	@Override
	public void onFinished(boolean loadMoreItems, Object extraContent, String errorMessage) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(String message, String errorDetails) {
		onCancelled();
		// Only errorDetails is shown, and only when it is non-null.
		if (errorDetails != null)
			ToastUtils.showToast(this, errorDetails);
	}

	/**
	 * Initialize and show progress dialog
	 *
	 * @param message message to show
	 * @param title   title of dialog
	 */
	public void initializeAndShowDialog(String title, String message, Boolean isHideStatus) {
		// Any earlier dialog is dismissed first, so progressDialog holds at most one dialog.
		hideProgressDialog();
		initializeProgressDialog();
		ProgressDialogUtility.INSTANCE.showProgressDialog(progressDialog, title, message, isHideStatus);
	}

	/**
	 * Initialize progress dialog
	 */
	protected void initializeProgressDialog() {
		progressDialog = new CustomProgressDialog(this);
	}

	/**
	 * Hide progress dialog
	 */
	public void hideProgressDialog() {
		ProgressDialogUtility.INSTANCE.dismissProgressDialog(progressDialog);
		// Clearing the field makes the next initializeAndShowDialog build a fresh dialog.
		progressDialog = null;
	}
}
