package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrevia.constants.SharePrefConstants;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.UserProfile;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.DiskManager;
import com.dorrevia.utils.MySharedPreferences;
import com.dorrevia.utils.UserUtils;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.graph.GraphServer;
import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	private AppServer server;
	private GraphServer graph;
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		graph = Host.startGraph();
		graph.addUser("tok-ann", "fb-ann", "Ann Lee", "female", "ann@mail.example");
		// Leaves the token and Profile as a finished Facebook login does, before the activity
		// exists.
		Host.facebookLogin("tok-ann", "fb-ann", "Ann Lee");
		// The controller is kept, not only the activity, so that a test can call recreate() on it.
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
		graph.stop();
	}

	@Test
	public void newUserChoosesAnIndustryAndLandsOnSignUp() throws Exception {
		openIndustries();
		// turned while choosing: the dialog comes back
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView industries = (ListView) dialog.findViewById(R.id.lvIndustries);
		EditText search = (EditText) dialog.findViewById(R.id.etSearchIndustries);
		View noResult = dialog.findViewById(R.id.tvNoSearchResult);
		assertEquals(AppServer.INDUSTRIES.length, industries.getAdapter().getCount());

		// The search filters as the text changes: "eng" leaves one industry and hides the
		// no-result label, "zzz" leaves none and shows it, and "" restores the full list before a
		// choice is made.
		search.setText("eng");
		assertEquals(1, industries.getAdapter().getCount());
		assertEquals(View.GONE, noResult.getVisibility());
		search.setText("zzz");
		assertEquals(View.VISIBLE, noResult.getVisibility());
		search.setText("");

		// The positive button with nothing chosen must only toast, leaving the dialog in place for
		// the choice below.
		dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
		assertEquals(activity.getString(R.string.Industries_Dialog_NotSelected), ShadowToast.getTextOfLatestToast());

		// Clicks row 3 as the ListView would, passing its view, position and id; the saved profile
		// then shows industry 4 for this position.
		industries.performItemClick(industries.getAdapter().getView(3, null, industries), 3, industries.getAdapter().getItemId(3));
		dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
		// Login work runs off the main thread, and the activity finishes after starting the next
		// screen.
		Host.waitUntil(() -> activity.isFinishing());

		assertEquals(SignUpProccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		UserProfile profile = new DiskManager(activity).vReadProfile();
		// Id, name and email come from the Graph user, industry 4 comes from row 3, and the female
		// Graph user is stored with gender 1.
		assertEquals("fb-ann Ann Lee ann@mail.example 4 1", profile.getId() + " " + profile.getFormattedname() + " "
				+ profile.getEmailaddress() + " " + profile.getIndustryID() + " " + profile.getGender());
		// No person was seeded in this test, and the new user's server id, 1, is stored under
		// USER_ID.
		assertEquals("1", new MySharedPreferences(activity).GetStringPreferences(SharePrefConstants.USER_ID, ""));
		assertEquals(UserUtils.UserLoginStatus.Authenticated, new UserUtils(activity).getUserLoginStatus());
	}

	@Test
	public void returningUserGetsTheirSkillsAndLandsOnTheRatingScreen() throws Exception {
		// A person with the same Facebook id and two skills makes Ann a returning user, and both
		// skills must end up in the local database.
		Seed.person(server, "fb-ann", "Ann Lee", 4, "Java", "Chess");
		// a cached token whose Profile has not loaded yet
		Profile.setCurrentProfile(null);
		Dialog dialog = openIndustries();
		ListView industries = (ListView) dialog.findViewById(R.id.lvIndustries);
		industries.performItemClick(industries.getAdapter().getView(3, null, industries), 3, industries.getAdapter().getItemId(3));
		dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
		Host.waitUntil(() -> activity.isFinishing());

		assertEquals(RatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, new DBManager(activity).QueryMySkills(false).getCount());
		// A returning user goes straight to LoggedIn, whereas a new user gets Authenticated.
		assertEquals(UserUtils.UserLoginStatus.LoggedIn, new UserUtils(activity).getUserLoginStatus());
	}

	@Test
	public void anUnreachableServerShowsTheConnectionProblemDialog() throws Exception {
		// Port 1 on the loopback address refuses the connection, so the request fails without
		// reaching any server.
		ServerManager.SERVER_URL = "https://127.0.0.1:1/api/v1/";
		activity.findViewById(R.id.login_button).performClick();
		Host.waitUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.dialog_ConnectionException_Msg)));
	}

	private Dialog openIndustries() throws Exception {
		activity.findViewById(R.id.login_button).performClick();
		// The dialog comes after background work, so the code waits until the latest dialog is the
		// industry one and then idles again for work posted while it opens.
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvIndustries) != null);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
