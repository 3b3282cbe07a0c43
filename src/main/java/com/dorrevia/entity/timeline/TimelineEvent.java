/*
 * Base timeline event: chainable setters return this, so a caller can build an event in one
 * expression, and subclasses call setType in their constructors. The friend, photo, gender and
 * premium getters read keys from the JSONObject given to setData, each catching JSONException and
 * returning a fixed default (0, "", male or false). setData must have been called first, because
 * with a null object those getters throw NullPointerException, which the catches do not cover.
 */
package com.dorrevia.entity.timeline;

import com.dorrevia.entity.Enumerations;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineEvent {
	private int id;
	private TimelineEventType type;
	private long TimeStamp;
	private JSONObject data;
	private boolean isRead;
	private String FrinedName;
	private String PhotoUrl;
	private Enumerations.Gender gender;
	private long server_Id;

	public TimelineEvent setID(int _id) {
		id = _id;
		return this;
	}

	/**
	 * The boxed argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public TimelineEvent setServerID(Long s_Id) {
		server_Id = s_Id;
		return this;
	}

	public TimelineEvent setType(TimelineEventType _type) {
		type = _type;
		return this;
	}

	public TimelineEvent setTimeStamp(long _TimeStamp) {
		TimeStamp = _TimeStamp;
		return this;
	}

	public TimelineEvent setData(JSONObject _data) {
		data = _data;
		return this;
	}

	public TimelineEvent setIsRead(boolean _isRead) {
		isRead = _isRead;
		return this;
	}

	public int getID() {
		return id;
	}

	public Long getServerID() {
		return server_Id;
	}

	public TimelineEventType getType() {
		return type;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	public JSONObject getData() {
		return data;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public long getFriendId() {
		long id;
		try {
			id = getData().getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
			id = 0;
		}
		return id;
	}

	public String getFriendName() {
		String friendName;
		try {
			friendName = getData().getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
			friendName = "";
		}
		return friendName;
	}

	public String getPhotoUrl() {
		String photo_url;
		try {
			photo_url = getData().getString("photo_url");
		} catch (JSONException e) {
			e.printStackTrace();
			photo_url = "";
		}
		return photo_url;
	}

	public Enumerations.Gender getGender() {
		Enumerations.Gender gender;
		try {
			// Gender is stored as an ordinal of Enumerations.Gender; a missing key yields male.
			gender = Enumerations.Gender.values()[getData().getInt("gender")];
		} catch (JSONException e) {
			e.printStackTrace();
			gender = Enumerations.Gender.male;
		}
		return gender;
	}

	public boolean getIsPremium() {
		boolean isPremium = false;
		try {
			// Only the value read back as the string "true" sets the flag; a missing key leaves it
			// false.
			if ("true".equals(getData().getString("isPremium")))
				isPremium = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isPremium;
	}

	public static enum TimelineEventType {
		/**
		 * Loading is set by no subclass shown; the other three are each set by one subclass
		 * constructor.
		 */
		Loading, FriendRequest, Rate, SkillAdded
	}
}
