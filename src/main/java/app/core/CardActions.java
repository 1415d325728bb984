/*
 * Forwards card events to the CardEventListener given at construction, with one listener call per
 * method, after rejecting null arguments. The listener method is not the same-named one: show goes
 * to onCardCreate, dismiss to onCardDestroy, the list dismiss to onCardsObserve, click to onPause,
 * tap to onResume, expose to onCardSubscribed and action to onCardUnsubscribed.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardActions {
    public final CardEventListener cardsLifecycle;

    /**
     * The listener is fixed for the object's life, and a null one is rejected here rather than at
     * the first event.
     */
    public CardActions(CardEventListener cardsLifecycle) {
        Intrinsics.checkNotNullParameter(cardsLifecycle, "cardsLifecycle");
        this.cardsLifecycle = cardsLifecycle;
    }

    public final void onCardShow(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onCardCreate(id, posi);
    }

    public final void onCardDismiss(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onCardDestroy(id, posi);
    }

    /**
     * The whole list and the position go to the listener in one call, not one call per id.
     */
    public final void onCardsDismiss(List ids, String posi) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onCardsObserve(ids, posi);
    }

    public final void onCardClick(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onPause(id, posi);
    }

    public final void onCardTap(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onResume(id, posi);
    }

    public final void onCardExpose(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onCardSubscribed(id, posi);
    }

    public final void onCardAction(String id, String posi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(posi, "posi");
        this.cardsLifecycle.onCardUnsubscribed(id, posi);
    }
}
