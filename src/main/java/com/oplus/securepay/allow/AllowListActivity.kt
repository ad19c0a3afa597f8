/*
 * Shows the list of allowed apps that the view model loads, and lets the user enter a selection
 * step, tick rows and apply the choice with a bottom action button. Three LiveData streams drive
 * the screen: the step stream switches between browsing (0) and selecting (1), the loading stream
 * refreshes the list, and the selection stream updates the title and the select-all entry. The
 * first step value sets the layout directly, while later values run coordinated title, hint,
 * checkbox and bottom-bar animations. Window-inset listeners pad the content for the status and
 * navigation bars, and back in the selection step returns to browsing instead of closing.
 */
package com.oplus.securepay.allow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.privacy.PrivacyPermissionViewModel
import app.securepay.main.ActivityStack
import app.securepay.main.ColorIds2
import app.securepay.main.DimenIds2
import app.securepay.main.DrawableIds
import app.securepay.main.LayoutIds
import app.securepay.main.PluralIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.securepay.BaseActivity
import com.oplus.securepay.util.ActivityUtils
import com.oplus.securepay.util.BitmapUtils
import com.oplus.securepay.util.NavigationBarHelper
import com.oplus.securepay.util.SecureFlags
import com.oplus.securepay.util.SecurePayUtils
import com.oplus.securepay.util.SystemBarUtil
import features.FeatureSupport
import theme.ThemeUtil
import widget.ButtonEffect

/**
 * 已允许应用列表页，支持进入选择态后批量处理。
 */
class AllowListActivity : BaseActivity() {
    private var toolbar: COUIToolbar? = null
    private var divider: View? = null
    /**
     * Set only when the selection menu is inflated; it stays null while browsing, so title updates
     * then do nothing.
     */
    private var selectMenuItem: MenuItem? = null
    private var addMenuItem: MenuItem? = null
    private var percentLayout: COUIPercentWidthFrameLayout? = null
    private var contentContainer: View? = null
    private var emptyView: View? = null
    private var summaryText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var bottomBar: LinearLayout? = null
    private var actionButton: COUIButton? = null
    private var bottomPanel: View? = null
    private var buttonEffect: ButtonEffect? = null
    /**
     * The same instance is passed to the adapter, so selections made from list rows and from this
     * screen change one shared model.
     */
    private val viewModel = PrivacyPermissionViewModel()
    // 首次收到步骤状态时直接切换，不做动画。
    private var firstLoad = true
    // 标题切换动画进行中时不更新标题。
    private var animating = false
    /**
     * Created once and kept, so the same instance that was registered can later be unregistered.
     */
    private var backCallback: OnBackInvokedCallback? = null
    /**
     * Built on first access when initViews attaches it to the list; refreshList and
     * updateItemCheckState then work on this same adapter.
     */
    private val adapter: AllowedAppAdapter by lazy {
        AllowedAppAdapter(this, viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAllowList)
        SystemBarUtil.setSystemBarsWithColor(this)

        // initViews requests loadItems before the observers exist; LiveData hands its latest value
        // to observers added later once the activity is started, so an early result is not lost.
        initViews()
        observeViewModel()
        setupWindowInsets()
        ActivityStack.push(this)
    }

