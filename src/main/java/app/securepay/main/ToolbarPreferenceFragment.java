/*
 * Base preference fragment that adds toolbar, app bar and list setup to the parent preference
 * fragment. onCreateRecyclerView supplies the list from a layout; onCreateView then finds the
 * toolbar and header, sets the back navigation and the subclass's getToolbarTitle, tunes the list
 * and installs an insets listener that pads the app bar and list. On tablets the list's
 * parent-child mode follows whether the activity is embedded, at creation and on each
 * configuration change.
 */
package app.securepay.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeUtil;

import com.coui.appcompat.grid.COUIPercentWidthRecyclerView;
import com.coui.appcompat.preference.COUIPreferenceFragment;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.securepay.util.ActivityUtils;
import com.oplus.securepay.util.NavigationBarHelper;
import com.oplus.securepay.util.SecureFlags;

import features.FeatureSupport;

public abstract class ToolbarPreferenceFragment extends COUIPreferenceFragment {
    private RecyclerView recyclerView;
    private COUIToolbar toolbar;
    /**
     * Set in onAttach; null until the fragment is attached.
     */
    protected Context context = null;
    protected View headerView;
    protected AppBarLayout appBarLayout;

    /**
     * Recomputed on every insets pass, so a configuration change between passes updates the
     * padding.
     */
    private int getTopInset() {
        boolean fullScreen = ActivityUtils.isFlexibleConfigSuitable(getContext().getResources().getConfiguration());
        if (!fullScreen) {
            return NavigationBarHelper.getNavigationBarHeight(getContext());
        }
        return 0;
    }

    /**
     * Reads recyclerView, which is why the listener is installed only after onCreateView has
     * assigned it.
     */
    private WindowInsets applyInsets(View view, WindowInsets insets) {
        int topInset = getTopInset();
        view.setPadding(0, topInset, 0, 0);
        // With a top inset of 80 px and dimenL at 24 px, the app bar gets 80 px and the list 104
        // px of top padding; the insets are returned unchanged.
        recyclerView.setPadding(0, topInset + getResources().getDimensionPixelSize(DimenIds2.dimenL), 0, 0);
        return insets;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout's root must be the recycler subclass cast to here, and on tablets also the
        // percent-width subclass, or a ClassCastException follows.
        COUIRecyclerView listView = (COUIRecyclerView) inflater.inflate(LayoutIds.layoutK, parent, false);
        listView.setEnablePointerDownAction(false);
        listView.setLayoutManager(onCreateLayoutManager());
        ThemeUtil.applyListStyle((RecyclerView) listView, false);
        return (RecyclerView) listView;
    }

    public abstract String getToolbarTitle();

    protected void setToolbarMenu(int menuId, Toolbar.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    protected void removeMenuItem(int itemId) {
        if (toolbar != null) {
            toolbar.getMenu().removeItem(itemId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.updateNavigationIcon(getActivity(), toolbar);
        // recyclerView stays null when onCreateView returned early for a missing toolbar.
        if (FeatureSupport.isTablet() && recyclerView != null) {
            ((COUIPercentWidthRecyclerView) recyclerView).setIsParentChildHierarchy(
                ActivityUtils.isActivityEmbedded(getActivity()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, parent, savedInstanceState);
        toolbar = rootView.findViewById(ViewIds.viewM0);
        headerView = rootView.findViewById(ViewIds.viewW);
        // The header is hidden before the toolbar check, so this also applies to layouts without a
        // toolbar.
        if (SecureFlags.isEnabled()) {
            headerView.setVisibility(View.GONE);
        }
        // Without a toolbar the title, list setup, insets listener and tablet mode are all
        // skipped, leaving recyclerView and appBarLayout null.
        if (toolbar == null) {
            return rootView;
        }
        ActivityUtils.updateNavigationIcon(getActivity(), toolbar);
        toolbar.setNavigationContentDescription(ResourceIds.navigationDescription);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolbarPreferenceFragment.this.getActivity().finish();
            }
        });
        toolbar.setTitle(getToolbarTitle());

        recyclerView = getListView();
        // Without an item animator, row updates appear without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setVerticalScrollBarEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

        appBarLayout = (AppBarLayout) rootView.findViewById(ViewIds.viewC);
        // Layouts need one of the two app bar ids, since the next line uses the result unchecked.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) rootView.findViewById(ViewIds.viewD);
        }
        appBarLayout.setOnApplyWindowInsetsListener((v, windowInsets) ->
                ToolbarPreferenceFragment.this.applyInsets(v, windowInsets));

        if (FeatureSupport.isTablet()) {
            ((COUIPercentWidthRecyclerView) recyclerView).setIsParentChildHierarchy(
                ActivityUtils.isActivityEmbedded(getActivity()));
        }
        return rootView;
    }
}
