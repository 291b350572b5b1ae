/*
 * Shows an offers tab in the members menu. It appears only when the user's country is in the
 * FreeBetCountries config list, the user is logged in and their stored preferences enable it. A
 * badge shows when a flagged child of its topic stem exists. On first attach it builds the label
 * and badge, listens for config changes, binds to the offers stem on a posted callback and
 * collects preference events on the main dispatcher. Config and preference changes lead to
 * updateVisibility, and stem insert and update events lead to updateNewBadge.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.applicationpreferences.MOSUserPreferences
import com.calbeza.applicationpreferences.PreferencesEventHub
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.Serializable2 as StoredPreferences
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.cardconfig.LifecycleListener

class OffersTabBarItem(context: Context) : LayoutView(context), StemObserver,
    MembersMenuSelectable, LifecycleListener {

    override var padding: Float = 0f
    override var delegate: MembersMenuItemListener? = null

    private var stemField: TopicStem? = null

    /**
     * The setter changes newBadge visibility only when the value differs, so assigning the same
     * value again leaves the badge alone.
     */
    private var showNew = false
        set(value) {
            if (field != value) newBadge.visible = value
            field = value
        }
        get() {
            return field
        }

    /**
     * Holds the scope that runs the preference-event collector, so onStemDetached can cancel that
     * collection.
     */
    private var updateJob: CoroutineScope? = null

    override var topicId = ""
    private val label = MyOffersTab(context)
    private val newBetTopicIds = arrayOf("1", "2", "3")
    /**
     * Starts true so the first layout pass runs updateVisibility once; onStemDataChanged sets it
     * again to request another run.
     */
    private var needsRefresh = true
    private val newBadge = MembersMenuIcon(context)


    override fun onLayoutChildren() {
        if (needsRefresh) {
            // The flag is cleared before the update, so each request triggers at most one
            // recompute.
            needsRefresh = false
            updateVisibility()
        }
    }

    override fun onFirstAttach() {
        clipsToBounds = false
        GlobalState.session?.addListener(ConfigKey.FreeBetCountries, this)
        // The wrapped layout runs layoutNewBadge after the horizontal fill, so the badge is placed
        // from the label's measured width on every pass.
        layout = withAfterCallback(horizontalFill(setsWidth = true)) { layoutNewBadge(this) }
        requestChildUpdate()
        label.height = 50f
        addChild(label)
        applyDefaultStyle()
        addChild(newBadge)
        // The stem lookup and the first badge check run on a posted callback rather than inside
        // attach.
        GlobalState.validator.postCallback { resetToOffersStem(this) }

        val scope = CoroutineScope(Dispatchers.Main)
        PreferencesEventHub.eventFlow.onEach {
            updateVisibility()
        }.launchIn(scope)
        updateJob = scope
    }

    override fun onStemDetached() {
        updateJob?.cancel()
        updateJob = null
        GlobalState.session?.removeListener(ConfigKey.FreeBetCountries, this)
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) = updateNewBadge()

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) = updateNewBadge()

    override fun onStemDataChanged(stem: TopicStem, updateData: AttributeBlock) {
        // Only a non-null config value marks the item for refresh; a null value leaves visibility
        // unchanged.
        if (GlobalState.session?.getValue(ConfigKey.FreeBetCountries) != null) {
            needsRefresh = true
            requestChildUpdate()
        }
    }

    override fun applySelectedStyle() {
        label.textFormat = MembersMenuBar.boldStyle
    }

    override fun applyDefaultStyle() {
        label.textFormat = MembersMenuBar.defaultStyle
    }

    override var stem: TopicStem?
        get() = stemField
        set(value) {
            // The old stem's delegate registration is removed before the new one is added, so only
            // the current stem notifies this item.
            stemField?.removeDelegate(this)
            stemField = value
            value?.addDelegate(this)
        }

    /** The offers tab is offered in the countries that the FreeBetCountries config lists (country ids, comma separated). */
    private fun isAvailable() = GlobalState.session?.getValue(ConfigKey.FreeBetCountries)?.split(",")?.map { it.trim() }?.contains(GlobalState.user.countryId) == true

    private fun updateVisibility() {
        requestChildUpdate()
        // Example: a config of "A, B" splits and trims to [A, B]; a user countryId of B passes,
        // while any other id or a missing config hides the item and drops it from layout.
        if (!isAvailable()) {
            visible = false
            includeInLayout = false
            return
        }
        // Cached preferences first, then the stored JSON, else a fresh instance
        val key = MOSUserPreferences::class.simpleName
        val stored: StoredPreferences
        // simpleName is null for anonymous or local classes; then a fresh instance is used and
        // nothing is cached.
        if (key == null) {
            stored = MOSUserPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                stored = cached as MOSUserPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                stored = if (json != null) {
                    try {
                        Gson().fromJson<MOSUserPreferences>(json, object : TypeToken<MOSUserPreferences>() {}.type)
                    } catch (e: Exception) {
                        MOSUserPreferences::class.constructors.first().call()
                    }
                } else {
                    MOSUserPreferences::class.constructors.first().call()
                }
                // The resolved instance, whether parsed or fresh, is cached so later calls skip
                // the JSON read.
                UserPreferences.additionalPrefs[key] = stored
            }
        }
        val preferences = stored as MOSUserPreferences
        // Both login and the displaySportsMyOffers preference are required, and visibility and
        // layout inclusion are always set to the same value.
        val shown = GlobalState.user.isLoggedIn && preferences.displaySportsMyOffers
        visible = shown
        includeInLayout = shown
    }

    internal fun layoutNewBadge(item: OffersTabBarItem) {
        val labelSize = item.label.getTextStyle()
        // Example: width 200 and label width 80 give freeWidth 120, badge x = 60 + 80 + 3 = 143
        // and padding 60, so the badge sits 3 units right of the centred label.
        val freeWidth = item.width - labelSize.width
        item.newBadge.x = freeWidth / 2 + labelSize.width + 3
        item.padding = (item.width - labelSize.width) / 2
        item.newBadge.y = 10f
    }

    private fun resetToOffersStem(item: OffersTabBarItem) {
        item.stem = GlobalState.store.findStem(MembersMenuTopic.OFFERSTOPIC.topicValue)
        item.updateNewBadge()
    }

    private fun updateNewBadge() {
        stem?.let {
            // The first child whose type attribute is in newBetTopicIds and whose new flag is "1"
            // turns the badge on and requests a redraw; if no child matches, the badge is hidden.
            // Without a stem nothing changes.
            for (item in it.getChildren()) {
                if (newBetTopicIds.contains(item.stemData.getString(ComponentRegistry.typeAttribute)) && item.stemData.getString(ComponentRegistry.newFlagAttribute) == "1") {
                    showNew = true
                    requestChildUpdate()
                    markGraphicsInvalidated()
                    return
                }
            }
            showNew = false
        }
    }

    override var tapHandler: ((Tap) -> Unit)? = { onTapped(this, it) }

    private fun onTapped(item: OffersTabBarItem, it: Tap) {
        // The badge refresh is posted for later, while the delegate learns of the selection
        // immediately.
        GlobalState.validator.postCallback { item.updateNewBadge() }
        item.delegate?.onItemSelected(item)
    }
}
