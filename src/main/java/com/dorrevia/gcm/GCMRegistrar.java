/*
 * Prepares and keeps the device's push registration. checkDevice and checkManifest throw when the
 * Google Services Framework or the manifest entries are absent. register sends that framework's
 * service the request for an id. The id and the server flag are kept in a private preferences
 * file, which GCMBaseIntentService also clears on unregistration.
 */
package com.dorrevia.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Registration with Google's push service: the device checks, the REGISTER request to the
 * Google Services Framework, and the stored registration id and server flag.
 */
public final class GCMRegistrar
{
	public static final String	GSF_PACKAGE				= "com.google.android.gsf";
	public static final String	INTENT_REGISTER		= "com.google.android.c2dm.intent.REGISTER";
	public static final String	INTENT_REGISTRATION	= "com.google.android.c2dm.intent.REGISTRATION";
	public static final String	INTENT_RECEIVE			= "com.google.android.c2dm.intent.RECEIVE";
	private static final String	PREFERENCES				= "com.google.android.gcm";
	private static final String	PROPERTY_REG_ID		= "regId";
	private static final String	PROPERTY_ON_SERVER	= "onServer";

	private GCMRegistrar()
	{
	}

	/**
	 * Throws UnsupportedOperationException when the device has no Google Services Framework.
	 */
	public static void checkDevice(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and a
	 * receiver for push intents.
	 */
	public static void checkManifest(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// The permission is named after the package, e.g. package x.y gives
		// x.y.permission.C2D_MESSAGE.
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try
		{
			pm.getPermissionInfo(permission, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		// setPackage limits the query to this app's own receivers.
		Intent intent = new Intent(INTENT_RECEIVE).setPackage(context.getPackageName());
		if (pm.queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver for action " + INTENT_RECEIVE);
	}

	public static void register(Context context, String... senderIds)
	{
		Intent intent = new Intent(INTENT_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		// The pending intent over an empty Intent carries this app's identity to the framework.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// Several sender ids travel as one comma-separated string, e.g. {"11", "22"} becomes
		// "11,22".
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context)
	{
		// An empty string means there is no id: the app was never registered, or the id was
		// cleared on unregistration.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String regId)
	{
		// commit writes synchronously, so the value is on disk when the call returns.
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		// Returns false until setRegisteredOnServer(true) has been stored.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
