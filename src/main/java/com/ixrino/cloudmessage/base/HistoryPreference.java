/*
 * Gives the same accessors as AppPreference, but backed by a separate private file, "UserHistory",
 * in its own singleton.
 */
package com.ixrino.cloudmessage.base;

import android.content.Context;

import java.util.Map;

public class HistoryPreference extends AppPreference
	{

	private static HistoryPreference historyInstance;

	@Override
	public void initPreference (Context context)
		{
		setUserPreference(context.getSharedPreferences("UserHistory", Context.MODE_PRIVATE));
		}

	@Override
	public Map<String, ?> getAll (Context context)
		{
		if (getUserPreference() == null)
			{
			initPreference(context);
			}
		if (getUserPreference() != null)
			{
			return getUserPreference().getAll();
			}
		return null;
		}

	/**
	 * Hides rather than overrides AppPreference.getInstance, so the class named at the call site
	 * decides which singleton and file are used.
	 */
	public static HistoryPreference getInstance ()
		{
		if (historyInstance == null)
			{
			historyInstance = new HistoryPreference();
			}
		return historyInstance;
		}
	}
