package com.dorrevia.analytics;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes a crash for Analytics by its thread, exception and the frame that threw.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		StackTraceElement[] trace = t.getStackTrace();
		String where = trace.length > 0 ? " at " + trace[0] : "";
		return "Thread: " + threadName + ", Exception: " + t + where;
	}
}
