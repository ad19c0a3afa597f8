/*
 * Switch row for an app-install setting. Binding shows the icon, sets the switch from the
 * preference's checked state and writes the on or off status text. toggleSwitch flips the bound
 * switch, rewrites the status text from isChecked() and calls notifyChanged so the row is bound
 * again. The switch and status views are cached by each bind, so before the first bind
 * toggleSwitch changes no views and only calls notifyChanged.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.couiswitch.COUISwitch;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.preference.COUISwitchPreference;

import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 应用安装开关项Preference。
 */
public final class InstallAppPreference extends COUISwitchPreference {

    public static final Companion COMPANION = new Companion((DefaultConstructorMarker)null);
    private COUISwitch switchView;
    private TextView statusView;

    public InstallAppPreference(Context context) {
        super(context);
        // Binding fills only the ids this layout provides; any that are missing are skipped.
        setLayoutResource(LayoutIds.installAppPreference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder != null) {
            View iconViewTemp = holder.findViewById(ViewIds.icon);
            COUIRoundImageView iconView = null;
            if (iconViewTemp instanceof COUIRoundImageView) {
                iconView = (COUIRoundImageView)iconViewTemp;
            }

            View statusViewTemp = holder.findViewById(ViewIds.switchStatus);
            // A missing or differently typed view leaves the field null, and later updates skip
            // it.
            this.statusView = (TextView)(statusViewTemp instanceof TextView ? statusViewTemp : null);
            View switchViewTemp = holder.findViewById(android.R.id.switch_widget);
            this.switchView = (COUISwitch)(switchViewTemp instanceof COUISwitch ? switchViewTemp : null);
            if (iconView != null) {
                iconView.setImageDrawable(this.getIcon());
            }

            COUISwitch switcher = this.switchView;
            if (switcher != null) {
                // The switch mirrors the preference value rather than whatever state the reused
                // view held.
                switcher.setChecked(this.isChecked());
            }

            TextView statusText = this.statusView;
            if (statusText != null) {
                String statusString;
                // The status is null, which clears the text, when no context or resources are
                // available.
                label42: {
                    Context context = this.getContext();
                    if (context != null) {
                        Resources resources = context.getResources();
                        if (resources != null) {
                            statusString = resources.getString(this.isChecked() ? ResourceIds.switchOn : ResourceIds.switchOff);
                            break label42;
                        }
                    }

                    statusString = null;
                }

                statusText.setText(statusString);
            }
        }

    }

    public final void toggleSwitch() {
        SwitchCompat switcher = this.switchView;
        if (switcher != null) {
            switcher.toggle();
        }

        TextView statusText = this.statusView;
        if (statusText != null) {
            Context context = this.getContext();
            Resources resources;
            String statusString;
            if (context != null && (resources = context.getResources()) != null) {
                // The text follows the preference's isChecked() rather than the switch view's
                // state.
                statusString = resources.getString(this.isChecked() ? ResourceIds.switchOn : ResourceIds.switchOff);
            } else {
                statusString = null;
            }
            statusText.setText(statusString);
        }

        // Asks for a rebind, during which the switch is set again from isChecked().
        this.notifyChanged();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
