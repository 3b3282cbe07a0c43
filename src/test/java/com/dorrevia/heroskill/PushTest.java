package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorrevia.database.DBManager;
import com.dorrevia.gcm.GCM;
import com.dorrevia.gcm.GCMIntentService;
import com.dorrevia.gcm.GCMRegistrar;
import com.dorrevia.services.EventsHandlerService;
import com.dorrevia.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;
import stubs.server.Seed;

/**
 * Google's push service is played here: the GSF package, the registration reply and the message
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private AppServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Host.startServer();
		me = Seed.person(server, "fb-me", "Me", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersOnlyWithGoogleServicesThenSendsAChangedIdToTheServerOnce() throws Exception {
		// Without the GSF package, starting the app must queue no registration service.
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());

		PackageInfo gsf = new PackageInfo();
		gsf.packageName = GCMRegistrar.GSF_PACKAGE;
		// A bare PackageInfo under the GSF name is enough for the next start to send the register
		// intent.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		Robolectric.buildActivity(LoginActivity.class).setup();
		Intent register = shadowOf(app).getNextStartedService();
		// Action, target package and sender id are joined so that one assertion shows all three.
		assertEquals(GCMRegistrar.INTENT_REGISTER + " " + GCMRegistrar.GSF_PACKAGE + " " + GCM.SENDER_ID,
				register.getAction() + " " + register.getPackage() + " " + register.getStringExtra("sender"));

		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);
		deliver(new Intent(GCMRegistrar.INTENT_REGISTRATION).putExtra("registration_id", "reg-1"));
		// Both the server's stored push id and the app's registered-on-server flag must update.
		Host.waitUntil(() -> "reg-1".equals(Seed.pushId(server, me)) && GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));

		// Overwriting the server's value detects a resend: sending the same id again would replace
		// "unchanged".
		Seed.setPushId(server, me, "unchanged");
		deliver(new Intent(GCMRegistrar.INTENT_REGISTRATION).putExtra("registration_id", "reg-1"));
		// A fixed pause, because nothing changes to wait on when no request is sent.
		Thread.sleep(500);
		assertEquals("unchanged", Seed.pushId(server, me));
	}

	@Test
	public void aTimelineMessageStartsTheSyncAndOtherTypesDoNothing() throws Exception {
		long ann = Seed.person(server, "fb-ann", "Ann", 1);
		// Ann lists the signed-in user's Facebook id as a connection, and the test later expects
		// one unseen event from the sync.
		Seed.call(server, ann, "POST", "connections", new JSONObject().put("connections",
				new JSONArray().put(new JSONObject().put("id", "fb-me").put("networkType", "facebook"))));
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);

		deliver(new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("type", "1"));
		Thread.sleep(300);
		// After the pause, a type 1 message must have queued no service.
		assertEquals(0, Host.runStartedServices());

		deliver(new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("type", "0"));
		// runStartedServices runs and counts whatever is queued, so the loop keeps running
		// services until the type 0 message has started one.
		Host.waitUntil(() -> Host.runStartedServices() > 0);
		Host.waitUntil(() -> new DBManager(app).getUnseenEventsCount() == 1);
	}

	@Test
	public void connectivityChangeStartsTheSyncOnlyForALoggedInUser() throws Exception {
		// AddedSkills is not LoggedIn, so the broadcast must start nothing.
		Host.signIn(me, UserUtils.UserLoginStatus.AddedSkills);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EventsHandlerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Google's push service delivering an intent to the app, then Android starting the push service
	 * it asks for. Only that one is run here, as it may start another service on its own thread.
	 */
	private void deliver(Intent intent) throws Exception {
		// Push intents carry the app's package as a category, and the looper runs so the receiver
		// can queue its service.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Only GCMIntentService is built here; any service it starts stays queued for the test to
		// run.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}
}
