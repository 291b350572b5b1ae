/*
 * Builds one child view per stem, choosing the view class from the stem's style attribute through
 * a fixed table. It creates the view by reflection with only the context, then hands it the stem.
 * Unknown styles are logged as errors and produce no child. The container is marked transparent
 * and draws a 1-wide line along its top edge.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemContainerView
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

internal class MembersMenuItemFactory(context: Context) : StemContainerView(context) {

    private val topLeft = Point2(0f, 0f)
    private val size = Point2(0f, 0f)
    /**
     * Maps style values to view classes. Each class needs a primary constructor that takes just a
     * Context, because createChildInstance calls it with that single argument.
     */
    private val itemTypes: Map<String, KClass<out MembersMenuItemView2>> =
        mapOf(
            "1" to MembersMenuLinkView::class,
            "2" to LogoutMenuItem::class,
            "13" to GatedMenuItem::class
        )

    override fun onFirstAttach() {
        markTransparent()
        super.onFirstAttach()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // size.y stays 0, so the line runs horizontally from (0,0) to (width,0).
        size.x = width
        graphics.drawStrokeLine(ThemePresets.PresetFog0, 1f, topLeft, size)
    }

    override fun createChildInstance(stem: TopicStem): ComponentView? {
        // A null or unmapped style gives a null type, so the view is null and the code falls
        // through to the error log.
        val type = itemTypes[stem.stemData.getString(ComponentRegistry.styleAttribute)]
        val constructor = type?.primaryConstructor
        val view = constructor?.call(context)
        if (view != null) {
            view.stem = stem
            return view
        }

        GlobalState.logger.log(
            "Account grid item not found",
            LogLevel.ERROR,
            LogFieldFactory.field("Style", stem.stemData.getString(ComponentRegistry.styleAttribute) ?: "")
        )
        return null
    }
}
