/*
 * Friend-request timeline entry: the constructor sets the event type, and the request status is
 * kept in the shared data JSON as a Status ordinal under the key "status", read back by getStatus
 * and rewritten by setStatus.
 */
package com.dorrevia.entity.timeline;

import org.json.JSONException;

public class FriendRequestEvent extends TimelineEvent {
	public FriendRequestEvent() {
		this.setType(TimelineEventType.FriendRequest);
	}

	String PhotoUrl;
	String FriendName;
	long UserId;
	Status status;

	public Status getStatus() {
		Status status;
		try {
			// A missing or non-integer "status" falls back to NotSet.
			status = Status.values()[getData().getInt("status")];
		} catch (JSONException e) {
			e.printStackTrace();
			status = Status.NotSet;
		}
		return status;
	}

	public void setStatus(Status _status) {
		try {
			getData().remove("status");
			getData().put("status", _status.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values are stored by ordinal, so reordering these constants changes the meaning of stored
	 * events.
	 */
	public static enum Status {
		NotSet, FriendRequest, RequestAccepted, RequestRejected, RequestBlocked, ResponseAccepted, ResponseRejected, ResponseBlocked
	}
}
