/*
 * Wraps content in a ValidatedScrollView whose only content is scrollContainer, a vertical stack,
 * and sizes the section from OpenAccountView2.scale and the viewport width. onFirstAttach
 * registers the section for scale notifications, adds the scroller and keeps the scroller's height
 * equal to the content height after each content layout. addChild lets the first child reach this
 * view directly. Later children with formPosition "1" also become direct subviews outside the
 * scroll area, and every other child goes into scrollContainer. onNotify and the viewport observer
 * reset the height to the current scale.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.validation.NestLeveler

/**
 * Scrollable section wrapper that groups related form fields.
 */
open class OpenAccountSectionView(context: Context) : LayoutView(context), FormFieldGroup, StemObserver, NotifyListener {

    override var error: ValidationError? = null
    override var stem: TopicStem? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var switchFieldGroup: ((TopicStem?, TopicStem?) -> Unit)? = null

    internal val scroller = ValidatedScrollView(context)
    internal val scrollContainer = LayoutView(context)
    override var disableProcessing: (() -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    private var heightFixed = false

    fun resetValue() {}

    final override fun onFirstAttach() {
        OpenAccountView2.instance?.addScaleDelegate(this)
        addChild(scroller)
        scrollContainer.percentWidth = ScreenMetrics.fullWidthPercent
        // After each layout of the content, the scroller is stretched to the full content height.
        scrollContainer.postLayout = { scroller.height = scrollContainer.height }
        scrollContainer.layout = verticalStack()
        scroller.addChild(scrollContainer)
    }

    final override fun onStemDetached() {
        layoutChildren()
    }

    final override fun onNotify() {
        scrollContainer.layout = verticalStack()
        height = OpenAccountView2.scale
        scroller.height = height
    }

    final override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // With no subviews yet, as when onFirstAttach adds the scroller, the child becomes a
        // direct subview.
        if (subviews.isEmpty()) {
            super.addChild(child)
            return
        }

        // A child with formPosition "1" sits beside the scroller rather than inside it, so it is
        // not part of the scrolled content.
        if (child !is StemObserver || child.stem?.stemData?.getString(ComponentRegistry.formPosition) != "1") {
            scrollContainer.addChild(child)
        } else {
            super.addChild(child)
        }

    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // On each viewport change, the width follows the viewport and the height is reset to
        // OpenAccountView2.scale. The scroller takes the same height unless heightFixed is set.
        UiState.registerObserver { size: ViewportMetrics ->
            height = OpenAccountView2.scale
            width = size.width
            scroller.width = size.width
            if (!heightFixed) {
                scroller.height = height
            }
        }
    }
}
