/*
 * Turns a TopicStem's children into a vertical stack of views, one for each child whose style key
 * maps to a view class. The stem must be assigned before first attach. onFirstAttach then reads
 * the stem's insets for the layout and builds each child by calling its class's primary
 * constructor with the context, skipping unknown and hidden styles. showStemTooltip separately
 * adds secondaryProvider to PopupManager.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import app.theme.ThemePresets

class MembersMenuStemContainer(context: Context) : LayoutView(context), StemObserver {

    /**
     * Moves this observer from the old stem to the new one, so only the current stem notifies it.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    private val childTypesByStyle: Map<String, KClass<out MembersMenuStemChildView>> = mapOf(
        "1" to StemTabBar::class,
        "2" to MembersMenuPanel::class,
        "3" to MembersMenuTextItem::class
    )

    private fun isChildHidden(childStyle: String?): Boolean {
        // Style 3 rows are dropped while the player id is empty or only whitespace.
        return childStyle == "3" && GlobalState.user.lugasPlayerId.isBlank()
    }

    override fun onFirstAttach() {

        height = 49f
        // Without a stem, the container stays 49 tall with no layout and no children.
        val stem = this.stem ?: return
        percentWidth = ScreenMetrics.fullWidth
        val insetProperties = stem.parseInsets()
        layout = verticalStack(insetProperties.verticalGap, insetProperties.topMargin, insetProperties.verticalMargin, insetProperties.bottomMargin)

        // Builds one child view per stem child, chosen by its style.
        stem.getChildren().forEach { stemChild ->

            val childStyle = stemChild.stemData.getString(ComponentRegistry.styleKey) ?: ""
            val childType = childTypesByStyle[childStyle] ?: return@forEach
            val constructor = childType.primaryConstructor ?: return@forEach
            // The call passes only the context, so every mapped class needs a primary constructor
            // that takes just a Context.
            val viewInstance = constructor.call(context) as? MembersMenuStemChildView ?: return@forEach

            val child = stemChild.stemData.getString(ComponentRegistry.styleKey)
            if (isChildHidden(child)) return@forEach

            viewInstance.stem = stemChild
            addChild(viewInstance)
        }
    }

    fun onStemRefresh() {}

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetRose0)
    }

    /** A popup to show over the container, if one is given. */
    var secondaryProvider: AnimatedVisibility? = null

    fun showStemTooltip() {
        secondaryProvider?.let { popup ->
            if ((popup as? android.view.View)?.parent == null) {
                PopupManager.addPopup(popup)
            }
        }
    }

    // -- MembersMenuStemChildView --

    abstract class MembersMenuStemChildView(context: Context) : LayoutView(context), StemObserver {

        fun onStemRefresh() {}
    }
}
