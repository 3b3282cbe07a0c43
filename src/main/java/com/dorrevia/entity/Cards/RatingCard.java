/*
 * Card about one person to be rated, holding a name, server id, photo URL, one Skill, a premium
 * flag and a gender. It also holds a comment and a cached card height, both of which can be set
 * later. RatingType maps the rating choices to the integers -1, 0 and 1 and back.
 */
package com.dorrevia.entity.Cards;

import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.Skill;

import java.io.Serializable;

public class RatingCard extends Card implements Serializable {
    private String Name;
    private long ServerID;
    private String PhotoUrl;
    private String Comment;
    /**
     * Starts at -1 and stays there until setUpdatedCardHeight stores a value.
     */
    private int updatedCardHeight = -1;

    private Skill Heroskill;
    private boolean isPrimeum;

    private Enumerations.Gender gender;

    public RatingCard(CardType type, String name, long id, String photoURL, Skill HeroSkill, boolean isPremium, Enumerations.Gender gender) {
        super(type);
        Name = name;
        ServerID = id;
        PhotoUrl = photoURL;
        Heroskill = HeroSkill;
        isPrimeum = isPremium;
        this.gender = gender;
    }

    public String getName() {
        return Name;
    }

    public long getServerId() {
        return ServerID;
    }

    public String getPhotoURL() {
        return PhotoUrl;
    }

    public Skill getHeroSkill() {
        return Heroskill;
    }

    public boolean getisPremium() {
        return isPrimeum;
    }

    public String getComment() {
        return Comment;
    }

    public Enumerations.Gender getGender(){
        return gender;
    }

    public int getUpdatedCardHeight() {
        return updatedCardHeight;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public void setUpdatedCardHeight(int updatedCardHeight) {
        this.updatedCardHeight = updatedCardHeight;
    }

    public enum RatingType {
        Zero(-1), Undo(0), Hero(1);

        private int type;

        RatingType(int type) {
            this.type = type;
        }

        public int getTypeValue() {
            return type;
        }

        /**
         * Searches the three constants in order. For example, fromInt(1) returns Hero, while a
         * value with no match, such as 2, returns null, so callers must check for null.
         */
        public static RatingType fromInt(int type) {
            for (RatingType t : RatingType.values()) {
                if (t.getTypeValue() == type)
                    return t;
            }

            return null;
        }
    }
}
