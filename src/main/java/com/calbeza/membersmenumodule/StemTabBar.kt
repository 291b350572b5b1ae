/*
 * Builds a tab bar from a topic stem's children in a flow layout, using margins and gaps parsed
 * from the stem, and fills its background with a preset colour. On first attach, each child whose
 * type attribute maps to a view class is created through its primary constructor. The new view is
 * bound to the child stem, given the bar's height and inserted at the position from its order
 * attribute. Children with unmapped types or no usable constructor are skipped.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemView
import com.calbeza.membersmenumodule.MembersMenuStemContainer.MembersMenuStemChildView
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import app.theme.ThemePresets

class StemTabBar(context: Context) : MembersMenuStemChildView(context) {

    // View classes created for child stems, keyed by the child's type attribute
    private val itemFactories: Map<String,KClass<out StemView>> = mapOf(
        "1" to MembersMenuPanel.MembersMenuItemView::class,
        "3" to StemCaptureWidthView::class
    )

    override var stem: TopicStem? = null
        set(value) {
            // The old stem stops notifying this bar before the new stem is registered.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onFirstAttach() {
        // Without a stem at attach time, no layout or child views are built.
        val stem = stem ?: return
        percentWidth = ScreenMetrics.defaultPercentWidth()
        val members = stem.parseInsets()
        layout = createFlowLayout(members.verticalMargin,members.topMargin,members.bottomMargin,members.verticalGap,members.horizontalGap)
        for (child in stem.getChildren()) {
            val id = child.stemData.getString(ComponentRegistry.typeAttribute) ?: ""
            // A missing type attribute becomes an empty key, which has no factory, so that child
            // is skipped.
            val type = itemFactories[id] ?: continue
            val ctor = type.primaryConstructor ?: continue
            val view = ctor.call(context) ?: continue
            view.stem = child
            view.height = height
            val order = view.stem?.stemData?.getString(ComponentRegistry.orderAttribute)
            // A missing order attribute inserts the view at index 0.
            insertChild(view, order?.toInt() ?: 0)
        }

    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetRose0)
    }
}
