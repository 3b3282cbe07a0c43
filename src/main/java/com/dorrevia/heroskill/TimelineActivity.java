/*
 * Shows the user's timeline of events in a RecyclerView and acts on buttons inside its cards.
 * TimelineManager is given this activity as its listener, and its callbacks show the loading view
 * and then fill the adapter. After each fill, clearReadEventsAsync marks the events read on the
 * server and in the list. Friend request answers go through InviteConnectionSync, which updates
 * the card, the local database and the adapter only once the server reports success. Other card
 * buttons open the profile or rating screens.
 */
package com.dorrevia.heroskill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrevia.adapters.TimelineAdapter;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.RateEvent;
import com.dorrevia.entity.timeline.SkillAddedEvent;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.managers.MyNotificationManager;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.managers.TimelineManager;

import java.util.ArrayList;

public class TimelineActivity extends BaseFragmentActivity  implements TimelineAdapter.onCardsListener, TimelineManager.OnGettingTimelineListener {

	private Toolbar toolbar;
	
	// Recycler View
	private RecyclerView mRecyclerView;
	private TimelineAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	
	private TimelineManager oTimelineManager;
	private MyNotificationManager oNotificationManager;
	
	/**
	 * Id of the card at the top of the list when a refresh starts, passed to getEventsCards; it
	 * stays -1 until the list has held a card, and otherwise keeps the last value read.
	 */
	private int LastcardID = -1;

