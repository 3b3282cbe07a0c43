/*
 * Runs as one Robolectric test with native graphics, so the decor view draws into a real bitmap.
 * The launcher is found by resolving a MAIN and LAUNCHER intent limited to the app's own package,
 * so whatever the manifest marks as launcher is what starts. The app server and Graph servers are
 * up before it starts.
 */
package com.dorrevia.heroskill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.graph.GraphServer;
import stubs.server.AppServer;

/**
 * The start command (README): the app in its host. Starts the stand-ins, creates the application
 * and the manifest's launcher activity, prints the texts on the screen and renders it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = Host.startServer();
		System.out.println("App server stand-in at " + com.dorrevia.managers.ServerManager.SERVER_URL);
		GraphServer graph = Host.startGraph();
		System.out.println("Graph stand-in at https://graph." + com.facebook.FacebookSdk.getFacebookDomain());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first launcher activity found and throws if the manifest declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Launcher activity: " + activityClass.getName());

		// setup creates, starts, resumes and shows the activity; idling the main looper runs what
		// it posted before the screen is read.
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Texts on the screen:");
		printTexts(root);

		// The bitmap takes the decor view's laid-out size, which must not be zero for
		// createBitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; the stream is closed even if compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen rendered to target/start-screen.png");
		server.stop();
		graph.stop();
	}

	/**
	 * Unlike Host.collectTexts, views that are not shown or have no visible area on screen are
	 * skipped, with all their children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
