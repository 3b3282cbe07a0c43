package com.dorrevia.heroskill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorrevia.adapters.CardsAdapter;
import com.dorrevia.analytics.AnalyticsManager;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.managers.CardsManager;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.services.EventsHandlerService;
import com.dorrevia.services.RatingService;
import com.dorrevia.utils.MyUtils;

import java.util.ArrayList;

/**
 * The main screen: rating cards from the server, page by page. Each rating is stored locally and
 * sent by RatingService. An intent extra "ratingCard" puts that card first.
 */
public class RatingActivity extends BaseFragmentActivity implements CardsAdapter.onCardsListener, CardsManager.OnGettingRatingListener {

	private static final String SCREEN_NAME = "RatingActivity";

	private Toolbar toolbar;

	// Recycler View
	private RecyclerView mRecyclerView;
	private CardsAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;

	private CardsManager oCardsManager;
	private AnalyticsManager oAnalyticsManager;

	/**
	 * New events change the unseen count shown in the Timeline menu item.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			supportInvalidateOptionsMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.MainPage_Title));

		mRecyclerView = (RecyclerView) findViewById(R.id.rv_RatingList);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		oAnalyticsManager = new AnalyticsManager(this);
		loadCards((RatingCard) getIntent().getSerializableExtra("ratingCard"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Opened again for one person's skill: reload with that card first.
		RatingCard initCard = (RatingCard) intent.getSerializableExtra("ratingCard");
		if (initCard != null)
			loadCards(initCard);
	}

	/**
	 * Starts a fresh list: a new adapter and a new manager, so paging starts from the first page.
	 */
	private void loadCards(final Card initCard) {
		mAdapter = new CardsAdapter(this, this);
		mRecyclerView.setAdapter(mAdapter);
		oCardsManager = new CardsManager(this, this);
		// The adapter announces the loader card on a later pass, so loading starts once the list
		// is laid out.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				oCardsManager.getRatingCards(initCard);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		oAnalyticsManager.StartScreen(SCREEN_NAME);
		LocalBroadcastManager.getInstance(this).registerReceiver(eventsReceiver, new IntentFilter(EventsHandlerService.UpdateEventsBroadcast));
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventsReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_rating, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int count = oDbManager.getUnseenEventsCount();
		String title = getString(R.string.MainPage_Menu_Timeline);
		if (count > 0)
			title = String.format(getString(R.string.MainPage_Menu_Timeline_count), count);
		menu.findItem(R.id.action_timeline).setTitle(title);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_timeline:
				startActivity(new Intent(this, TimelineActivity.class));
				return true;
			case R.id.action_myskills:
				startActivity(new Intent(this, AddSkillsActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Results returned from the Cards Manager
	@Override
	public void onRatingPreExecute() {
		mAdapter.addLoader();
	}

	@Override
	public void onRatingPostExecute(ServerManager.Response response, ArrayList<Card> alCards) {
		mAdapter.removeLoader();
		mAdapter.updateList(alCards);

		if (response.getErrorCode() != ServerManager.ErrorCodes.SUCCESS)
			handleServerErrors(response);
	}

	@Override
	public void onLoadMore() {
		// Called while the list binds a row, so the next page is asked for after that pass.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				oCardsManager.getRatingCards();
			}
		});
	}

	@Override
	public void onCardClicked(View v) {

		// Each button carries its card's root view in its tag, which gives the adapter position.
		View itemView = (View) v.getTag();
		int position = mRecyclerView.getChildAdapterPosition(itemView);

		oAnalyticsManager.ButtonPressed(SCREEN_NAME, getResources().getResourceEntryName(v.getId()));

		switch (v.getId()) {
			case R.id.btn_card_Rating_Hero:
				rate(position, RatingCard.RatingType.Hero, itemView.getHeight());
				break;

			case R.id.btn_card_Rating_Zero:
				// Opens the review; the rating is stored on Submit.
				mAdapter.updateRateComment(position, RatingCard.RatingType.Zero, itemView.getHeight());
				break;

			case R.id.btn_card_ZeroReview_Submit:
				rate(position, RatingCard.RatingType.Zero, itemView.getHeight());
				break;

			case R.id.btn_card_HeroRated_Undo:
			case R.id.btn_card_ZeroReview_Undo:
				rate(position, RatingCard.RatingType.Undo, itemView.getHeight());
				break;

			case R.id.btn_card_Rating_Skip:
			case R.id.btn_card_Suggest_Skip:
			case R.id.btn_card_HeroRated_X:
			case R.id.btn_card_ZeroReview_X:
			case R.id.btn_card_FacebookInvite_X:
				mAdapter.removeCard(position);
				break;

			case R.id.btn_card_FacebookInvite_Invite:
				startFacebookAppInvite();
				break;

			case R.id.btn_card_Suggest_Invite:
				RatingCard suggested = (RatingCard) mAdapter.getCardAtPos(position);
				new InviteSuggestionSync(suggested, position).start();
				break;

			case R.id.iv_card_Thumb:
				RatingCard person = (RatingCard) mAdapter.getCardAtPos(position);
				Intent intentProfile = new Intent(this, ProfileActivity.class);
				intentProfile.putExtra("Id", String.valueOf(person.getServerId()));
				intentProfile.putExtra("PhotoUrl", person.getPhotoURL());
				intentProfile.putExtra("Name", person.getName());
				startActivity(intentProfile);
				break;

			default:
				break;
		}
	}

	/**
	 * Stores the rating for the card's person and skill, updates the card and starts the upload.
	 * The comment is the review the card holds (null for a Hero).
	 */
	private void rate(int position, RatingCard.RatingType rating, int cardHeight) {
		RatingCard card = (RatingCard) mAdapter.getCardAtPos(position);
		String comment = rating == RatingCard.RatingType.Zero ? card.getComment() : null;

		oDbManager.addRating(card.getServerId(), card.getHeroSkill().getServer_ID(), rating, comment);
		mAdapter.updateRateItem(position, rating, comment, cardHeight);

		if (rating != RatingCard.RatingType.Undo)
			MyUtils.startService(this, RatingService.class);
	}

	public class InviteSuggestionSync extends CustomAsyncTask {

		private ServerManager.Response response;
		private RatingCard card;
		private int position;

		public InviteSuggestionSync(RatingCard card, int position) {
			this.card = card;
			this.position = position;
		}

		@Override
		protected void doInBackground() {
			response = oServerManager.InviteConnections(String.valueOf(card.getServerId()), "heroskill");
		}

		@Override
		protected void onPostExecute() {
			super.onPostExecute();

			if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS)
				mAdapter.removeCard(position);
			else
				handleServerErrors(response);
		}
	}

	@Override
	public void onBackPressed() {
		preventInstantBackPress();
	}
}
