package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Thin pass-through: every event goes to the lifecycle object with the same id and posi, and
 * nothing is filtered or reordered here.
 */
public final class CardActions {
    public final CardsLifecycle cardsLifecycle;

    public CardActions(CardsLifecycle cardsLifecycle) {
        Intrinsics.g(cardsLifecycle, "cardsLifecycle");
        this.cardsLifecycle = cardsLifecycle;
    }

    public final void onCardShow(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardShow(id, posi);
    }

    public final void onCardDismiss(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardDismiss(id, posi);
    }

    public final void onCardsDismiss(List ids, String posi) {
        Intrinsics.g(ids, "ids");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardsDismiss(ids, posi);
    }

    public final void onCardClick(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardClick(id, posi);
    }

    public final void onCardTap(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardTap(id, posi);
    }

    public final void onCardExpose(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardExpose(id, posi);
    }

    public final void onCardAction(String id, String posi) {
        Intrinsics.g(id, "id");
        Intrinsics.g(posi, "posi");
        this.cardsLifecycle.onCardAction(id, posi);
    }
}
