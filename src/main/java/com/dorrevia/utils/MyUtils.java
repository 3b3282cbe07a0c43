/*
 * Static helpers with no state of their own, for strings, toasts, network state, device accounts,
 * the soft keyboard, image-loader options, relative times and the Base64 encoding of stored data.
 * Strings are turned into bytes as UTF-8 through utf8.
 */
package com.dorrevia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Small helpers shared by the screens, services and managers.
 */
public class MyUtils
{
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static void showToast(Context context, String Msg)
	{
		Toast.makeText(context, Msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static String getExceptionMessage(Class<?> cls, Throwable e)
	{
		// e.g. class Foo with an IOException whose message is "x" gives "Foo ::
		// java.io.IOException: x".
		return cls.getSimpleName() + " :: " + e;
	}

	/**
	 * The first device account whose name is an e-mail address, or null.
	 */
	public static String getUserEmail(Context context)
	{
		// Accounts are checked in the order AccountManager lists them. Any exception while reading
		// them yields null, the same result as no match.
		try
		{
			for (Account account : AccountManager.get(context).getAccounts())
			{
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
					return account.name;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		View view = activity.getCurrentFocus();
		// With nothing focused there is no window token to use, so nothing is hidden.
		if (view != null)
			hideKeyboard(activity, view);
	}

	public static void hideSoftKeyboard(Activity activity, EditText editText)
	{
		hideKeyboard(activity, editText);
	}

	private static void hideKeyboard(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Image-loader options for photos: cached in memory and on disk.
	 */
	public static DisplayImageOptions getDefaultOptions()
	{
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Index of filter inside name, ignoring case, or -1.
	 */
	public static int IndexOfFilterinName(String name, String filter)
	{
		// Both strings are lowered with the same default locale, so "Anna" with filter "nn" gives
		// 1.
		return name.toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Base64 of the UTF-8 bytes; null stays null.
	 */
	public static String sEncodeBase64(String s)
	{
		if (s == null)
			return null;
		// NO_WRAP keeps the result on one line, with no line breaks.
		return Base64.encodeToString(utf8(s), Base64.NO_WRAP);
	}

	public static void startService(Context context, Class<?> service)
	{
		context.startService(new Intent(context, service));
	}

	/**
	 * Relative time of an event, e.g. "5 minutes ago".
	 */
	public static String getEventTime(Context context, long timestamp)
	{
		// With minute resolution, spans shorter than a minute are shown in minutes, not seconds.
		return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Encodes a preference key or value for storage (Base64, URL-safe for keys); getData reverses
	 * a value.
	 */
	public static String setData(String data, boolean isKey)
	{
		// For keys, URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_PADDING drops the
		// trailing '=', so a key contains none of '+', '/' or '='. Values keep the standard
		// alphabet.
		int flags = isKey ? Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING : Base64.NO_WRAP;
		return Base64.encodeToString(utf8(data), flags);
	}

	public static String getData(String data)
	{
		try
		{
			// Base64.decode throws IllegalArgumentException on malformed input, and that exception
			// is not caught here.
			return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported, so this branch only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
