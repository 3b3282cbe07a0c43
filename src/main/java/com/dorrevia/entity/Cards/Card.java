/*
 * Base type for items shown as cards, each tagged with a CardType that can be changed after
 * creation. It is Serializable so cards can be stored or passed whole.
 */
package com.dorrevia.entity.Cards;

import java.io.Serializable;

public class Card implements Serializable {
    private CardType type;

    public Card(CardType type) {
        this.type = type;
    }

    public CardType getCardType() {
        return type;
    }

    public void setCardType(CardType type){
        this.type = type;
    }

    public static enum CardType {
        Header, Loading, Invited, Suggested, Rating, HeroRated, ZeroRated, ZeroReview, FacebookInvite
    }
}
