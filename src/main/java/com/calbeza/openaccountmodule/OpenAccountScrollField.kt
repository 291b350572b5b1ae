/*
 * A form field that pages sideways. The first child added sits directly in the field, and every
 * later child becomes a page in a row inside the scroll view. Each bindFieldData call advances the
 * shared OpenAccountView2.pageIndex and tweens the content offset to pageIndex times the screen
 * width. User scrolling is turned off, so the pages only move this way. The field takes the screen
 * width and the height below its y, and passes that height on to the scroll view, the page row and
 * OpenAccountView2.scale.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.validation.NestLeveler

class OpenAccountScrollField(context: Context) : ConditionalFormField(context), ActionListener {

    private val scrollView = ScrollLayoutView(context)
    val scrollContainer = LayoutView(context)
    var anim: Tween? = null

    override fun onFirstAttach() {
        OpenAccountView2.instance?.setScrollField(this)
        scrollView.percentWidth = ScreenMetrics.fullWidthPercent
        scrollView.scrollBarSize = 0
        addChild(scrollView)
        // The row of pages as wide as its pages, so that each is drawn and takes a finger
        scrollContainer.layout = horizontalRowMinHeight(
            minHeight = OpenAccountView2.fieldHeight, setsWidth = true
        )
        scrollView.scrollEnabled = false
        scrollView.addChild(scrollContainer)
    }

    // Scrolls the content to the current page once the size is known
    private fun scheduleAnimation() {
        // Any running tween is cancelled first so two page moves don't overlap. For example, width
        // 360 at pageIndex 2 animates the offset to 720 over 0.3 s.
        UiState.registerObserver { size ->
            anim?.cancel()

            val width = size.width
            val translationX = width * OpenAccountView2.pageIndex

            anim = tween(
                { scrollView.contentOffset.x = it },
                scrollView.contentOffset.x,
                translationX,
                0.3f,
                Easing.easeInOutFunction
            )
        }
    }

    override fun onActionDone() {
        scheduleAnimation()
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        if (subviews.isEmpty()) {
            super.addChild(child)
        } else {
            scrollContainer.addChild(child)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        UiState.registerObserver { size ->
            width = size.width
            // The height fills the space from this field's y to the bottom, e.g. a size height of
            // 800 at y 120 gives 680.
            height = size.height - y
        }
    }

    override var height: Float
        get() = super.height
        set(value) {
            // Only a real change rebuilds the row layout with the new minimum height, so setting
            // the same value causes no relayout.
            if (super.height != value) {
                scrollView.height = value
                OpenAccountView2.scale = value
                scrollContainer.layout =
                    horizontalRowMinHeight(minHeight = value, setsWidth = true)
                super.height = value
            }
        }

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width != value) {
                scrollView.width = value
                super.width = value
            }
        }


    override fun setY(y: Float) {
        super.setY(y)
        // Moving the field changes the height left below it, so the children and the page row are
        // refreshed.
        requestChildUpdate()
        scrollContainer.requestLayoutIfNeeded()
    }

    override fun bindFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly
    ) {
        OpenAccountView2.pageIndex = OpenAccountView2.pageIndex + 1
        scheduleAnimation()
        notifyDependantFields?.invoke()
    }
}