    // 按任务栏/折叠屏状态为内容区底部补上导航栏高度。
    private fun setupWindowInsets() {
        val view = findViewById<View>(android.R.id.content)
        // The listener returns the insets unchanged, so child views still receive them.
        view?.setOnApplyWindowInsetsListener(
            View.OnApplyWindowInsetsListener { v, insets ->
                var bottomInset = 0
                val newVersion = FeatureSupport.isNewVersion()
                // && binds tighter than ||, so this reads (taskbar && remap not disabled && newer
                // OS) || newVersion. When it is false, the padding is left as it is.
                val applyNavBarInset = FeatureSupport.isTaskbarEnabled(this) &&
                    !FeatureSupport.isFoldRemapDisplayDisabled() &&
                    SecurePayUtils.isOplusOsNewer() ||
                    newVersion
                if (applyNavBarInset) {
                    if (isFoldingMode() || newVersion) {
                        val dimensionPixelSize =
                            getResources().getDimensionPixelSize(DimenIds2.navigationBarMinHeight)
                        val navigationInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                        val bottom = navigationInsets.bottom
                        // Example: with a 48px navigation bar and a 32px minimum, folding mode
                        // pads 48px, but a 20px bar pads 0. newVersion always uses the bar height,
                        // even when it is 0.
                        if (bottom > dimensionPixelSize || newVersion) {
                            bottomInset = bottom
                        }
                    }
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset)
                }
                insets
            }
        )
    }

    /**
     * The global setting defaults to -1 when it is missing, and only the value 1 counts. Tablets
     * also count, but neither case applies when fold remapping is disabled.
     */
    private fun isFoldingMode(): Boolean =
        (Settings.Global.getInt(contentResolver, "oplus_system_folding_mode", -1) == 1 ||
            FeatureSupport.isTablet()) &&
            !FeatureSupport.isFoldRemapDisplayDisabled()

    private fun observeViewModel() {
        observeListVisibility()
        observeMenuState()
        observeSelectedCount()
    }

    private fun initViews() {
        toolbar = findViewById<COUIToolbar?>(ViewIds.toolbar)
        divider = findViewById<View?>(ViewIds.divider)
        if (SecureFlags.isEnabled()) {
            divider?.setVisibility(View.GONE)
        }

        toolbar?.run {
            setNavigationIcon(DrawableIds.back)
            setNavigationContentDescription(ResourceIds.navigationDescription)
            setSupportActionBar(this)
            // Toolbar menu clicks go through the same handler as the action bar, so both menus
            // behave alike.
            setOnMenuItemClickListener { item: MenuItem? ->
                this@AllowListActivity.onOptionsItemSelected(item!!)
            }
            // This menu is later cleared and rebuilt by onCreateOptionsMenu according to the
            // current step.
            inflateMenu(ResourceIds.allowList)
        }

        percentLayout = findViewById<COUIPercentWidthFrameLayout?>(ViewIds.percentLayout)
        percentLayout?.setIsParentChildHierarchy(ActivityUtils.isActivityEmbedded(this))
        contentContainer = findViewById<View?>(ViewIds.contentContainer)
        findViewById<View?>(android.R.id.title)?.setVisibility(View.GONE)
        summaryText = findViewById<TextView?>(android.R.id.summary)
        summaryText?.setText(ResourceIds.allowListSummary)
        recyclerView = findViewById<RecyclerView?>(ViewIds.recyclerView)
        recyclerView?.run {
            setLayoutManager(LinearLayoutManager(this@AllowListActivity))
            ThemeUtil.setForceDarkAllowed(this, false)
            addItemDecoration(COUIRecyclerView.COUIDividerItemDecoration(getContext()))
            adapter = this@AllowListActivity.adapter
        }
        // Starts hidden; refreshList chooses between the list and the empty view once items are
        // loaded.
        emptyView = findViewById<View?>(ViewIds.emptyView)?.apply { setVisibility(View.GONE) }
        bottomPanel = findViewById<View?>(ViewIds.bottomPanel)
        findViewById<AppBarLayout?>(ViewIds.appBarLayout)?.let {
            // The callback receives the app bar's height after it has been padded for the status
            // bar, and uses it as the content's top padding so the list starts below the bar.
            applyTopPadding(it) { height ->
                percentLayout?.setPadding(0, height, 0, 0)
            }
        }

        applyBottomPadding(percentLayout)
        bottomBar = findViewById<LinearLayout?>(ViewIds.bottomBar)
        actionButton = findViewById<COUIButton?>(ViewIds.actionButton)
        actionButton?.let {
            it.setOnClickListener {
                // Applies the current selection; the action button is enabled only while at least
                // one item is selected.
                viewModel.applySelection(getApplicationContext())
            }
            buttonEffect = ButtonEffect(it, 0)
        }

        // Shows the browsing title before any step value arrives.
        setupToolbar(0)
        viewModel.loadItems()
    }

    private fun observeSelectedCount() {
        // Each selection change refreshes the select-all title, the button state and the toolbar
        // title, but only in the selection step. Example: 3 selected gives the plural string for
        // 3, and 0 gives the "select items" prompt.
        viewModel.selectionStateLiveData.observe(this) { selectionState: Int ->
            val selectedCount = viewModel.countSelected()
            if (viewModel.isStepReady) {
                updateMenuItemTitle(selectionState)
                updateButtonEnabled()
                // While the title fades, the fade-out end handler sets the title through
                // setupToolbar, so setting it here would be overwritten or show mid-fade.
                if (!animating) {
                    if (selectedCount <= 0) {
                        toolbar?.setTitle(ResourceIds.selectItems)
                    } else {
                        toolbar?.setTitle(
                            getResources().getQuantityString(
                                PluralIds.selectedCount,
                                selectedCount,
                                selectedCount
                            )
                        )
                    }
                }
            }
        }
    }

    private fun observeMenuState() {
        viewModel.loadingLiveData.observe(this) { state: Int? ->
            when (state) {
                LOADED_STATE -> refreshList()
                // A reload request posts the loaded state, so refreshList runs on a later
                // main-thread pass and not inside this callback.
                RELOAD_STATE -> viewModel.loadingLiveData.postValue(LOADED_STATE)
            }
        }
    }

    private fun observeListVisibility() {
        // A step of 1 means the selection step; any other value is treated as browsing.
        viewModel.stepLiveData.observe(this) { step: Int? ->
            val isReady = step == 1
            // The first value only sets the toolbar and bar state; later values animate from the
            // current state.
            if (!firstLoad) {
                animateTitleSwitch(step!!)
                if (isReady) {
                    showBottomBar()
                } else {
                    hideBottomBar()
                }
            } else {
                setupToolbar(step!!)
                setBottomBarVisible(isReady)
            }

            // Leaving selection clears every selection and removes the bottom padding and margin
            // that animateHint gave the container to keep room for the action bar.
            if (!isReady) {
                divider?.setVisibility(View.INVISIBLE)
                viewModel.setAllSelected(false)
                contentContainer?.run {
                    setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), 0)
                    val layoutParams = getLayoutParams() as COUIPercentWidthFrameLayout.LayoutParams
                    layoutParams.bottomMargin = 0
                    setLayoutParams(layoutParams)
                }
            } else {
                updateButtonEnabled()
            }

            // Only rows already on screen animate their checkboxes; this runs before the hint
            // animation changes the list's position.
            updateItemCheckState(isReady)
            if (!firstLoad) {
                animateHint(isReady)
            }
            firstLoad = false
            // The back callback is registered on entering selection and unregistered on leaving,
            // so system back leaves selection mode first.
            registerBackCallback(isReady)
        }
    }

    private fun updateSystemBars() {
        val window = getWindow()
        val decorView = window.decorView

        // With gesture navigation, content is laid out behind the navigation bar. On older OS
        // versions with button navigation, the hide-navigation layout flag is cleared instead.
        if (NavigationBarHelper.isGestureNavigation(getApplicationContext())) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        } else if (SecurePayUtils.isOplusOsOlderThan26()) {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
        }

        // The navigation bar becomes transparent (0) except with button navigation on older OS
        // versions, which use the theme color.
        val navigationBarColor = if (NavigationBarHelper.isGestureNavigation(getApplicationContext()) ||
            !SecurePayUtils.isOplusOsOlderThan26()
        ) {
            0
        } else {
            getColor(ColorIds2.navigationBar)
        }
        window.navigationBarColor = navigationBarColor

        // Turns off the system contrast scrim, so a transparent bar stays fully transparent.
        window.isNavigationBarContrastEnforced = false
    }

    private fun applyTopPadding(view: View, block: ((Int) -> Unit)?) {
        // The request only queues an inset pass; the listener set next is in place before that
        // pass runs.
        view.requestApplyInsets()
        view.setOnApplyWindowInsetsListener(
            View.OnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                val topInset = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.statusBars()
                ).top
                // Padding changes only when the status-bar inset differs, which stops repeated
                // passes from posting the callback again. The post lets a layout pass run first,
                // so measuredHeight already includes the new padding.
                if (v.paddingTop != topInset) {
                    v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), v.getPaddingBottom())
                    v.post(Runnable { block?.invoke(v.measuredHeight) })
                }
                insets
            }
        )
    }

    // 刷新列表，并按条目数量切换菜单、空态和选择态。
    private fun refreshList() {
        // The whole list is rebound because the view model can replace its items in any way.
        adapter.notifyDataSetChanged()
        val count = viewModel.items.size
        if (count > 0) {
            invalidateOptionsMenu()
        }
        // An empty list cannot stay in the selection step, so the screen goes back to browsing.
        // That step change rebuilds the menu, even though the count check above skips it.
        if (count == 0 && viewModel.stepLiveData.getValue() == 1) {
            viewModel.stepLiveData.postValue(0)
        }

        recyclerView?.visibility = if (count == 0) View.GONE else View.VISIBLE
        emptyView?.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    private fun hideBottomBar() {
        // The panel is hidden at once; the bar fades over 230ms while the button slides 84dp down.
        bottomPanel?.setVisibility(View.INVISIBLE)
        val alphaAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 1.0f, 0.0f)
        alphaAnimator.setDuration(230)
        alphaAnimator.setInterpolator(easeIn)

        val translateAnimator =
            ObjectAnimator.ofFloat(actionButton, "translationY", BitmapUtils.dpToPxFloat(this, 84f))
        translateAnimator.setDuration(230)
        translateAnimator.setInterpolator(easeIn)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translateAnimator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Making the bar visible at alpha 1 at the start lets the fade begin from a fully
                // shown bar, even if it was hidden before.
                setBottomBarVisible(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                // At the end the bar is GONE, so it no longer takes up layout space.
                setBottomBarVisible(false)
            }
        })
        animatorSet.start()
    }

    private fun showBottomBar() {
        // Both animators wait 100ms. The bar fades in over 300ms and the button returns to
        // translation 0 over 200ms.
        val alphaAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 0.0f, 1.0f)
        alphaAnimator.setDuration(300)
        alphaAnimator.setInterpolator(easeOut)
        alphaAnimator.setStartDelay(100)

        val translateAnimator = ObjectAnimator.ofFloat(actionButton, "translationY", 0.0f)
        translateAnimator.setDuration(200)
        translateAnimator.setInterpolator(easeOut)
        translateAnimator.setStartDelay(100)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translateAnimator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The bar is made visible at alpha 0 so the fade-in starts from transparent. The
                // panel is shown only when the animation ends.
                bottomPanel?.setVisibility(View.INVISIBLE)
                actionButton?.setEnabled(viewModel.countSelected() > 0)
                updateSystemBars()
                bottomBar?.setAlpha(0.0f)
                bottomBar?.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                setBottomBarVisible(true)
                bottomPanel?.setVisibility(View.VISIBLE)
            }
        })
        animatorSet.start()
    }

    private fun updateItemCheckState(visible: Boolean) {
        val layoutManager = recyclerView?.getLayoutManager() as? LinearLayoutManager
        // Without a layout manager both positions are 0. With no rows both are NO_POSITION, and
        // the single loop pass finds no holder.
        val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
        val adapter = recyclerView?.getAdapter() as? AllowedAppAdapter

        if (adapter != null && firstVisible <= lastVisible) {
            for (position in firstVisible..lastVisible) {
                val viewHolder =
                    recyclerView?.findViewHolderForLayoutPosition(position) as? AllowedAppAdapter.AllowedAppViewHolder
                viewHolder?.let {
                    adapter.animateCheckBox(it, visible)
                }
            }
        }
    }

    private fun animateHint(visible: Boolean) {
        // Without a summary view, neither the hint nor the list animates.
        val target = summaryText ?: return
        target.setVisibility(View.VISIBLE)
        val animatorSet = AnimatorSet()

        // Entering selection fades the summary out over 180ms. Leaving fades it in over 180ms
        // after a 180ms delay, so it appears as the list settles.
        if (visible) {
            animatorSet.setDuration(180)
            animatorSet.setInterpolator(easeInOut)
            animatorSet.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f))
        } else {
            animatorSet.setDuration(180)
            animatorSet.setStartDelay(180)
            animatorSet.setInterpolator(easeInOut)
            animatorSet.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f))
        }

        // Example: a 60px summary with a 12px top margin gives -72px, the distance the list moves
        // up to cover the summary.
        val translationDistance =
            -(target.getHeight().toFloat() + ((target.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        // When leaving, the summary is already visible and pushes the list down 72px. Starting at
        // -72 keeps the list where it was before it slides down.
        val startTranslation = if (visible) 0.0f else translationDistance
        val endTranslation = if (visible) translationDistance else 0.0f
        recyclerView?.let { recyclerView ->
            val translateAnimator =
                ObjectAnimator.ofFloat(recyclerView, "translationY", startTranslation, endTranslation)
            translateAnimator.setDuration(350)
            translateAnimator.setInterpolator(sharpInterpolator)
            translateAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (visible) {
                        target.setVisibility(View.GONE)
                        contentContainer?.let { container ->
                            bottomBar?.let { bar ->
                                val barHeight = bar.height
                                // If the bar has not been measured yet (height 0), an 84dp margin
                                // is used so the last rows stay clear of the action bar.
                                val bottomSpace = if (barHeight == 0) {
                                    BitmapUtils.dpToPx(this@AllowListActivity, 84f)
                                } else {
                                    barHeight
                                }
                                val params = container.layoutParams as COUIPercentWidthFrameLayout.LayoutParams
                                params.bottomMargin = bottomSpace
                                container.layoutParams = params
                            }
                        }
                        divider?.setVisibility(View.VISIBLE)
                    } else {
                        target.setVisibility(View.VISIBLE)
                    }
                    // The translation is reset at the end because the layout change (summary gone
                    // or shown) now gives the same position.
                    recyclerView.translationY = 0.0f
                }
            })
            translateAnimator.start()
        }

        animatorSet.start()
    }

    private fun animateTitleSwitch(step: Int) {
        val fadeOut = ObjectAnimator.ofFloat(toolbar, "alpha", 1.0f, 0.0f)
        val fadeIn = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f)
        animating = true
        val animatorSet = AnimatorSet()
        // The set duration applies to each child, so the title fades out for 160ms and then in for
        // 160ms.
        animatorSet.setDuration(160)
        animatorSet.setInterpolator(LinearInterpolator())
        animatorSet.play(fadeOut).before(fadeIn)
        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The toolbar changes while it is fully transparent, so the title swap is never
                // seen.
                setupToolbar(step)
            }
        })
        fadeIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Title updates from selection changes are allowed again only when the fade-in
                // ends.
                animating = false
            }
        })
        animatorSet.start()
    }

    /**
     * These getters return lazily built companion instances, which all activity instances share.
     */
    private val easeInOut: PathInterpolator
        get() = easeInOutInterpolator

    private val easeIn: PathInterpolator
        get() = easeInInterpolator

    private val easeOut: PathInterpolator
        get() = easeOutInterpolator

    // 选择态下由系统返回退出选择态。
    private fun registerBackCallback(visible: Boolean) {
        // Only API 36 and above use this dispatcher path; below that, back reaches onBackPressed
        // in the usual way.
        if (Build.VERSION.SDK_INT >= 36) {
            if (visible) {
                if (backCallback == null) {
                    backCallback = OnBackInvokedCallback { this.onBackPressed() }
                }
                // Priority 0 is the default priority. The callback calls onBackPressed, which
                // posts step 0.
                backCallback?.let { onBackInvokedDispatcher.registerOnBackInvokedCallback(0, it) }
            } else {
                backCallback?.let { onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it) }
            }
        }
    }

    private fun setBottomBarVisible(visible: Boolean) {
        if (visible) {
            bottomBar?.visibility = View.VISIBLE
            bottomBar?.alpha = 1.0f
            actionButton?.isEnabled = viewModel.countSelected() > 0
        } else {
            bottomBar?.visibility = View.GONE
        }
        // The system bars are updated on every visibility change, because their flags and color
        // follow the bar state.
        updateSystemBars()
    }

    private fun updateButtonEnabled() {
        actionButton?.isEnabled = viewModel.countSelected() > 0
    }

    private fun updateMenuItemTitle(state: Int) {
        // State 2 is the value that the select-all handler treats as all selected, so the menu
        // then offers deselection.
        if (state == 2) {
            selectMenuItem?.title = getResources().getString(ResourceIds.deselectAll)
        } else {
            selectMenuItem?.title = getResources().getString(ResourceIds.selectAll)
        }
    }

    private fun setupToolbar(stateVisible: Int) {
        toolbar?.run {
            if (stateVisible == 0) {
                // Browsing: the title is left-aligned and the up arrow is shown. The title is
                // posted, so it is applied on a later main-thread pass.
                post(Runnable { setTitle(ResourceIds.allowListTitle) })
                setIsTitleCenterStyle(false)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(DrawableIds.back)
            } else {
                // The count is read before posting, so the title shows the count at the time of
                // this call.
                val selectedCount = viewModel.countSelected()
                clearMenu()
                post(Runnable {
                    if (selectedCount == 0) {
                        setTitle(ResourceIds.selectItems)
                    } else {
                        setTitle(
                            this@AllowListActivity.getResources().getQuantityString(
                                PluralIds.selectedCount,
                                selectedCount,
                                selectedCount
                            )
                        )
                    }
                })
                setIsTitleCenterStyle(true)
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
            }
            // Rebuilds the menu through onCreateOptionsMenu, which picks the menu from the current
            // step.
            invalidateOptionsMenu()
        }
    }

    override fun onBackPressed() {
        if (viewModel.isStepReady) {
            // In the selection step, back only returns to browsing through the step observer, and
            // the activity stays open.
            viewModel.stepLiveData.postValue(0)
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        buttonEffect?.onConfigurationChanged(newConfig)
        // Embedding can change with the configuration, so the percent layout's hierarchy mode is
        // evaluated again.
        percentLayout?.setIsParentChildHierarchy(ActivityUtils.isActivityEmbedded(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val isReady = viewModel.isStepReady
        if (isReady) {
            menu?.clear()
            getMenuInflater().inflate(ResourceIds.allowListSelection, menu)
            selectMenuItem = menu?.findItem(ViewIds.menuSelectAll)
            // Brings the select-all title in line with the current selection as soon as the menu
            // is built.
            viewModel.selectionStateLiveData.getValue()?.let {
                updateMenuItemTitle(it)
            }
        } else {
            menu?.clear()
            addMenuItem = menu?.findItem(ViewIds.menuAdd)
            // The browsing menu, including the entry into selection, appears only when there are
            // items.
            if (viewModel.items.isNotEmpty()) {
                getMenuInflater().inflate(ResourceIds.allowList, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The other observers are tied to the lifecycle; this one is also removed explicitly,
        // along with the click listener and button effect.
        viewModel.selectionStateLiveData.removeObservers(this)
        actionButton?.setOnClickListener(null)
        buttonEffect?.release()
        ActivityStack.remove(this)
    }

    // 处理进入选择态、全选切换和返回菜单项。
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId == ViewIds.menuAdd) {
            // setValue runs the step observer at once, while other step changes are posted.
            viewModel.stepLiveData.setValue(1)
        } else if (itemId == ViewIds.menuSelectAll) {
            val selectionState = viewModel.selectionStateLiveData.getValue()
            // A null state counts as not all selected, so the first tap selects everything.
            val isCurrentlySelected = selectionState != null && selectionState == 2
            viewModel.setAllSelected(!isCurrentlySelected)
        } else if (itemId == ViewIds.menuCancel || itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Codes delivered by the loading LiveData: 11 refreshes the list, and 21 is changed into
         * 11.
         */
        private const val LOADED_STATE = 11
        private const val RELOAD_STATE = 21

        /**
         * PathInterpolator arguments are the cubic Bézier control points x1, y1, x2, y2. Each
         * interpolator is created on first use.
         */
        private val easeInOutInterpolator: PathInterpolator by lazy {
            PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        }

        private val easeInInterpolator: PathInterpolator by lazy {
            PathInterpolator(0.33f, 0.0f, 0.83f, 0.83f)
        }

        private val easeOutInterpolator: PathInterpolator by lazy {
            PathInterpolator(0.17f, 0.17f, 0.67f, 1.0f)
        }

        private val sharpInterpolator: PathInterpolator by lazy {
            PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        }
    }
}
