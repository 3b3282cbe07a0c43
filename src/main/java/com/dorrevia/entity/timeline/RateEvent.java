/*
 * Rating timeline entry: the constructor sets the event type, and each getter reads one key from
 * the data JSON, returning a default when the key is missing.
 */
package com.dorrevia.entity.timeline;

import com.dorrevia.entity.Cards.RatingCard;

import org.json.JSONException;

public class RateEvent extends TimelineEvent {
	public RateEvent() {
		setType(TimelineEventType.Rate);
	}

	public String getSkillName() {
		String skill;
		try {
			skill = getData().getString("skill");
		} catch (JSONException e) {
			e.printStackTrace();
			skill = "";
		}
		return skill;
	}

	public long getSkillID() {
		long skill;
		try {
			// Read with getInt and widened to long; a missing "skillId" gives 0.
			skill = getData().getInt("skillId");
		} catch (JSONException e) {
			e.printStackTrace();
			skill = 0;
		}
		return skill;
	}

	public RatingCard.RatingType getRate() {
		RatingCard.RatingType rate;
		try {
			// The stored integer is turned into a rating by RatingType.fromInt; a missing "rate"
			// gives Undo.
			rate = RatingCard.RatingType.fromInt(getData().getInt("rate"));
		} catch (JSONException e) {
			e.printStackTrace();
			rate = RatingCard.RatingType.Undo;
		}
		return rate;
	}
}
