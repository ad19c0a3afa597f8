/*
 * Base for one scan or fix entry inside a security category. A scan result is attached with
 * setScanResult. After that, updateRiskState records a fix state per risk object, notifies
 * registered listeners and the category's scan manager, and sends a local broadcast whose action
 * follows from isSafe, isCloudFixable and hasPendingFix. isSafe and getRiskState read that same
 * state map, and createView picks and caches one of three views from the current state. Fix
 * requests go through dispatchFix, either to the scan result's callback or to the main activity.
 * Items sort by ascending priority.
 */
package app.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import accessibility.risk.AccessibilitySecureItem;
import app.checklist.CheckListManager;
import app.risk.ui.AppRiskItemLayout;
import app.risk.ui.RiskItemLayout;
import app.risk.ui.RiskTextLayout;
import app.securepay.main.AppStatus;
import app.securepay.main.RiskDialogWrapper;
import com.oplus.securepay.category.app.MaliciousAppItem;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanCallback;
import com.oplus.securepay.scan.ScanHandler;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SecurityEventInserter;
import privacy.risk.PrivacyRiskCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SecurityItem implements ScanHandler, Comparable {

    public interface RiskListener {
        void onRiskChanged(Object key, RiskFixState state);
    }

    public interface TrustListener {
        void onTrustChanged(boolean isTrusted);
    }

    protected Context context;
    protected SecurityCategory category;
    private ScanTypeBase scanResult;
    private boolean active;
    private boolean trusted;
    protected RiskItemLayout riskView = null;
    private View gridView = null;
    private View cardView = null;
    /**
     * Stays null until the first updateRiskState made while a scan result is present; isSafe
     * handles a null map and a filled map differently.
     */
    protected HashMap<Object, RiskFixState> riskStates;
    protected RiskDialogWrapper action;

    /**
     * Each list is created on the first add; removing from a list that was never created does
     * nothing.
     */
    private List<RiskListener> riskListeners;
    private List<TrustListener> trustListeners;

    public SecurityItem(Context context, SecurityCategory category) {
        this.context = context;
        this.category = category;
    }

    /**
     * Defaults to false; it drives hasRisk in the category and the cloud-fixable branch of
     * broadcastRiskChange.
     */
    public boolean hasPendingFix() {
        return false;
    }

    /**
     * Only these three subclasses take the grouped-view branch of createView.
     */
    private boolean usesCustomView() {
        return this instanceof MaliciousAppItem
                || this instanceof PrivacyRiskCard
                || this instanceof AccessibilitySecureItem;
    }

    /**
     * State 2 is a scan started by the pay-app service, which skips the cosmetic scan delay.
     */
    protected boolean isWlanMode() {
        return AppStatus.getState() == 2;
    }

    public boolean isAutoFixable() {
        return false;
    }

    public boolean isCloudFixable() {
        return false;
    }

    public boolean isNordeVia() {
        return false;
    }

    public boolean checkPermission() {
        return CheckListManager.getInstance().isEnabled(context, getKey());
    }

    /**
     * There are three cases. No scan result counts as safe. A scan result with no recorded states
     * is safe when isPrebuilt returns true. Otherwise the item is safe only if every recorded
     * state is FIXED, so an empty map is also safe. Example: states {a: FIXED, b: UNTREATED} give
     * false; the second loop only logs.
     */
    public boolean isSafe() {
        if (scanResult == null) {
            SecurePayLog.debugTagged("SecurityItem", "item=" + getName() + ", mScanResult=null");
            return true;
        }

        if (riskStates == null) {
            SecurePayLog.debugTagged("SecurityItem", "item=" + getName() + ", mScanResult.isSafe()=" + scanResult.isPrebuilt());
            return scanResult.isPrebuilt();
        }

        boolean allFixed = true;
        for (RiskFixState state : riskStates.values()) {
            if (state != RiskFixState.FIXED) {
                allFixed = false;
                break;
            }
        }

        for (Map.Entry<Object, RiskFixState> entry : riskStates.entrySet()) {
            SecurePayLog.debugTagged("SecurityItem", "object=" + entry.getKey() + ", value=" + entry.getValue());
        }

        SecurePayLog.debugTagged("SecurityItem", "item=" + getName() + ", allFixed=" + allFixed);
        return allFixed;
    }

    public boolean isShowable() {
        return true;
    }

    protected boolean isRefreshable() {
        return true;
    }

    /**
     * 扫描或修复项的基础优先级
     */
    public abstract int getPriority();

    /**
     * Returns UNTREATED when there is no scan result, no state map, or no entry for the object;
     * otherwise it returns the stored state.
     */
    public RiskFixState getRiskState(Object object) {
        RiskFixState result;
        if (scanResult != null) {
            if (riskStates == null) {
                result = RiskFixState.UNTREATED;
            } else {
                result = riskStates.get(object);
                if (result == null) {
                    result = RiskFixState.UNTREATED;
                }
            }
        } else {
            result = RiskFixState.UNTREATED;
        }

        return result;
    }

    public abstract String getName();

    public abstract RiskDialogWrapper createAction();

    /**
     * Uses dialog type 2 and passes no object or context.
     */
    public void fixDefault() {
        fix(2);
    }

    public void fix(int dialogType) {
        dispatchFix(null, null, dialogType);
    }

    /**
     * Dialog type 3 on an item whose isNordeVia is true opens the main activity instead. Every
     * other case goes to the scan result's callback, and nothing happens if the result or its
     * callback is null.
     */
    public void dispatchFix(Object object, Context context, int dialogType) {
        if (dialogType == 3 && isNordeVia()) {
            startMainActivity();
            SecurePayLog.warning("SecurityItem", "should startMainActivity by NordeVia");
        } else {
            ScanTypeBase scanResult = getScanResult();
            if (scanResult != null) {
                ScanCallback scanItem = scanResult.getScanItem();
                if (scanItem != null) {
                    scanItem.onScanResult(object, context, dialogType);
                }
            }
        }
    }

    /**
     * An event is inserted only for dialog type 4 or 6, or for rank 3, and it carries AppStatus's
     * current message with the level and choice.
     */
    protected void reportResult(int dialogType, int rank, String itemName, int level, RiskDialogWrapper.RiskChoice choiceResult) {
        if (dialogType == 4 || dialogType == 6 || rank == 3) {
            String message = AppStatus.getMessage();
            SecurityEventInserter.insertSecurityEvent(context, itemName, choiceResult, level, message);
        }
    }

    public abstract SecondaryHomeRiskDialog createDialog(Context context);

    public SecurityCategory getCategory() {
        return category;
    }

    public ScanTypeBase getScanResult() {
        return scanResult;
    }

    /**
     * Subclasses override this pair to change the range; getDuration draws a value between the two
     * ends with SecurePayUtils.randomInRange.
     */
    public int[] getDurationRange() {
        return new int[]{200, 300};
    }

    public int getDuration() {
        int[] durationRange = getDurationRange();
        int duration = SecurePayUtils.randomInRange(durationRange[0], durationRange[1]);
        SecurePayLog.debugTagged("SecurityItem", "item=" + getName() + ", duration=" + duration);
        return duration;
    }

    /**
     * Ignored while there is no scan result. The order is: store the state, notify risk listeners,
     * have the category's scan manager notify under the category title when the item is
     * refreshable, then broadcast with threatResolved true only for FIXED. For refreshable items
     * the category's result must already be set, since notifyListener is called on it directly.
     */
    public void updateRiskState(Object object, RiskFixState riskState) {
        if (scanResult == null) {
            return;
        }

        if (riskStates == null) {
            riskStates = new HashMap<Object, RiskFixState>();
        }
        riskStates.put(object, riskState);

        if (riskListeners != null) {
            for (RiskListener listener : riskListeners) {
                listener.onRiskChanged(object, riskState);
            }
        }

        if (isRefreshable()) {
            getCategory().getResult().notifyListener(getCategory().getTitle());
        }

        SecurePayLog.debugTagged("SecurityItem", "refreshRiskState, item=" + getName());
        broadcastRiskChange(riskState == RiskFixState.FIXED);
    }

    /**
     * Only notifies and broadcasts, passing the flag as threatResolved; the value read by
     * getTrusted changes only through setTrusted.
     */
    public void updateTrustState(boolean isItemTrusted) {
        if (trustListeners != null) {
            for (TrustListener listener : trustListeners) {
                listener.onTrustChanged(isItemTrusted);
            }
        }

        SecurePayLog.debugTagged("SecurityItem", "refreshTrustState, item=" + getName());
        broadcastRiskChange(isItemTrusted);
    }

    public String getCategoryTitle() {
        return category.getTitle();
    }

    public String getCategoryDesc() {
        return category.getKey();
    }

    /**
     * Both accessors lock on the item, so a value set on one thread is visible to getActive on
     * another.
     */
    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized boolean getActive() {
        return this.active;
    }

    public void setScanResult(ScanTypeBase scanResult) {
        this.scanResult = scanResult;
    }

    public void addRiskListener(RiskListener listener) {
        if (riskListeners == null) {
            riskListeners = new ArrayList<RiskListener>();
        }
        riskListeners.add(listener);
    }

    public void addTrustListener(TrustListener trustListener) {
        if (trustListeners == null) {
            trustListeners = new ArrayList<>();
        }
        trustListeners.add(trustListener);
    }

    public void removeRiskListener(RiskListener listener) {
        if (riskListeners != null) {
            riskListeners.remove(listener);
        }
    }

    public void removeTrustListener(TrustListener listener) {
        if (trustListeners != null) {
            trustListeners.remove(listener);
        }
    }

    /**
     * Removes only this view from its parent, so the view can be added to a new parent.
     */
    protected void detachFromParent(View itemView) {
        ViewParent parent = itemView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(itemView);
        }
    }

    /**
     * Picks a view from the current state and caches each kind in its own field, so a change of
     * state returns a different view. A reused view is detached from its old parent first. Only
     * the plain risk view is refreshed on reuse; the card and grouped views keep the content they
     * were built with.
     */
    public View createView(Context context) {
        if (isSafe()) {
            if (cardView == null) {
                cardView = new RiskTextLayout(context, getCategory().getTitle(), this, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(layoutParams);

            } else {
                detachFromParent(cardView);
            }
            return cardView;
        } else if (usesCustomView()) {
            if (gridView == null) {
                ViewGroup viewGroup = createGroupView(context);
                // A subclass whose createGroupView returns null gets an AppRiskItemLayout.
                if (viewGroup == null) {
                    viewGroup = new AppRiskItemLayout(context, this, null, null);
                }
                gridView = viewGroup;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridView.setLayoutParams(layoutParams);
            } else {
                detachFromParent(gridView);
            }
            return gridView;
        } else {
            if (riskView == null) {
                riskView = new RiskItemLayout(context, getCategory().getTitle(), this, null, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                riskView.setLayoutParams(layoutParams);
            } else {
                detachFromParent(riskView);
                riskView.refreshContent();
            }
            return riskView;
        }
    }

    protected ViewGroup createGroupView(Context context) {
        return null;
    }

    /**
     * Prefers the phone-manager intent when supported and falls back to the default main activity
     * intent. Launch failures and other exceptions are logged rather than thrown.
     */
    protected void startMainActivity() {
        if (context == null) {
            SecurePayLog.warning("SecurityItem", "startMainActivity, mContext is null");
            return;
        }

        try {
            Intent intent = null;
            if (PhoneManagerMetaDataUtil.isSupportStartUpSecurePay(context)) {
                intent = SecurePayIntents.createPhoneManagerIntent(context, 6);
            }
            if (intent == null) {
                // fall back to the default main activity intent
                intent = SecurePayIntents.createFallbackMainActivityIntent(context, 6);
            }
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = e.getClass().getSimpleName();
                    }
                    SecurePayLog.warning("SecurityItem", "startMainActivity, ActivityNotFoundException: " + message);
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            SecurePayLog.warning("SecurityItem", "startMainActivity, exception: " + message);
        }
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public boolean getTrusted() {
        return trusted;

    }

    public abstract int getRiskLevel();

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for anything that is not a SecurityItem.
        return compareRank((SecurityItem) another);
    }

    public int compareRank(SecurityItem another) {
        // Lower priority values sort first.
        return Integer.compare(this.getPriority(), another.getPriority());
    }

    /**
     * Safe sends FIXED_RISK. Unsafe and cloud-fixable sends FIXED_RISK with a pending fix and
     * FOUND_RISK without one. Unsafe and not cloud-fixable sends FOUND_RISK unless threatResolved
     * is true, in which case nothing is sent. Example: isSafe false, isCloudFixable false and
     * threatResolved true send no broadcast. isSafe is read fresh, so a state just stored by
     * updateRiskState already counts.
     */
    public void broadcastRiskChange(boolean threatResolved) {
        String action = null;
        if (!isSafe()) {
            if (isCloudFixable()) {
                if (hasPendingFix()) {
                    action = "local.intent.action.FIXED_RISK";
                } else {
                    action = "local.intent.action.FOUND_RISK";
                }
            } else {
                if (threatResolved) {
                    action = "";
                } else {
                    action = "local.intent.action.FOUND_RISK";
                }
            }
        } else {
            action = "local.intent.action.FIXED_RISK";
        }

        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("item_name", getName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public abstract String getKey();

    /**
     * ScanTask calls these around every run; items with nothing to prepare or release keep them.
     */
    @Override
    public void initItems() {
    }

    @Override
    public void resetItems() {
    }

    public void onReset() {

    }

    public void onDetach() {
        // implement for subclass
    }
}
