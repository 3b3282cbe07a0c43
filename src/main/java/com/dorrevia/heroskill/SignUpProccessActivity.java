/*
 * Runs the sign-up steps that follow login. The user first edits skills, may then invite Facebook
 * friends on a second screen, and finally the skills and chosen friends are uploaded before the
 * rating screen opens. On creation a background thread pages through the user's Facebook friends
 * into hmFriends and alSelectedFriends. After each page it posts copies to the invite fragment
 * through onContactsListener on the main thread. The saved login status picks which screen a fresh
 * onCreate opens, and it is updated as the user moves forward or back. The upload runs in
 * SendSkillsAndFriendsSync, which sends skills first and sends invites only if that succeeded.
 */
package com.dorrevia.heroskill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.entity.Friend;
import com.dorrevia.fragments.InviteFriendsFrag;
import com.dorrevia.fragments.SkillsFrag;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpProccessActivity extends BaseFragmentActivity implements SkillsFrag.onFabClickedListener {

	Handler mhandler;
	
	private FragmentManager oFragmentManager;
	
	/**
	 * Implemented by the invite fragment, which onCreate casts to it: onUpdateContacts gets a copy
	 * of all friends so far plus only the ids new in the latest page, and onFinished signals that
	 * paging ended.
	 */
	public interface onContactsListener{
		public void onUpdateContacts(LinkedHashMap<String,Friend> friends, ArrayList<String> SelectedFriends);
		public void onFinished();
	}
	
	/**
	 * Both are kept for the life of the activity so the Fab and back handlers can swap one for the
	 * other in MainFrame without recreating them.
	 */
	private BaseFragment SkillsFrag, InviteFrag;
	private onContactsListener contactListener;
	/**
	 * Filled by the friends thread and keyed by Facebook id, so a friend returned twice is stored
	 * once, in the order the pages list them.
	 */
	public LinkedHashMap<String,Friend> hmFriends;
	/**
	 * Every id added to hmFriends is also appended here, so each fetched friend starts selected
	 * and this list is what InviteConnections sends.
	 */
	public ArrayList<String> alSelectedFriends;
	/**
	 * True from the start of the friends thread until its final post runs on the main thread.
	 */
	private AtomicBoolean GettingContacts = new AtomicBoolean(false);
	
	private Toolbar toolbar;
	
	private MyLog oLog;

	private boolean backPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myskills);
		
		mhandler = new Handler();
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		oUserUtils = new UserUtils(this);
		oLog = new MyLog(this.getClass());
		oFragmentManager = getSupportFragmentManager();
		oServerManager = new ServerManager(this);
		// Started before a screen is chosen, so friends are already loading while the user edits
		// skills.
		startFriendsListThread();
		
		if (savedInstanceState == null) {
			SkillsFrag = new SkillsFrag();
			InviteFrag = new InviteFriendsFrag();
			contactListener = (onContactsListener) InviteFrag;
			
			BaseFragment frag = SkillsFrag;
			
			UserUtils.UserLoginStatus status = oUserUtils.getUserLoginStatus();
			
			oLog.Log("onCreate :: UserStatus = " + status);
			switch (status) {
				case Authenticated:
					frag = SkillsFrag;
					break;
				
				case AddedSkills:
					frag = InviteFrag;
					break;
			
				// Any other status opens the skills screen, since frag already holds SkillsFrag.
				default:
					break;
			}
			
			FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.right_to_left_enter_slide, R.anim.fadeout);
			fragmentTransaction.add(R.id.MainFrame, frag);
			fragmentTransaction.commit();
		} else {
			// The restored screen is used for its own kind; the other is made new.
			Fragment shown = oFragmentManager.findFragmentById(R.id.MainFrame);
			SkillsFrag = shown instanceof SkillsFrag ? (SkillsFrag) shown : new SkillsFrag();
			InviteFrag = shown instanceof InviteFriendsFrag ? (InviteFriendsFrag) shown : new InviteFriendsFrag();
			contactListener = (onContactsListener) InviteFrag;
		}
	}
	
	/**
	 * Paging state shared by the loop in getFacebookContacts and its request callback: hasNext and
	 * After come from the latest response, and SelectedListIndex marks where the current page's
	 * new ids begin.
	 */
	boolean hasNext = false;
	String After = "";
	int SelectedListIndex = 0;
	private void startFriendsListThread() {
		
		GettingContacts.set(true);
		
		hmFriends = new LinkedHashMap<String,Friend>();
		alSelectedFriends = new ArrayList<String>();
		
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				
				oLog.Log("startFriendsListThread :: Start");
				
				getFacebookContacts();
				
				oLog.Log("startFriendsListThread :: Finish");
				
	        }
	    });
		th.start();
	}


	/**
	 * Each pass sends one blocking friends request with the current After cursor; executeAndWait
	 * returns only after the callback has run, so the while test sees the hasNext that the
	 * callback set, and paging stops at the first response without a next page or whose parsing
	 * throws.
	 */
	private void getFacebookContacts() {
		
		AccessToken accessToken = oUserUtils.getAccessToken();
		final String UserID = accessToken.getUserId();
		
		do {
			
			// Get from the end of the list, instead of the beginning
			SelectedListIndex = alSelectedFriends.size();
				
			Bundle params = new Bundle();
			params.putString("after", After);
			params.putString("fields","id,name,picture{url}");
			
			new GraphRequest(accessToken,
				"/" + UserID + "/friends",
				params,
				HttpMethod.GET,
				new GraphRequest.Callback() { 
				
				public void onCompleted(GraphResponse response) {
			
					JSONObject obj = response.getJSONObject();
					
					// Stop paging unless this response points to a next page
					hasNext = false;
			
					try {
						JSONArray arr = obj.getJSONArray("data");
						
						JSONObject objFriend;
						Friend friend;
						String Id,Name,PhotoUrl;
				    
						for (int i = 0; i < arr.length(); i++) {
				    	
							objFriend = arr.getJSONObject(i);
				    	
							Id = objFriend.getString("id");
							Name = objFriend.getString("name");
							PhotoUrl = objFriend.getJSONObject("picture").getJSONObject("data").getString("url");
				    	
							// Ids already seen are skipped, so they are neither re-added nor
							// reported again as new.
							if (!hmFriends.containsKey(Id)) {
								friend = new Friend(Id, Name, PhotoUrl);
								hmFriends.put(Id, friend);
								alSelectedFriends.add(Id);
							}
				    	
						}
						
						JSONObject paging = obj.getJSONObject("paging");
						
						// Both keys are needed: next shows another page exists, and cursors.after
						// becomes the after parameter of the next pass.
						if (paging.has("next") && paging.has("cursors")) {
							After = paging.getJSONObject("cursors").getString("after");
							hasNext = true;
						} else {
							hasNext = false;
						}
						
					} catch (JSONException e) {
						oLog.Log("getFacebookContacts :: JSONException ::" + MyUtils.getExceptionMessage(this.getClass(), e));
					} catch (Exception e) {
						oLog.Log("getFacebookContacts :: Exception ::" + MyUtils.getExceptionMessage(this.getClass(), e));
					}
					
					// Copies taken on this thread, so fetching the next page can't change them
					// while the main thread reads them.
					final LinkedHashMap<String,Friend> friends = new LinkedHashMap<String,Friend>(hmFriends);
					final ArrayList<String> newSelected = new ArrayList<String>(alSelectedFriends.subList(SelectedListIndex, alSelectedFriends.size()));
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							// While the skills screen is showing, this page is not delivered to
							// the fragment; the shared collections still hold it.
							if (InviteFrag.isVisible()){
								contactListener.onUpdateContacts(friends, newSelected);
							}
						}
					});
				}
			}).executeAndWait();
			
		} while (hasNext);

		// Posted after the loop, so the flag is cleared on the main thread after every page update
		// queued before it.
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				GettingContacts.set(false);
				if (InviteFrag.isVisible())
					contactListener.onFinished();
			}
		});
	}
	
	public boolean isGettingContacts() {
		return GettingContacts.get();
	}
	
	public void onFabClick(View view) {
		
		switch (view.getId()) {
			case R.id.btnMySKillsSave:
				
				oLog.Log("onButtonClick :: btnMySKillsSave");
				
				// Example: if paging is still running with no friends yet, the invite screen opens
				// since friends may still arrive; if paging has ended with zero friends, the
				// skills are sent at once and the invite screen is skipped.
				if (isGettingContacts() || hmFriends.size() > 0){
					
					FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.MainFrame, InviteFrag);
					fragmentTransaction.commit();
					
					// Saved so a fresh onCreate opens the invite screen directly.
					oUserUtils.setUserLogInStatus(UserUtils.UserLoginStatus.AddedSkills);
				} else {
					
					SendSkillsandFriends();
				}	
			break;
			
			case R.id.btnInviteFriends_Invite:
				oLog.Log("onButtonClick :: btnInviteFriends_Invite");

				SendSkillsandFriends();
			break;
		}
		
	}
	
	/**
	 * Each call starts a new upload task, off the main thread.
	 */
	private void SendSkillsandFriends() {
		
		SendSkillsAndFriendsSync Senddata = new SendSkillsAndFriendsSync();
		Senddata.start();
	}
	
	/**
	 * The response field holds the result of the last step that set it, and onPostExecute reads it
	 * to choose between moving on and reporting an error.
	 */
	public class SendSkillsAndFriendsSync extends CustomAsyncTask {

		private ServerManager.Response response;
		
		@Override
		protected void onPreExecute() {
			vShowProgressDialog(getString(R.string.MySkills_PreparingData_Msg), false);
			
			super.onPreExecute();
		}
		
		@Override
		protected void doInBackground() {
			
			oLog.Log("SendSkillsAndFriendsSync :: doInBackground :: start");
			
			// Send User's Skills
			try {
				SendSkills();
				
				// Send invitation to users via facebook
				if (alSelectedFriends.size() > 0)
					InviteConnections();
				
			} catch (Exception e) {
				// If SendSkills or InviteConnections threw after a failed reply, response already
				// holds that reply's error code and is kept for onPostExecute.
				e.printStackTrace();
				// Thrown before any server call answered: reported as a general error.
				if (response == null) {
					response = oServerManager.new Response();
					response.setErrorCode(ServerManager.ErrorCodes.GENERAL_ERROR);
				}
			}
		}
		
		@Override
		protected void onPostExecute() {
			super.onPostExecute();

			vRemoveProgressDialog();
			// SUCCESS here means each step that ran succeeded; the status moves to LoggedIn and
			// finish closes this activity so back does not return to sign-up.
			if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS) {
				
				oUserUtils.setUserLogInStatus(UserUtils.UserLoginStatus.LoggedIn);
				startActivity(new Intent(getApplicationContext(), RatingActivity.class));
				finish();
			} else {
				handleServerErrors(response);
			}
		}
		
		private void SendSkills() throws Exception {
			
			oLog.Log("SendSkillsAndFriendsSync :: SendSkills :: start");
			
			// Open Skills
			DBManager oDb = new DBManager(SignUpProccessActivity.this);
			Cursor cursor = oDb.QueryMySkills(true);
				
			// With no skill rows, no request is sent and the result counts as success.
			if (cursor != null && cursor.moveToFirst()) {
				
				response = oServerManager.SendUserSkills(cursor);
				// Closed before the result is checked, since a failure throws out of this method.
				cursor.close();
				
				if (response.getErrorCode() != ServerManager.ErrorCodes.SUCCESS) {
					
					oLog.Log("SendSkillsAndFriendsSync :: SendSkills :: Failed");
					throw new Exception();
				}
			} else {
				if (cursor != null)
					cursor.close();
				response = oServerManager.new Response();
				response.setErrorCode(ServerManager.ErrorCodes.SUCCESS);
			}
		}
			
		/**
		 * Sends every id in alSelectedFriends with the source string facebook; a failed reply
		 * stays in response and is signalled by throwing.
		 */
		private void InviteConnections() throws Exception {
			
			oLog.Log("SendSkillsAndFriendsSync :: InviteConnections :: start");
			
			response = oServerManager.InviteConnections(alSelectedFriends,"facebook");
			
			if (response.getErrorCode() != ServerManager.ErrorCodes.SUCCESS) {
				oLog.Log("SendSkillsAndFriendsSync :: InviteConnections :: Failed");
				throw new Exception();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
	
		boolean isHandled = false;
		
		// Back from the invite screen returns to skills and resets the saved status to
		// Authenticated, undoing the forward step in onFabClick; on any other screen
		// preventInstantBackPress in the base class decides.
		if (InviteFrag != null && InviteFrag.isVisible()) {
			FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.MainFrame, SkillsFrag);
			fragmentTransaction.commit();
			
			oUserUtils.setUserLogInStatus(UserUtils.UserLoginStatus.Authenticated);
			isHandled = true;
		}
		
		if (!isHandled) {
			super.preventInstantBackPress();
		}
	}
}
