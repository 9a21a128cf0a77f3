/*
 * Resolves functionality settings from two places: constants on the app's Functionality class,
 * loaded by reflection as the package name plus ".Functionality", and values kept in
 * AppPreference. Boolean reads and getConstantIntValueFromLocal use the reflected field as the
 * default of a preference lookup, so a value stored through setDynamicCloudConfig overrides the
 * built-in one. String and Class reads use only the reflected field, and the other int reads use
 * only preferences. On a reflection failure the exception goes to DebugHelper and the read falls
 * back to 0, false, "" or null.
 */
package com.ixrino.cloudmessage.utils;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;

import java.lang.reflect.Field;
import java.util.List;

/**
 * This class is to be responsible for reading constants from the .Functionality
 * class
 */
public final class FunctionalityReader {

	private String packageName;
	/**
	 * Created on the first getInstance call; the constructor needs the application context to
	 * exist by then.
	 */
	private static FunctionalityReader instance = null;

	private FunctionalityReader() {

		// Read once; every reflective lookup builds its class name from this, for example "a.b"
		// plus ".Functionality".
		packageName = MessageApplication.getMessageApplicationContext().getPackageName();
	}

	public static FunctionalityReader getInstance() {
		if (instance == null) {
			instance = new FunctionalityReader();
		}
		return instance;

	}

	public boolean getConstantBooleanValue(String id) {

		return readBooleanConstant(".Functionality", id);
	}

	public String getConstantStringValue(String id) {

		return readStringConstant(".Functionality", id);
	}

	/**
	 * Reads only the stored preference and never the Functionality field.
	 */
	public int getConstantIntValue(String id) {

		return readIntPreference(".Functionality", id);
	}

	/**
	 * A stored 0 counts as unset. With a stored 0 and defValue 50, the caller gets 50.
	 */
	public int getConstantIntValue(String id, int defValue) {

		return readIntPreferenceWithDefault(".Functionality", id, defValue);
	}

	/**
	 * Unlike the other int reads, this one uses the Functionality field as the fallback when
	 * nothing is stored.
	 */
	public int getConstantIntValueFromLocal(String id) {

		return readIntConstant(".Functionality", id);
	}


	private int readIntConstant(String path, String id) {

		int stringValue = 0;
		Class<?> clazz;
		Field field;
		try {
			clazz = Class.forName(packageName + path);
			field = clazz.getField(id);
			// For a static field the instance argument of getInt is ignored, so the 0 passed here
			// has no effect. The field's value becomes the preference default.
			stringValue = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), id, field.getInt(0));
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
			DebugHelper.trackException(e);
		}

		return stringValue;
	}

	private int readIntPreference(String path, String id) {

		int stringValue = 0;
		try {
			stringValue = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), id);
		} catch (IllegalArgumentException e) {
			DebugHelper.trackException(e);
		}

		return stringValue;
	}

	private int readIntPreferenceWithDefault(String path, String id, int defValue) {

		int stringValue = 0;
		try {
			stringValue = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), id, defValue);
		} catch (IllegalArgumentException e) {
			DebugHelper.trackException(e);
		}
		// Also covers the case where getInt threw and stringValue stayed 0.
		if (stringValue == 0) {
			return defValue;
		}
		return stringValue;
	}

	private boolean readBooleanConstant(String path, String id) {

		boolean boolValue = false;
		Class<?> clazz;
		Field field;
		try {
			clazz = Class.forName(packageName + path);
			field = clazz.getField(id);
			// A stored boolean wins. The field's value is used only when no preference exists
			// under the same key.
			boolValue = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), id,
					field.getBoolean(false));
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
			DebugHelper.trackException(e);
		}

		return boolValue;
	}

	private String readStringConstant(String path, String id) {

		String stringValue = "";
		Class<?> clazz;
		Field field;
		try {
			clazz = Class.forName(packageName + path);
			field = clazz.getField(id);
			// Returns the compile-time string as it is; a stored preference with this key is not
			// consulted.
			stringValue = (String) field.get("");
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
			DebugHelper.trackException(e);
		}

		return stringValue;
	}

	/**
	 * Writes under the same key the readers use, so a later boolean or local int read returns this
	 * value instead of the built-in constant.
	 */
	public void setDynamicCloudConfig(String key, boolean value) {

		AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), key, value);
	}

	public void setDynamicCloudConfig(String key, int value) {

		AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), key, value);
	}

	public void setDynamicCloudConfig(String key, List<String> value) {

		AppPreference.getInstance().putList(MessageApplication.getMessageApplicationContext(), key, value);
	}

	public Class getConstantClassValue(String id) {

		return readClassConstant(".Functionality", id);
	}
	private Class readClassConstant(String path, String id) {

		Class stringValue = null;
		Class<?> clazz;
		Field field;
		try {
			clazz = Class.forName(packageName + path);
			field = clazz.getField(id);
			// Expects a static field holding a Class object; returns null when the lookup fails.
			stringValue =  (Class)field.get(null);
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
			DebugHelper.trackException(e);
		}

		return stringValue;
	}
}
