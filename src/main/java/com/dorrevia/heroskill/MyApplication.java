package com.dorrevia.heroskill;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorrevia.analytics.AnalyticsExceptionParser;

public class MyApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Generate the main analytics tracker
		getTracker();

		// Create and set a new exception handler
		ExceptionReporter uncaughtExceptionHandler = new ExceptionReporter(getTracker(), Thread.getDefaultUncaughtExceptionHandler(), this);
		uncaughtExceptionHandler.setExceptionParser(new AnalyticsExceptionParser());
		// ExceptionReporter keeps the previous default handler, so crashes are reported to
		// Analytics and then still passed on.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}

	// Creates the analytics tracker once and initializes Flurry on every call
	synchronized public Tracker getTracker()
	{
		// synchronized makes concurrent first calls create a single tracker.
		if (gaTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			gaTracker = analytics.newTracker(R.xml.analytics_config);
			gaTracker.enableAdvertisingIdCollection(true);
		}

		FlurryAgent.init(this, getString(R.string.Flurry_AnalyticsID));
		// Disable the default uncaught exception handler of Flurry
		FlurryAgent.setCaptureUncaughtExceptions(false);
		return gaTracker;
	}

	private Tracker gaTracker;
}
