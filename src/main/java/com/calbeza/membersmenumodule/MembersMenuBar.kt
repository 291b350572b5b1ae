/*
 * Builds a horizontal tab bar whose items are created from topic stems and keeps one item
 * selected, with a 2-unit indicator along the bottom edge under that item's text. Each item
 * reports taps through onItemSelected, which goes to setSelected; that swaps styles between the
 * old and new item and passes the item's stem to the delegate. The layout's after-callback moves
 * the indicator to the selected item, so a selection made before layout runs is where the
 * indicator lands. The first child is selected on first attach.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.CircularEasing
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.theme.ThemePresets

class MembersMenuBar(context: Context, var delegate: MembersMenuDelegate) : StemContainerView(context),
    MembersMenuItemListener {

    /**
     * Sits outside the fill layout and is placed by the layout callback only.
     */
    private val indicator = MembersMenuSeparatorView(context)
    /**
     * The only item in the bold style; null until setSelected finds a stem for an item.
     */
    private var selectedItem: MembersMenuSelectable? = null
    var superviewWidth = 0f

    companion object {
        /**
         * Built on first access and then shared by every item that applies the default style.
         */
        val defaultStyle: TextStyle by lazy {
            val fontStyle = FontCache.Default(13f)
            val textColor = ThemePresets.PresetCarbon0
            val alignment = Gravity.center
            TextStyle(fontStyle, textColor, alignment)
        }

        val boldStyle: TextStyle by lazy {
            val fontStyle = FontCache.DefaultBold(13f)
            val textColor = ThemePresets.PresetOrchid0
            val alignment = Gravity.center

            TextStyle(fontStyle, textColor, alignment)
        }
    }

    /**
     * Ignores a null item, an item whose topic has no stem, and a reselect of the current stem, so
     * the delegate hears about each change once.
     */
    private fun setSelected(item: MembersMenuSelectable?) {
        item ?: return
        val key = item.topicId ?: return
        val topic = GlobalState.store.findStem(key) ?: return

        // The current stem is compared only when the selection is a MembersMenuItem4 or
        // OffersTabBarItem; any other type never matches.
        val currentAsBase = selectedItem as? MembersMenuItem4
        val currentAsOffers = selectedItem as? OffersTabBarItem
        if ((currentAsBase ?: currentAsOffers)?.stem == topic) return

        // The old item is restyled before the new one, so at most one item stays bold.
        selectedItem?.applyDefaultStyle()
        selectedItem = item
        item.applySelectedStyle()

        delegate.onItemSelected(topic)
    }

    override fun onFirstAttach() {
        // Set first so that items built by createChildInstance copy 50 as their height.
        height = 50f
        super.onFirstAttach()

        indicator.height = 2f
        ComponentView.alignment.alignBottom(this, indicator)

        // Excluded from layout so the indicator does not take a tab slot.
        indicator.includeInLayout = false

        if (indicator.superview != null) {
            indicator.onLayoutPass()
        }

        addChild(indicator)
        var group: AnimationGroup? = null

        // The target covers the text, not the padding: an item at x 100, width 85 and padding 12.5
        // gives x 112.5 and width 60.
        layout = horizontalFill().withAfterCallback {
            var targetX: Float
            var targetW: Float

            val selected = selectedItem
            if (selected != null) {
                val view = selected as ComponentView
                targetX = view.x + selected.padding
                targetW = view.width - (selected.padding * 2)
            } else {
                // With nothing selected, the indicator shrinks to zero width at the left edge.
                targetX = 0f
                targetW = 0f
            }

            // An existing group makes the indicator jump straight to the target; otherwise it slides there
            val animation = group
            if (animation != null) {
                indicator.x = targetX
                indicator.width = targetW
                group = AnimationGroup(list = arrayOf())
                return@withAfterCallback
            }

            animation?.start()

            group = AnimationGroup(
                CircularEasing.calculateOut,
                0.2f,
                list = arrayOf(
                    createTween(
                        { newX -> indicator.x = newX },
                        { indicator.x },
                        { targetX }
                    ),
                    createTween(
                        { newWidth -> indicator.width = newWidth },
                        { indicator.width },
                        { targetW }
                    )
                )
            )
        }

        if(subviews.isNotEmpty()) {
            // A first child that is not selectable casts to null, and setSelected then does
            // nothing.
            val firstSubview = subviews[0] as? MembersMenuSelectable
            setSelected(firstSubview)
        }
    }

    override fun onItemSelected(item: MembersMenuSelectable) {
        setSelected(item)
        (item as ComponentView).onInvalidated()
    }

    /**
     * The bar is never narrower than the viewport: items of 85, 70 and 90 on a 360-wide screen
     * give 360, and on a 200-wide screen give 245.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        var contentWidth = 0f
        subviews.forEach { contentWidth += it.width }

        UiState.registerObserver(this) { size ->
            width = if (size.width > contentWidth) size.width else contentWidth
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetIvory0)
        // For a 50-high bar, the line covers y 48 to 50.
        val separatorRect = ScaledRect(0f, rect.height() - 2, rect.width(), 2f)
        graphics.fillRect(separatorRect, ThemePresets.PresetFog0)
    }

    /**
     * The stem's style picks a class, and its primary constructor is called with only the context.
     * A missing style or an unknown style is logged and gives null. Otherwise the item gets its
     * topic id, this bar as listener and the bar's height.
     */
    override fun createChildInstance(stem: TopicStem): ComponentView? {
        val styleName = stem.stemData[ComponentRegistry.styleAttribute]

        if (styleName != null) {
            val kClass = MembersMenuItemTypeRegistry.itemTypes[styleName]
            val constructor = kClass?.primaryConstructor
            val view = constructor?.call(context) as MembersMenuSelectable?
            if (view != null) {
                view.topicId = stem.stemData[ComponentRegistry.idAttribute].toString()
                view.delegate = this
                (view as? ComponentView)?.height = height
                return view as ComponentView
            }
        }

        val logger = GlobalState.getLogger()
        val loggedStyle = stem.stemData[ComponentRegistry.styleAttribute]
        logger.log("Tab bar item not found", LogLevel.ERROR, mapOf("Style" to (loggedStyle ?: "")))
        return null
    }

    /** The menu's data changed: the tab items and the bar lay themselves out again. */
    fun refreshContent() {
        // Items update before the bar, whose child update sums their widths.
        subviews.forEach { (it as? ComponentView)?.requestChildUpdate() }
        requestChildUpdate()
    }

    /**
     * Invalidates the bar from a callback posted through the validator.
     */
    fun observeTopics(){
        GlobalState.validator.postCallback {
            onInvalidated()
        }
    }
}
