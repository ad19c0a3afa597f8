/*
 * Forwards fix clicks from the card to the scan UI manager, registers and unregisters the card
 * with NordeViaManager, and passes size changes on so that manager can reschedule dismissal. The
 * other lifecycle callbacks only log. Each manager is obtained through getOrCreate with a context
 * at the time of the callback rather than held in a field.
 */
package com.oplus.securepay.provider;

import android.content.Context;
import android.os.Bundle;

import app.nordevia.NordeViaManager;
import app.nordevia.ScanUIManager;

import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.securepay.util.SecurePayLog;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Binds the seedling card lifecycle to NordeViaManager. The card is stored on create and cleared
 * on destroy, so these two calls must stay paired.
 */
public final class PayScanCardWidgetProvider extends SeedlingCardWidgetProvider {
    public static final String TAG = "PayScanCardWidgetProvider";
    public static final String METHOD_ON_FIX_CLICK = "onFixClick";
    public static final Companion Companion = new Companion(null);

    /**
     * The fix click is handled before delegating, and the base class still receives every call,
     * onFixClick included. Any other method name is only logged and passed through.
     */
    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        Intrinsics.checkNotNullParameter(method, "method");
        SecurePayLog.debugTagged(TAG, "[call] " + method);
        if (Intrinsics.areEqual(method, METHOD_ON_FIX_CLICK)) {
            ScanUIManager.Companion companion = ScanUIManager.Companion;
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
            companion.getOrCreate(requireContext).dispatchFixClick();
        }
        return super.call(method, arg, bundle);
    }

    @Override
    public void onCardCreate(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        // The card stays in the manager until onDestroy clears it. onHide and onUnSubscribed leave
        // it in place.
        NordeViaManager.Companion.getOrCreate(context).setCard(card);
        SecurePayLog.debugTagged(TAG, "onCardCreate: " + card.getSeedlingCardId());
    }

    /**
     * Only logs how many cards were observed; the list is not stored.
     */
    public void onCardObserve(Context context, List<SeedlingCard> cards) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cards, "cards");
        SecurePayLog.debugTagged(TAG, "onCardObserve: " + cards.size());
    }

    public void onDestroy(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        NordeViaManager.Companion.getOrCreate(context).clearCard(card);
        SecurePayLog.debugTagged(TAG, "onDestroy: " + card.getSeedlingCardId());
    }

    public void onHide(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        SecurePayLog.debugTagged(TAG, "onHide: " + card.getSeedlingCardId());
    }

    public void onShow(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        SecurePayLog.debugTagged(TAG, "onShow: " + card.getSeedlingCardId());
    }

    public void onSizeChanged(Context context, SeedlingCard card, int width, int height) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        // The base class handles the size change first; then the manager reschedules dismissal for
        // the new width and height.
        super.onSizeChanged(context, card, width, height);
        NordeViaManager.Companion.getOrCreate(context).rescheduleDismiss(context, card, width, height);
    }

    public void onSubscribed(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        SecurePayLog.debugTagged(TAG, "onSubscribed: " + card.getSeedlingCardId());
    }

    public void onUnSubscribed(Context context, SeedlingCard card) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        SecurePayLog.debugTagged(TAG, "onUnSubscribed: " + card.getSeedlingCardId());
    }

    /**
     * The incoming data is checked for null and otherwise ignored.
     */
    public void onUpdateData(Context context, SeedlingCard card, Bundle data) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(card, "card");
        Intrinsics.checkNotNullParameter(data, "data");
        SecurePayLog.debugTagged(TAG, "[onUpdateData]");
    }

    /**
     * Empty Kotlin companion; the public constructor that takes a marker only delegates to the
     * private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
