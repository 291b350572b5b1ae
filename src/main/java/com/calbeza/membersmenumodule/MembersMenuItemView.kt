/*
 * Builds a vertically stacked container whose child views are made from stems by
 * createChildInstance, each looked up by a type key in the component map. The stack copies its
 * parent's width after each layout pass, and the view fades in from transparent once it is first
 * attached.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStackAligned
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.reflect.full.primaryConstructor
import app.theme.ThemePresets

class MembersMenuItemView(context: Context) : StemContainerView(context) {
    companion object{
        const val mode = 0

        /**
         * A shared left-aligned, size-14 rose style, created once in the companion and used by
         * every instance.
         */
        val leftLabelFormat = TextStyle(FontCache.getSized(14f), ThemePresets.PresetRose0, Gravity.left)
    }



    override fun onFirstAttach() {
        // Follow the parent's width after each layout pass
        layout = verticalStackAligned().withAfterCallback {
            // If the superview is missing or is not a ComponentView, the width is left as it is.
            val parent = superview as? ComponentView ?: return@withAfterCallback
            width = parent.width
        }
        // The layout is assigned before the base attach runs, so the stack and its width callback
        // are already in place when it does.
        super.onFirstAttach()
        // Fade in from fully transparent
        createTween({ alpha = it }, { 0f }, { 1f }, 0.2f, QuartEasing.easeInOutFunction)
    }

    /**
     * The stem's type string is looked up in getComponentMap(), with a missing string used as the
     * empty key, and that class's primary constructor is called with the context. StemLinkView is
     * used instead when there is no entry or no primary constructor, or when the result is not a
     * ComponentView. Every child made this way is set to full width.
     */
    override fun createChildInstance(stem: TopicStem): ComponentView? =
        (getComponentMap()[stem.stemData.getString(ComponentRegistry.Companion.componentTypeKey()) ?: ""]
            ?.primaryConstructor
            ?.call(context)
            as? ComponentView
            ?: StemLinkView(context)).apply {
                percentWidth = ScreenMetrics.fullWidthPercent()
        }
}
