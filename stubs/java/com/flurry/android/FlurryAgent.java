package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry's analytics agent (an outside ad/analytics service that no served package
 * offers with these calls). It only remembers what the app set, so the app's calls run.
 */
public final class FlurryAgent
{
	private static String apiKey;
	private static boolean captureUncaughtExceptions = true;

	private FlurryAgent()
	{
	}

	public static void init(Context context, String key)
	{
		apiKey = key;
	}

	public static void setCaptureUncaughtExceptions(boolean capture)
	{
		captureUncaughtExceptions = capture;
	}
}
