/*
 * Sends the app's REST calls and stores what comes back. Each public call builds a JSON body or
 * query parameters and passes it to one synchronized request method over HttpURLConnection. On
 * success it writes the result into the local database, shared preferences or user settings, and
 * returns a Response holding an ErrorCodes value and optional data. Exceptions inside these calls
 * become error codes rather than reaching the caller. LoginUser stores the user id that the
 * authenticated calls later send; before that the id header is "-1". CancelRequset can stop a
 * running skill filter search from another thread by setting a flag that request checks.
 */
package com.dorrevia.managers;

import android.content.Context;
import android.database.Cursor;

import com.dorrevia.constants.SharePrefConstants;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Rating;
import com.dorrevia.entity.Skill;
import com.dorrevia.entity.UserProfile;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.gcm.GCMRegistrar;
import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MySharedPreferences;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {

	// The "heroskill.server" system property (host[:port]) points the app at another server.
	static String server = System.getProperty("heroskill.server", "203.0.113.10");

	/**
	 * Base URL built once when the class loads; request appends the action to it. For example,
	 * "industries" becomes the base followed by "industries", and "accounts/7" is appended the
	 * same way. The field is public and not final, so it can be reassigned, but only later
	 * requests see the change.
	 */
	public static String SERVER_URL = "https://" + server + "/api/v1/";

	private Context mContext;
	private DBManager oDbManager;
	private MySharedPreferences oMySharedPreferences;
	private UserUtils oUserUtils;
	private MyLog oLog;
	/**
	 * Set to true only while getFilterSkills runs. CancelRequset reads it to decide whether to
	 * raise the cancel flag and how long to wait.
	 */
	private AtomicBoolean isSkillsFilterRequestRunning = new AtomicBoolean(false);
	/**
	 * Cancel flag shared between threads. request checks it before connecting, before writing the
	 * body and after reading the response code. The finally block of request clears it, so one
	 * cancel ends at most the request that sees it.
	 */
	private AtomicBoolean CancelRequest = new AtomicBoolean(false);

	/**
	 * Result of every call. It holds the error code, an optional message such as "http:500" or
	 * "IOException", and optional data whose type depends on the caller: a JSONObject, a Boolean
	 * or nothing.
	 */
	public class Response
	{
		private ErrorCodes ErrorCode;
		private String ErrorMsg;
		private Object ExtraData = null;

		public ErrorCodes getErrorCode() {
			return ErrorCode;
		}
		public String getErrorMsg() {
			return ErrorMsg;
		}
		public Object getExtraData() {
			return ExtraData;
		}
		public void setErrorCode(ErrorCodes errorCode) {
			ErrorCode = errorCode;
		}
		public void setErrorMsg(String errorMsg) {
			ErrorMsg = errorMsg;
		}
		public void setExtraData(Object extraData) {
			ExtraData = extraData;
		}
		public boolean hasExtraData()
		{
			if(ExtraData != null)
				return true;
			else
				return false;
		}
	}
	
	public static final String text1 = "hm";
	
	/**
	 * Each instance owns its own database, preferences and user-utility helpers built on the given
	 * context. The synchronized methods lock per instance, so two ServerManager objects do not
	 * serialize each other's requests.
	 */
	public ServerManager(Context context)
	{
		mContext = context;
		oMySharedPreferences = new MySharedPreferences(mContext);
		oDbManager = new DBManager(mContext);
		oUserUtils = new UserUtils(mContext);
		oLog = new MyLog(getClass());
	}
	/**
	 * Adds the authentication headers. The id header falls back to "-1" when no user id is stored,
	 * while the code generation gets "" in that case. The password is computed from the same
	 * timestamp that is sent, so the server can recompute it from the id and timestamp headers.
	 */
	private HttpURLConnection AddConnectionHeaders(HttpURLConnection connection) throws Exception
	{
		String sCurrentTimestamp = String.valueOf(System.currentTimeMillis());
		connection.addRequestProperty("id", oMySharedPreferences.GetStringPreferences(SharePrefConstants.USER_ID, "-1"));
		connection.addRequestProperty("password", oUserUtils.generateCode(oMySharedPreferences.GetStringPreferences(SharePrefConstants.USER_ID, ""),
														sCurrentTimestamp));
		connection.addRequestProperty("timestamp", sCurrentTimestamp);
		connection.addRequestProperty("buildNumber", "1.0");
		return connection;
	}
	/**
	 * Loads the industry list without authentication headers, so it can run before login. It
	 * replaces the local industries table from an id-to-name map.
	 */
	public Response getIndustries()
	{
		String METHOD_TAG = "getIndustries";
		oLog.Log(METHOD_TAG + " :: Start");
		
		String Action = "industries";
		
		Response LoginResponse = new Response();
		
		try {
			Response response = null;
			
    		response = GETrequest(Action,false);
    		
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				// ExtraData is always a JSONObject when request reports SUCCESS. A missing
				// "industries" key throws a JSONException, which the outer catch turns into
				// GENERAL_ERROR.
				JSONArray industries = ((JSONObject)response.ExtraData).getJSONArray("industries");
	
				// If two entries share an id, the later name overwrites the earlier one before the
				// table is filled.
				HashMap<Integer, String> hmIndustries = new HashMap<Integer, String>();
				for (int i=0; i<industries.length(); i++)
				{
					hmIndustries.put(industries.getJSONObject(i).getInt("id"), industries.getJSONObject(i).getString("name"));
				}
				
				oLog.Log(METHOD_TAG + " :: Inserting Industies, Industies count = " + hmIndustries.size());
				oDbManager.fillIndustriesTable(hmIndustries);
				
				LoginResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				// Any non-success result from request is passed back as is, keeping its code,
				// message and, for HTTP 422, the parsed error body.
				LoginResponse = response;
				break;
			} 
		} catch (Exception e) {
			LoginResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return LoginResponse;
	}
	/**
	 * Registers or logs in the user with a social network profile. It sends the account fields and
	 * device details as {"account":…, "device":…} without authentication headers. A successful
	 * reply gives the server user id that later authenticated requests send in their headers.
	 */
	public Response LoginUser(UserProfile profile)
	{
		String METHOD_TAG = "LoginUser";
		oLog.Log(METHOD_TAG + " :: Start");
		
		String Action = "accounts";
		
		Response LoginResponse = new Response();
		
		try {
			
			String sCurrentTimestamp = String.valueOf(System.currentTimeMillis());
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("networkId", profile.getId());
			jsonObject.put("networkType", profile.getNetworkType());
			jsonObject.put("oauthToken", profile.getAccessToken());
			// Same code scheme as the password header: the profile's network id plus this
			// timestamp, with both values sent so the server can check them.
			jsonObject.put("password", oUserUtils.generateCode(profile.getId(), sCurrentTimestamp));
			jsonObject.put("timestamp", sCurrentTimestamp);
			jsonObject.put("email", profile.getEmailaddress());
			jsonObject.put("name", profile.getFormattedname());
			jsonObject.put("gender", profile.getGender());
			jsonObject.put("industryId", profile.getIndustryID());
			jsonObject.put("picture", profile.getPictureurl());
			jsonObject.put("url", profile.getPublicprofileurl());
			jsonObject.put("location", "JO");

			JSONObject deviceObject = new JSONObject();
			deviceObject.put("serialNo", "");
			// The push registration id is read at login time. If it is not yet known,
			// SendPushNotificationId can send it later through an account update.
			deviceObject.put("pushNotificationId", GCMRegistrar.getRegistrationId(mContext));
			deviceObject.put("os", "0");

			JSONObject ParentObject = new JSONObject();
			ParentObject.put("account", jsonObject);
			ParentObject.put("device", deviceObject);
			
			Long timestart = System.currentTimeMillis();
    		Response response = POSTrequest(Action,false,ParentObject);
    		oLog.Log(METHOD_TAG + " :: response = " + response.ErrorCode + " , Time = " + String.valueOf(System.currentTimeMillis() - timestart));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				JSONObject jsonObj = (JSONObject)response.ExtraData;
				
				Long id = jsonObj.getLong("id");
				// Stored before the skills loop. If skill parsing later throws, the user id stays
				// saved even though the method returns GENERAL_ERROR.
				oMySharedPreferences.SetStringPreferences(SharePrefConstants.USER_ID, String.valueOf(id));
				oMySharedPreferences.SetStringPreferences(SharePrefConstants.FACEBOOK_ID, profile.getId());
				oMySharedPreferences.SetStringPreferences(SharePrefConstants.REFERRAL, jsonObj.getString("referral"));
				
				// A missing "isNewUser", "skills" or "referral" key throws a JSONException and the
				// call returns GENERAL_ERROR.
				boolean isNewUser = jsonObj.getBoolean("isNewUser");
				
				JSONArray skills = jsonObj.getJSONArray("skills");
				
				ArrayList<Skill> Skills = new ArrayList<Skill>();
				
				for (int i=0; i<skills.length(); i++)
				{
					int HeroesCount = 0;
					
					// "heros_count" is optional per skill; when it is absent the count stays 0.
					if (skills.getJSONObject(i).has("heros_count"))
					{
						HeroesCount = skills.getJSONObject(i).getInt("heros_count");
					}
					
					Skills.add(new Skill(skills.getJSONObject(i).getString("name"), 
									skills.getJSONObject(i).getLong("id"),
									HeroesCount));
					
					// For a returning user, every skill in the reply is also marked as one of the
					// user's own skills. A new user only gets the skills added to the general
					// skill table.
					if(!isNewUser)
					{
						oDbManager.addMySkill(skills.getJSONObject(i).getString("name"), true);
					}
				}
				
				oLog.Log(METHOD_TAG + " :: Inserting Skills, Skills count = " + Skills.size());
				oDbManager.insertSkills(Skills);
				
				LoginResponse.setErrorCode(ErrorCodes.SUCCESS);
				// On success ExtraData is a Boolean, true for a newly created account, so callers
				// can choose the next screen.
				LoginResponse.setExtraData(isNewUser);
				
				break;

			default:
				LoginResponse = response;
				break;
			} 
		} catch (Exception e) {
			LoginResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return LoginResponse;
	}
	/**
	 * Uploads the user's skills read from a local cursor. The server's reply is stored both as
	 * known skills and as the user's own skills.
	 */
	public Response SendUserSkills(Cursor cursor)
	{
		String METHOD_TAG = "SendUserSkills";
		oLog.Log(METHOD_TAG + " :: Start , Skills count = " + cursor.getCount());
		
		String Action = "skills";
		
		Response APIResponse = new Response();
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			JSONArray SkillsArray = new JSONArray();
			
			// The do-while reads the current row before advancing, so the caller must pass a
			// cursor already positioned on its first row. With two rows, the first row is read,
			// moveToNext moves to the second, that row is read, and the next moveToNext returns
			// false.
			do {
				JSONObject Skill = new JSONObject();
				Skill.put("id", cursor.getLong(cursor.getColumnIndex("Server_ID")));
				Skill.put("name", cursor.getString(cursor.getColumnIndex("SkillName")));
				
				SkillsArray.put(Skill);
			} while(cursor.moveToNext());

			jsonObject.put("skills", SkillsArray);
			
    		Response response = POSTrequest(Action,true,jsonObject);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				JSONArray skills = ((JSONObject)response.ExtraData).getJSONArray("skills");
				
				ArrayList<Skill> Skills = new ArrayList<Skill>();
				
				for (int i=0; i<skills.length(); i++)
				{
					Skills.add(new Skill(skills.getJSONObject(i).getString("name"), 
									skills.getJSONObject(i).getLong("id"),
									0));
					// Each returned skill is marked as the user's own. The server's ids replace
					// any local ones when insertSkills runs after the loop.
					oDbManager.addMySkill(skills.getJSONObject(i).getString("name"), true);
				}

				oDbManager.insertSkills(Skills);
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	/**
	 * Searches skills by name and caches the matches locally. The method is synchronized, so
	 * overlapping searches run one after another, and it raises isSkillsFilterRequestRunning so
	 * CancelRequset can stop it.
	 */
	public synchronized Response getFilterSkills(String Skill)
	{
		isSkillsFilterRequestRunning.set(true);
		
		String METHOD_TAG = "getFilterSkills("+Skill+")";
		oLog.Log(METHOD_TAG + " :: Start , Skill = " + Skill);
		
		String Action = "skills";
		
		Response APIResponse = new Response();
		
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// The search text goes into the query string through getQuery, where it is
			// URL-encoded; "c++" is sent as skill=c%2B%2B.
			params.put("skill", Skill);
			
			Response response;
			
			response = GETrequest(Action, true, params);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				JSONArray skills = ((JSONObject)response.ExtraData).getJSONArray("skills");
				
				ArrayList<Skill> Skills = new ArrayList<Skill>();
				
				for (int i=0; i<skills.length(); i++)
				{
					Skills.add(new Skill(skills.getJSONObject(i).getString("name"), 
									skills.getJSONObject(i).getLong("id"),
									0));
				}

				oDbManager.insertSkills(Skills);
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		// Reached on every path, because all exceptions are caught above, so the running flag does
		// not stay set after a failure.
		isSkillsFilterRequestRunning.set(false);
		
		return APIResponse;
	}
	/**
	 * Single-friend form: wraps the id in a one-element list with the same network type.
	 */
	public Response InviteConnections(String FriendID, String NetworkType)
	{
		ArrayList<String> alFriendIDs = new ArrayList<String>();
		alFriendIDs.add(FriendID);
		
		return InviteConnections(alFriendIDs, NetworkType);
	}
	/**
	 * Sends one POST listing every friend id with the shared network type. An empty list still
	 * sends {"connections":[]}.
	 */
	public Response InviteConnections(ArrayList<String> alFriendIDs, String NetworkType)
	{
		String Action = "connections";
		
		String METHOD_TAG = "InviteConnections";
		oLog.Log(METHOD_TAG + " :: Start , alFriends count = " + alFriendIDs.size());
		
		Response APIResponse = new Response();
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			JSONArray FriendsArray = new JSONArray();
			
			for(String id : alFriendIDs)
			{
				JSONObject Friend = new JSONObject();
				Friend.put("id", id);
				Friend.put("networkType", NetworkType);
				
				FriendsArray.put(Friend);
			}
			

			jsonObject.put("connections", FriendsArray);
			
    		Response response = POSTrequest(Action,true,jsonObject);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	/**
	 * Sends the push registration id to the server as an account update. Only on success is the id
	 * recorded as registered on the server, so a failed call leaves it unregistered and it can be
	 * sent again.
	 */
	public Response SendPushNotificationId(String ID)
	{
		String METHOD_TAG = "SendPushNotificationId";
		oLog.Log(METHOD_TAG + " :: Start , ID = " + ID);
		
		Response APIResponse = new Response();
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			
			JSONObject deviceObject = new JSONObject();
			deviceObject.put("pushNotificationId", ID);
			deviceObject.put("os", "0");
			
			jsonObject.put("device", deviceObject);
    		Response response = updateAccount(jsonObject);
    		
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				GCMRegistrar.setRegisteredOnServer(mContext, true);
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
			
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	/**
	 * PUT on "accounts" with the given JSON and authentication headers; it only maps the result to
	 * SUCCESS or passes the failure through.
	 */
	private Response updateAccount(JSONObject json)
	{
		String METHOD_TAG = "updateAccount";
		oLog.Log(METHOD_TAG + " :: Start");
		
		String Action = "accounts";
		
		Response APIResponse = new Response();
		
		try {
			
    		Response response = PUTrequest(Action,true,json);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	/**
	 * Same as asking for page 0, which sends no page parameter.
	 */
	public synchronized Response getRatingCards()
	{
		return getRatingCards(0);
	}
	/**
	 * Fetches the rating cards and returns the server's JSONObject unparsed in ExtraData.
	 */
	public synchronized Response getRatingCards(int page)
	{
		String METHOD_TAG = "getRatingCards";
		oLog.Log(METHOD_TAG + " :: Start");
		
		String Action = "ratings";
		
		Response APIResponse = new Response();
		
		try {
			LinkedHashMap<String, String> params = null;
			
			// Only pages above 1 add a page parameter, so pages 0 and 1 both send a plain GET of
			// "ratings". Page 3 sends "ratings/?page=3".
			if(page > 1) {
                params = new LinkedHashMap<>();
                params.put("page", String.valueOf(page));
            }
			
			Response response;
			
			response = GETrequest(Action, true, params);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				APIResponse.setExtraData(response.ExtraData);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	/**
	 * Uploads the given ratings in one POST and, only on success, marks those same ratings as
	 * synced locally. After a failure they stay unsynced and can be sent again.
	 */
	public Response sendRatings(ArrayList<Rating> alRatings)
	{
		String Action = "ratings";
		
		String METHOD_TAG = "ratings";
		oLog.Log(METHOD_TAG + " :: Start , alratings count = " + alRatings.size());
		
		Response APIResponse = new Response();
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			JSONArray RatingArray = new JSONArray();
			
			for(Rating rating : alRatings)
			{
				JSONObject rate = new JSONObject();
				rate.put("connectionId", rating.getConnectionID());
				rate.put("skillId", rating.getSkillId());
				rate.put("value", rating.getRating().getTypeValue());
				// The comment text is Base64-encoded before it goes into the JSON; the other
				// fields are sent as plain values.
				rate.put("comment", MyUtils.sEncodeBase64(rating.getComment()));
				
				RatingArray.put(rate);
			}
			

			jsonObject.put("rates", RatingArray);
			
    		Response response = POSTrequest(Action,true,jsonObject);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				oDbManager.UpdateSyncedRating(alRatings);
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	
	/**
	 * Fetches timeline events newer than the latest one stored locally, updates the premium
	 * status, and stores the new events. ExtraData is a Boolean that is true only when at least
	 * one event was stored.
	 */
	public Response updateTimeline()
	{
		String Action = "timeline";
		
		String METHOD_TAG = "updateTimeline";
		
		Long timestamp = oDbManager.getLastEventTime();
		
		oLog.Log(METHOD_TAG + " :: Start , timestamp = " + timestamp);
		
		Response APIResponse = new Response();
		
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// The last stored event time is sent as a string query parameter. The server decides
			// which events count as newer.
			params.put("lastEventTime", String.valueOf(timestamp));
			
			Response response;
			
			response = GETrequest(Action, true, params);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				JSONObject jsonObj = (JSONObject)response.ExtraData;
				
				// Called before the events are parsed, so the premium flag is updated even if the
				// event list later fails to parse.
				parseUserStatus(jsonObj);
				
				JSONArray eventsJson = jsonObj.getJSONArray("events");
				
				ArrayList<TimelineEvent> Events = new ArrayList<TimelineEvent>();
				
				for (int i=0; i<eventsJson.length(); i++)
				{
					Events.add(new TimelineEvent()
										.setServerID(eventsJson.getJSONObject(i).getLong("id"))
										.setType(TimelineEvent.TimelineEventType.values()[eventsJson.getJSONObject(i).getInt("type")])
										.setTimeStamp(eventsJson.getJSONObject(i).getLong("timestamp"))
										.setData(eventsJson.getJSONObject(i).getJSONObject("data"))
										.setIsRead(eventsJson.getJSONObject(i).getBoolean("isRead")));
				}
				
				boolean hasEvents = false;
				
				if(Events.size() > 0)
				{
					oDbManager.insertTimelineEvents(Events);
					hasEvents = true;
				}
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				APIResponse.setExtraData(hasEvents);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	
	/**
	 * Tells the server that events up to the latest stored time are read, with the time sent as a
	 * string in a PUT body. On success it updates the premium status and clears the local unread
	 * marks.
	 */
	public Response updateTimelineisRead()
	{
		String Action = "timeline";
		
		String METHOD_TAG = "updateTimelineisRead";
		
		Long timestamp = oDbManager.getLastEventTime();
		
		oLog.Log(METHOD_TAG + " :: Start , timestamp = " + timestamp);
		
		Response APIResponse = new Response();
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("lastEventTime", String.valueOf(timestamp));
			
			Response response;
			
			response = PUTrequest(Action, true, jsonObject);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				JSONObject jsonObj = (JSONObject)response.ExtraData;
				
				parseUserStatus(jsonObj);
				
				oDbManager.clearUnreadTimelineEvents();
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	
	/**
	 * Answers a friend request. It sends PUT "connections/{friendID}/?status=n", where n is the
	 * position of the status in its enum, and sends no body.
	 */
	public Response AcceptFriendRequest(String friendID, FriendRequestEvent.Status status)
	{
		String Action = "connections";
		
		String METHOD_TAG = "AcceptFriendRequest";
		
		oLog.Log(METHOD_TAG + " :: Start , friendID = " + friendID + " , Status = " + status);
		
		Response APIResponse = new Response();
		
		try {
			Action += "/" + friendID;
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("status", String.valueOf(status.ordinal()));
			
			Response response;
			
			response = PUTrequest(Action, true, params);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	
	/**
	 * Fetches one account by id and returns the server's JSONObject unparsed in ExtraData.
	 */
	public Response getProfileSkillsRequest(String ProfileId)
	{
		String Action = "accounts/" + ProfileId;
		
		String METHOD_TAG = "getProfileRequest";
		
		oLog.Log(METHOD_TAG + " :: Start , ProfileId = " + ProfileId);
		
		Response APIResponse = new Response();
		
		try {
			
			Response response;
			
			// Passing null params makes the URL exactly "accounts/" plus the id, with no query
			// suffix.
			response = GETrequest(Action, true, null);
    		oLog.Log(METHOD_TAG + " :: response = " + String.valueOf(response.ErrorCode));
    		
    		switch (response.ErrorCode) {
			case SUCCESS:
				
				APIResponse.setErrorCode(ErrorCodes.SUCCESS);
				APIResponse.setExtraData(response.ExtraData);
				
				break;

			default:
				APIResponse = response;
				break;
			} 
		} catch (Exception e) {
			APIResponse.setErrorCode(ErrorCodes.GENERAL_ERROR);
			oLog.Log(METHOD_TAG + " :: Exception = " + MyUtils.getExceptionMessage(getClass(), e));
		}
		
		return APIResponse;
	}
	
	/**
	 * Reads status.isPremium from a reply and stores it in the user settings. A missing "status"
	 * object or key only prints the stack trace, leaving the stored premium flag unchanged and the
	 * caller's result unaffected.
	 */
	private void parseUserStatus(JSONObject jsonObj)
	{
		try {
			JSONObject status = jsonObj.getJSONObject("status");
			
			oUserUtils.setPermiumUser(status.getBoolean("isPremium"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Response POSTrequest(String Action, boolean AddHeaders, JSONObject jsonObject)
    {
    	return request("POST", Action, AddHeaders, jsonObject);
    }
	/**
	 * PUT form whose parameters travel in the query string rather than a body. Action
	 * "connections/5" with status=1 becomes "connections/5/?status=1". If encoding fails, the
	 * query is dropped and the bare action is sent.
	 */
	private Response PUTrequest(String Action, boolean AddHeaders, LinkedHashMap<String, String> params)
    {
		if(params != null){
            try
            {
                Action += "/?" + getQuery(params);
            }
            catch(UnsupportedEncodingException ignored)
            {}
        }

		return request("PUT", Action, AddHeaders, null);
    }
	private Response PUTrequest(String Action, boolean AddHeaders, JSONObject jsonObject)
    {
    	return request("PUT", Action, AddHeaders, jsonObject);
    }
    private Response GETrequest(String Action, boolean AddHeaders)
    {
    	return GETrequest(Action, AddHeaders, null);
    }
    /**
     * Appends "/?" and the encoded parameters when params is not null. {"lastEventTime":"1200"} on
     * "timeline" becomes "timeline/?lastEventTime=1200".
     */
    private Response GETrequest(String Action, boolean AddHeaders, LinkedHashMap<String, String> params) {

        if (params != null) {
            try {
                Action += "/?" + getQuery(params);
            } catch (UnsupportedEncodingException ignored) {}
        }

        return request("GET", Action, AddHeaders, null);
    }

    /**
     * Synchronized, so one instance runs one HTTP exchange at a time. The result starts as
     * GENERAL_ERROR and is changed only by a clear outcome: 200 or 201 gives SUCCESS with the
     * parsed body, 422 gives SERVER_ERROR with the parsed error body, and any other status gives
     * SERVER_ERROR with "http:" and the code.
     */
    private synchronized Response request(String Method, String Action, boolean AddHeaders, JSONObject jsonObject)
    {
    	oLog.Log("request :: Start");
    	
    	Response response = new Response();
    	response.setErrorCode(ErrorCodes.GENERAL_ERROR);
    	
    	HttpURLConnection connection = null;
    	try {
    		
    		// The first cancellation check happens before any connection is opened, so a cancel
    		// set while this call waited for the lock stops it at once.
    		if(CancelRequest.get())
    		{
    			throw new UserCancledExeption();
    		}
    		
    		
    		URL url = new URL(SERVER_URL + Action);
    		
    		connection = (HttpURLConnection)url.openConnection();
    		connection.setDoInput(true);
    		
    		connection.setRequestMethod(Method);
    		
    		connection.setRequestProperty("Content-Type", "application/json");
    		
    		// Only authenticated calls get the id, password and timestamp headers. Login and the
    		// industry list skip them.
    		if(AddHeaders)
    		{
    			AddConnectionHeaders(connection);
    		}
    		
    		// only header names are logged, the values carry credentials
    		try {
    			oLog.Log("request Properties ::" + connection.getRequestProperties().keySet());
			} catch (Exception ignored) {}
    		
    		// only top-level keys are logged, the body may carry tokens and passwords
    		if(jsonObject != null)
    			oLog.Log("request :: JSON" + jsonObject.names());
    		
    		// Second check, after the headers are built but before the body is written.
    		if(CancelRequest.get())
    		{
    			throw new UserCancledExeption();
    		}
    		
    		// A body is written only for non-GET methods that have JSON. A PUT with null JSON, as
    		// from the query-string PUT form, sends no body at all.
    		if(!Method.equals("GET"))
    		{
    			if(jsonObject != null)
    			{
    				connection.setDoOutput(true);
    				OutputStream outputStream = connection.getOutputStream();
	                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
	                outputStream.flush();
				}
			}
    		
    		// getResponseCode makes the request and waits for the reply, so a cancel raised during
    		// this wait is only seen by the check that follows.
    		int responseCode = connection.getResponseCode();
    		
    		oLog.Log("request :: responseCode = " + responseCode);
    		
    		if(CancelRequest.get())
    		{
				throw new UserCancledExeption();
			}
    		
    		// Both 200 and 201 count as success. A reply body that is not a JSON object makes the
    		// JSONObject constructor throw, and the general catch turns it into GENERAL_ERROR.
    		if(responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK)
    		{
    			String Json = getResponsefromStream(connection);

    			oLog.Log("request :: response Json = " + Json);

    			JSONObject obj = new JSONObject(Json);

    			response.setErrorCode(ErrorCodes.SUCCESS);
    			response.setExtraData(obj);
    		}
    		else if(responseCode == 422)
    		{
				// A 422 reply carries its details in the error stream. The log line below requires
				// both "errorCode" and "errorMsg"; if either is missing, the JSONException turns
				// the whole result into GENERAL_ERROR.
				String Json = getErrorResponsefromStream(connection);
				
				JSONObject obj = new JSONObject(Json);

				response.setErrorCode(ErrorCodes.SERVER_ERROR);
    			response.setErrorMsg("http:" + connection.getResponseCode());
    			response.setExtraData(obj);
    			
    			oLog.Log("request :: ServerError :: errorCode = " + obj.getString("errorCode") +
    					" , errorMsg = " + obj.getString("errorMsg"));
			}
    		else
    		{
    			response.setErrorCode(ErrorCodes.SERVER_ERROR);
    			response.setErrorMsg("http:" + connection.getResponseCode());
			}
    	} 
    	catch (IOException e) {
    		// Connection and stream failures become NETWORK_ERROR, separate from HTTP status
    		// failures, which are SERVER_ERROR.
    		response.setErrorCode(ErrorCodes.NETWORK_ERROR);
    		response.setErrorMsg("IOException");
    		oLog.Log("request :: IOException :: exception = " +
    					MyUtils.getExceptionMessage(getClass(), e));
    	}
    	catch (UserCancledExeption e) {
    		response.setErrorCode(ErrorCodes.USER_CANCLED);
    		response.setErrorMsg("USER_CANCLED");
    		oLog.Log("request :: USER_CANCLED ");
    	}
    	catch (Exception e) {
    		response.setErrorCode(ErrorCodes.GENERAL_ERROR);
    		
    		oLog.Log("request :: Exception :: exception = " +
    					MyUtils.getExceptionMessage(getClass(), e));
    	}
    	finally
    	{
    		// Runs on every path, so the connection is released and a pending cancel is cleared
    		// even when the call failed or was cancelled.
    		if(connection != null)
    			connection.disconnect();
    		
    		if(CancelRequest.get())
    		{
    			CancelRequest.set(false);
    		}
    		
    		oLog.Log("request :: End");
    	}
    	
    	return response;
    }
    
	/**
	 * Reads the whole success body one character at a time. If reading fails, it returns ""
	 * instead of a partial text, because responce is only assigned after the loop ends, and
	 * request then fails to parse that as JSON.
	 */
	private String getResponsefromStream(HttpURLConnection connection)
	{

		String responce="";
			
		try {
			// Read as UTF-8 text, so a character of several bytes stays one character.
			InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			
			int ch;
			
			StringBuffer sb=new StringBuffer();
			
			while((ch=in.read())!=-1)
			{
				sb.append((char)ch);
			}
			
			responce=sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responce;
	}
	/**
	 * Same reading loop as getResponsefromStream, but over the error stream that HttpURLConnection
	 * provides for failure statuses such as 422.
	 */
	private String getErrorResponsefromStream(HttpURLConnection connection)
	{

		String responce="";
			
		try {
			InputStreamReader in = new InputStreamReader(connection.getErrorStream(), "UTF-8");
			
			int ch;
			
			StringBuffer sb=new StringBuffer();
			
			while((ch=in.read())!=-1)
			{
				sb.append((char)ch);
			}
			
			responce=sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responce;
	}
	
	/**
	 * Raises the cancel flag only if a filter search is running, then waits up to 1000 ms,
	 * checking every 100 ms, for that search to finish, which is at most ten sleeps. An
	 * interrupted sleep does not add to the elapsed time, so the wait continues.
	 */
	public void CancelRequset()
	{
		if(isSkillsFilterRequestRunning.get())
		{
			CancelRequest.set(true);
		}
		
		long Timeout = 1*1000;
		long Time = 0;
		while(isSkillsFilterRequestRunning.get() && Time < Timeout)
		{
			try {
				Thread.sleep(100);
				Time += 100;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Thrown only inside request to jump to the USER_CANCLED handling from any of its three
	 * cancellation checks.
	 */
	private class UserCancledExeption extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * SUCCESS covers only HTTP 200 or 201 with a parsed JSON object. NETWORK_ERROR comes from
	 * IOException, SERVER_ERROR from any other HTTP status, USER_CANCLED from the cancel flag, and
	 * GENERAL_ERROR from any other failure.
	 */
	public enum ErrorCodes
	{
		SUCCESS,
		GENERAL_ERROR,
		NETWORK_ERROR,
		SERVER_ERROR,
		USER_CANCLED
	}
	
	/**
	 * Builds a query string in the map's insertion order, joining encoded key=value pairs with
	 * "&". {"a":"x y","b":"1"} becomes "a=x+y&b=1", since URLEncoder writes a space as "+".
	 */
	private String getQuery(LinkedHashMap<String, String> params) throws UnsupportedEncodingException 
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (String key : params.keySet()) {
	        if (first){
	            first = false;
	        } else {
	            result.append("&");
	        }

	        result.append(URLEncoder.encode(key, "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(params.get(key), "UTF-8"));
	    }

	    return result.toString();
	}
}
