/*
 * Drives SignUpProccessActivity through sign-up against the app server and Graph servers that Host
 * starts. Before each test the same user is made known to both servers and to the Facebook SDK,
 * and the login status is set to Authenticated, so the activity opens on the skills step. After
 * each test both servers are stopped. The tests add and remove skills, save, invite, cancel and
 * recreate, then check what the server stored through Seed and which login status the activity
 * left behind.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevia.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.graph.GraphServer;
import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private AppServer server;
	private GraphServer graph;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		graph = Host.startGraph();
		// The token and Facebook id match those given to facebookLogin next, so the SDK's current
		// token belongs to this Graph user.
		graph.addUser("tok-me", "fb-me", "Me Too", "male", null);
		Host.facebookLogin("tok-me", "fb-me", "Me Too");
		// me keeps the server id Seed returns, used below to read this user's skills and
		// connections.
		me = Seed.person(server, "fb-me", "Me Too", 1);
		Host.signIn(me, UserUtils.UserLoginStatus.Authenticated);
	}

	@After
	public void tearDown() {
		server.stop();
		graph.stop();
	}

	@Test
	public void skillsAreCheckedThenSentAndWithNoFriendsTheRatingScreenOpens() throws Exception {
		// A second person with the skill JavaScript puts that name on the server, so it is the one
		// suggestion for "Jav".
		Seed.person(server, "fb-x", "Xi", 1, "JavaScript");
		SignUpProccessActivity activity = Robolectric.buildActivity(SignUpProccessActivity.class).setup().get();
		// The activity fetches friends in the background on start, and the test waits for that
		// before typing; here the Graph lists no friends for this user.
		Host.waitUntil(() -> !activity.isGettingContacts());
		AutoCompleteTextView skill = (AutoCompleteTextView) activity.findViewById(R.id.etMySkills_Skill);
		RecyclerView skills = (RecyclerView) activity.findViewById(R.id.rvMySkills_SkillsList);

		// the server refines the suggestions a moment after typing
		CursorAdapter suggestions = (CursorAdapter) skill.getAdapter();
		// The cursor in use before the query is kept, to check below that it was closed once the
		// server's result replaced it.
		Cursor before = suggestions.getCursor();
		suggestions.runQueryOnBackgroundThread("Jav");
		Host.waitUntil(() -> suggestions.getCount() == 1);
		assertTrue(before.isClosed());
		assertEquals("JavaScript", suggestions.convertToString((android.database.Cursor) suggestions.getItem(0)).toString());

		activity.findViewById(R.id.btnMySkills_Add).performClick();
		assertEquals(activity.getString(R.string.MySkills_emptySkill_msg), ShadowToast.getTextOfLatestToast());
		// Java comes twice and the second is refused, so Java, Chess and Golf remain; the
		// duplicate toast is still the latest, so Golf raised none.
		for (String name : Arrays.asList("Java", "Chess", "Java", "Golf"))
			add(activity, name);
		assertEquals(activity.getString(R.string.MySkills_duplicateSkill_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(3, skills.getAdapter().getItemCount());

		// Row 1 is Chess; removing it leaves Java and Golf, the order the server later stores.
		Host.row(skills, 1).findViewById(R.id.btnMySkills_Remove).performClick();
		assertEquals(2, skills.getAdapter().getItemCount());
		activity.findViewById(R.id.btnMySKillsSave).performClick();
		// Saving with two skills is refused, and the message names three as the count needed.
		assertEquals(String.format(activity.getString(R.string.MySkills_notenough_Skills), "3"), ShadowToast.getTextOfLatestToast());

		// With a third skill the save goes through, and with no friends the activity finishes and
		// starts RatingActivity without an invite step.
		add(activity, "Poker");
		activity.findViewById(R.id.btnMySKillsSave).performClick();
		Host.waitUntil(() -> activity.isFinishing());
		assertEquals(RatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[Java, Golf, Poker]", Seed.skillsOf(server, me).toString());
		assertEquals(UserUtils.UserLoginStatus.LoggedIn, new UserUtils(activity).getUserLoginStatus());
	}

	@Test
	public void friendsLoadPageByPageAndOnlyTheSelectedAreInvited() throws Exception {
		// Five Graph friends of this user, only f1 and f2 with server accounts.
		for (String id : Arrays.asList("f1", "f2", "f3", "f4", "f5"))
			graph.addUser("tok-" + id, "fb-" + id, "Friend " + id, "female", null);
		graph.addFriends("fb-me", "fb-f1", "fb-f2", "fb-f3", "fb-f4", "fb-f5");
		long f1 = Seed.person(server, "fb-f1", "Friend f1", 1);
		long f2 = Seed.person(server, "fb-f2", "Friend f2", 2);
		SignUpProccessActivity activity = Robolectric.buildActivity(SignUpProccessActivity.class).setup().get();
		for (String name : Arrays.asList("Java", "Chess", "Golf"))
			add(activity, name);
		Host.waitUntil(() -> !activity.isGettingContacts());
		assertEquals(5, activity.hmFriends.size());

		// With friends, saving opens the invite screen with every friend selected and sets the
		// status to AddedSkills.
		activity.findViewById(R.id.btnMySKillsSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView friends = (ListView) activity.findViewById(R.id.lvInviteFriends);
		TextView count = (TextView) activity.findViewById(R.id.tv_InviteFriends_FriendsCount);
		assertEquals(5, friends.getAdapter().getCount());
		assertEquals("5 " + activity.getString(R.string.general_Selected), count.getText().toString());
		assertEquals(UserUtils.UserLoginStatus.AddedSkills, new UserUtils(activity).getUserLoginStatus());

		// The check-all box toggles: the first click clears every friend and disables Invite, the
		// second selects all again.
		activity.findViewById(R.id.chkInviteFriends_CheckAll).performClick();
		assertEquals("0 " + activity.getString(R.string.general_Selected), count.getText().toString());
		assertFalse(activity.findViewById(R.id.btnInviteFriends_Invite).isEnabled());
		activity.findViewById(R.id.chkInviteFriends_CheckAll).performClick();
		assertTrue(activity.findViewById(R.id.btnInviteFriends_Invite).isEnabled());

		// Clicking row 1 deselects that one friend, leaving four.
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 1);
		assertEquals("4 " + activity.getString(R.string.general_Selected), count.getText().toString());

		activity.findViewById(R.id.btnInviteFriends_Invite).performClick();
		Host.waitUntil(() -> activity.isFinishing());
		assertEquals(RatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[Java, Chess, Golf]", Seed.skillsOf(server, me).toString());
		// Only the connection from me to f1 is stored: f3 to f5 have no server account and the
		// deselected friend is left out.
		assertEquals("[" + me + ">" + f1 + "=1]", Seed.connections(server).toString());
	}

	@Test
	public void cancelReturnsToSkillsAndAnUnfinishedInviteReopensOnTheInviteScreen() throws Exception {
		graph.addUser("tok-f1", "fb-f1", "Friend f1", "female", null);
		graph.addFriends("fb-me", "fb-f1");
		ActivityController<SignUpProccessActivity> controller = Robolectric.buildActivity(SignUpProccessActivity.class).setup();
		for (String name : Arrays.asList("Java", "Chess", "Golf"))
			add(controller.get(), name);
		controller.get().findViewById(R.id.btnMySKillsSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// turned while inviting: the invite screen comes back and gets the friends again
		SignUpProccessActivity activity = controller.recreate().get();
		Host.waitUntil(() -> !activity.isGettingContacts());
		assertEquals(1, ((ListView) activity.findViewById(R.id.lvInviteFriends)).getAdapter().getCount());

		// A new instance, as on a later launch, also opens on the invite screen, shown by its
		// friend list being there.
		SignUpProccessActivity reopened = Robolectric.buildActivity(SignUpProccessActivity.class).setup().get();
		assertTrue(reopened.findViewById(R.id.lvInviteFriends) != null);

		// Cancel goes back to the skills step and resets the status to Authenticated.
		activity.findViewById(R.id.btnInviteFriends_Cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.btnMySkills_Add) != null);
		assertEquals(UserUtils.UserLoginStatus.Authenticated, new UserUtils(activity).getUserLoginStatus());
	}

	/**
	 * Types the name, clicks Add and idles the main looper so the list and any toast are updated
	 * before the caller asserts.
	 */
	private void add(SignUpProccessActivity activity, String name) {
		((AutoCompleteTextView) activity.findViewById(R.id.etMySkills_Skill)).setText(name);
		activity.findViewById(R.id.btnMySkills_Add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