	private RelativeLayout pv_TimelineLoading;
	/**
	 * Starts true so the first onResume loads, and onNewIntent sets it again so a reused instance
	 * reloads on its next resume.
	 */
	private boolean refresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline);
		
		oDbManager = new DBManager(this);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.TimelinePage_Title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		pv_TimelineLoading = (RelativeLayout) findViewById(R.id.pv_TimelineLoading);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_TimelineList);
		mRecyclerView.setHasFixedSize(true);
		
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// specify an adapter
		mAdapter = new TimelineAdapter(this, this);
		mRecyclerView.setAdapter(mAdapter);
		
		oTimelineManager = new TimelineManager(this, this);
		oNotificationManager = new MyNotificationManager(this);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refresh = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Notifications are cleared on every resume, whether or not a refresh follows.
		oNotificationManager.ClearNotifications();
		
		if (refresh) {
			
			refresh = false;
			// May be null when the list is empty, as on the first load, leaving LastcardID
			// unchanged.
			TimelineEvent firstCard = mAdapter.getCardAtPos(0);
			if (firstCard != null)
				LastcardID = firstCard.getID();
			
			// Start updating the timeline after a short delay
			new Handler().postDelayed(new Runnable(){
				@Override public void run() { oTimelineManager.getEventsCards(LastcardID); }
			}, 600);
		}
	}
	
	@Override
	public void onCardClicked(View v) {

		// The button's tag is expected to hold its card's item view; that view's adapter position
		// selects the card acted on below.
		View itemView = (View) v.getTag();
		int position = mRecyclerView.getChildAdapterPosition(itemView);
		
		switch (v.getId()) {
			case R.id.btn_timeline_friendrequest_accept:
			case R.id.btn_timeline_friendrequest_cancel:
				
				// Accept and cancel share one path; only the status sent differs.
				FriendRequestEvent.Status status = FriendRequestEvent.Status.RequestAccepted;
				if (v.getId() == R.id.btn_timeline_friendrequest_cancel) {
					status = FriendRequestEvent.Status.RequestRejected;
				}
				
				// Inform the server, then update the card status
				FriendRequestEvent card = (FriendRequestEvent) mAdapter.getCardAtPos(position);
				
				// The position is captured at click time, and the later adapter update writes to
				// that same position.
				InviteConnectionSync oInviteConnectionSync = new InviteConnectionSync(card, status, position);
				oInviteConnectionSync.start();
			break;
		
			case R.id.btn_timeline_rate_facebookinvite:
				startFacebookAppInvite();
			break;
			
			case R.id.btn_timeline_rate_view:
				
				RateEvent rateEvent = (RateEvent) mAdapter.getCardAtPos(position);
				// The friend id is passed as a String extra under Id, with the photo and name.
				Intent intentProfile = new Intent(this, ProfileActivity.class);
				intentProfile.putExtra("Id", String.valueOf(rateEvent.getFriendId()));
				intentProfile.putExtra("PhotoUrl", rateEvent.getPhotoUrl());
				intentProfile.putExtra("Name", rateEvent.getFriendName());
				startActivity(intentProfile);
				
			break;
			
			case R.id.btn_timeline_skilladded_rate:
				
				// open the rating screen for the clicked event's skill so the user can go and rate
				SkillAddedEvent event = (SkillAddedEvent) mAdapter.getCardAtPos(position);
				
				RatingCard ratingCard =	new RatingCard(Card.CardType.Rating,
															event.getFriendName(),
															event.getFriendId(),
															event.getPhotoUrl(),
															event.getSkill(),
															event.getIsPremium(),
															event.getGender());
				Intent intent = new Intent(mContext, RatingActivity.class);
				intent.putExtra("ratingCard", ratingCard);
				startActivity(intent);
				// This activity closes after opening the rating screen for that skill.
				finish();
				
			break;
			
			default:
			break;
		}
		
	}

	// Results returned from the Timeline Manager
	@Override
	public void onEventsPreExecute() {
		pv_TimelineLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEventsPostExecute(ArrayList<TimelineEvent> alCards) {
		
		pv_TimelineLoading.setVisibility(View.GONE);
		mAdapter.updateList(alCards);
		// Scrolls to position 0 so the top of the refreshed list is in view.
		mRecyclerView.smoothScrollToPosition(0);
		
		// create an async object that waits a moment, then tells the
		// server the events were read and clears the read flags of all cards
		clearReadEventsAsync oClearReadEventsAsync = new clearReadEventsAsync();
		oClearReadEventsAsync.start();

	}

	/**
	 * Sends one accept or reject answer; any exception becomes a GENERAL_ERROR response, so
	 * onPostExecute always has a result to check.
	 */
	public class InviteConnectionSync extends CustomAsyncTask {

		private ServerManager.Response response;
		private FriendRequestEvent card;
		private FriendRequestEvent.Status status;
		private int position;

		public InviteConnectionSync(FriendRequestEvent card, FriendRequestEvent.Status status, int position) {
			this.card = card;
			this.status = status;
			this.position = position;
		}

		@Override
		protected void doInBackground() {

			try {
				response = oServerManager.AcceptFriendRequest(String.valueOf(card.getFriendId()), status);
			} catch (Exception e) {
				response = oServerManager.new Response();
				response.setErrorCode(ServerManager.ErrorCodes.GENERAL_ERROR);
			}
		}

		@Override
		protected void onPostExecute() {
			super.onPostExecute();

			// Only on success is the new status set on the card, stored through oDbManager and
			// shown in the adapter; otherwise all three stay as they were and the error goes to
			// handleServerErrors.
			if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS) {
				
				card.setStatus(status);
				oDbManager.updateTimelineEventsData(card);
				mAdapter.updateCard(position, card);

			} else {
				handleServerErrors(response);
			}
		}
	}
	
	/**
	 * Started after every load: the background step sleeps 2500 ms, then tells the server, and
	 * back on the main thread every card's read flag is cleared.
	 */
	class clearReadEventsAsync extends CustomAsyncTask {

		@Override
		protected void doInBackground() {
			// wait so the updateList() animations can finish first
			try { Thread.sleep(2500); } catch (InterruptedException e) { e.printStackTrace(); }
			oServerManager.updateTimelineisRead();
		}
		
		@Override
		protected void onPostExecute() {
			super.onPostExecute();
			mAdapter.clearReadforallCards();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, RatingActivity.class));
		super.onBackPressed();
	}
	
}
