/*
 * Holds an immutable event record pairing a SeedlingCard with an integer action and JSON params,
 * with equality and hashing over all three fields.
 */
package com.oplus.pantanal.seedling.bean;

import java.util.Objects;

import org.json.JSONObject;

public final class SeedlingCardEvent {
    private final int action;
    private final SeedlingCard card;
    private final JSONObject params;

    public SeedlingCardEvent(SeedlingCard card, int action, JSONObject params) {
        this.card = card;
        this.action = action;
        this.params = params;
    }

    public int getAction() {
        return this.action;
    }

    public SeedlingCard getCard() {
        return this.card;
    }

    public JSONObject getParams() {
        return this.params;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeedlingCardEvent)) {
            return false;
        }
        SeedlingCardEvent seedlingCardEvent = (SeedlingCardEvent) obj;
        // Equal events need the same card, action and params; a null card or null params matches
        // only another null.
        if (!Objects.equals(this.card, seedlingCardEvent.card) || this.action != seedlingCardEvent.action || !Objects.equals(this.params, seedlingCardEvent.params)) {
            return false;
        }
        return true;
    }

    /**
     * For example, card hash 1, action 2 and params hash 3 give (1*31+2)*31+3 = 1026.
     */
    public int hashCode() {
        // Like equals, this accepts a null card or params.
        return (Objects.hashCode(this.card) * 31 + Integer.hashCode(this.action)) * 31 + Objects.hashCode(this.params);
    }

    public String toString() {
        // A null card or null params prints as the word null.
        return "SeedlingCardEvent(card=" + this.card + ", action=" + this.action + ", params=" + this.params + ')';
    }
}
