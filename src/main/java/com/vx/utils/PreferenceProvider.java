/*
 * Wraps one private SharedPreferences file. getPrefInstance builds a new wrapper on each call, but
 * Android hands back the same preferences object for the same name within a process, so every
 * wrapper sees the others' writes.
 */
package com.vx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in the SharedPreferences file "MoSIP". Strings default to "",
 * booleans to false and ints to 0.
 */
public class PreferenceProvider {

	private final SharedPreferences prefs;

	public PreferenceProvider(Context context) {
		prefs = context.getSharedPreferences("MoSIP", Context.MODE_PRIVATE);
	}

	public static PreferenceProvider getPrefInstance(Context context) {
		return new PreferenceProvider(context);
	}

	public String getPrefString(String key) {
		return prefs.getString(key, "");
	}

	public void setPrefString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a get right
		// after it already returns the new value.
		prefs.edit().putString(key, value).apply();
	}

	public boolean getPrefBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setPrefBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public int getPrefInt(String key) {
		return prefs.getInt(key, 0);
	}
}
