/*
 * Builds one non-cancelable risk alert dialog in the constructor and controls it afterwards. Each
 * button click runs its RiskAction, reports the action's choice to the optional ResultListener,
 * then records a security event with the dialog title and type. show, dismiss, setCustomView and
 * updateIgnoreButton act on that same dialog, and updateIgnoreButton swaps the action that later
 * ignore clicks run.
 */
package app.securepay.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.theme.COUIThemeOverlay;
import com.oplus.securepay.util.SecurityEventInserter;
import com.oplus.securepay.util.SystemCompat;

public class RiskDialogWrapper {
    private Context context;
    private ResultListener listener;
    private AlertDialog dialog;
    /**
     * A given button text needs a non-null action here, since that button's click handler calls it
     * without a check.
     */
    private RiskAction fixAction;
    private RiskAction ignoreAction;
    private LinearLayout contentLayout;
    private CheckBox trustCheckBox;
    /**
     * Changed only through setTrusted; nothing in this class reads it besides isTrusted.
     */
    private boolean trusted;

    /**
     * Subclasses override run for the button's work; isEnabled returns true unless overridden.
     */
    public abstract static class RiskAction implements Runnable {
        private RiskChoice choice;

        public RiskAction(RiskChoice choice) {
            this.choice = choice;
        }

        public boolean isEnabled() {
            return true;
        }

        @Override
        public void run() {
        }

        public RiskChoice getChoice() {
            return choice;
        }
    }

    public enum RiskChoice {
        FIX_RISK,
        IGNORE_RISK,
        EXIT_APP,
        TRUST
    }

    public interface ResultListener {
        void onChoice(RiskChoice choice);
    }

    public RiskDialogWrapper(Context context, String title, String message,
                             String fixButtonText, RiskAction fixAction,
                             String ignoreButtonText, RiskAction ignoreAction, int dialogType) {
        this.context = context;
        // Dialog and views are built from the application context; the caller's context is only
        // stored.
        Context appContext = context.getApplicationContext();
        this.dialog = createDialog(appContext, title, message, fixButtonText, fixAction,
                ignoreButtonText, ignoreAction, dialogType);
    }

    public void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    private AlertDialog createDialog(Context context, String title, String message,
                                     String fixButtonText, RiskAction fixAction,
                                     String ignoreButtonText, RiskAction ignoreAction,
                                     int dialogType) {
        this.fixAction = fixAction;
        this.ignoreAction = ignoreAction;
        // Overlays are applied to the themed wrapper before the builder receives it, while the
        // body layout is inflated from the unthemed context.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, DimenIds.dialogTheme);
        COUIThemeOverlay.getInstance().applyThemeOverlays(themedContext);
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.layoutX, null);
        TextView messageView = contentView.findViewById(ViewIds.viewS0);
        messageView.setText(message);
        contentLayout = contentView.findViewById(ViewIds.viewR);
        trustCheckBox = contentView.findViewById(ViewIds.viewO);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(themedContext);
        // Type 4 shows only the header layout; title and message body are not added, though the
        // body views were still inflated and looked up above.
        if (dialogType == 4) {
            View disabledView = LayoutInflater.from(context).inflate(LayoutIds.layoutJ, null);
            builder.setHeaderView(disabledView);
        } else {
            builder.setTitle(title);
            builder.setView(contentView);
        }
        // A null text leaves that button out, so the dialog may have a positive button, a neutral
        // one, both or none.
        if (fixButtonText != null) {
            builder.setPositiveButton(fixButtonText, (dialogInterface, which) ->
                    handleFixClick(context, title, dialogType, dialogInterface, which));
        }
        if (ignoreButtonText != null) {
            builder.setNeutralButton(ignoreButtonText, (dialogInterface, which) ->
                    handleIgnoreClick(context, title, dialogType, dialogInterface, which));
        }
        // Back presses and outside taps do not cancel it, so a button or dismiss() must close it.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setType(2038);
            SystemCompat.disableHomeMenuKey("RiskDialogWrapper", window);
        }
        return alertDialog;
    }

    /**
     * The packageName parameter receives the dialog title from the click lambda, and the event
     * records that title.
     */
    private void handleFixClick(Context context, String packageName, int dialogType,
                                DialogInterface dialog, int which) {
        // The listener is called only after run returns, and the event is recorded last.
        fixAction.run();
        if (listener != null) {
            listener.onChoice(fixAction.getChoice());
        }
        SecurityEventInserter.insertSecurityEvent(context, packageName, fixAction.getChoice(), dialogType, "");
    }

    private void handleIgnoreClick(Context context, String packageName, int dialogType,
                                   DialogInterface dialog, int which) {
        ignoreAction.run();
        if (listener != null) {
            listener.onChoice(ignoreAction.getChoice());
        }
        // ignoreAction is read again after the listener returns, so a listener that calls
        // updateIgnoreButton changes which choice is recorded.
        SecurityEventInserter.insertSecurityEvent(context, packageName, ignoreAction.getChoice(), dialogType, "");
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public RiskAction getIgnoreAction() {
        return ignoreAction;
    }

    public boolean isTrustChecked() {
        return trustCheckBox != null && trustCheckBox.isChecked();
    }

    public boolean isTrusted() {
        return trusted;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The argument is not compared; any listener currently set is removed.
     */
    public void clearListener(ResultListener resultListener) {
        this.listener = null;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public void updateIgnoreButton(RiskAction newIgnoreAction, String newText) {
        this.ignoreAction = newIgnoreAction;
        if (dialog != null) {
            // Call after show(): the dialog's buttons exist only once it is created, and a null
            // button would make setText throw.
            Button ignoreButton = dialog.getButton(-3);
            ignoreButton.setText(newText);
        }
    }

    public void setCustomView(View view) {
        if (dialog != null) {
            dialog.setView(view);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Forces the panel's alpha to 1 after showing; when no view has that id, nothing
            // changes.
            View decorView = dialog.findViewById(ViewIds.dialogPanel);
            if (decorView != null) {
                decorView.setAlpha(1.0f);
            }
        }
    }
}
