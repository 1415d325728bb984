// Stand-in for the quick-app card runtime's card factory (com.nearme.instant.xcard.CardBuilder).
// Cards are made by the runtime of the quick-app engine app; a stock device has none, so no card
// is built.
package com.nearme.instant.xcard;

import android.content.Context;

import org.brivirel.card.api.Card;

public class CardBuilder {
    public CardBuilder(Context context) {
    }

    /** A new card; null, as there is no card runtime. */
    public Card build() {
        return null;
    }
}
