/*
 * Timeline entry for an added skill, reading the skill name and id from the data JSON and
 * combining them into a Skill.
 */
package com.dorrevia.entity.timeline;

import com.dorrevia.entity.Skill;

import org.json.JSONException;

public class SkillAddedEvent extends TimelineEvent {

	public SkillAddedEvent() {
		setType(TimelineEventType.SkillAdded);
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
			skill = getData().getInt("skillId");
		} catch (JSONException e) {
			e.printStackTrace();
			skill = 0;
		}
		return skill;
	}

	public Skill getSkill() {
		// Missing keys carry through as an empty name and id 0; the third argument is always 0
		// here.
		return new Skill(getSkillName(), Long.valueOf(getSkillID()), 0);
	}
}
