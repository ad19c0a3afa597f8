/*
 * Immutable value holder for a card action, made of a non-null widget code, an integer action and
 * an optional parameter map, with equality and hash code taken over all three fields; the
 * Companion has no members.
 */
package app.seedling.card;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SeedlingCardAction {
    public static final Companion Companion = new Companion(null);
    private final String widgetCode;
    private final int action;
    private final Map param;

    public SeedlingCardAction(String widgetCode, int action, Map param) {
        // Only widgetCode is null-checked; param may be null, and equals and hashCode handle that
        // case.
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        this.widgetCode = widgetCode;
        this.action = action;
        this.param = param;
    }

    public final Map getParam() {
        return this.param;
    }

    public final String getWidgetCode() {
        return this.widgetCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeedlingCardAction)) {
            return false;
        }
        SeedlingCardAction seedlingCardAction = (SeedlingCardAction) obj;
        if (!Intrinsics.areEqual(this.widgetCode, seedlingCardAction.widgetCode)) {
            return false;
        }
        if (this.action != seedlingCardAction.action) {
            return false;
        }
        if (!Intrinsics.areEqual(this.param, seedlingCardAction.param)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hash is (widgetCode hash × 31 + action) × 31 + param hash, where a null param counts as
        // 0. Example: widget hash 10, action 3 and a null map give (310 + 3) × 31 = 9703.
        int hashCode = ((this.widgetCode.hashCode() * 31) + Integer.hashCode(this.action)) * 31;
        Map map = this.param;
        return hashCode + (map == null ? 0 : map.hashCode());
    }

    @Override
    public String toString() {
        return "SeedlingCardAction(widgetCode=" + this.widgetCode + ", action=" + this.action + ", param=" + this.param + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
