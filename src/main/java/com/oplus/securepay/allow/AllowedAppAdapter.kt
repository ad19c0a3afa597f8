/*
 * A RecyclerView adapter that lists the entries of viewModel.items, one row per key, with an icon,
 * a label and a check box. Binding loads the icon and label for the key, wires the press listeners
 * and sets the bottom margin. It also ties the key's LiveData to the check box state. Whether the
 * check box is shown depends on viewModel.isStepReady(), and animateCheckBox fades and slides it
 * in or out. A per-holder coroutine Job is kept in jobMap; it is replaced on rebind, cancelled on
 * recycle and dropped when the adapter detaches.
 */
package com.oplus.securepay.allow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import app.privacy.PrivacyPermissionViewModel
import app.resources.Dimen
import app.securepay.main.DimenIds2
import app.securepay.main.LayoutIds
import app.securepay.main.ViewIds
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.checkbox.COUICheckBox
import com.oplus.securepay.util.BitmapUtils
import com.oplus.securepay.util.SecurePayUtils
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AllowedAppAdapter(
    activity: ComponentActivity,
    private val viewModel: PrivacyPermissionViewModel
) : RecyclerView.Adapter<AllowedAppAdapter.AllowedAppViewHolder>() {

    /**
     * Held weakly so the adapter does not keep the activity alive; observeChecked does nothing
     * once the reference is cleared.
     */
    private val activityRef: WeakReference<ComponentActivity> = WeakReference(activity)
    /**
     * Every job this adapter launches runs in this scope and is tracked per holder in jobMap.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Read once at construction and returned as the divider start inset of every holder.
     */
    private val listPadding: Int = activity.resources.getDimensionPixelSize(Dimen.listPadding)
    /**
     * Maps each holder to the job from its latest bind, so at most one job per holder is tracked
     * at a time.
     */
    private val jobMap: ConcurrentHashMap<AllowedAppViewHolder, Job> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Positions follow the iteration order of viewModel.items, which onBindViewHolder reads back
     * with elementAt.
     */
    override fun getItemCount(): Int = viewModel.items.size

    /**
     * Returns 46dp converted to pixels, negated for right-to-left layouts. For example, if dpToPx
     * gives 138, the offset is 138 in LTR and -138 in RTL, so the check box always slides from the
     * trailing edge.
     */
    private fun getSlideOffset(holder: AllowedAppViewHolder): Float {
        val direction = if (holder.itemView.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
        return BitmapUtils.dpToPx(holder.context2, 46f) * direction.toFloat()
    }

    private fun bindItem(holder: AllowedAppViewHolder, allowedApp: String) {
        val info = SecurePayUtils.getAppIconAndLabelScaled(
            holder.itemView.context,
            allowedApp,
            true,
            DimenIds2.appIconSize
        )
        // Index 0 must hold a Drawable and index 1 a String; any other type throws
        // ClassCastException here.
        val icon = info[0] as Drawable
        val label = info[1] as String
        // The drawable is set on the main thread, since views may only be touched there.
        val job = scope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                if (icon != null) holder.icon?.setImageDrawable(icon)
            }
        }

        // Any job left from an earlier bind of this reused holder is cancelled, so it cannot write
        // another row's icon after this bind.
        if (jobMap.containsKey(holder)) {
            jobMap[holder]?.cancel()
        }
        jobMap[holder] = job

        holder.label?.text = label
        supportCheckBox(holder, allowedApp)
        // A long press only acts outside the ready step: it sets step 1 and checks this item.
        // Returning true consumes the press so the click listener does not also fire.
        holder.itemView.setOnLongClickListener { _: View? ->
            if (!viewModel.isStepReady()) {
                // Sets step 1, marks this key selected, and sets the check box to state 2 right
                // away.
                viewModel.stepLiveData.setValue(1)
                viewModel.setSelected(allowedApp, true)
                holder.checkBox?.setState(2)
            }
            true
        }
        holder.itemView.setOnClickListener { _ ->
            if (viewModel.isStepReady()) {
                // Only in the ready step does a tap toggle the key's selected flag; outside it,
                // taps are ignored.
                val selected = viewModel.isSelected(allowedApp)
                viewModel.setSelected(allowedApp, !selected)
            }
        }

        // Only the last position gets a 24dp bottom margin. Every other row is reset to 0, because
        // a recycled holder may still carry the margin from when it was last.
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        layoutParams.bottomMargin = if (holder.adapterPosition ==
            itemCount - 1
        ) BitmapUtils.dpToPx(
            holder.itemView.context,
            24f
        ) else 0
        holder.itemView.layoutParams = layoutParams
    }

    /**
     * Observers on this key's LiveData are removed before one is added, so repeated binds do not
     * stack observers. The new observer mirrors the value as state 2 for true and 0 for false.
     */
    private fun observeChecked(holder: AllowedAppViewHolder, allowedApp: String) {
        val activity = activityRef.get() ?: return
        (viewModel.items[allowedApp] as MutableLiveData<Boolean>?)?.removeObservers(activity)
        (viewModel.items[allowedApp] as MutableLiveData<Boolean>?)?.observe(
            activity,
            Observer<Boolean> { aBoolean ->
                holder.checkBox?.setState(if (aBoolean) 2 else 0)
            })
    }

    /**
     * Sets the check box from the current view model state at bind time: visible only in the ready
     * step, state 2 if selected, else 0.
     */
    private fun supportCheckBox(holder: AllowedAppViewHolder, allowedApp: String) {
        holder.checkBox?.apply {
            visibility = if (viewModel.isStepReady()) View.VISIBLE else View.GONE
            setState(
                if (viewModel.isSelected(allowedApp))
                    2
                else
                    0
            )
        }
    }

    /**
     * Binds first, then observes the key's LiveData. The card background is chosen from this
     * position within itemCount.
     */
    override fun onBindViewHolder(holder: AllowedAppViewHolder, i: Int) {
        val allowedApp = viewModel.items.keys.elementAt(i)
        bindItem(holder, allowedApp)
        observeChecked(holder, allowedApp)
        COUICardListHelper.setItemCardBackground(holder.itemView, COUICardListHelper.getPositionInGroup(itemCount, i))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllowedAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.allowedAppItem, parent, false)
        return AllowedAppViewHolder(view)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        jobMap.clear()
    }

    /**
     * Puts the check box in the resting pose for the current step: visible, opaque and unshifted
     * when ready, otherwise gone, transparent and moved by the slide offset. That shifted pose is
     * where a later show animation begins.
     */
    override fun onViewAttachedToWindow(holder: AllowedAppViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.checkBox?.apply {
            val isStepReady = viewModel.isStepReady()
            visibility = if (isStepReady) View.VISIBLE else View.GONE
            alpha = if (isStepReady) 1f else 0f
            translationX = if (!isStepReady) getSlideOffset(holder) else 0f
        }
    }

    /**
     * Cancels the holder's pending job and forgets it, so a recycled view gets no late icon.
     */
    override fun onViewRecycled(holder: AllowedAppViewHolder) {
        super.onViewRecycled(holder)
        jobMap[holder]?.cancel()
        jobMap.remove(holder)
    }

    /**
     * When z is true, alpha goes from 0 to 1 and translationX from the slide offset to 0. When z
     * is false, both run in reverse. The two play together for 300 ms with the shared
     * interpolator.
     */
    fun animateCheckBox(viewHolder: AllowedAppViewHolder, z: Boolean) {

        val checkBox = viewHolder.checkBox
        val slideOffset = getSlideOffset(viewHolder)

        val alphaAnimator: ObjectAnimator
        val translationAnimator: ObjectAnimator
        val visibility: Int

        if (z) {
            alphaAnimator = ObjectAnimator.ofFloat(checkBox, "alpha", 0f, 1f)
            translationAnimator = ObjectAnimator.ofFloat(checkBox, "translationX", slideOffset, 0f)
            visibility = View.VISIBLE
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(checkBox, "alpha", 1f, 0f)
            translationAnimator = ObjectAnimator.ofFloat(checkBox, "translationX", 0f, slideOffset)
            visibility = View.GONE
        }

        AnimatorSet().apply {
            playTogether(alphaAnimator, translationAnimator)
            duration = 300L
            interpolator = AllowedAppAdapter.interpolator

            // On start the check box is made visible through a post, even when hiding, so the
            // fade-out can be seen. On end, the target visibility is applied, which is GONE when
            // hiding.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Make the check box visible so the animation can be seen
                    checkBox?.post { setVisibilityLater(viewHolder, View.VISIBLE) }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Set the visibility at the end of the animation
                    checkBox?.visibility = visibility
                }
            })

            start()
        }
    }

    private fun setVisibilityLater(viewHolder: AllowedAppViewHolder, visibility: Int) {
        viewHolder.checkBox?.visibility = visibility
    }

    inner class AllowedAppViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), COUIRecyclerView.ICOUIDividerDecorationInterface {

        /**
         * Captured once from itemView in init and exposed through context2.
         */
        private val context: Context
        val icon: ImageView? = itemView.findViewById(ViewIds.appIcon)
        val label: TextView? = itemView.findViewById(ViewIds.appName)
        val checkBox: COUICheckBox? = itemView.findViewById(ViewIds.checkBox)

        init {
            context = itemView.context
        }

        val context2: Context
            get() = context

        override fun getDividerStartInset(): Int {
            return listPadding
        }

        /**
         * Returns false for the last item and when the position lookup throws. For card-list
         * layouts it returns true only when getPositionInGroup gives 1 or 2.
         */
        override fun drawDivider(): Boolean {
            try {
                if (itemCount - 1 == this.bindingAdapterPosition) {
                    return false
                }
                if (itemView is COUICardListSelectedItemLayout) {
                    val position = COUICardListHelper.getPositionInGroup(
                        itemCount,
                        this.bindingAdapterPosition
                    )
                    return position == 1
                            || position == 2
                }
                return true
            } catch (e: IllegalStateException) {
                return false
            }
        }

        /**
         * Aligns the divider's start with the label.
         */
        override fun getDividerStartAlignView(): TextView? {
            return label
        }
    }

    companion object {
        /**
         * The PathInterpolator is created on first use and then shared by every adapter instance.
         */
        private val interpolatorLazy = lazy { PathInterpolator(0.3f, 0f, 0.1f, 1f) }

        val interpolator: PathInterpolator
            get() = interpolatorLazy.value
    }
}
