/*
 * Lazily created singleton wrapper over one private SharedPreferences file, opened on first use by
 * initPreference with whatever Context the caller passes. Each put removes the key and writes the
 * new value in one editor and saves with commit, except putList, which stores a Gson JSON string
 * and saves with apply. Every accessor re-opens the file when the cached handle is null. Because
 * initPreference can be overridden, a subclass changes which file every inherited method reads and
 * writes.
 */
package com.ixrino.cloudmessage.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class AppPreference
	{

	/**
	 * Shared by getInstance, getPrefs and setPrefs; getPrefs returns it without creating it, so it
	 * is null until getInstance or setPrefs has run.
	 */
	private static AppPreference instance;
	/**
	 * Null until initPreference or setUserPreference sets it, which is why each accessor checks it
	 * first.
	 */
	private SharedPreferences userPreference;

	/**
	 * Opens the file named by NameKeys.Prefs.SESSION_NAME in private mode; HistoryPreference
	 * overrides this to open a different file.
	 */
	public void initPreference (Context context)
		{
		setUserPreference(context.getSharedPreferences(NameKeys.Prefs.SESSION_NAME, Context.MODE_PRIVATE));
		}

	public static AppPreference getInstance ()
		{
		// Builds the object on the first call and returns the same one afterwards; the file itself
		// is opened only on the first accessor call.
		if (instance == null)
			{
			instance = new AppPreference();
			}
		return instance;
		}

	public void putInt (Context context, String key, int value)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			editor.putInt(key, value);
			// commit writes to disk on the calling thread before returning.
			editor.commit();
			}
		}

	public void putLong (Context context, String key, long value)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			editor.putLong(key, value);
			editor.commit();
			}
		}

	public void putFloat (Context context, String key, float value)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			editor.putFloat(key, value);
			editor.commit();
			}
		}

	public void putList (Context context, String key, List<String> list)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			Gson gson = new Gson();
			// Stored as a JSON array string, for example ["a","b"], which getList parses back into
			// a list.
			editor.putString(key, gson.toJson(list));
			// Unlike the other puts, apply updates memory at once and writes to disk in the
			// background.
			editor.apply();
			}
		}

	public List<String> getList (Context context,String key, String defaultValue)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		Gson gson = new Gson();
		// A missing key falls back to defaultValue, which is parsed as JSON too, so it must be a
		// JSON array string or null; Gson returns null for a null string.
		List<String> obj = gson.fromJson(userPreference.getString(key, defaultValue), 
			    new TypeToken<List<String>>(){}.getType());
		return obj;	
		}

	public int getInt (Context context, String key)
		{
		return getInt(context, key, 0);
		}

	public int getInt (Context context, String key, int defaultVAlue)
		{
		// When the handle is not yet open, context must be non-null, since initPreference calls
		// getSharedPreferences on it.
		if (userPreference == null)
			{
			initPreference(context);
			}
		return userPreference.getInt(key, defaultVAlue);
		}

	public long getLong (Context context, String key)
		{
		return getLong(context, key, 0);
		}

	public long getLong (Context context, String key, long defaultVAlue)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		return userPreference.getLong(key, defaultVAlue);
		}

	public float getFloat (Context context, String key, float defaultVAlue)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		return userPreference.getFloat(key, defaultVAlue);
		}

	public void putString (Context context, String key, String value)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			editor.putString(key, value);
			editor.commit();
			}
		}

	public String getString (Context context, String key)
		{
		return getString(context, key, null);
		}

	public String getString (Context context, String key, String defaultValue)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		return userPreference.getString(key, defaultValue);
		}

	public void putBoolean (Context context, String key, boolean value)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			editor.remove(key);
			editor.putBoolean(key, value);
			editor.commit();
			}
		}

	public boolean getBoolean (Context context, String key, boolean defaultValue)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			return userPreference.getBoolean(key, defaultValue);
			}
		// Reached only if the file could not be opened; in that case the caller's default is
		// ignored and false is returned.
		return false;
		}

	public boolean getBoolean (Context context, String key)
		{
		return getBoolean(context, key, false);
		}

	/**
	 * Clears the session from preference
	 */
	public void clear ()
		{
		if (userPreference == null)
			{
			// The application-wide context is used because clear takes no Context argument.
			initPreference(MessageApplication.getMessageApplicationContext());
			}
		if (userPreference != null)
			{
			SharedPreferences.Editor editor = userPreference.edit();
			// Removes every key in this one file and commits synchronously; other preference files
			// are untouched.
			editor.clear();
			editor.commit();
			}
		}

	/**
	 * Remove item from session.
	 * 
	 * @param key
	 *            key of the item to remove
	 */
	public void remove (String key)
		{
		if (userPreference == null)
			{
			// As in clear, the application context opens the file when no handle is cached yet.
			initPreference(MessageApplication.getMessageApplicationContext());
			}
		if (userPreference != null)
			{
			userPreference.edit().remove(key).commit();
			}
		}

	public Map<String, ?> getAll (Context context)
		{
		if (userPreference == null)
			{
			initPreference(context);
			}
		if (userPreference != null)
			{
			return userPreference.getAll();
			}
		// Returns null, not an empty map, when the file could not be opened.
		return null;
		}

	public SharedPreferences getUserPreference ()
		{
		return userPreference;
		}

	public void setUserPreference (SharedPreferences userPreference)
		{
		this.userPreference = userPreference;
		}

	public static AppPreference getPrefs ()
		{
		return instance;
		}

	public static void setPrefs (AppPreference instance)
		{
		// Replacing the instance changes what getInstance and getPrefs return from then on;
		// passing null makes the next getInstance build a new one.
		AppPreference.instance = instance;
		}
	}
