package com.garletix.anping;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The screen's settings, kept in the app's SharedPreferences so that the activity and the
 * service see the same values whatever context they pass.
 */
public class MyPreferences {
	private SharedPreferences mPreferences;

	private MyPreferences(Context context) {
		mPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static MyPreferences instance(Context context) {
		return new MyPreferences(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}
