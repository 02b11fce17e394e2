package com.brivotra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores objects as JSON strings in a SharedPreferences file.
 */
public class PreferencesCapableObjectStoring {

	private final SharedPreferences mPreferences;
	private final SharedPreferences.Editor mEditor;
	private final Gson mGson = new Gson();

	public PreferencesCapableObjectStoring(Context context, String preferencesName) {
		mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public void putObject(String key, Object value) {
		mEditor.putString(key, mGson.toJson(value));
	}

	public boolean commit() {
		return mEditor.commit();
	}

	/** Returns null when nothing is stored under the key. */
	public <T> T getObject(String key, Class<T> cls) {
		String json = mPreferences.getString(key, null);
		return json == null ? null : mGson.fromJson(json, cls);
	}
}
