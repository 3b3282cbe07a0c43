/*
 * Robolectric tests of the skills screen against a stub server. Each test starts the server, seeds
 * a person with three skills, signs in as that person and copies those skills into the local
 * database, so the screen opens with them. A successful save is checked through the server's
 * stored list, and a failing save through the dialog it shows.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.dorrevia.database.DBManager;
import com.dorrevia.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class AddSkillsActivityTest {

	private AppServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// me holds the id that Seed returns for the seeded person. The expected list in the first
		// test follows the skill order given here.
		me = Seed.person(server, "fb-me", "Me", 1, "Java", "Chess", "Golf");
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);
		for (String skill : Seed.skillsOf(server, me))
			new DBManager(org.robolectric.RuntimeEnvironment.getApplication()).addMySkill(skill, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void saveSendsTheNewSkillsAndCloses() throws Exception {
		// A save with nothing changed must also finish the screen.
		AddSkillsActivity unchanged = Robolectric.buildActivity(AddSkillsActivity.class).setup().get();
		unchanged.findViewById(R.id.btnMySKillsSave).performClick();
		Host.waitUntil(() -> unchanged.isFinishing());

		AddSkillsActivity activity = Robolectric.buildActivity(AddSkillsActivity.class).setup().get();
		((AutoCompleteTextView) activity.findViewById(R.id.etMySkills_Skill)).setText("Poker");
		activity.findViewById(R.id.btnMySkills_Add).performClick();

		activity.findViewById(R.id.btnMySKillsSave).performClick();
		Host.waitUntil(() -> activity.isFinishing());
		// The new skill is expected after the seeded ones, which keep their original order.
		assertEquals("[Java, Chess, Golf, Poker]", Seed.skillsOf(server, me).toString());
	}

	@Test
	public void aServerErrorShowsItsDialogAndKeepsTheScreen() throws Exception {
		// Signing in again as 99 replaces the seeded user. The save is expected to fail with
		// status 422, shown inside the server-error message.
		Host.signIn(99, UserUtils.UserLoginStatus.LoggedIn);
		AddSkillsActivity activity = Robolectric.buildActivity(AddSkillsActivity.class).setup().get();
		((AutoCompleteTextView) activity.findViewById(R.id.etMySkills_Skill)).setText("Poker");
		activity.findViewById(R.id.btnMySkills_Add).performClick();
		activity.findViewById(R.id.btnMySKillsSave).performClick();

		Host.waitUntil(() -> Host.dialogTexts().contains(String.format(activity.getString(R.string.dialog_ServerError_Msg), "http:422")));
		assertTrue(Host.dialogTexts().contains(activity.getString(R.string.dialog_GeneralError_Title)));
		assertFalse(activity.isFinishing());
	}
}
