/*
 * Card variant that carries one text string alongside its card type.
 */
package com.dorrevia.entity.Cards;

public class HeaderCard extends Card {
    private String Text;

    public HeaderCard(Card.CardType type, String text) {
        super(type);

        this.Text = text;
    }

    public String getText() {
        return Text;
    }
}
