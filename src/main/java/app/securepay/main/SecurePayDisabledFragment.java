/*
 * Fragment that inflates one layout, makes its toolbar the host's action bar titled with the
 * activity title, and wires a clickable text view that starts SecurePaySettingActivity.
 * onCreateView sets up the toolbar before the text view; the toolbar it keeps is reused by
 * onConfigurationChanged to refresh the navigation icon, and the navigation click finishes the
 * host activity.
 */
package app.securepay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.coui.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.securepay.SecurePaySettingActivity;
import com.oplus.securepay.util.ActivityUtils;
import com.oplus.securepay.util.NavigationBarHelper;
import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecurePayDisabledFragment extends Fragment {

    /**
     * An empty holder with no fields or methods.
     */
    public static final Companion COMPANION = new Companion(null);

    /**
     * Stays null when the layout has no toolbar, so configuration changes then leave the icon
     * alone.
     */
    private COUIToolbar toolbar;

    /**
     * Returns true only when the toolbar view is missing; onCreateView does not use the result.
     */
    private final boolean initToolbar(View view) {
        COUIToolbar toolbarView = (COUIToolbar) view.findViewById(ViewIds.viewM0);
        if (toolbarView == null) {
            return true;
        }
        this.toolbar = toolbarView;

        FragmentActivity fragmentActivity = getActivity();
        // setSupportActionBar exists only on AppCompatActivity; other hosts skip it but still get
        // the icon, listener and title.
        AppCompatActivity appCompatActivity = fragmentActivity instanceof AppCompatActivity ? (AppCompatActivity) fragmentActivity : null;
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(toolbarView);
        }
        ActivityUtils.updateNavigationIcon(getActivity(), toolbarView);
        toolbarView.setNavigationContentDescription(ResourceIds.navigationDescription);
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SecurePayDisabledFragment.onBackClicked(SecurePayDisabledFragment.this, clickedView);
            }
        });
        Activity hostActivity = getActivity();
        // With no host activity or a null title, String.valueOf yields the text "null", which
        // becomes the title.
        toolbarView.setTitle(String.valueOf(hostActivity != null ? hostActivity.getTitle() : null));
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(ViewIds.viewC);
        if (appBarLayout == null) {
            return false;
        }
        // Top padding equals the helper's navigation bar height; a layout without the app bar
        // skips this.
        appBarLayout.setPadding(0, NavigationBarHelper.getNavigationBarHeight(getActivity()), 0, 0);
        return false;
    }

    private static final void onBackClicked(SecurePayDisabledFragment fragment, View view) {
        // A detached fragment has no activity, so the click then does nothing.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private final void initViews(View view) {
        TextView textView = (TextView) view.findViewById(ViewIds.viewE0);
        // A missing text view is logged as a warning and no click handler is set.
        if (textView == null) {
            SecurePayLog.warning("SecurePayDisabledFragment", "initViews goToDisabledButton is null.");
            return;
        }
        COUITextViewCompatUtil.setPressRippleDrawable(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SecurePayDisabledFragment.onGoToSettingsClicked(SecurePayDisabledFragment.this, view);
            }
        });
    }

    private static final void onGoToSettingsClicked(SecurePayDisabledFragment fragment, View view) {
        Intent intent = new Intent(fragment.getContext(), SecurePaySettingActivity.class);
        fragment.startActivity(intent, ActivityUtils.makeFlexibleOptions());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        COUIToolbar currentToolbar = this.toolbar;
        if (currentToolbar != null) {
            ActivityUtils.updateNavigationIcon(getActivity(), currentToolbar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Not attached to the container, since the fragment framework adds the returned view
        // itself.
        View rootView = layoutInflater.inflate(LayoutIds.layoutD, viewGroup, false);
        initToolbar(rootView);
        initViews(rootView);
        return rootView;
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
