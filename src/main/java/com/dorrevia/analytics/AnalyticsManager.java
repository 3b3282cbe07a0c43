/*
 * Sends screen views and button or setting events to the application's Google Analytics tracker,
 * which the constructor fetches once from the application object; every send method quietly does
 * nothing when that tracker is null.
 */
package com.dorrevia.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorrevia.heroskill.MyApplication;

public class AnalyticsManager {

	Tracker tracker;

	/**
	 * The context's application context must be a MyApplication, or the cast throws
	 * ClassCastException.
	 */
	public AnalyticsManager( Context context ) {
		// Get tracker.
		MyApplication app = (MyApplication) context.getApplicationContext();
		tracker = app.getTracker();
	}

	public void StartScreen(String Name) {
		if( null != tracker ) {
			tracker.setScreenName(Name);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void ButtonPressed(String Category, String BtnName) {
		if( null != tracker ) {
			// Button events always carry value 0, so only the category and label tell them apart.
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(Category)
					.setAction("button_press")
					.setLabel(BtnName)
					.setValue(0L).build());
		}
	}

	public void SettingsChecked(String Category, String SettingName, Long Value) {
        if( null != tracker ) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Category)
                    .setAction("Setting_Checked")
                    .setLabel(SettingName)
                    .setValue(Value).build());
        }
    }
}
