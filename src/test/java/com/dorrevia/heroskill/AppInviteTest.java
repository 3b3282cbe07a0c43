package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.dorrevia.adapters.CardsAdapter;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.utils.UserUtils;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.widget.AppInviteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppServer;
import stubs.server.Seed;

/**
 * The Facebook app is played here: its package, platform activity and versions provider, and its
 * answer to the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInviteTest {

	/**
	 * Package the fake Facebook app is installed under; the invite intent must target it, and the
	 * activity, provider and authority names are built from it.
	 */
	static final String KATANA = "com.facebook.katana";
	private AppServer server;
	private RatingActivity activity;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		// Host.startServer points the app's server address at this instance, so it must run before
		// any activity is built.
		server = Host.startServer();
		long me = Seed.person(server, "fb-me", "Me", 1);
		Seed.person(server, "fb-cid", "Cid", 1, "Chess");
		// Writes the user id and login status into the app's preferences before clickInvite builds
		// the activity.
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);
		// the login screen initialised the SDK earlier in this process
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Stops this test's server so the next test can start its own.
		server.stop();
	}

	@Test
	public void inviteCardOpensTheFacebookInviteAndItsAnswerRemovesTheProgress() throws Exception {
		// Must come before clickInvite: installFacebookApp returns only once
		// AppInviteDialog.canShow() is true, and the second test shows that without it the click
		// does nothing.
		installFacebookApp();
		clickInvite();

		// The SDK starts the Facebook app for a result, so the intent is read from the
		// started-for-result queue.
		Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(KATANA, invite.getPackage());
		// The platform call's arguments travel in the METHOD_ARGS bundle, and app_link_url must
		// carry the link the app hands to the dialog.
		assertEquals("https://www.google.jo/", invite.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("app_link_url"));
		// The progress view is up while the invite is out and must disappear once the answer is
		// received.
		assertTrue(activity.pdLoadingView.isShown());

		Bundle sent = new Bundle();
		sent.putBoolean("didComplete", true);
		// Answers as the Facebook app would: RESULT_OK with a RESULT_ARGS bundle whose didComplete
		// is true, built on a copy of the request intent so it keeps the request's extras.
		shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent(invite).putExtra("com.facebook.platform.protocol.RESULT_ARGS", sent));
		// The answer's handling can be posted to the looper, so the looper runs until the progress
		// view is gone.
		Host.waitUntil(() -> !activity.pdLoadingView.isShown());
	}

	@Test
	public void withoutTheFacebookAppNothingHappens() throws Exception {
		// Reloads the SDK's protocol versions with no Facebook app installed, and the wait below
		// lasts until canShow() reports false.
		NativeProtocol.updateAllAvailableProtocolVersionsAsync();
		Host.waitUntil(() -> !AppInviteDialog.canShow());
		clickInvite();
		// With no dialog available, the click must start no activity and must never create the
		// progress view, so the field stays null.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(activity.pdLoadingView);
	}

	private void clickInvite() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the card list
		// is attached and loading.
		activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
		list = (RecyclerView) activity.findViewById(R.id.rv_RatingList);
		CardsAdapter adapter = (CardsAdapter) list.getAdapter();
		// The invite card's place depends on what the server returned, so the code waits for more
		// than one card with a non-loading last card and then searches for it.
		Host.waitUntil(() -> adapter.getItemCount() > 1 && adapter.getCardAtPos(adapter.getItemCount() - 1).getCardType() != Card.CardType.Loading);
		int pos = 0;
		while (adapter.getCardAtPos(pos).getCardType() != Card.CardType.FacebookInvite)
			pos++;
		// Host.row scrolls to the row and lays out the list so that the holder's view exists
		// before the click.
		Host.row(list, pos).findViewById(R.id.btn_card_FacebookInvite_Invite).performClick();
	}

	/** A debug build on an emulator accepts the installed Facebook app without checking its signature. */
	private void installFacebookApp() throws Exception {
		// The emulator brand together with the debuggable flag form the debug-emulator case
		// described above; the flag goes on both the Robolectric application and the SDK's
		// application context.
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "generic");
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		FacebookSdk.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName platform = new ComponentName(KATANA, KATANA + ".ProxyActivity");
		// The SDK resolves its PLATFORM_ACTIVITY intent implicitly, so the component needs an
		// intent filter with CATEGORY_DEFAULT, which implicit activity lookups require.
		pm.addActivityIfNotPresent(platform);
		IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(platform, filter);
		// The provider is registered under the PlatformProvider authority, which is where the SDK
		// asks which protocol versions the app speaks.
		ProviderInfo provider = pm.addProviderIfNotPresent(new ComponentName(KATANA, KATANA + ".PlatformProvider"));
		provider.authority = KATANA + ".provider.PlatformProvider";
		// Attaching Versions to that ProviderInfo makes queries on the authority reach it.
		Robolectric.buildContentProvider(Versions.class).create(provider);
		// The SDK caches protocol versions, so it is told to reload them, and the wait lasts until
		// the invite dialog can show.
		NativeProtocol.updateAllAvailableProtocolVersionsAsync();
		Host.waitUntil(() -> AppInviteDialog.canShow());
	}

	/** The Facebook app's list of protocol versions it speaks. */
	public static class Versions extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and arguments and returns a new one-column cursor on every query, with
		 * two version rows in ascending order.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "version" });
			cursor.addRow(new Object[] { 20140701 });
			cursor.addRow(new Object[] { 20141218 });
			return cursor;
		}
		/**
		 * Read-only provider: no type, no insert, and zero rows changed.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
