/*
 * Shows an empty-state screen with its own toolbar and, when
 * SecurePayUtils.isMarketVersionSupported accepts the installed store, a download button.
 * onCreateView inflates the layout and runs initToolbar before initViews, so mToolbar is set
 * before the inset listener reads its height. A download tap either opens the store or, when the
 * store is a disabled system app, builds a force-enable dialog kept in mDialog, which onStart and
 * onDestroyView close. The code needs a BaseActivity host and the context stored in onAttach.
 */
package com.oplus.securepay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.coui.appcompat.emptyview.COUIEmptyStateView;
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.securepay.allow.AllowListActivity;
import com.oplus.securepay.util.ActivityUtils;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;

import features.FeatureSupport;

import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.StringIds;
import app.securepay.main.ViewIds;

public class SecurePayEmptyFragment extends Fragment {

    private static final String TAG = "SecurePayEmptyFragment";
    /**
     * Package looked up on each download tap and in onStart to choose between opening the store
     * and offering to enable it.
     */
    private static final String MARKET_PACKAGE_NAME = "com.heytap.market";
    /**
     * Set in onAttach; the package lookups, the dialog and the allowlist intent use it, so those
     * paths need the fragment attached.
     */
    private Context mContext;
    /**
     * Holds the last dialog built by onDownloadClick. onDestroyView and onStart dismiss it only
     * while it is still showing.
     */
    private AlertDialog mDialog;
    private COUIPercentWidthFrameLayout mContentLayout;
    private COUIToolbar mToolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Wires navigation, title and menu onto the toolbar found in the inflated view; when the
     * layout has none it returns true and leaves mToolbar null, which onConfigurationChanged
     * checks.
     */
    private boolean initToolbar(View view) {
        mToolbar = view.findViewById(ViewIds.toolbar);
        if (mToolbar == null) {
            return true;
        }
        ActivityUtils.updateNavigationIcon(requireActivity(), mToolbar);
        mToolbar.setNavigationContentDescription(ResourceIds.navigationDescription);
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The title is copied from the host activity, so the activity's title must be set before
        // onCreateView runs.
        mToolbar.setTitle(requireActivity().getTitle().toString());
        mToolbar.inflateMenu(ResourceIds.menu_main);
        // Handles only the settings and allowlist items; returning false for any other item leaves
        // the click to other handlers.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == ViewIds.action_setting) {
                    startActivity(new Intent(getContext(), SecurePaySettingActivity.class),
                            ActivityUtils.makeFlexibleOptions());
                    return true;
                } else if (menuItem.getItemId() == ViewIds.action_allowlist) {
                    startActivity(new Intent(mContext, AllowListActivity.class),
                            ActivityUtils.makeFlexibleOptions());
                    return true;
                }
                return false;
            }
        });
        // Removing the item after inflating the menu means the allowlist entry shows only while
        // FeatureSupport.isAllowed is true.
        if (!FeatureSupport.isAllowed()) {
            mToolbar.getMenu().removeItem(ViewIds.action_allowlist);
        }
        return false;
    }

    private void initViews(View view) {
        mContentLayout = view.findViewById(ViewIds.linear_content_layout);
        // Embedded state picks the parent/child layout mode; onConfigurationChanged runs the same
        // call again.
        mContentLayout.setIsParentChildHierarchy(ActivityUtils.isActivityEmbedded(requireActivity()));

        AppBarLayout appBarLayout = view.findViewById(ViewIds.app_bar_layout);
        appBarLayout.setOnApplyWindowInsetsListener(this::onApplyInsets);

        ((BaseActivity) requireActivity()).applyBottomPadding(mContentLayout);

        COUIEmptyStateView emptyAppsButton = view.findViewById(ViewIds.empty_view);
        // Without the empty view the download setup below is skipped, while the toolbar and insets
        // stay wired.
        if (emptyAppsButton == null) {
            SecurePayLog.warning(TAG, "initViews mEmptyAppsButton is null.");
            return;
        }

        // Only a supported store version gets the download title, button text and click handler;
        // otherwise the layout's own text stays and no handler is set.
        if (SecurePayUtils.isMarketVersionSupported(mContext)) {
            emptyAppsButton.setTitleText(StringIds.empty_download_txt);
            emptyAppsButton.setActionText(getString(StringIds.sau_open_download));
            emptyAppsButton.setOnButtonClickListener(this::onDownloadClick);
        }
    }

    private void onNavigationClick(View view) {
        requireActivity().finish();
    }

    /**
     * Pads the app bar by the status bar height and pushes the content below both bars: a 96 px
     * status bar and a 168 px toolbar give content top padding 264. Ignoring visibility keeps the
     * padding while the status bar is hidden.
     */
    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        int statusbarHeight = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top;
        view.setPadding(0, statusbarHeight, 0, 0);
        mContentLayout.setPadding(0, statusbarHeight + mToolbar.getMeasuredHeight(), 0, 0);
        return insets;
    }

    /**
     * The store package is looked up on every tap, so a change since the screen opened is taken
     * into account.
     */
    private void onDownloadClick(View view) {
        ApplicationInfo applicationInfo = SecurePayUtils.getApplicationInfo2(mContext, MARKET_PACKAGE_NAME);
        if (applicationInfo == null) {
            SecurePayLog.warning(TAG, "download app fail! applicationInfo is null.");
            return;
        }

        // A disabled system store gets the force-enable dialog instead of a store launch; storing
        // it lets onStart and onDestroyView dismiss it later.
        if (SecurePayUtils.isDisabledSystemApp(applicationInfo)) {
            mDialog = SecurePayUtils.createForceEnableDialog(
                    mContext, applicationInfo, mContext.getString(StringIds.sau_scaurepay_download_suggest), false);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            SecurePayUtils.openMarketToDownload(mContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_apps_empty, container, false);
        initToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a showing dialog from outliving the view it was opened from.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again on each start: once the store is no longer a disabled system app, a
        // still-open enable dialog is dismissed.
        ApplicationInfo applicationInfo = SecurePayUtils.getApplicationInfo2(mContext, MARKET_PACKAGE_NAME);
        if (!SecurePayUtils.isDisabledSystemApp(applicationInfo)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the navigation icon for the new configuration; skipped when the layout had no
        // toolbar.
        if (mToolbar != null) {
            ActivityUtils.updateNavigationIcon(requireActivity(), mToolbar);
        }
        mContentLayout.setIsParentChildHierarchy(ActivityUtils.isActivityEmbedded(requireActivity()));
    }
}
