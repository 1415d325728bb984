// Stand-in for the system UI "seedling" (live status card) SDK's card handle
// (com.oplus.pantanal.seedling.bean.SeedlingCard).
package com.oplus.pantanal.seedling.bean;

public class SeedlingCard {
    private final String cardId;

    public SeedlingCard(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SeedlingCard && cardId.equals(((SeedlingCard) other).cardId);
    }

    @Override
    public int hashCode() {
        return cardId.hashCode();
    }

    @Override
    public String toString() {
        return "SeedlingCard(cardId=" + cardId + ')';
    }
}
