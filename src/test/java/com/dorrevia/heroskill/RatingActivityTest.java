/*
 * Exercises RatingActivity against a seeded app server. The signed-in user is connected to Ann and
 * Bob, Cid is seeded but not connected, and every test starts from a loaded card list. Tests click
 * card buttons through Host.row and then idle the looper. They check card types in the
 * CardsAdapter, the local database, and what reached the server once Host.runStartedServices has
 * run the queued sync services. position and types read the adapter, and click lays a row out
 * before clicking a view in it.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorrevia.adapters.CardsAdapter;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.services.EventsHandlerService;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

	private AppServer server;
	private long me, ann, bob, cid, java;
	private RatingActivity activity;
	private RecyclerView list;
	private CardsAdapter adapter;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		me = Seed.person(server, "fb-me", "Me", 1, "Cooking");
		ann = Seed.person(server, "fb-ann", "Ann", 1, "Java");
		bob = Seed.person(server, "fb-bob", "Bob", 1, "Golf");
		cid = Seed.person(server, "fb-cid", "Cid", 2, "Chess");
		// The server's id for Java, used to check which skill a rating was for.
		java = Seed.skillId(server, "Java");
		// Ann is connected with 2 and Bob with 1; the first test expects Ann as a Rating card and
		// Bob as an Invited card.
		Seed.connect(server, me, ann, 2);
		Seed.connect(server, me, bob, 1);
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);

		activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
		list = (RecyclerView) activity.findViewById(R.id.rv_RatingList);
		adapter = (CardsAdapter) list.getAdapter();
		// waitForCards returns once the last card is not the loader.
		Host.waitForCards(adapter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsInvitedConnectionAndSuggestedCardsFromTheServer() {
		List<String> cards = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			Card card = adapter.getCardAtPos(i);
			// Rating cards also give the person's name, so the list shows whom each card is for.
			cards.add(card.getCardType() + (card instanceof RatingCard ? " " + ((RatingCard) card).getName() : ""));
		}
		// Cid, seeded but not connected, comes under a second header as the suggested card.
		assertEquals("[Header, Invited Bob, Rating Ann, FacebookInvite, Header, Suggested Cid]", cards.toString());
	}

	@Test
	public void heroStoresTheRatingRaisesTheCountAndReachesTheServer() throws Exception {
		int pos = position(Card.CardType.Rating);
		// Hero changes the card to HeroRated at once and raises the skill's count from 0 to 1.
		click(pos, R.id.btn_card_Rating_Hero);

		RatingCard card = (RatingCard) adapter.getCardAtPos(pos);
		assertEquals(Card.CardType.HeroRated, card.getCardType());
		assertEquals(1, card.getHeroSkill().getRatingCount());
		// Exactly one sync service is queued, and running it makes the server record
		// me>ann:java=1.
		assertEquals(1, Host.runStartedServices());
		Host.waitUntil(() -> Seed.rates(server).size() == 1);
		assertEquals("[" + me + ">" + ann + ":" + java + "=1]", Seed.rates(server).toString());
	}

	@Test
	public void zeroAsksForAReviewThenStoresItWithTheComment() throws Exception {
		int pos = position(Card.CardType.Rating);
		click(pos, R.id.btn_card_Rating_Zero);
		assertEquals(Card.CardType.ZeroReview, adapter.getCardAtPos(pos).getCardType());

		// Submitting an empty review only toasts and stores nothing; getRatingID gives -1 when no
		// rating is stored.
		click(pos, R.id.btn_card_ZeroReview_Submit);
		assertEquals(activity.getString(R.string.MainPage_ZeroReview_mustwrite), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, new DBManager(activity).getRatingID(ann, java));

		((EditText) Host.row(list, pos).findViewById(R.id.etZeroReview_Review)).setText("Too slow");
		click(pos, R.id.btn_card_ZeroReview_Submit);
		// Runs a second of looper time so delayed work after the submit completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(Card.CardType.ZeroRated, adapter.getCardAtPos(pos).getCardType());
		// The comment is stored Base64-encoded, so it is compared through the same encoder.
		assertEquals(MyUtils.sEncodeBase64("Too slow"), new DBManager(activity).QueryUnSyncedRatings().get(0).getComment());
		Host.runStartedServices();
		Host.waitUntil(() -> Seed.rates(server).size() == 1);
		// A zero rating reaches the server as -1.
		assertEquals("[" + me + ">" + ann + ":" + java + "=-1]", Seed.rates(server).toString());
	}

	@Test
	public void undoBringsTheRatingCardBackAndTheRatingIsNeverSent() throws Exception {
		int pos = position(Card.CardType.Rating);
		click(pos, R.id.btn_card_Rating_Hero);
		// Undo happens before any service runs, so the queued sync must have nothing to send.
		click(pos, R.id.btn_card_HeroRated_Undo);
		assertEquals(Card.CardType.Rating, adapter.getCardAtPos(pos).getCardType());

		Host.runStartedServices();
		DBManager db = new DBManager(activity);
		// The wait ends once no local rating is left, and then the server must hold no rating.
		Host.waitUntil(() -> db.getRatingID(ann, java) == -1);
		assertTrue(Seed.rates(server).isEmpty());
	}

	@Test
	public void photoOpensTheProfileSuggestionIsInvitedSkipRemovesAndTheMenuCountsUnseenEvents() throws Exception {
		// The invited card's thumbnail opens the profile with the person's server id and name as
		// extras.
		click(position(Card.CardType.Invited), R.id.iv_card_Thumb);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName() + " " + bob + " Bob", profile.getComponent().getClassName() + " "
				+ profile.getStringExtra("Id") + " " + profile.getStringExtra("Name"));

		// Inviting the suggestion removes its card and records the connection me>cid=1; the wait
		// also covers any loader shown meanwhile.
		click(position(Card.CardType.Suggested), R.id.btn_card_Suggest_Invite);
		Host.waitUntil(() -> !types().contains(Card.CardType.Suggested) && !types().contains(Card.CardType.Loading));
		assertTrue(Seed.connections(server).contains(me + ">" + cid + "=1"));

		// Skip removes Ann's card, the only Rating card.
		click(position(Card.CardType.Rating), R.id.btn_card_Rating_Skip);
		assertFalse(types().contains(Card.CardType.Rating));

		// One unread event plus the update broadcast must set the timeline title to the count
		// format filled with 1.
		new DBManager(activity).insertTimelineEvents(new TimelineEvent().setServerID(1L).setType(TimelineEvent.TimelineEventType.Rate)
				.setTimeStamp(1).setData(new JSONObject()).setIsRead(false));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(EventsHandlerService.UpdateEventsBroadcast));
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertEquals(String.format(activity.getString(R.string.MainPage_Menu_Timeline_count), 1),
				toolbar.getMenu().findItem(R.id.action_timeline).getTitle().toString());
		activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_myskills));
		assertEquals(AddSkillsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The first back press only shows the press-again toast and keeps the activity open.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.general_pressBack), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void everyConnectionSkillGetsACardAndAReviewStaysWithItsCardWhenAnEarlierCardGoes() throws Exception {
		List<String> expected = new ArrayList<>(Arrays.asList("Ann Java"));
		// Seven more connections with three skills each, so 1 + 7 × 3 = 22 rating cards are
		// expected counting Ann's Java; the name Zoë takes a non-ASCII name through the flow.
		for (String name : Arrays.asList("Zoë", "Dan", "Eve", "Fay", "Gus", "Hal", "Ida")) {
			Seed.connect(server, me, Seed.person(server, "fb-" + name, name, 1, "Go", "Lua", "Rust"), 2);
			for (String skill : Arrays.asList("Go", "Lua", "Rust"))
				expected.add(name + " " + skill);
		}
		// Both lists are sorted because the card order can change between loads.
		Collections.sort(expected);
		// connections are drawn at random, so a few loads
		for (int load = 0; load < 3; load++) {
			// Each load builds a new activity and reassigns the fields that position, click and
			// types read.
			activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
			list = (RecyclerView) activity.findViewById(R.id.rv_RatingList);
			adapter = (CardsAdapter) list.getAdapter();
			Host.waitForCards(adapter);
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < adapter.getItemCount(); i++)
				if (adapter.getCardAtPos(i).getCardType() == Card.CardType.Rating)
					shown.add(((RatingCard) adapter.getCardAtPos(i)).getName() + " " + ((RatingCard) adapter.getCardAtPos(i)).getHeroSkill().getSkillName());
			Collections.sort(shown);
			// Every connection skill must show exactly once per load, whatever the order.
			assertEquals(expected, shown);
		}

		int first = position(Card.CardType.Rating);
		// Holds the card object itself, so it can still be checked after the positions shift.
		RatingCard second = (RatingCard) adapter.getCardAtPos(first + 1);
		click(first + 1, R.id.btn_card_Rating_Zero);
		EditText review = (EditText) Host.row(list, first + 1).findViewById(R.id.etZeroReview_Review);
		// Skipping the earlier card moves the reviewed card up by one while its EditText is still
		// bound.
		click(first, R.id.btn_card_Rating_Skip);
		review.setText("Too slow");
		// Text typed after the shift must go to the card it was opened for, and not to the card
		// that now sits at first + 1.
		assertEquals("Too slow", second.getComment());
		assertEquals(null, ((RatingCard) adapter.getCardAtPos(first + 1)).getComment());
	}

	private List<Card.CardType> types() {
		List<Card.CardType> types = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++)
			types.add(adapter.getCardAtPos(i).getCardType());
		return types;
	}

	private int position(Card.CardType type) {
		for (int i = 0; i < adapter.getItemCount(); i++)
			if (adapter.getCardAtPos(i).getCardType() == type)
				return i;
		// Fails the test, naming the missing type, rather than returning a position.
		throw new AssertionError("no " + type + " card");
	}

	private void click(int pos, int id) {
		// Host.row lays the row out first, and idling runs whatever the click posts.
		Host.row(list, pos).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
