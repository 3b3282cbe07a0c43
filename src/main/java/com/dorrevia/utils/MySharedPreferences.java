/*
 * Wraps the default SharedPreferences with typed getters and setters that store every value as a
 * string. Keys and values pass through MyUtils.setData before storage (true for keys, false for
 * values), and reads pass the result through MyUtils.getData. The preferences object and the
 * editor are static, so the first construction sets them up and every later instance shares them.
 */
package com.dorrevia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {

	private static SharedPreferences oSharedPreferences;
	private static SharedPreferences.Editor oEditor;
	private static Context mContext;

	public MySharedPreferences(Context context) {
		mContext = context.getApplicationContext();
		initPreference();
	}

	private static void initPreference() {

		// The null checks mean later constructions only replace mContext; the preferences and the
		// editor from the first call stay in use.
		if (oSharedPreferences == null)
			oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		if (oEditor == null) {
			oEditor = oSharedPreferences.edit();
			oEditor.commit();
		}

	}

	public String GetStringPreferences(String Key, String sDefaultValue) {
		// The default also goes through setData, so getData receives the same kind of string
		// whether or not the key exists.
		return MyUtils.getData(oSharedPreferences.getString(MyUtils.setData(Key, true), MyUtils.setData(String.valueOf(sDefaultValue), false)));
	}
	public long GetLongPreferences(String Key, long sDefaultValue) {
		// The stored text must parse as a long, or Long.valueOf throws NumberFormatException; the
		// default is stored the same way, so it round-trips.
		return Long.valueOf(GetStringPreferences(Key, String.valueOf(sDefaultValue)));
	}
	public boolean GetBooleanPreferences(String Key, boolean sDefaultValue) {
		// Boolean.valueOf yields true only for the text "true", ignoring case; any other stored
		// text reads as false.
		return Boolean.valueOf(GetStringPreferences(Key, String.valueOf(sDefaultValue)));
	}
	public int GetIntPreferences(String Key, int sDefaultValue) {
		return Integer.valueOf(GetStringPreferences(Key, String.valueOf(sDefaultValue)));
	}

	public void SetStringPreferences(String Key, String sValue) {
		// apply writes to the in-memory preferences at once and saves them to disk in the
		// background.
		oEditor.putString(MyUtils.setData(Key, true), MyUtils.setData(String.valueOf(sValue), false)).apply();
	}
    public void SetLongPreferences(String Key, long sValue) {
		SetStringPreferences(Key, String.valueOf(sValue));
    }
    public void SetBooleanPreferences(String Key, boolean sValue) {
		SetStringPreferences(Key, String.valueOf(sValue));
    }
    public void SetIntPreferences(String Key, int sValue) {
		SetStringPreferences(Key, String.valueOf(sValue));
    }

}
