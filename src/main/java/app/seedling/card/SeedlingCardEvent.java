/*
 * Immutable event value pairing a SeedlingCard with an integer action and a JSON parameter object,
 * with equality and hash code taken over all three; both object fields are null-checked, so
 * hashCode can call them directly.
 */
package app.seedling.card;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class SeedlingCardEvent {
    private final SeedlingCard card;
    private final int action;
    private final JSONObject params;

    public SeedlingCardEvent(SeedlingCard card, int action, JSONObject params) {
        Intrinsics.checkNotNullParameter(card, "card");
        Intrinsics.checkNotNullParameter(params, "params");
        this.card = card;
        this.action = action;
        this.params = params;
    }

    public final int getAction() {
        return this.action;
    }

    public final SeedlingCard getCard() {
        return this.card;
    }

    public final JSONObject getParams() {
        return this.params;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeedlingCardEvent)) {
            return false;
        }
        SeedlingCardEvent seedlingCardEvent = (SeedlingCardEvent) obj;
        if (!Intrinsics.areEqual(this.card, seedlingCardEvent.card)) {
            return false;
        }
        if (this.action != seedlingCardEvent.action) {
            return false;
        }
        // org.json.JSONObject does not override equals, so this check compares instances: two
        // events with the same JSON content in different objects are unequal.
        if (!Intrinsics.areEqual(this.params, seedlingCardEvent.params)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combined as (card hash × 31 + action) × 31 + params hash; the params hash is the
        // identity hash, which matches the instance-based equals.
        return (((this.card.hashCode() * 31) + Integer.hashCode(this.action)) * 31) + this.params.hashCode();
    }

    @Override
    public String toString() {
        return "SeedlingCardEvent(card=" + this.card + ", action=" + this.action + ", params=" + this.params + ")";
    }
}
