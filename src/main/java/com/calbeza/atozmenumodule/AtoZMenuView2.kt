/*
 * Builds a vertical menu that starts with a bold heading, holds popular classification items below
 * it, and passes item taps on to an outside delegate. addPopularItem filters a stem by its flag
 * keys, then either moves an item already shown or creates a new one with this view as its
 * delegate. The items call itemSelected, which may log a usage event and always forwards the item
 * to delegate. The heading is added in onFirstAttach, so it sits above every inserted item.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ShareType

class AtoZMenuView2(context: Context) : LayoutView(context), ClassificationListener {

    /**
     * Created lazily, on first access in onFirstAttach.
     */
    private val heading by lazy { context.createHeading() }
    var delegate: OnItemSelectedListener? = null

    override fun onFirstAttach() {
        layout = verticalStack(
            verticalGap = 18.0f,
            bottomMargin = 30f
        )

        percentWidth = ScreenMetrics.fullWidthPercent()

        heading.textFormat = TextStyles.getBoldStyle()
        heading.unsubscribe("topsports", ModuleId.AtoZMenuModule)
        addChild(heading)
    }

    override fun onChildrenUpdate() {
        heading.height = 55f
        heading.percentWidth = ScreenMetrics.fullWidthPercent()

        super.onChildrenUpdate()
    }

    /**
     * adds one item to the popular list, or moves an already shown item to the given position
     */
    fun addPopularItem(stem: TopicStem, index: Int) {
        val stemData = stem.stemData
        // Only the exact string "1" excludes a stem; any other value passes this check.
        if (stemData.getString(ComponentRegistry.excludedFlagKey()) == "1" || stemData.getString(ComponentRegistry.disabledFlagKey()) == "1") {
            return
        }

        if (stemData.getString(ComponentRegistry.restrictedFlagKey()) == "1") {
            // A restricted stem is dropped only while the handler reports restriction, and is
            // shown otherwise.
            if (GlobalState.getLazyHandlerTwo().isRestricted) {
                return
            }
        }

        // Reached only by stems that pass every filter, so a rejected stem causes no invalidation.
        onInvalidated()

        var popularItem: AtoZClassificationItem? = null

        // Matches a shown item by comparing its id with the stem's classification id; the first
        // match wins.
        for (it in subviews) {
            if (it is AtoZClassificationItem) {
                val innerClass = it
                if (innerClass.id == stem.stemData.getString(ComponentRegistry.classificationIdKey())) {
                    popularItem = innerClass
                    break
                }
            }
        }

        if (popularItem != null) {
            popularItem.closeWithoutAnimation()
            // The offset of one skips the heading, so index 0 places the item directly below it.
            // An existing item is moved rather than duplicated.
            insertChild(popularItem, index + 1)
            return
        }

        popularItem = AtoZClassificationItem(context)
        popularItem.stem = stem
        // This view becomes the item's delegate, so taps on the item arrive in itemSelected.
        popularItem.delegate = this
        popularItem.isPopular = true
        insertChild(popularItem, index + 1)
    }

    override fun itemSelected(item: AtoZClassificationItem) {
        // Logging happens only for active items, and only when the session value is exactly "1". A
        // null session skips logging.
        if (item.active) {
            val gs = GlobalState
            // only log when the logging setting is enabled
            val session = gs.getSession()
            val isEnabled =
                session?.get(ConfigKey.LeftHandMenuLoggingEnabled) == "1"
            if (isEnabled) {
                // A missing host, name or classification is written as an empty string.
                ActionEvents.logEvent(
                    ShareType.LeftHandMenuFrequentlyVisited,
                    """
                {
                    "app": "Android",
                    "domain": "${gs.config.domain.host ?: ""}",
                    "userCountry": "${gs.getLazyHandlerTwo().country}",
                    "item": "${item.stem?.stemData?.getString(ComponentRegistry.nameKey()) ?: ""}",
                    "language": "${gs.getLazyHandlerTwo().language}",
                    "classification": "${item.stem?.stemData?.getString(ComponentRegistry.classificationIdKey()) ?: ""}"
                }
                """.trimIndent()
                )
            }
        }
        // The delegate is called for every selection, whether or not an event was logged.
        delegate?.onItemSelected(item)
    }

    override fun isMenuOpen(): Boolean {
        return false
    }

    override fun classificationFavourited(item: AtoZClassificationItem, fromSubgroupMenu: Boolean) {}

    override fun classificationUnfavourited(classification: AtoZClassificationItem, isFromSubgroupMenu: Boolean) {}

    private companion object {

        fun Context.createHeading(): SimpleView = SimpleView(this)
    }
}
