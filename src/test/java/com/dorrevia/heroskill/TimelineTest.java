/*
 * Checks how events reach the signed-in user: from the server to notifications, the timeline and
 * the rating screen. setUp seeds me with the skill Java, Ann already connected to me, and Bob. It
 * then posts as Bob and Ann so that me has three events: a connection request from Bob, a rating
 * from Ann and a new skill of Ann's. The sync helper runs EventsHandlerService once and waits for
 * those three events in the local database and for three notifications, and each test starts from
 * there.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrevia.adapters.CardsAdapter;
import com.dorrevia.adapters.TimelineAdapter;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.timeline.FriendRequestEvent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	private AppServer server;
	/**
	 * Server ids from Seed.person, used to build the expected connection strings.
	 */
	private long me, ann, bob;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Host.startServer();
		me = Seed.person(server, "fb-me", "Me", 1, "Java");
		ann = Seed.person(server, "fb-ann", "Ann", 1);
		bob = Seed.person(server, "fb-bob", "Bob", 1);
		Seed.connect(server, me, ann, 2);
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);
		// what the other people's apps did
		Seed.call(server, bob, "POST", "connections", new JSONObject().put("connections",
				new JSONArray().put(new JSONObject().put("id", "fb-me").put("networkType", "facebook"))));
		// Ann rates me on the seeded Java skill, its id looked up by name.
		Seed.call(server, ann, "POST", "ratings", new JSONObject().put("rates",
				new JSONArray().put(new JSONObject().put("connectionId", me).put("skillId", Seed.skillId(server, "Java")).put("value", 1))));
		Seed.call(server, ann, "POST", "skills", new JSONObject().put("skills", new JSONArray().put(new JSONObject().put("id", 0).put("name", "Chess"))));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void syncStoresTheEventsPostsOneNotificationPerKindAndBroadcasts() throws Exception {
		AtomicInteger broadcasts = new AtomicInteger();
		// The receiver is registered before the sync so the service's broadcast is not missed.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.incrementAndGet();
			}
		}, new IntentFilter(EventsHandlerService.UpdateEventsBroadcast));

		sync();
		Host.waitUntil(() -> broadcasts.get() == 1);

		assertEquals(3, new DBManager(app).getUnseenEventsCount());
		List<String> titles = new ArrayList<>();
		// One notification per kind, in the order friend request, rating, skill added, each
		// opening TimelineActivity.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			titles.add(n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(TimelineActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertEquals("[" + app.getString(R.string.notification_FriendRequest_title) + ", " + app.getString(R.string.notification_Rating_title) + ", "
				+ app.getString(R.string.notification_SkillAdded_title) + "]", titles.toString());
	}

	@Test
	public void timelineShowsTheEventsAcceptSendsTheAnswerAndAllEndRead() throws Exception {
		sync();
		TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_TimelineList);
		TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
		Host.waitUntil(() -> adapter.getItemCount() == 3);
		// Opening the timeline clears the notifications.
		assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Row 0 is Ann's skill-added event and row 2 Bob's request.
		assertEquals("Ann added a new skill", ((TextView) Host.row(list, 0).findViewById(R.id.tv_timeline_card_status)).getText().toString());

		// Accepting Bob's request changes the card's status, and the server then holds Bob's
		// connection to me next to the existing one with Ann.
		Host.row(list, 2).findViewById(R.id.btn_timeline_friendrequest_accept).performClick();
		Host.waitUntil(() -> ((FriendRequestEvent) adapter.getCardAtPos(2)).getStatus() == FriendRequestEvent.Status.RequestAccepted);
		assertEquals("[" + me + ">" + ann + "=2, " + bob + ">" + me + "=2]", Seed.connections(server).toString());

		// Seeing the timeline marks every event read on the server and locally, which happens in
		// the background, hence the wait.
		Host.waitUntil(() -> Seed.allRead(server, me) && new DBManager(app).getUnseenEventsCount() == 0);
	}

	@Test
	public void rateOnASkillAddedEventOpensTheRatingScreenWithThatCardFirst() throws Exception {
		sync();
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		RecyclerView events = (RecyclerView) timeline.findViewById(R.id.rv_TimelineList);
		Host.waitUntil(() -> events.getAdapter().getItemCount() == 3);
		Host.row(events, 0).findViewById(R.id.btn_timeline_skilladded_rate).performClick();
		// Rate starts RatingActivity and finishes the timeline.
		Intent rate = shadowOf(timeline).getNextStartedActivity();
		assertTrue(timeline.isFinishing());

		// The started intent goes to the new activity, whose ratingCard extra puts Ann's Chess
		// card first.
		RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, rate).setup().get();
		CardsAdapter cards = (CardsAdapter) ((RecyclerView) activity.findViewById(R.id.rv_RatingList)).getAdapter();
		Host.waitForCards(cards);
		RatingCard first = (RatingCard) cards.getCardAtPos(0);
		assertEquals(Card.CardType.Rating + " Ann Chess", first.getCardType() + " " + first.getName() + " " + first.getHeroSkill().getSkillName());
	}

	/**
	 * The service is built directly with start id 1; the database count and the notification count
	 * are each waited for, so both are in place before a test goes on.
	 */
	private void sync() throws Exception {
		Robolectric.buildService(EventsHandlerService.class).create().startCommand(0, 1);
		Host.waitUntil(() -> new DBManager(app).getUnseenEventsCount() == 3);
		Host.waitUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 3);
	}
}
