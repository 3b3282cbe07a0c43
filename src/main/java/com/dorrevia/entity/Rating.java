/*
 * Record of one rating: a local id, the connection and skill it applies to, the RatingType chosen
 * and a comment text. All values are fixed in the constructor and can only be read through getters
 * afterwards.
 */
package com.dorrevia.entity;

import com.dorrevia.entity.Cards.RatingCard;

public class Rating {
    private int ID;
    private long connectionID;
    private long SkillId;
    private RatingCard.RatingType rating;
    private String comment;

    public Rating(int id, long connectionId, long skillId, RatingCard.RatingType rating, String comment) {
        this.ID = id;
        this.connectionID = connectionId;
        this.SkillId = skillId;
        this.rating = rating;
        this.comment = comment;
    }

    public int getID() {
        return ID;
    }

    public RatingCard.RatingType getRating() {
        return rating;
    }

    public long getConnectionID() {
        return connectionID;
    }

    public long getSkillId() {
        return SkillId;
    }

    public String getComment() {
        return comment;
    }
}
