/*
 * Tests LoginActivity without an app server. The first test covers start: the analytics tracker,
 * the crash reporter, the log file, and a five-page intro whose current page picks the
 * ImageSwitcher background. The second checks that a login click with no active network raises the
 * connection error dialog. The third checks that a click with no Facebook token opens the SDK's
 * FacebookActivity for a result. showsBackground tells which slide is on screen from the resource
 * each switcher child's drawable was created from.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.dorrevia.analytics.AnalyticsExceptionParser;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.analytics.ExceptionReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void startShowsFivePageIntroWhosePageChangeSwitchesTheBackground() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		ImageSwitcher switcher = (ImageSwitcher) activity.findViewById(R.id.imageswitcher);

		// the application's analytics tracker from its config, its crash reporter and the log file
		assertEquals("UA-00000000-0", ((MyApplication) activity.getApplication()).getTracker().get("&tid"));
		// The default uncaught-exception handler must be an analytics ExceptionReporter that uses
		// the app's own parser; the cast fails if another handler is installed.
		assertTrue(((ExceptionReporter) Thread.getDefaultUncaughtExceptionHandler()).getExceptionParser() instanceof AnalyticsExceptionParser);
		// A non-empty log file under external storage shows that the app logged during start.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "HeroSkill/Logs/HeroSkill.log").length() > 0);

		assertEquals(5, pager.getAdapter().getCount());
		assertNotNull(activity.findViewById(R.id.circleIndicator));
		assertNotNull(activity.findViewById(R.id.login_button));
		// Page 0 must show slider1 behind it.
		assertTrue(showsBackground(switcher, R.drawable.slider1));

		// Index 3 is the fourth page, so slider4 is expected; idling runs the posted page-change
		// work before the check.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showsBackground(switcher, R.drawable.slider4));
	}

	@Test
	public void loginWithoutNetworkShowsTheConnectionErrorDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection, and it is set before the
		// activity is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		activity.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// containsAll rather than equals, because the dialog can hold other texts such as button
		// labels.
		assertTrue(Host.dialogTexts().containsAll(Arrays.asList(activity.getString(R.string.dialog_ConnectionError_Title),
				activity.getString(R.string.dialog_ConnectionError_Msg))));
	}

	@Test
	public void loginWithoutATokenOpensFacebooksLoginScreen() {
		// no Google Play services on this device for the SDK's advertising id lookup
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Cleared after setup so that no token left in the process by an earlier test changes the
		// click's path.
		AccessToken.setCurrentAccessToken(null);

		activity.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// FacebookActivity is the SDK's login screen, started for a result.
		assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Checks every child of the switcher, because the shown image can sit in any of them; children
	 * with no drawable are skipped, and false means no child came from resId.
	 */
	static boolean showsBackground(ImageSwitcher switcher, int resId) {
		for (int i = 0; i < switcher.getChildCount(); i++) {
			ImageView image = (ImageView) switcher.getChildAt(i);
			if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == resId)
				return true;
		}
		return false;
	}
}
